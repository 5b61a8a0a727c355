/*
 * Shows a match's cover image and a vertical stack of note blocks, each a label over an HTML body.
 * onCreateView inflates the layout and keeps the host MatchPlugDetailActivity. onActivityCreated
 * then loads the cover from the activity's matchList and finds the content container. showNotes
 * relies on that container, so it has to run after onActivityCreated, and each call replaces the
 * blocks shown before.
 */
package com.netease.hearthstoneapp.match.onlinegame;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.match.MatchPlugDetailActivity;
import com.netease.hearthstoneapp.match.bean.EventNotes;

import app.util2.ListTagHandler;

import java.util.List;

import ne.sh.utils.commom.base.NeFragment;

public class MatchPlugGameDetailFragment extends NeFragment {


    private View rootView;
    private MatchPlugDetailActivity activity;
    private LinearLayout contentLayout;


    /**
     * Runs after onCreateView, so rootView and activity are already set. ImageLoader fetches the
     * cover URL and fills imageView, using options built from the default background drawable.
     */
    private void initViews()
    {
        ImageView imageView = (ImageView) rootView.findViewById(R.id.match_plug_img);
        DisplayImageOptions options = app.util2.ImageLoader.getRoundedOptions(R.drawable.main_image_bg_defult);
        ImageLoader.getInstance().displayImage(activity.matchList.getCover_Img_url(), imageView, options);
        contentLayout = (LinearLayout)rootView.findViewById(R.id.match_plug_content);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.match_plug_game_detail_fragment, container, false);
        // The cast assumes the host is MatchPlugDetailActivity; any other host throws
        // ClassCastException here.
        activity = (MatchPlugDetailActivity)getActivity();
        return rootView;
    }


    /**
     * If the list is null or the fragment has no activity, the current blocks stay as they are. An
     * empty list just clears them.
     */
    public void showNotes(List<EventNotes> notes)
    {
        if(getActivity() == null || notes == null)
        {
            return;
        }

        // Clearing first makes repeated calls replace the blocks instead of appending duplicates.
        contentLayout.removeAllViews();


        for(EventNotes note : notes)
        {
            // Inflated with no parent, so the layout's root gets default LinearLayout params when
            // addView attaches it below.
            View v = getActivity().getLayoutInflater().inflate(R.layout.match_plug_game_detail_content,null);
            TextView title = (TextView)v.findViewById(R.id.match_plug_game_detail_content_title);
            title.setText(note.getLabel());
            title.setShadowLayer(25, 0, 2, Color.parseColor("#000000")); /* 黑色发光25个像素*/
            TextView text = (TextView)v.findViewById(R.id.match_plug_game_detail_content_text);
            String content = note.getContent();
            // Removes only self-closing image tags, for example <img src="a.png"/> becomes empty,
            // before parsing. A tag written as <img src="a.png"> has no slash and is kept.
            content = content.replaceAll("<img[^>]*/>","");
            // With no image getter, tags that Html does not handle itself are passed to
            // ListTagHandler.
            CharSequence css = Html.fromHtml(content, null, new ListTagHandler());
            text.setText(css);
            contentLayout.addView(v);

        }

    }




}
