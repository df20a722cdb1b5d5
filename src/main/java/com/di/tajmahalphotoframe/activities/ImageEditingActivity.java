/*
 * Combines the photo picked on the previous screen, which is read from FrameList.selectedBitmap,
 * with the chosen frame overlay, and lets the user adjust brightness, apply colour effects, add
 * image and text stickers or pick a new gallery photo. The toolbar clicks go through onClick,
 * which switches the bottom panels and first takes any sticker out of edit mode. Stickers are
 * added to mainFrame and tracked in stickerViews, and activeSticker holds the one being edited. On
 * save, mainFrame is drawn into a bitmap and written as a JPEG, and the static finalBitmap and
 * savedImagePath are filled before ImageSaveFinalActivity is started, since that screen reads
 * them.
 */
package com.di.tajmahalphotoframe.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.di.tajmahalphotoframe.DeselectListener;
import com.di.tajmahalphotoframe.R;
import com.di.tajmahalphotoframe.adapter.EffectAdapter;
import com.di.tajmahalphotoframe.adapter.StickerAdapter;
import com.di.tajmahalphotoframe.listener.ImageTouchListener;
import com.di.tajmahalphotoframe.utility.AppConstants;
import com.di.tajmahalphotoframe.utility.HorizontalListView;
import com.di.tajmahalphotoframe.view.StickerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ImageEditingActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Absolute path of the last saved JPEG, read by ImageSaveFinalActivity; it is null after a
     * failed save.
     */
    public static String savedImagePath;
    /**
     * Composite drawn from mainFrame on save, shown by ImageSaveFinalActivity.
     */
    public static Bitmap finalBitmap;
    /**
     * Photo shown in imageView. It starts as FrameList.selectedBitmap and is replaced when a
     * gallery pick returns.
     */
    Bitmap bitmap;
    private FrameLayout mainFrame;
    private ImageView imageView, frameView;
    private LinearLayout bottomLayout, brightnessLayout,
            effectLayout, stickerLayout;
    private SeekBar brightnessSeekBar;
    private Animation bottomAnimation;

    /**
     * Sticker currently in edit mode, or null until the first sticker is added.
     */
    private StickerView activeSticker;
    private HorizontalListView effectList, stickerList;
    private EffectAdapter effectAdapter;
    private StickerAdapter stickerAdapter;
    /**
     * Resource id of the last sticker picked from the list.
     */
    private int selectedStickerId;


    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title and fullscreen flags are set before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_img_editing);
        interstitialAd = createInterstitialAd();
        loadAd();
        // The bitmap is read before setupViews, because bindMainViews puts it into imageView.
        bitmap = FrameList.selectedBitmap;
        setupViews();
    }

    /**
     * Renders the whole frame layout (photo, frame overlay and stickers) at its current on-screen
     * size into a new ARGB_8888 bitmap. The layout must already be measured: a width or height of
     * 0 makes Bitmap.createBitmap throw.
     */
    private Bitmap captureLayout(FrameLayout layout) {
        int width = layout.getWidth();
        int height = layout.getHeight();

        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(b);

        layout.draw(c);

        return b;
    }

    /**
     * Writes the bitmap as a JPEG into the app folder on external storage and records its absolute
     * path in savedImagePath. An IO failure is printed and shown in a toast, and leaves
     * savedImagePath null.
     */
    private void saveImageInCache(Bitmap photo) {

        isSaving = true;
        Log.v("TAG", "saveImageInCache is called");

        File sdcard = Environment.getExternalStorageDirectory();
        File folder = new File(sdcard.getAbsolutePath() + "/" + AppConstants.saveFolderName);
        folder.mkdirs();

        // The file name is a timestamp with one-second resolution, so two saves in the same second
        // get the same name and the second write replaces the first file.
        String imgNo = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        File imageFile = new File(folder, imgNo + ".jpg");
        imageFile.renameTo(imageFile);
        // Used only by the log line below.
        String uriString = ("file://" + sdcard.getAbsolutePath() + "/"
                + AppConstants.saveFolderName + "/" + imgNo + ".jpg");
        // savedImagePath is set before the write is attempted and cleared again if the write fails.
        savedImagePath = sdcard.getAbsolutePath() + "/" + AppConstants.saveFolderName + "/" + imgNo + ".jpg";

        Log.d("cache uri=", uriString);
        try {
            OutputStream outFile = new FileOutputStream(imageFile);
            // Quality 100 is the highest JPEG setting. The stream is flushed and closed before the
            // media scan is requested, and closed too when the write fails.
            try {
                if (!photo.compress(Bitmap.CompressFormat.JPEG, 100, outFile)) {
                    throw new IOException("JPEG not written");
                }
                outFile.flush();
            } finally {
                outFile.close();
            }
            // Asks the media scanner to index the new file so it shows up in the gallery.
            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(imageFile));
            sendBroadcast(scanFileIntent);
        } catch (Exception e) {
            e.printStackTrace();
            savedImagePath = null;
            Toast.makeText(this, "Image not saved", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 4x5 colour matrix that starts as the identity. Entries 4, 9, 14 and 19 are the constant
     * offsets added to red, green, blue and alpha. It is shared across calls, and only the three
     * colour offsets are changed.
     */
    public float[] colorMatrix = {1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0};


    // Shifts the red, green and blue offsets of the colour matrix
    private void setBrightness(ImageView img, int brightness) {

        // The same offset goes to all three channels. For example, brightness 255 gives offset 0
        // (unchanged), and brightness 50 gives -205, which darkens each channel by 205 before
        // clamping.
        colorMatrix[4] = brightness - 255;
        colorMatrix[9] = brightness - 255;
        colorMatrix[14] = brightness - 255;

        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(
                colorMatrix);
        // The filter replaces whatever colour filter imageView had before.
        imageView.setColorFilter(colorFilter);
    }

    //    Sticker Change Code

    DeselectListener deselectListener = new DeselectListener() {
        @Override
        public void onDeselect() {
            if (activeSticker != null) {
                activeSticker.setInEdit(false);
            }
        }
    };

    /**
     * The previous sticker leaves edit mode before the new one enters it, so only one sticker is
     * in edit mode at a time. The argument must be non-null.
     */
    private void setActiveSticker(StickerView sticker) {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
        activeSticker = sticker;
        activeSticker.setInEdit(true);
    }

    private void setupViews() {
        bindMainViews();
        bindBottomViews();
    }

    private void bindMainViews() {
        mainFrame = findViewById(R.id.main_frm);
        frameView = findViewById(R.id.iv_frame);
        imageView = findViewById(R.id.iv_img);

        frameView.setImageResource(FrameList.selectedFrame);
        imageView.setImageBitmap(bitmap);

        // Touches on the photo are handled by ImageTouchListener, which is given the deselect
        // callback.
        imageView.setOnTouchListener(new ImageTouchListener(deselectListener));

        frameView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Returns false, so the touch is not consumed here after the active sticker is
                // deselected.
                deselectListener.onDeselect();
                return false;
            }
        });
    }

    private void bindBottomViews() {
        // The seek bar listener is attached before the panel layouts are looked up. The listener
        // only touches imageView, which bindMainViews has already set.
        brightnessSeekBar = findViewById(R.id.seek_bright);
        setupBrightnessSeekBar();

        bottomLayout = findViewById(R.id.ll_bottom);
        brightnessLayout = findViewById(R.id.ll_brightness);
        stickerLayout = findViewById(R.id.ll_sticker);
        stickerList = findViewById(R.id.hlv_sticker);
        setupStickerList();

        effectLayout = findViewById(R.id.ll_effect);

        effectList = findViewById(R.id.hlv_effect);
        setupEffectList();
    }

    /**
     * Sticker drawable ids, indexed by list position.
     */
    private ArrayList<Integer> stickerIds = new ArrayList<>();
    /**
     * Stickers added to mainFrame, in the order kept by onBringToFront.
     */
    private ArrayList<View> stickerViews = new ArrayList<>();

    private void setupStickerList() {

        // Fills stickerIds before the adapter is built. Calling this setup a second time would
        // append the 20 ids again.
        loadStickerIcons();
        stickerAdapter = new StickerAdapter(this, stickerIds);
        stickerList.setAdapter(stickerAdapter);

        stickerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Each click creates a new sticker view from stickerIds at position i and adds it
                // to mainFrame.
                final StickerView sticker = new StickerView(ImageEditingActivity.this);
                selectedStickerId = stickerIds.get(i);
                sticker.setImageResource(selectedStickerId);
                sticker.setOperationListener(new StickerView.StickerOperationListener() {
                    @Override
                    public void onDelete() {
                        // Removes the sticker from both the tracking list and the layout.
                        stickerViews.remove(sticker);
                        mainFrame.removeView(sticker);
                    }

                    @Override
                    public void onSelect(StickerView selectedSticker) {
                        activeSticker.setInEdit(false);
                        activeSticker = selectedSticker;
                        activeSticker.setInEdit(true);
                    }

                    @Override
                    public void onBringToFront(StickerView frontSticker) {
                        // Moves the sticker to the end of stickerViews. For example, [A, B, C]
                        // with A brought to front becomes [B, C, A], while bringing C returns
                        // early.
                        int currentIndex = stickerViews.indexOf(frontSticker);
                        if (currentIndex == stickerViews.size() - 1) {
                            return;
                        }
                        StickerView lastSticker = (StickerView) stickerViews.remove(currentIndex);
                        stickerViews.add(stickerViews.size(), lastSticker);
                    }
                });
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                        Gravity.CENTER);
                sticker.setLayoutParams(new FrameLayout.LayoutParams(200, 200, Gravity.CENTER));

                // The params passed to addView are the ones the sticker keeps in mainFrame.
                mainFrame.addView(sticker, params);

                stickerViews.add(sticker);
                // The new sticker becomes the active one, and the panel is hidden so the sticker
                // can be edited.
                setActiveSticker(sticker);

                bottomLayout.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Positions 0 to 19 in the list map to these ids in this order.
     */
    private void loadStickerIcons() {
        stickerIds.add(R.mipmap.imgemoji1);
        stickerIds.add(R.mipmap.imgemoji2);
        stickerIds.add(R.mipmap.imgemoji3);
        stickerIds.add(R.mipmap.imgemoji4);
        stickerIds.add(R.mipmap.imgemoji5);
        stickerIds.add(R.mipmap.imgemoji6);
        stickerIds.add(R.mipmap.imgemoji7);
        stickerIds.add(R.mipmap.imgemoji8);
        stickerIds.add(R.mipmap.imgemoji9);
        stickerIds.add(R.mipmap.imgemoji10);
        stickerIds.add(R.mipmap.imgemoji11);
        stickerIds.add(R.mipmap.imgemoji12);
        stickerIds.add(R.mipmap.imgemoji13);
        stickerIds.add(R.mipmap.imgemoji14);
        stickerIds.add(R.mipmap.imgemoji15);
        stickerIds.add(R.mipmap.imgemoji16);
        stickerIds.add(R.mipmap.imgemoji17);
        stickerIds.add(R.mipmap.imgemoji18);
        stickerIds.add(R.mipmap.imgemoji19);
        stickerIds.add(R.mipmap.imgemoji20);
    }


    /**
     * Builds the interstitial ad. onAdClosed requests a new ad, so a later showAd can find one
     * loaded.
     */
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

    /**
     * Does nothing unless an ad has finished loading.
     */
    private void showAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    private ArrayList<Integer> effectIds = new ArrayList<>();

    private void setupEffectList() {

        // Adds 18 list entries that share one thumbnail. Only the position tells the effects
        // apart.
        for (int i = 0; i < 18; i++) {
            effectIds.add(R.mipmap.f1);
        }
        effectAdapter = new EffectAdapter(this, effectIds);
        effectList.setAdapter(effectAdapter);

        effectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The selected position is passed to the adapter and the list is redrawn before
                // the effect is applied.
                effectAdapter.setSelectedPosition(i);
                effectAdapter.notifyDataSetChanged();
                // Position i calls EffectFilters.applyEffect i on imageView.
                if (i == 0) {
                    EffectFilters.applyEffect0(imageView);
                } else if (i == 1) {
                    EffectFilters.applyEffect1(imageView);
                } else if (i == 2) {
                    EffectFilters.applyEffect2(imageView);
                } else if (i == 3) {
                    EffectFilters.applyEffect3(imageView);
                } else if (i == 4) {
                    EffectFilters.applyEffect4(imageView);
                } else if (i == 5) {
                    EffectFilters.applyEffect5(imageView);
                } else if (i == 6) {
                    EffectFilters.applyEffect6(imageView);
                } else if (i == 7) {
                    EffectFilters.applyEffect7(imageView);
                } else if (i == 8) {
                    EffectFilters.applyEffect8(imageView);
                } else if (i == 9) {
                    EffectFilters.applyEffect9(imageView);
                } else if (i == 10) {
                    EffectFilters.applyEffect10(imageView);
                } else if (i == 11) {
                    EffectFilters.applyEffect11(imageView);
                } else if (i == 12) {
                    EffectFilters.applyEffect12(imageView);

                } else if (i == 13) {
                    EffectFilters.applyEffect13(imageView);

                } else if (i == 14) {
                    EffectFilters.applyEffect14(imageView);

                } else if (i == 15) {
                    EffectFilters.applyEffect15(imageView);

                } else if (i == 16) {
                    EffectFilters.applyEffect16(imageView);

                } else if (i == 17) {
                    EffectFilters.applyEffect17(imageView);

                } else if (i == 18) {
                    EffectFilters.applyEffect18(imageView);
                }
            }
        });
    }

    private void setupBrightnessSeekBar() {
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress is shifted by 50 before setBrightness subtracts 255. For example,
                // progress 205 gives brightness 255 and offset 0.
                setBrightness(imageView, i + 50);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    private void pickImageFromGallery() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");
        // Request code 2 is handled in onActivityResult.
        startActivityForResult(pickIntent, 2);
    }

    /**
     * Shows the bottom container with all three sub-panels hidden, so the caller can then make
     * exactly one visible. The slide-in animation is reloaded on each call.
     */
    private void showBottomPanel() {

        bottomLayout.setVisibility(View.VISIBLE);
        brightnessLayout.setVisibility(View.GONE);
        effectLayout.setVisibility(View.GONE);
        stickerLayout.setVisibility(View.GONE);

        bottomAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.bottom_to_top);
        bottomLayout.startAnimation(bottomAnimation);
    }

    /**
     * The layout is captured before saving, and both statics are filled before
     * ImageSaveFinalActivity starts because that screen reads them in onCreate. A failed save
     * opens no share screen.
     */
    private void saveAndOpenShare() {
        finalBitmap = captureLayout(mainFrame);
        saveImageInCache(finalBitmap);
        if (savedImagePath == null) {
            return;
        }
        Intent i = new Intent(ImageEditingActivity.this, ImageSaveFinalActivity.class);
        startActivity(i);
        // The ad is shown after the share screen has been started.
        showAd();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                // Cleared first, so a failed decode leaves the image view empty instead of showing
                // the old photo.
                bitmap = null;
                Uri selectedImage = data.getData();
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                imageView.setImageBitmap(bitmap);
                showAd();
            } else if (requestCode == 7) {
                final StickerView sticker = new StickerView(this);
                sticker.setBitmap(AddTextActivity.textBitmap);
                sticker.setOperationListener(new StickerView.StickerOperationListener() {
                    @Override
                    public void onDelete() {
                        stickerViews.remove(sticker);
                        mainFrame.removeView(sticker);
                    }

                    @Override
                    public void onSelect(StickerView selectedSticker) {
                        activeSticker.setInEdit(false);
                        activeSticker = selectedSticker;
                        activeSticker.setInEdit(true);
                    }

                    @Override
                    public void onBringToFront(StickerView frontSticker) {
                        int currentIndex = stickerViews.indexOf(frontSticker);
                        if (currentIndex == stickerViews.size() - 1) {
                            return;
                        }
                        StickerView lastSticker = (StickerView) stickerViews.remove(currentIndex);
                        stickerViews.add(stickerViews.size(), lastSticker);
                    }
                });
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                        Gravity.CENTER);

                sticker.setLayoutParams(new FrameLayout.LayoutParams(200, 200, Gravity.CENTER));

                mainFrame.addView(sticker, params);
                stickerViews.add(sticker);
                setActiveSticker(sticker);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each branch first deselects the active sticker.
        if (id == R.id.iv_brightness) {
            deselectListener.onDeselect();
            showBottomPanel();
            brightnessLayout.setVisibility(View.VISIBLE);
        } else if (id == R.id.iv_effect) {
            deselectListener.onDeselect();
            showBottomPanel();
            effectLayout.setVisibility(View.VISIBLE);
        } else if (id == R.id.iv_sticker) {
            deselectListener.onDeselect();
            showBottomPanel();
            stickerLayout.setVisibility(View.VISIBLE);
        } else if (id == R.id.iv_text) {
            deselectListener.onDeselect();
            bottomLayout.setVisibility(View.GONE);

            Intent i = new Intent(ImageEditingActivity.this, AddTextActivity.class);
            // The result comes back through onActivityResult with request code 7.
            startActivityForResult(i, 7);
        } else if (id == R.id.iv_save) {
            deselectListener.onDeselect();
            // The animation is cleared and all panels are hidden before saveAndOpenShare captures
            // mainFrame.
            bottomLayout.clearAnimation();
            bottomLayout.setVisibility(View.GONE);
            stickerLayout.setVisibility(View.GONE);
            brightnessLayout.setVisibility(View.GONE);
            effectLayout.setVisibility(View.GONE);
            saveAndOpenShare();
        } else if (id == R.id.iv_gallery) {
            deselectListener.onDeselect();
            bottomLayout.setVisibility(View.GONE);
            pickImageFromGallery();
        }
    }

    private boolean isSaving;
}
