/*
 * Backs a grid or row with a list of drawable resource ids: getItem returns the id and getView
 * shows it in an ImageView with 6 px padding.
 */
package com.di.tajmahalphotoframe.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows each drawable id of the list as an image cell.
 */
public class StickerAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<Integer> imageIds;

    public StickerAdapter(Context context, ArrayList<Integer> imageIds) {
        this.context = context;
        // Keeps the caller's list itself, so later changes to that list show in the adapter.
        this.imageIds = imageIds;
    }

    @Override
    public int getCount() {
        return imageIds.size();
    }

    @Override
    public Object getItem(int position) {
        return imageIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is an ImageView; anything else is replaced by a
        // new one.
        ImageView cell = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        cell.setPadding(6, 6, 6, 6);
        cell.setImageResource(imageIds.get(position));
        return cell;
    }
}
