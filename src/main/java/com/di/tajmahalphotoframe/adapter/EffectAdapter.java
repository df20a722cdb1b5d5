/*
 * Reuses StickerAdapter's image cells and paints the cell at selectedPosition yellow, the rest
 * transparent.
 */
package com.di.tajmahalphotoframe.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The effect cells: like the sticker cells, with the selected one highlighted.
 */
public class EffectAdapter extends StickerAdapter {
    /**
     * -1 matches no position, so nothing is highlighted until a selection is set.
     */
    private int selectedPosition = -1;

    public EffectAdapter(Context context, ArrayList<Integer> imageIds) {
        super(context, imageIds);
    }

    /**
     * Only stores the index; the highlight moves when the list next calls getView.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = super.getView(position, convertView, parent);
        // Set on each call, because a recycled cell may still carry the yellow of an earlier
        // position.
        cell.setBackgroundColor(position == selectedPosition ? Color.YELLOW : Color.TRANSPARENT);
        return cell;
    }
}
