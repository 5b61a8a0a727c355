/*
 * Shows the signed-in player's ZhanQi match record inside MatchPlugZhanQiDetailActivity.
 * onCreateView inflates the layout, keeps the hosting activity and its matchList, and looks up
 * every view once in initViews. The host then calls showRecord with a Record and a list of
 * RoundZhanQi, which fills the summary area, the optional union block and one expandable row per
 * round. That last step needs views only created by onCreateView, so it can run only after the
 * view exists. The main scroll area, the login prompt and the error panel share the screen, and
 * showRecord picks which one is visible.
 */
package com.netease.hearthstoneapp.match.onlinegame;

import android.graphics.Color;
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
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;


import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.friend.navigation.Navigator;
import com.netease.hearthstoneapp.match.MatchPlugZhanQiDetailActivity;
import com.netease.hearthstoneapp.match.bean.MatchList;
import com.netease.hearthstoneapp.match.bean.Minions;
import com.netease.hearthstoneapp.match.bean.Players;
import com.netease.hearthstoneapp.match.bean.Record;
import com.netease.hearthstoneapp.match.bean.RecordStatistics;
import com.netease.hearthstoneapp.match.bean.RoundZhanQi;
import com.netease.hearthstoneapp.match.bean.UnionStatistics;
import com.netease.hearthstoneapp.match.bean.ZhanQiGames;

import app.util2.ImageLoader;
import app.util2.TextHelper;
import app.util2.ViewUtils;

import app.account.SessionState;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ne.sh.utils.commom.base.NeFragment;
import ne.sh.utils.view.StrokeRadioButton;

/**
 * 我的比赛成绩
 *
 */

public class MatchPlugMineZhanQiFragment extends NeFragment {

    /**
     * Root of the inflated layout; initViews and showRecord look up all other views through it,
     * including some that are found only when needed.
     */
    private View rootView;
    /**
     * Holds the record content; showRecord makes it visible only when the Bacon statistics report
     * at least one round.
     */
    private ScrollView scrollView;
    /**
     * Shown instead of the record when no session is logged in; it holds the button that opens the
     * login screen.
     */
    private RelativeLayout loginLayout;
    /**
     * Shown when the record or its statistics are missing, or report zero rounds.
     */
    private LinearLayout errorLayout;

    //战力排名
    private MatchPlugZhanQiDetailActivity activity;
    private MatchList matchList;
    /**
     * Clip mask over the progress image; its level runs from 0 (nothing shown) to 10000 (fully
     * shown) and is set from rounds played out of total rounds.
     */
    private ClipDrawable progressDrawable;
    /**
     * Shows played rounds over total rounds, for example "3/12".
     */
    private TextView jdNumText;
    /**
     * Ranking sentence; it is cleared when the rank or surpass ratio is missing.
     */
    private TextView surpassText;

    //战力信息
    private TextView winRateText;
    private TextView winRoundText;
    private TextView goalMarginText;

    /**
     * Hero images for the highest-rank hero, the most-winning hero and the most-used hero; each is
     * left unchanged when the record has no such card.
     */
    private ImageView mostRankImage;
    private ImageView mostWinHeroImage;
    private ImageView mostUseHeroImage;

    /**
     * Captions under the three hero images: a rounded win-rate percentage, then two game counts.
     */
    private TextView mostRankInsText;
    private TextView mostWinHeroInsText;
    private TextView mostUseHeroInsText;

    // 详情
    private TextView roundDetailText;
    /**
     * Container for the per-round rows; showRecord empties it before adding rows, so repeated
     * calls do not stack up old rounds.
     */
    private LinearLayout roundDetailLayout;

    /**
     * Full-screen card overlay shared by every minion tile in every round; clicking a tile opens
     * it with that minion's large image.
     */
    private LinearLayout cardLayout;
    private ImageView cardImage;

