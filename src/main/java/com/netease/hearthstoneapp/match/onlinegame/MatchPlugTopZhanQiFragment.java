/*
 * A fragment that shows a ranking board with a player list and, in union mode, a team list chosen
 * by two radio tabs. updateRanking sets the signed-in user's header and message and picks the list
 * for the current tab. In union mode it also installs a tab listener that holds that call's
 * arguments, so later tab switches redraw from the same data. fillRankList builds the rows, and
 * updateInfoText builds the message for whichever board is selected. The isUnionSelected field
 * keeps the tab choice across calls and drives both helpers.
 */
package com.netease.hearthstoneapp.match.onlinegame;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.match.MatchPlugZhanQiDetailActivity;
import com.netease.hearthstoneapp.match.bean.MatchList;
import com.netease.hearthstoneapp.match.bean.RankTop;

import app.util2.TextHelper;

import app.account.SessionState;
import app.head.loader.HeadImageLoader;

import java.util.ArrayList;
import java.util.List;

import ne.sh.utils.commom.base.NeFragment;
import ne.sh.utils.view.StrokeRadioButton;

import netease.ssapp.frame.personalcenter.friend.model.bean.UserInformation;

public class MatchPlugTopZhanQiFragment extends NeFragment {

    private View rootView;
    private MatchPlugZhanQiDetailActivity activity;

    private MatchList matchList;

    private LinearLayout contentLayout;
    private LinearLayout errorLayout;
    private LinearLayout contentView;
    private RelativeLayout infoLayout;
    private TextView insText;
    private TextView contentInsText;
    private RadioGroup tabGroup;
    private StrokeRadioButton singleTab;
    private StrokeRadioButton unionTab;
    /**
     * The colour used for the stroke and shadow that mark the selected tab.
     */
    private String highlightColor = "#a74104";

    /**
     * Starts false, so the player tab is current. Only the tab listener changes it, and the value
     * carries over into later updateRanking calls.
     */
    private boolean isUnionSelected;

