/*
 * Fills a "mine" tab of a match detail screen with the signed-in player's record: overall
 * progress, rank hint, win rate, round score, three featured class icons and a list of per-round
 * rows with expandable game lists. onCreateView inflates the layout, takes matchList from the
 * hosting MatchPlugDetailActivity and binds every view through initViews; only after that can
 * showRecord run, because it reads those fields and matchList's game mode. showRecord picks one of
 * three panels (login prompt, error, or the scroll view) and builds round rows whose shape depends
 * on the game mode, 1 or 2. Inside each round, deck ids are mapped to hero ids and to small cover
 * images, which are then stamped with pass or lose icons from the game results.
 */
package com.netease.hearthstoneapp.match.onlinegame;

import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.friend.navigation.Navigator;
import com.netease.hearthstoneapp.message.interaction.MessageActions;
import com.netease.hearthstoneapp.match.MatchPlugDetailActivity;
import com.netease.hearthstoneapp.match.bean.MatchList;
import com.netease.hearthstoneapp.match.bean.Record;
import com.netease.hearthstoneapp.match.bean.RecordStatistics;
import com.netease.hearthstoneapp.match.bean.Round;
import com.netease.hearthstoneapp.match.bean.RoundDeck;
import com.netease.hearthstoneapp.match.bean.RoundGame;
import com.netease.hearthstoneapp.match.bean.RoundTeam;

import app.text.util.StringUtils2;
import app.util2.TextHelper;
import app.util2.ViewUtils;

import app.account.SessionState;

import com.netease.hearthstoneapp.match.database.MatchApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ne.sh.utils.commom.base.NeFragment;

public class MatchPlugMineFragment extends NeFragment {
    /**
     * Inflated once in onCreateView; every view lookup in initViews and the login button lookup in
     * showRecord go through it.
     */
    private View                rootView;
    /**
     * Taken from getActivity() with a cast, so this fragment only works inside a
     * MatchPlugDetailActivity; matchList is read from it once and later supplies the game mode
     * that decides how each round row is laid out.
     */
    private MatchPlugDetailActivity detailActivity;
    private MatchList           matchList;
    private ScrollView          scrollView;
    private RelativeLayout      loginLayout;
    private LinearLayout        errorLayout;
    private LinearLayout        roundsLayout;
    private TextView            roundDetailText;
    /**
     * Drawable of the progress image, scaled through its level so that only part of the bar is
     * shown.
     */
    private ClipDrawable        progressDrawable;
    private TextView            jdNumText;
    private TextView            surpassText;
    private TextView            winRateText;
    private TextView            winRoundText;
    private TextView            goalMarginText;
    private ImageView           mostRankImage;
    private ImageView           mostWinHeroImage;
    private ImageView           mostUseHeroImage;
    private TextView            mostRankInsText;
    private TextView            mostWinHeroInsText;
    private TextView            mostUseHeroInsText;
    private LinearLayout        mostRankLayout;
    private LinearLayout        mostWinHeroLayout;
    private LinearLayout        mostUseHeroLayout;

    /**
     * Caches every view used by showRecord; it needs rootView to be inflated first, so it is
     * called from onCreateView straight after the inflate.
     */
    private void initViews() {
        scrollView = (ScrollView) rootView.findViewById(R.id.match_plug_mine_layout);
        loginLayout = (RelativeLayout) rootView.findViewById(R.id.match_plug_mine_login_layout);
        roundDetailText = (TextView) rootView.findViewById(R.id.match_plug_mine_round_detail_text);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.match_plug_mine_error);
        ImageView progressImage =  (ImageView) rootView.findViewById(R.id.match_plug_mine_progress_layout);
        // The progress image's drawable must be a ClipDrawable; any other drawable type makes this
        // cast throw a ClassCastException.
        progressDrawable = (ClipDrawable) progressImage.getDrawable();
        // Starts the bar empty until showRecord sets a real level.
        progressDrawable.setLevel(0);
        jdNumText = (TextView) rootView.findViewById(R.id.match_plug_mine_jd_num);
        surpassText = (TextView) rootView.findViewById(R.id.match_plug_mine_surpass);

