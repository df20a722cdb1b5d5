/*
 * Renders the typed text in magenta at 64 px into a bitmap sized to fit and stores it in the
 * static textBitmap, then finishes with RESULT_OK so the caller can read that field. Empty input
 * shows a toast and leaves the screen open with no result set.
 */
package com.di.tajmahalphotoframe.activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.di.tajmahalphotoframe.R;

/**
 * Text screen: draws the typed text into textBitmap, which the editor adds as a sticker.
 */
public class AddTextActivity extends AppCompatActivity {
    /**
     * Static and overwritten by each successful tap; it is the only way the text comes back, since
     * no data intent is set.
     */
    public static Bitmap textBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_text);
    }

    public void onClick(View v) {
        String text = ((EditText) findViewById(R.id.et_text)).getText().toString();
        if (text.isEmpty()) {
            Toast.makeText(this, "Please enter some text", Toast.LENGTH_SHORT).show();
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(64);
        paint.setColor(Color.MAGENTA);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Just large enough to hold the text.
        textBitmap = Bitmap.createBitmap((int) Math.ceil(paint.measureText(text)),
                (int) Math.ceil(metrics.descent - metrics.ascent), Bitmap.Config.ARGB_8888);
        // Font ascent is negative, so drawing at y = -ascent puts the tops of the tallest glyphs
        // on row 0; were ascent -60 and descent 15, the bitmap would be 75 rows high with its
        // baseline on row 60.
        new Canvas(textBitmap).drawText(text, 0, -metrics.ascent, paint);
        setResult(RESULT_OK);
        finish();
    }
}
