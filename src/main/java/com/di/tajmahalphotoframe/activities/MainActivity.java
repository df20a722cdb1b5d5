/*
 * Starts the gallery picker for one image and, when it returns with RESULT_OK, loads the picked
 * uri into FrameList.selectedBitmap and opens FrameList. A cancelled pick does nothing; a load
 * that throws IOException prints the trace and opens nothing.
 */
package com.di.tajmahalphotoframe.activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.di.tajmahalphotoframe.R;

import java.io.IOException;

/**
 * Home screen: picks a photo from the gallery and hands it on to FrameList.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    public void onClick(View v) {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");
        // Request code 1 is the one onActivityResult checks; results with any other code are
        // ignored.
        startActivityForResult(pickIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            try {
                FrameList.selectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            startActivity(new Intent(this, FrameList.class));
        }
    }
}
