package com.di.tajmahalphotoframe.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Sideways-scrolling list of the editor's effect and sticker panels: an AdapterView whose items
 * sit in one row.
 */
public class HorizontalListView extends Gallery {
    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