        winRateText = (TextView) rootView.findViewById(R.id.match_plug_mine_winRate);
        winRoundText = (TextView) rootView.findViewById(R.id.match_plug_mine_winRound);
        goalMarginText = (TextView) rootView.findViewById(R.id.match_plug_mine_goalMargin);
        mostRankImage = (ImageView) rootView.findViewById(R.id.match_plug_mine_mostRank);
        mostWinHeroImage = (ImageView) rootView.findViewById(R.id.match_plug_mine_mostWinHero);
        mostUseHeroImage = (ImageView) rootView.findViewById(R.id.match_plug_mine_mostUseHero);
        mostRankInsText = (TextView) rootView.findViewById(R.id.match_plug_mine_mostRank_ins);
        mostWinHeroInsText = (TextView) rootView.findViewById(R.id.match_plug_mine_mostWinHero_ins);
        mostUseHeroInsText = (TextView) rootView.findViewById(R.id.match_plug_mine_mostUseHero_ins);
        mostRankLayout = (LinearLayout) rootView.findViewById(R.id.match_plug_mine_mostRank_layout);
        mostWinHeroLayout = (LinearLayout) rootView.findViewById(R.id.match_plug_mine_mostWinHero_layout);
        mostUseHeroLayout = (LinearLayout) rootView.findViewById(R.id.match_plug_mine_mostUseHero_layout);
        roundsLayout = (LinearLayout) rootView.findViewById(R.id.match_plug_mine_round_detail);
    }

    /**
     * Entry point for callers holding the fetched data; myRecord selects which cover icons mark
     * decks in mode 1 (1 for pass on winning decks, 2 for lose on losing decks), and goal changes
     * the rank hint wording. Each call hides all three panels, then shows exactly one, and
     * rebuilds the round rows from scratch.
     */
    public void showRecord(final int myRecord, int goal, Record record, List<Round> roundList) {
        // The fragment may already be detached when data arrives; without an activity there is no
        // inflater for the round rows, so the call does nothing.
        if (getActivity() == null) return;
        // All three panels are hidden first so that only the branch taken below decides which one
        // ends up visible.
        scrollView.setVisibility(View.GONE);
        loginLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        // Logged-out users get only the login panel; record data is ignored in that case.
        if (SessionState.loginInfo.isLoggedIn()) {
            // Clears rows left from an earlier call so repeated calls do not stack duplicate
            // rounds.
            roundsLayout.removeAllViews();
            // Shared by all rounds in this call: deck id to hero id, filled while building the
            // deck icons of each round and read back when each game row draws its two deck icons,
            // so a game can show a deck seen in this round or an earlier one.
            Map<String, String> deckHeroIdMap = new HashMap<>();
            // 1 and 2 are the only modes with a built layout; any other value leaves both
            // per-round panels in their inflated state and adds no decks to the maps.
            int currentScene = matchList.getGameMode();
            // A null record is treated like an empty record: the error panel is shown instead of
            // the stats.
            if (record == null) {
                scrollView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                return;
            }
            int totalRound = record.getTotalRound();
            String rankHero = record.getMostRankHero();
            String winHero = record.getMostWinHero();
            String useHero = record.getMostUseHero();
            double winRate = record.getWinRate();
            int winCount = record.getWinCount();
            int allCount = record.getUseCount();
            RecordStatistics recordStatistics = record.getStatistics();
            // Stats are only drawn when at least one round has been played; a missing statistics
            // or battle object also counts as empty and shows the error panel.
            if (recordStatistics == null || recordStatistics.getBattle() == null || recordStatistics.getBattle().getRoundCount() == 0) {
                scrollView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                return;
            }
            scrollView.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            int roundCount = recordStatistics.getBattle().getRoundCount();
            int roundWinCount = recordStatistics.getBattle().getRoundWinCount();
            double gameCount = recordStatistics.getBattle().getGameCount();
            double gameWinCount = recordStatistics.getBattle().getGameWinCount();
            String goalMargin = recordStatistics.getBattle().getGoalMargin();
            Double surpass = recordStatistics.getSurpass();
            String rank = recordStatistics.getRank();
            // ClipDrawable levels run from 0 to 10000
            if (totalRound != 0){
                progressDrawable.setLevel(roundCount * 10000 / totalRound);
            } else {
                progressDrawable.setLevel(0);
            }
            jdNumText.setText(roundCount + "/" + totalRound);
            // The rank hint needs both a non-blank rank and a real surpass fraction; otherwise the
            // text is cleared so an old hint does not remain.
            if (!TextHelper.isBlank(rank) && surpass != null && !surpass.isNaN()) {
                String hint;
                // With goal at 100 or more the hint quotes the share of players passed once it
                // reaches 0.50, e.g. surpass 0.734 becomes round(73.4) = 73; below that goal a
                // different phrase appears only at 0.9 and above, and every other case falls back
                // to a plain encouraging line.
                if (goal >= 100) {
                    if (surpass >= 0.50){
                        hint = "你当前的排名为第" + rank + "名，超过了" + (int)Math.round(surpass * 100) +"%的玩家";
                    }else {
                        hint = "您当前的排名为第" + rank + "名，继续加油！";
                    }
                } else {
                    if (surpass >= 0.9){
                        hint = "您当前的排名为第" + rank + "名，无人能挡！";
                    } else{
                        hint = "您当前的排名为第" + rank + "名，继续加油！";
                    }
                }
                surpassText.setText(hint);
            } else{
                surpassText.setText("");
            }
            // Win rate is games won over games played, rounded: 7 of 9 gives 77.78, shown as 78%;
            // with no games the text is left untouched.
            if (gameCount != 0) {
                int winRateInt = (int) Math.round(gameWinCount / gameCount * 100);
                winRateText.setText(winRateInt + "%");
            }
            // Shown as wins-losses over rounds, so 5 won of 8 played reads "5-3"; drawn rounds, if
            // any, are counted as losses here.
            winRoundText.setText(roundWinCount + "-" + (roundCount - roundWinCount));
            goalMarginText.setText(goalMargin);

            // Each featured icon is looked up from a hero id string by MatchApi.getClassIconRes;
            // the three caption lines use the record's overall win rate and counts, not per-hero
            // numbers.
            mostRankImage.setBackgroundResource(MatchApi.getClassIconRes(rankHero));
            mostWinHeroImage.setBackgroundResource(MatchApi.getClassIconRes(winHero));
            mostUseHeroImage.setBackgroundResource(MatchApi.getClassIconRes(useHero));
            mostRankInsText.setText("胜率:" + (int) Math.round(winRate * 100) + "%");
            mostWinHeroInsText.setText("局数:" + winCount);
            mostUseHeroInsText.setText("局数:" + allCount);
            // Round rows and their heading only appear when the list has entries; a null or empty
            // list hides the heading.
            if (roundList != null && roundList.size() > 0) {
                roundDetailText.setVisibility(View.VISIBLE);
                int Width = LinearLayout.LayoutParams.WRAP_CONTENT;
                int Height = LinearLayout.LayoutParams.WRAP_CONTENT;
                // One size shared by every deck frame in every round: 30 dp square with a 4 dp gap
                // on the right; the cover image inside sits at the bottom centre of that frame.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewUtils.dpToPx(30.0F), ViewUtils.dpToPx(30.0F));
                params.rightMargin = ViewUtils.dpToPx(4.0F);
                FrameLayout.LayoutParams coverParams = new FrameLayout.LayoutParams(Width, Height);
                coverParams.gravity = Gravity.CENTER | Gravity.BOTTOM;
                // One-based counter used only for the "round N" title of each row.
                int index = 0;
                for (final Round round : roundList) {
                    View view = getActivity().getLayoutInflater().inflate(R.layout.match_plug_mine_round_layout, null);
                    roundsLayout.addView(view);
                    LinearLayout roundOneLayout = (LinearLayout) view.findViewById(R.id.match_plug_mine_round_one_layout);
                    LinearLayout roundTwoLayout = (LinearLayout) view.findViewById(R.id.match_plug_mine_round_two_layout);
                    TextView numText = (TextView) view.findViewById(R.id.match_plug_mine_round_title);
                    index++;
                    numText.setText("第" + index + "轮");
                    // Built per round: deck id to the cover image that later receives a pass or
                    // lose icon, so results from one round only mark covers in that same round.
                    final Map<String, ImageView> existMap = new HashMap<>();
                    // Mode 1 shows one player against one opponent, each with a row of deck icons;
                    // every deck gets a frame holding the class icon with an empty cover layered
                    // on top.
                    if (currentScene == 1) {
                        roundOneLayout.setVisibility(View.VISIBLE);
                        TextView nicknameText = (TextView) view.findViewById(R.id.match_plug_mine_round_nickname);
                        TextView nicknameText2 = (TextView) view.findViewById(R.id.match_plug_mine_round_opNickname);
                        nicknameText.setText(StringUtils2.urlDecode(round.getNickname()));
                        nicknameText2.setText(StringUtils2.urlDecode(round.getOpNickname()));
                        TextView resultText = (TextView) view.findViewById(R.id.match_plug_mine_round_result);
                        resultText.setText(round.getScore() + ":" + round.getOpScore());
                        final List<RoundDeck> roundDeck = round.getDecks();
                        final List<RoundDeck> roundOpDeck = round.getOpDecks();
                        LinearLayout deckLayout = (LinearLayout) view.findViewById(R.id.match_plug_mine_round_decks);
                        if (roundDeck != null) {
                            for (RoundDeck deck : roundDeck) {
                                FrameLayout frameLayout = new FrameLayout(getContext());
                                frameLayout.setLayoutParams(params);
                                ImageView deckImage = new ImageView(getContext());
                                deckImage.setBackgroundResource(MatchApi.getClassIconRes(deck.getHeroId()));
                                frameLayout.addView(deckImage);
                                ImageView heroCoverImage = new ImageView(getContext());
                                heroCoverImage.setLayoutParams(coverParams);
                                frameLayout.addView(heroCoverImage);
                                deckLayout.addView(frameLayout);
                                String deckId = deck.getDeckId();
                                // The same deck id seen twice overwrites the earlier entry, so in
                                // existMap only the last cover for that id is marked later.
                                deckHeroIdMap.put(deckId, deck.getHeroId());
                                existMap.put(deckId, heroCoverImage);
                            }
                        }

                        final LinearLayout opDeckLayout = (LinearLayout) view.findViewById(R.id.match_plug_mine_round_opDecks);
                        if (roundOpDeck != null) {
                            for (RoundDeck deck : roundOpDeck) {
                                FrameLayout frameLayout = new FrameLayout(getContext());
                                frameLayout.setLayoutParams(params);
                                ImageView opDeckImage = new ImageView(getContext());
                                opDeckImage.setBackgroundResource(MatchApi.getClassIconRes(deck.getHeroId()));
                                frameLayout.addView(opDeckImage);
                                ImageView heroCoverImage = new ImageView(getContext());
                                heroCoverImage.setLayoutParams(coverParams);
                                frameLayout.addView(heroCoverImage);
                                opDeckLayout.addView(frameLayout);
                                String deckId = deck.getDeckId();
                                deckHeroIdMap.put(deckId, deck.getHeroId());
                                existMap.put(deckId, heroCoverImage);
                            }
                        }
                    } else if (currentScene == 2) {
                        // Mode 2 shows two named players on each side, each standing for a deck;
                        // teams with fewer than two entries leave those slots unfilled, and their
                        // deck ids never enter the maps.
                        roundTwoLayout.setVisibility(View.VISIBLE);
                        TextView resultText = (TextView) view.findViewById(R.id.match_plug_mine_round_two_result);
                        resultText.setText(round.getScore() + ":" + round.getOpScore());
                        final ImageView userIconImage1 = (ImageView) view.findViewById(R.id.match_plug_mine_round_two_img1);
                        final ImageView userCoverImage1 = (ImageView) view.findViewById(R.id.match_plug_mine_round_two_lose1);
                        final TextView userNameText1 = (TextView) view.findViewById(R.id.match_plug_mine_round_two_name1);
                        final ImageView userIconImage2 = (ImageView) view.findViewById(R.id.match_plug_mine_round_two_img2);
                        final ImageView userCoverImage2 = (ImageView) view.findViewById(R.id.match_plug_mine_round_two_lose2);
                        final TextView userNameText2 = (TextView) view.findViewById(R.id.match_plug_mine_round_two_name2);
                        List<RoundTeam> teams = round.getTeam();
                        if (teams != null && teams.size() >= 2) {
                            userIconImage1.setBackgroundResource(MatchApi.getClassIconRes(teams.get(0).getHeroId()));
                            userNameText1.setText(StringUtils2.urlDecode(teams.get(0).getNickname()));
                            deckHeroIdMap.put(teams.get(0).getDeckId(), teams.get(0).getHeroId());
                            existMap.put(teams.get(0).getDeckId(), userCoverImage1);
                            userIconImage2.setBackgroundResource(MatchApi.getClassIconRes(teams.get(1).getHeroId()));
                            userNameText2.setText(StringUtils2.urlDecode(teams.get(1).getNickname()));
                            deckHeroIdMap.put(teams.get(1).getDeckId(), teams.get(1).getHeroId());
                            existMap.put(teams.get(1).getDeckId(), userCoverImage2);
                        }
                        final ImageView opUserIconImage1 = (ImageView) view.findViewById(R.id.match_plug_mine_round_two_op_img1);
                        final ImageView opUserCoverImage1 = (ImageView) view.findViewById(R.id.match_plug_mine_round_two_op_lose1);
                        final TextView opUserNameText1 = (TextView) view.findViewById(R.id.match_plug_mine_round_two_op_name1);
                        final ImageView opUserIconImage2 = (ImageView) view.findViewById(R.id.match_plug_mine_round_two_op_img2);
                        final ImageView opUserCoverImage2 = (ImageView) view.findViewById(R.id.match_plug_mine_round_two_op_lose2);
                        final TextView opUserNameText2 = (TextView) view.findViewById(R.id.match_plug_mine_round_two_op_name2);
                        List<RoundTeam> opTeams = round.getOpTeam();
                        if (opTeams != null && opTeams.size() >= 2) {
                            opUserIconImage1.setBackgroundResource(MatchApi.getClassIconRes(opTeams.get(0).getHeroId()));
                            opUserNameText1.setText(StringUtils2.urlDecode(opTeams.get(0).getNickname()));
                            deckHeroIdMap.put(opTeams.get(0).getDeckId(), opTeams.get(0).getHeroId());
                            existMap.put(opTeams.get(0).getDeckId(), opUserCoverImage1);
                            opUserIconImage2.setBackgroundResource(MatchApi.getClassIconRes(opTeams.get(1).getHeroId()));
                            opUserNameText2.setText(StringUtils2.urlDecode(opTeams.get(1).getNickname()));
                            deckHeroIdMap.put(opTeams.get(1).getDeckId(), opTeams.get(1).getHeroId());
                            existMap.put(opTeams.get(1).getDeckId(), opUserCoverImage2);
                        }
                    }
                    // The game list under each round starts collapsed with a down arrow; the tag
                    // holds the initial state false.
                    final LinearLayout gameLayout = (LinearLayout) view.findViewById(R.id.match_plug_mine_game_layout);
                    final LinearLayout gameListLayout = (LinearLayout) view.findViewById(R.id.match_plug_mine_game_list);
                    final ImageView expandImg = (ImageView) view.findViewById(R.id.match_plug_mine_round_expand);
                    expandImg.setBackgroundResource(R.drawable.icon_achievement_arrow_down);
                    gameLayout.setVisibility(View.GONE);
                    expandImg.setTag(false);
                    expandImg.setOnClickListener(new View.OnClickListener() {
                        // The listener copies the tag once when it is created and from then on
                        // keeps the open or closed state in its own field, so each row toggles
                        // independently between collapsed and expanded.
                        boolean flag = (boolean) expandImg.getTag();
                        @Override
                        public void onClick(View v) {
                            if (flag) {
                                expandImg.setBackgroundResource(R.drawable.icon_achievement_arrow_down);
                                gameLayout.setVisibility(View.GONE);
                                flag = false;
                            } else {
                                expandImg.setBackgroundResource(R.drawable.icon_achievement_arrow_up);
                                gameLayout.setVisibility(View.VISIBLE);
                                flag = true;
                            }
                        }
                    });

                    // These four lists gather deck ids by game outcome: our winning decks, our
                    // losing decks, and the opponent's winning and losing decks, used below to
                    // stamp covers.
                    List<RoundGame> games = round.getGames();
                    List<String> deckList1 = new ArrayList<>();
                    List<String> deckList2 = new ArrayList<>();
                    List<String> opDeckList1 = new ArrayList<>();
                    List<String> opDeckList2 = new ArrayList<>();
                    if (games != null) {
                        for (RoundGame game : games) {
                            String deckId = game.getDeckId();
                            String opDeckId = game.getOpDeckId();
                            View gameView = getActivity().getLayoutInflater().inflate(R.layout.match_plug_mine_game_list_layout, null);
                            gameListLayout.addView(gameView);
                            ImageView deckImage = (ImageView) gameView.findViewById(R.id.match_plug_mine_game_deck);
                            deckImage.setBackgroundResource(MatchApi.getClassIconRes(deckHeroIdMap.get(game.getDeckId())));
                            ImageView opDeckImage = (ImageView) gameView.findViewById(R.id.match_plug_mine_game_opDeck);
                            opDeckImage.setBackgroundResource(MatchApi.getClassIconRes(deckHeroIdMap.get(game.getOpDeckId())));

                            ImageView gameResultImage = (ImageView) gameView.findViewById(R.id.match_plug_mine_game_result);
                            int gameResult = game.getResult();
                            // Result 1 draws the win icon, 2 the defeat icon and 3 the draw icon;
                            // any other value leaves the result image blank and records the deck
                            // in neither list.
                            if (gameResult == 1) {
                                gameResultImage.setBackgroundResource(R.drawable.icon_match_myrecord_win);
                                deckList1.add(deckId);
                            } else if (gameResult == 2){
                                gameResultImage.setBackgroundResource(R.drawable.icon_match_myrecord_defeat);
                                deckList2.add(deckId);
                            } else if (gameResult == 3) {
                                gameResultImage.setBackgroundResource(R.drawable.icon_match_myrecord_draw);
                            }

                            TextView roundText = (TextView) gameView.findViewById(R.id.match_plug_mine_game_round);
                            roundText.setText(game.getTurnNumber());
                            TextView opTimeText = (TextView) gameView.findViewById(R.id.match_plug_mine_game_time);
                            opTimeText.setText(MessageActions.formatRelativeTime(game.getBeginTime()));
                            // The opponent's result only feeds the lists and has no icon of its
                            // own in the game row.
                            int opGameResult = game.getOpResult();
                            if (opGameResult == 1) {
                                opDeckList1.add(opDeckId);
                            } else if (opGameResult == 2) {
                                opDeckList2.add(opDeckId);
                            }
                        }
                    }

                    // Mode 1 stamps covers per myRecord: 1 marks decks that won with the pass
                    // icon, 2 marks decks that lost with the lose icon; a deck id missing from
                    // existMap, or listed twice, is skipped or simply stamped again.
                    if (currentScene == 1) {
                        if (myRecord == 1) {
                            for (String s : deckList1) {
                                ImageView imageView = existMap.get(s);
                                if (imageView != null) {
                                    imageView.setBackgroundResource(R.drawable.icon_match_myrecord_pass);
                                }
                            }
                            for (String s : opDeckList1) {
                                ImageView imageView = existMap.get(s);
                                if (imageView != null) {
                                    imageView.setBackgroundResource(R.drawable.icon_match_myrecord_pass);
                                }
                            }
                        } else if (myRecord == 2) {
                            for (String s : deckList2) {
                                ImageView imageView = existMap.get(s);
                                if (imageView != null) {
                                    imageView.setBackgroundResource(R.drawable.icon_match_myrecord_lose);
                                }
                            }
                            for (String s : opDeckList2) {
                                ImageView imageView = existMap.get(s);
                                if (imageView != null) {
                                    imageView.setBackgroundResource(R.drawable.icon_match_myrecord_lose);
                                }
                            }
                        }
                    } else if (currentScene == 2) {
                        // Mode 2 ignores myRecord and only marks the covers of players whose deck
                        // lost a game.
                        for (String s : deckList2) {
                            ImageView imageView = existMap.get(s);
                            if (imageView != null) {
                                imageView.setBackgroundResource(R.drawable.icon_match_myrecord_lose);
                            }
                        }
                        for (String s : opDeckList2) {
                            ImageView imageView = existMap.get(s);
                            if (imageView != null) {
                                imageView.setBackgroundResource(R.drawable.icon_match_myrecord_lose);
                            }
                        }
                    }
                }
            } else {
                // With no rounds the heading is hidden; the rows were already cleared above.
                roundDetailText.setVisibility(View.GONE);
            }
        } else {
            // Each call sets a fresh click listener on the login button, replacing the previous
            // one rather than adding a second.
            loginLayout.setVisibility(View.VISIBLE);
            Button button = (Button) rootView.findViewById(R.id.match_open_schedule_login_btn);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.openLogin(getActivity());
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment system adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.match_plug_mine_fragment, container, false);
        // matchList is read here once; showRecord depends on it, so that method must only run
        // after this view has been created.
        detailActivity = (MatchPlugDetailActivity) getActivity();
        matchList = detailActivity.matchList;

        // Must follow the inflate because it looks up every view through rootView.
        initViews();

        return rootView;
    }
}