    /**
     * Binds the views and styles the tabs. It must run after rootView is inflated.
     */
    private void bindViews() {
        contentLayout = (LinearLayout) rootView.findViewById(R.id.match_plug_top_content_layout);
        contentView = (LinearLayout) rootView.findViewById(R.id.match_plug_top_content);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.match_plug_top_content_error);
        infoLayout = (RelativeLayout) rootView.findViewById(R.id.match_plug_top_content_info);
        insText = (TextView) rootView.findViewById(R.id.match_plug_top_ins);
        tabGroup = (RadioGroup) rootView.findViewById(R.id.match_plug_top_content_radiogroup);
        singleTab = (StrokeRadioButton) rootView.findViewById(R.id.match_plug_top_content_single_tab);
        // The single tab starts highlighted with a shadow and a visible stroke. The union tab only
        // gets its stroke colour, which matches isUnionSelected starting false.
        singleTab.setShadowLayer(25, 0, 2, Color.parseColor(highlightColor));
        singleTab.setStrokeColor(Color.parseColor(highlightColor));
        singleTab.showStroke();
        unionTab = (StrokeRadioButton) rootView.findViewById(R.id.match_plug_top_content_union_tab);
        unionTab.setStrokeColor(Color.parseColor(highlightColor));
        contentInsText = (TextView) rootView.findViewById(R.id.match_plug_top_content_ins);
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
        rootView = inflater.inflate(R.layout.match_plug_top_zhanqi_fragment, container, false);
        // The host must be a MatchPlugZhanQiDetailActivity, or this cast throws
        // ClassCastException.
        activity = (MatchPlugZhanQiDetailActivity) getActivity();
        matchList = activity.matchList;
        bindViews();
        return rootView;
    }

    /**
     * @param myRanking：我的排名
     * @param myRank：排名
     * @param myWinPercent： 我的排名比率（用来判断提示内容）
     * @param mTopList：个人排行
     * @param isUnionMode：是否是战队模式
     * @param hasPreliminary：非战队模式下是否显示标志
     * @param topCount：战队排行榜参加计算的人数
     * @param teamRanking：战队排名
     * @param teamPlayerRanking：成员排名
     * @param unionTopList：战队排行
     */
    public void updateRanking(int myRanking, String myRank, Double myWinPercent, ArrayList<RankTop> mTopList
            , boolean isUnionMode, boolean hasPreliminary, String topCount, String teamRanking, String teamPlayerRanking
            , ArrayList<RankTop> unionTopList) {
        // When the fragment is detached, getActivity() is null and the whole update is skipped.
        // fillRankList also calls getActivity() to inflate rows.
        if (getActivity() != null) {
            ImageView header = (ImageView) rootView.findViewById(R.id.match_plug_top_header);
            TextView name = (TextView) rootView.findViewById(R.id.match_plug_top_name);

            contentLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            if (SessionState.loginInfo.isLoggedIn()) {
                infoLayout.setVisibility(View.VISIBLE);
                UserInformation userInformation = SessionState.userProfile.getInformation();
                HeadImageLoader.getInstance().displayHead(getActivity(), header, Integer.valueOf(userInformation.getIcon()), userInformation.getUid(),
                        false, null);
                name.setText(userInformation.getBtg());
                // The message follows the stored tab selection (isUnionSelected), not the
                // isUnionMode argument.
                updateInfoText(isUnionSelected, myRanking, myRank, myWinPercent, topCount, teamRanking, teamPlayerRanking);
            } else {
                infoLayout.setVisibility(View.GONE);
            }

            TextView tvScore = (TextView) rootView.findViewById(R.id.match_plug_top_content_score);
            TextView tvSingle = (TextView) rootView.findViewById(R.id.match_plug_top_content_single);
            LinearLayout llUnion = (LinearLayout) rootView.findViewById(R.id.match_plug_top_content_union);
            // Defaults to the player list. Only union mode with the team tab selected replaces it
            // with unionTopList.
            ArrayList<RankTop> rankTopList = mTopList;
            if (!isUnionMode) {
                // The header label gets leading spaces in exactly the cases where fillRankList
                // shows the logo column: non-union mode with hasPreliminary, and any union-mode
                // board.
                if (hasPreliminary) {
                    tvScore.setText("     玩家");
                } else {
                    tvScore.setText("玩家");
                }
                tvSingle.setVisibility(View.VISIBLE);
                llUnion.setVisibility(View.GONE);
                contentInsText.setVisibility(View.VISIBLE);
            } else {
                // Union mode hides the single-column header and shows the union header group. The
                // ins text appears only under the player tab.
                tvSingle.setVisibility(View.GONE);
                llUnion.setVisibility(View.VISIBLE);
                if (!isUnionSelected) {
                    tvScore.setText("     玩家");
                    rankTopList = mTopList;
                    contentInsText.setVisibility(View.VISIBLE);
                } else {
                    tvScore.setText("     战队");
                    rankTopList = unionTopList;
                    contentInsText.setVisibility(View.GONE);
                }

                // Installed again on each union-mode call, replacing the earlier listener. The
                // listener captures this call's lists, ranks and flags. In non-union mode no new
                // listener is set here.
                tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.match_plug_top_content_single_tab:
                                // Stores the choice before redrawing, so that the next
                                // updateRanking keeps this tab.
                                isUnionSelected = false;
                                singleTab.setShadowLayer(25, 0, 2, Color.parseColor(highlightColor));
                                // A shadow colour of 0 clears the highlight from the tab that is
                                // no longer selected.
                                unionTab.setShadowLayer(25, 0, 2, 0);
                                singleTab.showStroke();
                                unionTab.hideStroke();
                                tvScore.setText("     玩家");
                                // Redraws only the rows and the message. It does not re-check
                                // myRanking or the content and error visibility.
                                fillRankList(mTopList, isUnionSelected, isUnionMode, hasPreliminary);
                                updateInfoText(isUnionSelected, myRanking, myRank, myWinPercent, topCount, teamRanking, teamPlayerRanking);
                                contentInsText.setVisibility(View.VISIBLE);
                                break;
                            case R.id.match_plug_top_content_union_tab:
                                isUnionSelected = true;
                                unionTab.setShadowLayer(25, 0, 2, Color.parseColor(highlightColor));
                                singleTab.setShadowLayer(25, 0, 2, 0);
                                unionTab.showStroke();
                                singleTab.hideStroke();
                                tvScore.setText("     战队");
                                fillRankList(unionTopList, isUnionSelected, isUnionMode, hasPreliminary);
                                updateInfoText(isUnionSelected, myRanking, myRank, myWinPercent, topCount, teamRanking, teamPlayerRanking);
                                contentInsText.setVisibility(View.GONE);
                                break;
                        }
                    }
                });
            }

            // Whichever board is shown, the choice between content and error layout depends only
            // on the player's own myRanking.
            if (myRanking > 0) {
                contentLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
            } else {
                contentLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }
            // Runs after the visibility choice above, so the rows are rebuilt even when the error
            // layout is the one shown.
            fillRankList(rankTopList, isUnionSelected, isUnionMode, hasPreliminary);
        }
    }

    /**
     * 填充列表
     * @param topList 排行数据
     * @param isUnionMode 是否是战队模式
     * @param isUnionSelect 是否选中战队榜
     * @param hasPreliminary 非战队模式下是否显示标志
     */
    private void fillRankList(List<RankTop> topList, boolean isUnionSelect, boolean isUnionMode, boolean hasPreliminary) {
        // Clears the earlier rows so that each refresh or tab switch starts from an empty list.
        contentView.removeAllViews();
        if (topList != null) {
            // Rows at odd indexes get the dark background, which gives alternating row shading.
            int alterColor = 0;
            for (RankTop rankTop : topList) {
                String rank = rankTop.getRank();
                int score = rankTop.getScore();
                int championcount = rankTop.getChampionCount();
                int topFourCount = rankTop.getTopFourCount();
                List<String> nicknames = rankTop.getNicknames();
                String nicknameText = "";
                // Joins the nicknames with newlines and adds none at the end. A null list gives an
                // empty name.
                if (nicknames != null) {
                    StringBuffer tag = new StringBuffer();
                    for (int i = 0; i < nicknames.size(); i++) {
                        tag.append(nicknames.get(i));
                        if (i < (nicknames.size() - 1)) {
                            tag.append("\n");
                        }
                    }
                    nicknameText = tag.toString();
                }

                View view = getActivity().getLayoutInflater().inflate(R.layout.match_plug_top_zhanqi_list, null);
                LinearLayout rankBg = (LinearLayout) view.findViewById(R.id.match_plug_top_list_rank_bg);
                TextView rank2 = (TextView) view.findViewById(R.id.match_plug_top_list_rank);
                TextView rank1 = (TextView) view.findViewById(R.id.match_plug_top_list_rank_img);
                TextView nameText = (TextView) view.findViewById(R.id.match_plug_top_list_name);
                TextView scoreText = (TextView) view.findViewById(R.id.match_plug_top_list_score);
                TextView championText = (TextView) view.findViewById(R.id.match_plug_top_list_championCount);
                TextView topFourText = (TextView) view.findViewById(R.id.match_plug_top_list_topFourCount);
                ImageView mLogo = (ImageView) view.findViewById(R.id.match_plug_top_list_logo);

                if (alterColor % 2 == 1) {
                    rankBg.setBackgroundResource(R.drawable.bg_match_ranking_black_bg);
                }

                // rank must be non-null because equals is called on it. "1" to "3" show medal
                // drawables; other ranks show their text.
                if (rank.equals("1")) {
                    rank1.setVisibility(View.VISIBLE);
                    rank1.setBackgroundResource(R.drawable.icon_match_top_no1);
                } else if (rank.equals("2")) {
                    rank1.setVisibility(View.VISIBLE);
                    rank1.setBackgroundResource(R.drawable.icon_match_top_no2);
                } else if (rank.equals("3")) {
                    rank1.setVisibility(View.VISIBLE);
                    rank1.setBackgroundResource(R.drawable.icon_match_top_no3);
                } else {
                    rank2.setVisibility(View.VISIBLE);
                    rank2.setText(rank);
                }

                // The team board shows the union name. The player board in union mode shows the
                // single nickname, clipped to two lines with an ellipsis. Otherwise it shows the
                // joined nicknames.
                if (!isUnionSelect) {
                    if (isUnionMode) {
                        nameText.setMaxLines(2);
                        nameText.setEllipsize(TextUtils.TruncateAt.END);
                        nameText.setText(rankTop.getNickname());
                    } else {
                        nameText.setText(nicknameText);
                    }
                } else {
                    nameText.setText(rankTop.getUnionName());
                }

                // The logo is visible in union mode, and outside union mode only when
                // hasPreliminary is set.
                if(!isUnionMode){
                    if (hasPreliminary) {
                        mLogo.setVisibility(View.VISIBLE);
                    } else {
                        mLogo.setVisibility(View.GONE);
                    }
                }else{
                    mLogo.setVisibility(View.VISIBLE);
                }


                scoreText.setText(String.valueOf(score));
                championText.setText(String.valueOf(championcount));
                topFourText.setText(String.valueOf(topFourCount));

                // The logo image is requested for every row, including rows where the logo view is
                // GONE. icon_match_logo is passed to the image options.
                ImageLoader.getInstance().displayImage(rankTop.getLogo(), mLogo, app.util2.ImageLoader.getRoundedOptionsFast(R.drawable.icon_match_logo));

                contentView.addView(view);
                alterColor++;
            }
        }
    }

    /**
     * 在切换tab的时候，改变显示内容
     * @param isUnionMode 是否选中战队榜
     * @param armyRank 我的排名（用来判断提示内容）
     * @param armyRankTwo 显示的排名
     * @param win  排名百分比
     * @param maxUnionRankNum 最大战队排名显示的成员数
     * @param teamRanking  战队排名
     * @param teamPlayerRanking 战队内部排名
     */
    private void updateInfoText(boolean isUnionMode, int armyRank, String armyRankTwo, Double win
            , String maxUnionRankNum, String teamRanking, String teamPlayerRanking) {
        // When signed out, the info row is hidden and left unchanged. No message is built.
        if (!SessionState.loginInfo.isLoggedIn()) {
            infoLayout.setVisibility(View.GONE);
            return;
        }
        // Clears the old text and re-shows the row first. A branch below hides the row again when
        // it lacks its required values.
        insText.setText("");
        infoLayout.setVisibility(View.VISIBLE);
        // Callers pass isUnionSelected here, so this parameter means the team tab is selected, not
        // the board mode.
        if (!isUnionMode) {
            if (!TextHelper.isBlank(armyRankTwo) && win != null && !win.isNaN()) {
                String str = "";
                // Below 100, the 0.9 ratio threshold picks between two phrases. From 100 up, a
                // ratio of at least 0.5 adds the percentage truncated toward zero: 0.5 gives 50.
                if (armyRank < 100) {
                    if (win >= 0.9) {
                        str = "您当前的排名为第" + armyRankTwo + "名，无人能挡！";
                    } else {
                        str = "您当前的排名为第" + armyRankTwo + "名，继续加油！";
                    }
                } else {
                    if (win >= 0.5) {
                        str = "你当前的排名为第" + armyRankTwo + "名，超过了" + (int) (100 * win) + "%的玩家";
                    } else {
                        str = "您当前的排名为第" + armyRankTwo + "名，继续加油！";
                    }
                }
                insText.setText(str);
            } else {
                insText.setText("");
                infoLayout.setVisibility(View.GONE);
            }
        } else {
            // The team message needs both the team rank and the in-team rank to be non-blank.
            // Otherwise the row is hidden.
            if (!TextHelper.isBlank(teamRanking) && !TextHelper.isBlank(teamPlayerRanking)) {
                String str = "";
                // A count of "0" selects the wording without a number. Any other value is put into
                // the message as given.
                if (maxUnionRankNum != null && maxUnionRankNum.equals("0"))
                    str = "战队榜显示全部玩家总积分，你的战队当前为第" + teamRanking + "名，你在战队中排第" + teamPlayerRanking + "名。";
                else
                    str = "战队榜显示前" + maxUnionRankNum + "名玩家总积分，你的战队当前为第" + teamRanking + "名，你在战队中排第" + teamPlayerRanking + "名。";
                insText.setText(str);
            } else {
                insText.setText("");
                infoLayout.setVisibility(View.GONE);
            }
        }
    }

}
