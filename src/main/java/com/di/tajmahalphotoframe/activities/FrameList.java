/*
 * Shows the frame images in a grid and, on a tap, stores the chosen frame's resource id in the
 * static selectedFrame before starting the editor. The photo comes from MainActivity through the
 * static selectedBitmap, so the editor reads both fields rather than intent extras.
 */
package com.di.tajmahalphotoframe.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.di.tajmahalphotoframe.R;
import com.di.tajmahalphotoframe.adapter.StickerAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Frame choice: a tap on a frame opens the editor with the picked photo under that frame.
 */
public class FrameList extends AppCompatActivity {
    public static Bitmap selectedBitmap;
    public static int selectedFrame;

    /**
     * Grid position i maps to frameIds.get(i); the same list backs the adapter, so the two stay in
     * step.
     */
    private final ArrayList<Integer> frameIds = new ArrayList<>(Arrays.asList(
            R.mipmap.frame1, R.mipmap.frame2, R.mipmap.frame3));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_list);
        GridView frameGrid = findViewById(R.id.gv_frames);
        frameGrid.setAdapter(new StickerAdapter(this, frameIds));
        frameGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedFrame = frameIds.get(i);
                startActivity(new Intent(FrameList.this, ImageEditingActivity.class));
            }
        });
    }
}
