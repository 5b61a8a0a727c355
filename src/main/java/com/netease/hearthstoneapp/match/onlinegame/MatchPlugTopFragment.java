/*
 * A fragment that shows a ranking board for the host activity. onCreateView inflates the layout,
 * takes the host's matchList and binds three containers. After that, the host calls updateRanking
 * with ranking data. updateRanking fills the signed-in user's header and message, chooses between
 * the content and error layouts, and rebuilds one row per RankTop. It reads rootView and the bound
 * layouts, so it relies on onCreateView having run first.
 */
package com.netease.hearthstoneapp.match.onlinegame;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.match.MatchPlugDetailActivity;
import com.netease.hearthstoneapp.match.bean.MatchList;
import com.netease.hearthstoneapp.match.bean.RankTop;

import app.util2.TextHelper;

import app.account.SessionState;
import app.head.loader.HeadImageLoader;

import java.util.ArrayList;
import java.util.List;

import ne.sh.utils.commom.base.NeFragment;

import netease.ssapp.frame.personalcenter.friend.model.bean.UserInformation;

public class MatchPlugTopFragment extends NeFragment {

    private View rootView;
    private MatchPlugDetailActivity activity;

    private MatchList matchList;

    private LinearLayout contentLayout;
    private LinearLayout errorLayout;
    private LinearLayout contentView;

    /**
     * Looks up views inside rootView, so it must run after the layout is inflated. Only
     * onCreateView calls it.
     */
    private void bindViews() {
        contentLayout = (LinearLayout) rootView.findViewById(R.id.match_plug_top_content_layout);
        contentView = (LinearLayout) rootView.findViewById(R.id.match_plug_top_content);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.match_plug_top_content_error);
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
        rootView = inflater.inflate(R.layout.match_plug_top_fragment, container, false);
        // The host must be a MatchPlugDetailActivity, or this cast throws ClassCastException.
        activity = (MatchPlugDetailActivity) getActivity();
        matchList = activity.matchList;
        bindViews();
        return rootView;
    }

    /**
     * Redraws the whole board from the given data on each call. No data is kept from earlier calls
     * except the views that are cleared below.
     */
    public void updateRanking(int myRanking, String myRank, Double myWinPercent, ArrayList<RankTop> rankTopList) {
        // When the fragment is detached, getActivity() is null and nothing is updated. The row
        // inflation below also needs the activity.
        if (getActivity() != null) {
            RelativeLayout infoLayout = (RelativeLayout) rootView.findViewById(R.id.match_plug_top_content_info);
            ImageView header = (ImageView) rootView.findViewById(R.id.match_plug_top_header);
            TextView name = (TextView) rootView.findViewById(R.id.match_plug_top_name);
            TextView ins = (TextView) rootView.findViewById(R.id.match_plug_top_ins);

            // Both layouts are hidden first. The myRanking check below always sets the final
            // visibility of each.
            contentLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            if (SessionState.loginInfo.isLoggedIn()) {
                infoLayout.setVisibility(View.VISIBLE);
                UserInformation userInformation = SessionState.userProfile.getInformation();
                HeadImageLoader.getInstance().displayHead(getActivity(), header, Integer.valueOf(userInformation.getIcon()), userInformation.getUid(),
                        false, null);
                name.setText(userInformation.getBtg());
                // The message is shown only when the rank text is non-blank and the win ratio is
                // present and not NaN. Otherwise the info row is hidden, even for a signed-in
                // user.
                if (!TextHelper.isBlank(myRank) && myWinPercent!=null && !myWinPercent.isNaN()) {
                    String str="";
                    // Any myRanking below 100, including zero or negative, picks one of two fixed
                    // phrases using a 0.9 threshold. From 100 up, a ratio of at least 0.5 adds a
                    // truncated percentage: 0.734 gives 73.
                    if(myRanking<100){
                        if(myWinPercent>=0.9){
                            str="您当前的排名为第"+myRank+"名，无人能挡！";
                        }else{
                            str="您当前的排名为第"+myRank+"名，继续加油！";
                        }
                    }else{
                        if(myWinPercent >= 0.5){
                            str="你当前的排名为第"+myRank+"名，超过了"+(int)(100*myWinPercent)+"%的玩家";
                        }else{
                            str="您当前的排名为第"+myRank+"名，继续加油！";
                        }
                    }
                    ins.setText(str);
                } else {
                    ins.setText("");
                    infoLayout.setVisibility(View.GONE);
                }
            } else {
                infoLayout.setVisibility(View.GONE);
            }

            // A positive myRanking shows the list. Zero or below shows the error layout, but the
            // rows are still rebuilt into the hidden list.
            if (myRanking > 0) {
                contentLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
            } else {
                contentLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }

            // Clears the old rows so that repeated calls do not stack new rows under old ones.
            contentView.removeAllViews();
            if (rankTopList != null) {
                // Counts the rows built so far. Odd indexes (the 2nd, 4th, ...) get the dark
                // background, which makes the rows alternate.
                int alterColor = 0;
                for (RankTop rankTop : rankTopList) {
                    String rank = rankTop.getRank();
                    int winRound = rankTop.getRoundWinCount();
                    int sumRound = rankTop.getRoundCount();
                    String goalMargin = rankTop.getGoalMargin();
                    List<String> nicknames = rankTop.getNicknames();
                    String nicknameText = "";
                    // Joins the nicknames with newlines and adds none after the last one, so
                    // ["A","B"] becomes "A\nB". A null list leaves the name empty.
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

                    // Inflated with no parent, so the root's layout_* attributes are not applied
                    // until addView attaches the row.
                    View view = getActivity().getLayoutInflater().inflate(R.layout.match_plug_top_list, null);
                    LinearLayout rankBg = (LinearLayout) view.findViewById(R.id.match_plug_top_list_rank_bg);
                    TextView rank2 = (TextView) view.findViewById(R.id.match_plug_top_list_rank);
                    TextView rank1 = (TextView) view.findViewById(R.id.match_plug_top_list_rank_img);
                    TextView nameText = (TextView) view.findViewById(R.id.match_plug_top_list_name);
                    TextView winRoundCount = (TextView) view.findViewById(R.id.match_plug_top_list_roundWinCount);
                    TextView goalMarginCount = (TextView) view.findViewById(R.id.match_plug_top_list_goalMargin);

                    if (alterColor % 2 == 1) {
                        rankBg.setBackgroundResource(R.drawable.bg_match_ranking_black_bg);
                    }

                    // Compares rank as a string, so it must not be null. Ranks "1" to "3" show a
                    // medal drawable; any other rank shows its text.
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
                    nameText.setText(nicknameText);
                    // Shows wins and losses, with losses derived as rounds minus wins: 7 wins of
                    // 10 rounds gives "7-3".
                    winRoundCount.setText(winRound + "-" + (sumRound - winRound));
                    goalMarginCount.setText(goalMargin);

                    contentView.addView(view);
                    alterColor++;
                }
            }
        }
    }
}
