/*
 * Adapter for a grid of head ids given as strings, showing each as a 56 dp square image through
 * HeadImageLoader.
 */
package app.head.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import app.head.loader.HeadImageLoader;
import app.util2.ViewUtils;

import java.util.List;

import ne.sh.utils.commom.base.NeBaseAdapter;

public class HeadGridAdapter extends NeBaseAdapter<String> {

    public HeadGridAdapter(List<String> data, Context context) {
        super(data, context);
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        String headId = data.get(position);
        ImageView imageView;

        // Reuses the recycled view when present; a new ImageView gets a fixed size and center
        // crop.
        if (convertView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewUtils.dpToPx(56.0F),
                    ViewUtils.dpToPx(56.0F)));
            imageView.setAdjustViewBounds(false);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView = (ImageView) convertView;
        }

        // Each id must parse as an integer. The empty path and null callback mean no refresh and
        // no callbacks, and ids outside the reserved ranges go to the list lookup.
        HeadImageLoader.getInstance().displayHead(context, imageView,
                Integer.valueOf(headId), "", false, null);
        return imageView;
    }
}