    /**
     * Glow and stroke color for the tab that is currently selected in each round row.
     */
    private String strokeColor = "#a74104";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false because the fragment framework attaches the
        // returned view itself.
        rootView = inflater.inflate(R.layout.match_plug_mine_zhanqi_fragment, container, false);
        activity = (MatchPlugZhanQiDetailActivity) getActivity();
        // Taken from the activity here, so the activity has to be set up before this fragment
        // creates its view.
        matchList = activity.matchList;
        initViews();
        return rootView;
    }

    /**
     * Looks up each view once and caches it in a field, so showRecord can reuse the same
     * references on every call.
     */
    private void initViews(){

        scrollView = (ScrollView) rootView.findViewById(R.id.match_plug_mine_layout);
        loginLayout = (RelativeLayout) rootView.findViewById(R.id.match_plug_mine_login_layout);
        roundDetailText = (TextView) rootView.findViewById(R.id.match_plug_mine_round_detail_text);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.match_plug_mine_error);

        //战力排名
        ImageView progressMask = (ImageView) rootView.findViewById(R.id.match_plug_mine_progress_layout);
        // The image's drawable must be a ClipDrawable, or this cast fails; level 0 starts the bar
        // empty until showRecord sets it.
        progressDrawable =  (ClipDrawable)progressMask.getDrawable();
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

        roundDetailLayout = (LinearLayout) rootView.findViewById(R.id.match_plug_mine_round_detail);

        cardLayout = (LinearLayout) rootView.findViewById(R.id.match_plug_mine_card_layout);
        cardImage = (ImageView) rootView.findViewById(R.id.match_plug_mine_card_img);
    }

    /**
     * Renders the record. Steps: hide all three top-level panels, then either show the login
     * prompt, show the error panel for missing data, or fill the summary, union block and round
     * rows. The unionType value picks the wording thresholds, isUnion switches score columns to
     * union logos, and rankLimit fills the union score label.
     */
    public void showRecord(final int gameType, final int unionType, boolean isUnion, String rankLimit, Record record, List<RoundZhanQi> roundList) {

        // The fragment can be detached when data arrives late; the rest of the method needs
        // getActivity for inflating rows, so it stops here.
        if (getActivity() == null) {
            return;
        }

        // All three panels start hidden so that exactly one branch below decides what becomes
        // visible, even on a second call.
        scrollView.setVisibility(View.GONE);
        loginLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);

        if (SessionState.loginInfo.isLoggedIn()) {

            // Old round rows are removed before the null checks, so stale rounds are gone even
            // when the method then shows the error panel.
            roundDetailLayout.removeAllViews();
            Map<String, String> params = new HashMap<>();

            // With no record there is nothing to show, so the error panel takes the screen.
            if (record == null){
                scrollView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                return;
            }

            int round = record.getTotalRound();
            double winRate = record.getWinRate();
            int winCount = record.getWinCount();
            int useCount = record.getUseCount();

            RecordStatistics statistics = record.getStatistics();
            //以防进入比赛没有成绩时，依然显示了成绩
            if (statistics == null || statistics.getBacon() == null || statistics.getBacon().getRoundCount() == 0){
                scrollView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                return;
            }else {
                scrollView.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
            }

            int roundCount = statistics.getBacon().getRoundCount();
            int score = statistics.getBacon().getScore();
            int topOneCount = statistics.getBacon().getChampionCount();
            int topFourCount = statistics.getBacon().getTopFourCount();

            Double rankDb = statistics.getSurpass();
            String rank = statistics.getRank();

            // Integer math scales played rounds into the 0 to 10000 clip range; for example 3 of
            // 12 gives 3*10000/12 = 2500, a quarter bar. The guard prevents division by zero when
            // the total is 0.
            if (round != 0){
                progressDrawable.setLevel(roundCount*10000/round);
            }else {
                progressDrawable.setLevel(0);
            }

            jdNumText.setText(roundCount + "/" + round);

            // The sentence needs both a non-blank rank and a real surpass ratio; otherwise the
            // text is cleared so an older sentence does not stay on screen.
            if (!TextHelper.isBlank(rank) && rankDb != null && !rankDb.isNaN()) {

                String surpass = "";
                // Below 100 the unionType uses a 0.9 cut-off and never shows a percentage; from
                // 100 up, the cut-off is 0.5 and the percentage is shown.
                if (unionType < 100) {
                    if (rankDb >= 0.9) {
                        surpass = "您当前的排名为第" + rank + "名，无人能挡！";
                    } else {
                        surpass = "您当前的排名为第" + rank + "名，继续加油！";
                    }
                } else {
                    if (rankDb >= 0.50) {
                        // The ratio is rounded to a whole percent; for example 0.876 becomes
                        // Math.round(87.6) = 88.
                        surpass = "你当前的排名为第" + rank + "名，超过了" + (int)Math.round(rankDb*100)  + "%的玩家";
                    } else {
                        surpass = "您当前的排名为第" + rank + "名，继续加油！";
                    }
                }
                surpassText.setText(surpass);
            }else {
                surpassText.setText("");
            }

            winRateText.setText(String.valueOf(score));
            winRoundText.setText(String.valueOf(topOneCount));
            goalMarginText.setText(String.valueOf(topFourCount));

            //历史最高排名英雄
            if (record.getMostRankHeroCard() != null){
                // Each hero image falls back to the default war-chess hero drawable while loading
                // or on failure.
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(record.getMostRankHeroCard().getImage(), mostRankImage,
                        ImageLoader.getRoundedOptionsFast(R.drawable.icon_war_chess_hero_default));
            }
            //获胜次数最多英雄
            if (record.getMostWinHeroCard() != null){
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(record.getMostWinHeroCard().getImage(), mostWinHeroImage,
                        ImageLoader.getRoundedOptionsFast(R.drawable.icon_war_chess_hero_default));
            }
            //使用次数最多英雄
            if (record.getMostUseHeroCard() != null){
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(record.getMostUseHeroCard().getImage(), mostUseHeroImage,
                        ImageLoader.getRoundedOptionsFast(R.drawable.icon_war_chess_hero_default));
            }


            // Win rate is a 0 to 1 ratio turned into a rounded percent; 0.625 gives
            // Math.round(62.5) = 63.
            mostRankInsText.setText("胜率:" + (int)Math.round(winRate * 100) + "%");
            mostWinHeroInsText.setText("局数:" + winCount);
            mostUseHeroInsText.setText("局数:" + useCount);

            // 战队信息
            if (isUnion){
                // Union views are looked up on each call rather than cached in initViews.
                LinearLayout unionLayout = (LinearLayout) rootView.findViewById(R.id.match_plug_mine_union_layout);
                unionLayout.setVisibility(View.VISIBLE);

                if (statistics!=null && statistics.getUnionStatistics()!=null){
                    UnionStatistics unionStatistics = statistics.getUnionStatistics();
                    ImageView imageView = (ImageView) rootView.findViewById(R.id.match_plug_mine_union_img);
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(unionStatistics.getLogo(), imageView,
                            ImageLoader.getRoundedOptionsFast(R.drawable.icon_match_logo));
                    TextView nameText = (TextView) rootView.findViewById(R.id.match_plug_mine_union_name);
                    nameText.setText(unionStatistics.getName());
                    TextView rankText = (TextView) rootView.findViewById(R.id.match_plug_mine_union_rank);
                    rankText.setText(unionStatistics.getRank()+"");
                    TextView rankUnionText = (TextView) rootView.findViewById(R.id.match_plug_mine_union_rankInUnion);
                    rankUnionText.setText(unionStatistics.getRankInUnion()+"");
                    TextView limitText = (TextView) rootView.findViewById(R.id.match_plug_mine_union_limit);
                    // A limit of "0" means every player counts toward the union score; any other
                    // value is shown as a top-N limit.
                    if (rankLimit!=null && rankLimit.equals("0")){
                        limitText.setText("战队积分·全部玩家");
                    }else {
                        limitText.setText("战队积分·前" + rankLimit + "名");
                    }
                    TextView scoreText = (TextView) rootView.findViewById(R.id.match_plug_mine_union_score);
                    scoreText.setText(unionStatistics.getScore()+"");
                }
            }
            // 详情
            if (roundList != null && roundList.size() > 0){

                roundDetailText.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(ViewUtils.dpToPx(30),ViewUtils.dpToPx(30));
                margin.rightMargin = ViewUtils.dpToPx(4);
                final FrameLayout.LayoutParams buttonLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                buttonLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

                // Counts the rows built so far, so only the first round starts expanded.
                int index = 0;
                for (RoundZhanQi round1 : roundList){

                    final int exceptCode = round1.getExceptCode();
                    final int state = round1.getState();

                    // Each row is inflated without a parent and then added, so its own layout
                    // params come from roundDetailLayout's defaults.
                    final View view = getActivity().getLayoutInflater().inflate(R.layout.match_plug_mine_round_zhanqi_layout, null);
                    roundDetailLayout.addView(view);
                    TextView title = (TextView) view.findViewById(R.id.match_plug_mine_round_title);
                    // The round index comes from the data, not from the loop position.
                    title.setText("第" + round1.getIndex()+"轮");

                    TextView gameText = (TextView) view.findViewById(R.id.match_plug_mine_game_score);
                    // The column header reads union in union matches and score otherwise, matching
                    // the logo-or-score choice in the rank rows below.
                    if (isUnion){
                        gameText.setText("战队");
                    }else {
                        gameText.setText("积分");
                    }

                    //初次进入判断展开和是否显示
                    boolean isOpen = false;
                    // Only the first round starts expanded; every later round starts collapsed.
                    if (index == 0){
                        isOpen = true;
                    }else {
                        isOpen = false;
                    }

                    final LinearLayout gameLayout = (LinearLayout) view.findViewById(R.id.match_plug_mine_game_layout);
                    final ImageView expandButton = (ImageView) view.findViewById(R.id.match_plug_mine_round_expand);
                    if (isOpen){
                        expandButton.setBackgroundResource(R.drawable.icon_achievement_arrow_up);
                        gameLayout.setVisibility(View.VISIBLE);
                    }else {
                        expandButton.setBackgroundResource(R.drawable.icon_achievement_arrow_down);
                        gameLayout.setVisibility(View.GONE);
                    }
                    // The starting state is stored as the button tag and read once when the
                    // listener below is created.
                    expandButton.setTag(isOpen);
                    expandButton.setOnClickListener(new View.OnClickListener() {
                        // From here on the listener keeps its own open flag; the tag is not
                        // updated on clicks, so it only reflects the starting state.
                        boolean isOpen = (boolean)expandButton.getTag();
                        @Override
                        public void onClick(View v) {
                          // Each click flips the arrow icon and the game section's visibility,
                          // then flips the flag.
                          if (isOpen){
                              expandButton.setBackgroundResource(R.drawable.icon_achievement_arrow_down);
                              gameLayout.setVisibility(View.GONE);
                              isOpen = false;
                          }else {
                              expandButton.setBackgroundResource(R.drawable.icon_achievement_arrow_up);
                              gameLayout.setVisibility(View.VISIBLE);
                              isOpen = true;
                          }
                        }
                    });

                    // 翻牌器
                    final StrokeRadioButton scheduleTab = (StrokeRadioButton) view.findViewById(R.id.match_open_schedule_tab);
                    // The shadow radius is 25 with a 2-pixel downward offset; switching tabs sets
                    // the shadow color to 0 (transparent) to turn the glow off.
                    scheduleTab.setShadowLayer(25, 0, 2, Color.parseColor(strokeColor));
                    scheduleTab.setStrokeColor(Color.parseColor(strokeColor));
                    scheduleTab.showStroke();
                    final StrokeRadioButton mineTab = (StrokeRadioButton) view.findViewById(R.id.match_open_mine_tab);
                    mineTab.setStrokeColor(Color.parseColor(strokeColor));

                    // 阵容数据
                    final FrameLayout cardListAll = (FrameLayout) view.findViewById(R.id.match_plug_mine_round_zq_hero_card_list_all);
                    final LinearLayout cardList = (LinearLayout) view.findViewById(R.id.match_plug_mine_round_zq_hero_card_list);
                    final RelativeLayout cardListError = (RelativeLayout) view.findViewById(R.id.match_plug_mine_round_zq_hero_card_list_error);
                    final TextView cardListErrorTitle = (TextView) view.findViewById(R.id.match_plug_mine_round_zq_hero_card_list_error_title);

                    // 排名
                    final FrameLayout rankListAll = (FrameLayout) view.findViewById(R.id.match_plug_mine_round_zq_hero_rank_list_all);
                    final LinearLayout rankList = (LinearLayout) view.findViewById(R.id.match_plug_mine_round_zq_hero_rank_list);
                    final RelativeLayout rankListError = (RelativeLayout) view.findViewById(R.id.match_plug_mine_round_zq_hero_rank_list_error);
                    final TextView rankListErrorTitle = (TextView) view.findViewById(R.id.match_plug_mine_round_zq_hero_rank_list_error_title);

                    RadioGroup group = (RadioGroup) view.findViewById(R.id.match_open_tournament_radiogroup);
                    // The two tabs switch between the rank panel and the lineup panel. The
                    // selected tab gets the glow and stroke, and the other tab loses both.
                    group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            switch (checkedId){
                                case R.id.match_open_mine_tab:
                                    mineTab.setShadowLayer(25, 0, 2, Color.parseColor(strokeColor));
                                    scheduleTab.setShadowLayer(25, 0, 2, 0);
                                    mineTab.showStroke();
                                    scheduleTab.hideStroke();
                                    cardListAll.setVisibility(View.GONE);
                                    rankListAll.setVisibility(View.VISIBLE);
                                    break;
                                case R.id.match_open_schedule_tab:
                                    scheduleTab.setShadowLayer(25, 0, 2, Color.parseColor(strokeColor));
                                    mineTab.setShadowLayer(25, 0, 2, 0);
                                    scheduleTab.showStroke();
                                    mineTab.hideStroke();
                                    cardListAll.setVisibility(View.VISIBLE);
                                    rankListAll.setVisibility(View.GONE);
                                    break;
                            }
                        }
                    });

                    // 详细数据
                    final RelativeLayout errorLayout1 = (RelativeLayout) view.findViewById(R.id.match_plug_mine_round_zq_error_layout);
                    final TextView errorTitle1 = (TextView) view.findViewById(R.id.match_plug_mine_round_zq_error_layout_title);
                    final RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.match_plug_mine_round_zq_layout);
                    final ImageView header = (ImageView) view.findViewById(R.id.match_plug_mine_round_zq_header);
                    final TextView heroName = (TextView) view.findViewById(R.id.match_plug_mine_round_zq_heroName);
                    final TextView rankText = (TextView) view.findViewById(R.id.match_plug_mine_round_zq_rank);
                    final TextView scoreText = (TextView) view.findViewById(R.id.match_plug_mine_round_zq_score);
                    final LinearLayout rankLayout = (LinearLayout) view.findViewById(R.id.match_plug_mine_round_zq_hero_rank_list_item_layout);

                    // Code 0 keeps the normal layout. Code 1 gives a zero-score notice. Code 2
                    // also renames the round title to invalid. Any other non-zero code shows a
                    // generic data error.
                    if (exceptCode == 1){
                        errorLayout1.setVisibility(View.VISIBLE);
                        layout.setVisibility(View.GONE);
                        errorTitle1.setText("由于你违反比赛规则，本轮比赛成绩记为0分");
                    }else if (exceptCode == 2){
                        errorLayout1.setVisibility(View.VISIBLE);
                        layout.setVisibility(View.GONE);
                        title.setText("本轮无效");
                        errorTitle1.setText("由于游戏结束时插件掉线，本轮比赛不计入成绩");
                    }else if (exceptCode != 0){
                        errorLayout1.setVisibility(View.VISIBLE);
                        layout.setVisibility(View.GONE);
                        errorTitle1.setText("数据异常");
                    }

                    // The player's own account id; the matching entry in the players list supplies
                    // this round's hero, rank and score.
                    long localAccountId = round1.getAccountId();//玩家自己的id
                    List<ZhanQiGames> gameses = round1.getGames();
                    // Only the first game of a round is used; any further games are ignored.
                    if (gameses!=null){
                        // 只展示第一局的数据
                        Iterator<ZhanQiGames> iterator = gameses.iterator();
                        if (iterator.hasNext()){
                            ZhanQiGames games = iterator.next();

                            // Checked only when the minion list is null, to choose between the two
                            // lineup error messages.
                            boolean hasMinions = games.isHasUploadMinion();
                            List<Players> players = games.getPlayers();
                            if (players != null) {

                                // Flag for the rank panel. It stays 0 while rank rows are added,
                                // and becomes 1 after an error message, so each later player is
                                // skipped for rank rows.
                                int i = 0;
                                for (Players players1:players){
                                    int roundRank = players1.getRank();
                                    long accountId  = players1.getAccountId();//对局玩家的accountId
                                    // An id of 0 never matches, and a round with a non-zero except
                                    // code keeps its error panel instead of the player details.
                                    if (localAccountId!=0 && localAccountId == accountId && exceptCode == 0){

                                        errorLayout1.setVisibility(View.GONE);
                                        layout.setVisibility(View.VISIBLE);

                                        if (players1.getHeroCard()!=null  ){
                                            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(players1.getHeroCard().getImage(), header,
                                                    ImageLoader.getRoundedOptionsFast(R.drawable.icon_war_chess_hero_default));
                                        }
                                        heroName.setText(players1.getHeroName());
                                        rankText.setText(String.valueOf(roundRank));
                                        scoreText.setText(String.valueOf(players1.getScore()));

                                        // Rank 0 while the state is 0 or 1 means the final rank is
                                        // not known yet, so a loading message replaces the details
                                        // just filled in.
                                        if ((state == 0 || state == 1) && roundRank == 0 ){
                                            errorLayout1.setVisibility(View.VISIBLE);
                                            layout.setVisibility(View.GONE);
                                            errorTitle1.setText("数据获取中...");
                                        }
                                    }

                                    // 正常时逐个添加玩家排名，出错后只提示一次
                                    if (i == 0){

                                        // State 0 with rank 0 means the round is still running; a
                                        // wait-for-all-players message is shown once and further
                                        // rows stop.
                                        if (state == 0 && roundRank == 0) {
                                            rankList.setVisibility(View.GONE);
                                            rankListError.setVisibility(View.VISIBLE);
                                            rankListErrorTitle.setText("最终排名需所有玩家结束后更新");
                                            i = 1;
                                        } else if ((state != 1 || roundRank != 0) && (exceptCode == 0)) {

                                            // Rows added before an error appear stay in
                                            // rankLayout, but they are hidden together with
                                            // rankList.
                                            View view1 = getLayoutInflater().inflate(R.layout.match_plug_mine_round_zq_hero_layout, null);
                                            rankLayout.addView(view1);
                                            rankList.setVisibility(View.VISIBLE);
                                            rankListError.setVisibility(View.GONE);

                                            ImageView header1 = (ImageView) view1.findViewById(R.id.match_plug_mine_round_zq_hero_layout_header);
                                            if (players1.getHeroCard()!=null  ){
                                                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(players1.getHeroCard().getImage(), header1,
                                                        ImageLoader.getRoundedOptionsFast(R.drawable.icon_war_chess_hero_default));
                                            }

                                            TextView heroName1 = (TextView) view1.findViewById(R.id.match_plug_mine_round_zq_hero_layout_heroName);
                                            heroName1.setText(players1.getHeroName());
                                            TextView rank1 = (TextView) view1.findViewById(R.id.match_plug_mine_round_zq_hero_layout_rank);
                                            rank1.setText(String.valueOf(roundRank));
                                            TextView score1 = (TextView) view1.findViewById(R.id.match_plug_mine_round_zq_hero_layout_score);
                                            LinearLayout union = (LinearLayout) view1.findViewById(R.id.match_plug_mine_round_zq_hero_layout_union);
                                            ImageView unionImg = (ImageView) view1.findViewById(R.id.match_plug_mine_round_zq_hero_union_img);

                                            // Union matches show each player's union logo; other
                                            // matches show the numeric score.
                                            if (isUnion){
                                                score1.setVisibility(View.GONE);
                                                union.setVisibility(View.VISIBLE);
                                                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(players1.getLogo(), unionImg,
                                                        ImageLoader.getRoundedOptionsFast(R.drawable.icon_match_logo));
                                            }else {
                                                score1.setVisibility(View.VISIBLE);
                                                union.setVisibility(View.GONE);
                                                score1.setText(String.valueOf(players1.getScore()));
                                            }
                                        } else {
                                            rankList.setVisibility(View.GONE);
                                            rankListError.setVisibility(View.VISIBLE);
                                            rankListErrorTitle.setText("暂无英雄排名记录");
                                            i = 1;
                                        }
                                    }
                                }
                            }

                            final List<Minions> cardses = games.getMinions();
                            // A non-null but empty minion list adds no cells and shows no error
                            // message, so the lineup panel stays blank.
                            if (cardses!=null){

                                // Minions are laid out two per row: an even index starts a new
                                // horizontal row with weight sum 2, and each cell takes weight 1.
                                // For example, 5 minions give rows of 2, 2 and 1, and the last
                                // cell fills only the left half.
                                LinearLayout linearLayout = null;
                                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                                for (int n = 0;n<cardses.size();n++){

                                    final Minions cards = cardses.get(n);
                                    if (n % 2 == 0) {
                                        linearLayout = new LinearLayout(getContext());
                                        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                                        linearLayout.setWeightSum(2.0f);
                                        cardList.addView(linearLayout,p);
                                    }

                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    layoutParams.weight = 1.0f;
                                    View view1 = null;
                                    view1 = getLayoutInflater().inflate(R.layout.match_plug_mine_round_zq_hero_card_item_layout, null);
                                    ((LinearLayout) view1).setGravity(Gravity.CENTER_HORIZONTAL);
                                    // The cell is added before the null check, so a null minion
                                    // still takes up a blank slot in the grid.
                                    linearLayout.addView(view1, layoutParams);

                                    if (cards!=null){

                                        if (cards.getMinionCard()!=null) {
                                            ImageView image = (ImageView) view1.findViewById(R.id.card_item_layout_image);
                                            // The grid shows the card's tile image, and the
                                            // overlay opened on click shows the card's full image.
                                            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(cards.getMinionCard().getTile(), image,
                                                    ImageLoader.getPlainOptions());

                                            TextView cardBg = (TextView) view1.findViewById(R.id.card_item_layout_bg);
                                            // Golden minions get the gold frame background; all
                                            // others get the plain frame.
                                            if (cards.getMinionCard().isGolden()){
                                                cardBg.setBackgroundResource(R.drawable.bg_record_war_chess_goldcard);
                                            }else {
                                                cardBg.setBackgroundResource(R.drawable.bg_record_war_chess_card);
                                            }

                                            RelativeLayout cardLayout1 = (RelativeLayout) view1.findViewById(R.id.card_item_layout);
                                            cardLayout1.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Opens the shared overlay with this minion's large
                                                    // image; the card is captured by the listener, so
                                                    // each tile shows its own minion.
                                                    cardLayout.setVisibility(View.VISIBLE);

                                                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(cards.getMinionCard().getImage(), cardImage,
                                                            ImageLoader.getPlainOptions());
                                                }
                                            });

                                            // The overlay's close listener is set again for every
                                            // minion with a card; all copies do the same thing, so
                                            // the last one set is the one that runs.
                                            cardLayout.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    cardLayout.setVisibility(View.GONE);
                                                    // Loading a null URI into the overlay image drops
                                                    // the previous card, so the next card opened does
                                                    // not briefly show the old one.
                                                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(null, cardImage);
                                                }
                                            });
                                        }

                                        TextView value = (TextView) view1.findViewById(R.id.card_item_layout_value);
                                        // Stats are shown as attack/health, for example "3/2".
                                        value.setText(cards.getAttack() + "/" + cards.getHealth());
                                        TextView name = (TextView) view1.findViewById(R.id.card_item_layout_name);
                                        name.setText(cards.getName());

                                        LinearLayout localizedTagsLayout = (LinearLayout) view1.findViewById(R.id.card_item_layout_localizedTags_layout);
                                        // The tags row is only shown when the minion has non-blank
                                        // localized tag text.
                                        if (!TextHelper.isBlank(cards.getLocalizedTags())){
                                            localizedTagsLayout.setVisibility(View.VISIBLE);
                                            TextView localizedTags = (TextView) view1.findViewById(R.id.card_item_layout_localizedTags);
                                            localizedTags.setText(cards.getLocalizedTags());
                                        }else {
                                            localizedTagsLayout.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }else {
                                cardList.setVisibility(View.GONE);
                                cardListError.setVisibility(View.VISIBLE);
                                // hasMinions tells the two cases apart: the player had no minions,
                                // or no lineup data was recorded.
                                if (hasMinions){
                                    cardListErrorTitle.setText("无随从");
                                }else {
                                    cardListErrorTitle.setText("阵容数据无记录");
                                }
                            }
                        }
                    }

                    // Moved forward once per round, so only the first row started expanded.
                    index ++;
                }

            }else {
                // No rounds to list, so the heading is hidden as well; the old rows were already
                // removed above.
                roundDetailText.setVisibility(View.GONE);
            }

        }else {
            // Logged-out users see only the login prompt; its button opens the login screen from
            // the current activity.
            loginLayout.setVisibility(View.VISIBLE);
            Button btn = (Button) rootView.findViewById(R.id.match_open_schedule_login_btn);
            btn.setOnClickListener(new View.OnClickListener() {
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

}
