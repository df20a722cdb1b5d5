/*
 * Shows the saved composite and shares the saved file, either with one app chosen by package name
 * or through the system chooser, or returns to MainActivity in a fresh task. It reads
 * ImageEditingActivity.finalBitmap and savedImagePath, so both must be set before this activity
 * starts. Every click builds a share intent with the stored file, using a file Uri below Android M
 * and a FileProvider Uri from M on. An interstitial ad is loaded in onCreate and shown after going
 * home.
 */
package com.di.tajmahalphotoframe.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.di.tajmahalphotoframe.R;
import com.di.tajmahalphotoframe.parser.ShareInfo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class ImageSaveFinalActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView backButton, homeButton;
    ImageView shareMoreButton, facebookButton, whatsappButton, instagramButton, twitterButton;
    ImageView showImageView;

    TextView pathTextView;
    Bitmap bitmap;

    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_final);

        getSupportActionBar().hide();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        interstitialAd = createInterstitialAd();
        loadAd();
        initViews();
    }

    private void initViews() {
        backButton = findViewById(R.id.iv_Back_Share);
        pathTextView = findViewById(R.id.tv_Title_Share);
        backButton.setOnClickListener(this);
        homeButton = findViewById(R.id.iv_Home);
        homeButton.setOnClickListener(this);

        pathTextView = findViewById(R.id.ic_path);
        // Shows the path written by the last successful save.
        pathTextView.setText(ImageEditingActivity.savedImagePath);

        instagramButton = findViewById(R.id.iv_instagram);
        instagramButton.setOnClickListener(this);

        whatsappButton = findViewById(R.id.iv_whatsapp);
        whatsappButton.setOnClickListener(this);

        facebookButton = findViewById(R.id.iv_facebook);
        facebookButton.setOnClickListener(this);

        shareMoreButton = findViewById(R.id.iv_Share_More);
        shareMoreButton.setOnClickListener(this);

        twitterButton = findViewById(R.id.iv_Twitter);
        twitterButton.setOnClickListener(this);

        loadImage();
    }

    private InterstitialAd createInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadAd();
            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

            }
        });
        return interstitialAd;
    }

    private void loadAd() {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        interstitialAd.loadAd(adRequestBuilder.build());
    }

    private void showAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Displays the composite captured by ImageEditingActivity.
     */
    void loadImage() {
        showImageView = findViewById(R.id.iv_Show_Image);
        bitmap = ImageEditingActivity.finalBitmap;
        showImageView.setImageBitmap(bitmap);
    }

    /**
     * Consumes the back key without calling super, so this screen stays open. The Home button is
     * the way out.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    Uri fileUri;

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The share intent is built on every click, including Home, so savedImagePath must be
        // non-null here or new File throws. saveAndOpenShare opens this screen only after a
        // successful save.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, ShareInfo.shareText + " Created By : https://play.google.com/store/apps/details?id=" + getPackageName());

        //Set the path Image is save in your Memory Card Path

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            fileUri = Uri.fromFile(new File(ImageEditingActivity.savedImagePath));
        } else {
            // The authority must match a FileProvider declared in the manifest.
            fileUri = FileProvider.getUriForFile(
                    this,
                    "com.di.tajmahalphotoframe.provider",
                    new File(ImageEditingActivity.savedImagePath));
        }
        //Code to Add Image Path to Share Intent
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        switch (id) {

            // setPackage limits the intent to one app. If that app is missing, startActivity
            // throws, and the catch shows a toast.
            case R.id.iv_instagram:
                try {
                    shareIntent.setPackage("com.instagram.android");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "Instagram doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_whatsapp:
                try {
                    shareIntent.setPackage("com.whatsapp");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_facebook:
                try {
                    shareIntent.setPackage("com.facebook.katana");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "Facebook doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_Twitter:
                try {
                    shareIntent.setPackage("com.twitter.android");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "Twitter doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_Share_More:
                startActivity(Intent.createChooser(shareIntent, "Share Image using"));
                break;
            case R.id.iv_Home:
                Intent in = new Intent(getApplicationContext(),
                        MainActivity.class);
                // NEW_TASK together with CLEAR_TASK drops the existing back stack, so MainActivity
                // becomes the only screen.
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(in);
                showAd();
                break;
            // Back is registered as a click target but takes no action.
            case R.id.iv_Back_Share:
                break;
            default:
                break;

        }

    }
}
