/*
 * Robolectric tests of the editor and of the text and share screens, driven by clicks and by touch
 * events sent to the main frame, so stickers, lying on top, get the first chance at a touch and
 * the photo below gets the rest. Sticker state is read from pixels: control() draws a sticker
 * offscreen and finds a control by its colour, so a null result means the sticker is out of edit.
 * Each test starts from openEditor's grey 200 × 150 photo and first frame; the save and share
 * tests also read the static fields that carry bitmaps and paths between screens.
 */
package com.di.tajmahalphotoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.di.tajmahalphotoframe.activities.AddTextActivity;
import com.di.tajmahalphotoframe.activities.FrameList;
import com.di.tajmahalphotoframe.activities.ImageEditingActivity;
import com.di.tajmahalphotoframe.activities.ImageSaveFinalActivity;
import com.di.tajmahalphotoframe.activities.MainActivity;
import com.di.tajmahalphotoframe.parser.ShareInfo;
import com.di.tajmahalphotoframe.utility.AppConstants;
import com.di.tajmahalphotoframe.view.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

/**
 * Native graphics makes drawing produce real pixels, which control() and the saved-JPEG checks
 * read.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    private ImageEditingActivity editor;
    private ViewGroup mainFrame;
    private ImageView photo;

    /** Opens the editor as FrameList does, with a photo and the first frame chosen. */
    @Before
    public void openEditor() {
        // Set before the editor is built, because the editor takes its photo and frame from these
        // static fields.
        FrameList.selectedBitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        FrameList.selectedBitmap.eraseColor(Color.GRAY);
        FrameList.selectedFrame = R.mipmap.frame1;
        editor = Robolectric.buildActivity(ImageEditingActivity.class).setup().get();
        mainFrame = editor.findViewById(R.id.main_frm);
        photo = editor.findViewById(R.id.iv_img);
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs any work the click posted to the main looper before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, float x, float y) {
        // A single-pointer event with both times 0; it enters through mainFrame as a real touch
        // would.
        mainFrame.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void drag(float x, float y, float dx, float dy) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // A single move step carries the whole offset, so a drag is down, one move, up.
        touch(MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private StickerView addSticker(int position) {
        click(editor, R.id.iv_sticker);
        AdapterView<?> list = editor.findViewById(R.id.hlv_sticker);
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        // Relies on the new sticker being appended as mainFrame's last child.
        return (StickerView) mainFrame.getChildAt(mainFrame.getChildCount() - 1);
    }

    /** Where the sticker shows the control of that colour, or null when it is out of edit. */
    private static float[] control(StickerView sticker, int color) {
        // Draws the sticker into an offscreen bitmap of its own size, so the result shows exactly
        // what onDraw paints.
        Bitmap shot = Bitmap.createBitmap(sticker.getWidth(), sticker.getHeight(), Bitmap.Config.ARGB_8888);
        sticker.draw(new Canvas(shot));
        float x = 0, y = 0, n = 0;
        for (int i = 0; i < shot.getWidth(); i++) {
            for (int j = 0; j < shot.getHeight(); j++) {
                if (shot.getPixel(i, j) == color) {
                    x += i;
                    y += j;
                    n++;
                }
            }
        }
        // Mean of all matching pixel positions: matches at (10, 20) and (12, 20) give (11, 20); no
        // match gives null.
        return n == 0 ? null : new float[]{x / n, y / n};
    }

    private static float[] deleteControl(StickerView sticker) {
        // Assumes this colour appears in the delete control's icon and nowhere else the sticker
        // draws.
        return control(sticker, Color.rgb(220, 30, 30));
    }

    /** Two fingers on the photo, spread apart around (100, 100). */
    private void pinch(int action, float spread) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            // The fingers sit on y = 100: spread 40 puts them at x 80 and 120, spread 80 at 60 and
            // 140.
            at[i].x = 100 + (i == 0 ? -spread : spread) / 2;
            at[i].y = 100;
        }
        mainFrame.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private float[] filter() {
        ColorMatrix matrix = new ColorMatrix();
        ((ColorMatrixColorFilter) photo.getColorFilter()).getColorMatrix(matrix);
        // Twenty floats, five per row for red, green, blue and alpha; indices 4, 9, 14 and 19 are
        // the rows' offsets.
        return matrix.getArray();
    }

    @Test
    public void brightnessSeekBarDarkensPhoto() {
        click(editor, R.id.iv_brightness);
        // The brightness button opens the bottom bar with only the brightness panel shown.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ll_bottom).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ll_brightness).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.ll_effect).getVisibility());
        ((SeekBar) editor.findViewById(R.id.seek_bright)).setProgress(0);
        float[] m = filter();
        // At progress 0 each colour row gets offset -205 while alpha's offset stays 0.
        assertEquals(-205, m[4], 0);
        assertEquals(-205, m[9], 0);
        assertEquals(-205, m[14], 0);
        assertEquals(0, m[19], 0);
    }

    @Test
    public void effectTapAppliesAndHighlightsEffect() {
        click(editor, R.id.iv_effect);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ll_effect).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.ll_sticker).getVisibility());
        AdapterView<?> effects = editor.findViewById(R.id.hlv_effect);
        // Position 2 is the effect the test calls sepia; its filter is kept to compare with the
        // next one.
        effects.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        float[] sepia = filter();
        // Child indices count visible cells only, so the position is shifted by the first visible
        // one.
        View cell = effects.getChildAt(2 - effects.getFirstVisiblePosition());
        assertEquals(Color.YELLOW, ((ColorDrawable) cell.getBackground()).getColor());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) effects.getChildAt(0).getBackground()).getColor());
        effects.performItemClick(null, 1, 1);
        assertFalse(java.util.Arrays.equals(sepia, filter()));
        // Effect 0 clears the filter, so getColorFilter() returns null.
        effects.performItemClick(null, 0, 0);
        assertNull(photo.getColorFilter());
    }

    @Test
    public void stickerPanelShowsTwentyStickers() {
        click(editor, R.id.iv_sticker);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ll_sticker).getVisibility());
        AdapterView<?> stickers = editor.findViewById(R.id.hlv_sticker);
        assertEquals(20, stickers.getAdapter().getCount());
        assertEquals(R.mipmap.imgemoji20, stickers.getAdapter().getItem(19));
        // Cells exist, so the row was laid out.
        assertTrue(stickers.getChildCount() > 0);
    }

    @Test
    public void dragOnPhotoMovesItAndEndsStickerEdit() {
        StickerView sticker = addSticker(0);
        // A new sticker starts in edit, so its delete control is drawn.
        assertNotNull(deleteControl(sticker));
        float[] before = new float[9];
        photo.getImageMatrix().getValues(before);
        // (10, 10) is far from the centred sticker, so the touch falls to the photo: moving to
        // (40, 50) translates its matrix by (30, 40), and the down ends the sticker's edit.
        drag(10, 10, 30, 40);
        float[] after = new float[9];
        photo.getImageMatrix().getValues(after);
        assertEquals(before[Matrix.MTRANS_X] + 30, after[Matrix.MTRANS_X], 0.01);
        assertEquals(before[Matrix.MTRANS_Y] + 40, after[Matrix.MTRANS_Y], 0.01);
        assertNull(deleteControl(sticker));

        touch(MotionEvent.ACTION_DOWN, 80, 100);
        // Pointer index 1 goes down with the fingers 40 apart, matching the first finger already
        // down at (80, 100).
        pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40);
        // Spreading to 80 doubles the distance, so the matrix is scaled by 2 about the midpoint
        // (100, 100): each translation t becomes 2t - 100.
        pinch(MotionEvent.ACTION_MOVE, 80);
        float[] zoomed = new float[9];
        photo.getImageMatrix().getValues(zoomed);
        assertEquals(after[Matrix.MSCALE_X] * 2, zoomed[Matrix.MSCALE_X], 0.01);
        assertEquals(after[Matrix.MTRANS_X] * 2 - 100, zoomed[Matrix.MTRANS_X], 0.01);
        assertEquals(after[Matrix.MTRANS_Y] * 2 - 100, zoomed[Matrix.MTRANS_Y], 0.01);
    }

    @Test
    public void stickersSelectMoveAndDelete() {
        StickerView first = addSticker(0);
        StickerView second = addSticker(1);
        // Adding the second sticker took the first out of edit.
        assertNull(deleteControl(first));
        float[] corner = deleteControl(second);
        // Both start at the same place: the second, on top, is moved aside to reach the first.
        drag(corner[0] + 20, corner[1] + 20, 150, 0);
        // With the second sticker moved 150 px right, the same spot now lands on the first, which
        // selects it and ends the second's edit.
        touch(MotionEvent.ACTION_DOWN, corner[0] + 20, corner[1] + 20);
        touch(MotionEvent.ACTION_UP, corner[0] + 20, corner[1] + 20);
        assertNull(deleteControl(second));
        corner = deleteControl(first);
        drag(corner[0] + 20, corner[1] + 20, -15, 25);
        float[] moved = deleteControl(first);
        // The delete control follows the body's move to within a pixel.
        assertEquals(corner[0] - 15, moved[0], 1);
        assertEquals(corner[1] + 25, moved[1], 1);
        // Pulling the resize control outwards grows the sticker about its centre.
        float[] resize = control(first, Color.rgb(30, 90, 220));
        // Scaling and turning about the centre carry the resize corner onto the finger, so the
        // opposite delete corner moves by the opposite amount, (-20, -20).
        drag(resize[0], resize[1], 20, 20);
        float[] grown = deleteControl(first);
        assertEquals(moved[0] - 20, grown[0], 1);
        assertEquals(moved[1] - 20, grown[1], 1);
        // A down on the delete control of an edited sticker removes it from mainFrame, leaving the
        // second sticker on top.
        touch(MotionEvent.ACTION_DOWN, grown[0], grown[1]);
        assertEquals(-1, mainFrame.indexOfChild(first));
        assertSame(second, mainFrame.getChildAt(mainFrame.getChildCount() - 1));
    }

    private AddTextActivity typeText(Intent intent, String text) {
        AddTextActivity screen = Robolectric.buildActivity(AddTextActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_text)).setText(text);
        click(screen, R.id.btn_done);
        return screen;
    }

    @Test
    public void textScreenMakesTextSticker() {
        click(editor, R.id.iv_text);
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(AddTextActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(7, started.requestCode);

        AddTextActivity empty = typeText(started.intent, "");
        // Empty text only shows a toast: the screen stays open and no result was set, so the code
        // is still RESULT_CANCELED.
        assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());

        // textBitmap is static, so each run overwrites the last; the width is read before the next
        // run.
        int shortWidth = typeText(started.intent, "Hi").textBitmap.getWidth();
        AddTextActivity done = typeText(started.intent, "Hi there");
        assertTrue(done.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());
        // Width comes from measureText, so the longer string gives a wider bitmap.
        assertTrue(AddTextActivity.textBitmap.getWidth() > shortWidth);

        int children = mainFrame.getChildCount();
        // Only the static textBitmap carries the text back; the result intent is null.
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(children + 1, mainFrame.getChildCount());
        assertTrue(mainFrame.getChildAt(children) instanceof StickerView);
    }

    @Test
    public void pickedImageReplacesPhoto() {
        click(editor, R.id.iv_gallery);
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(2, pick.requestCode);
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(AppStartTest.PICKED));
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // The shown bitmap is a new one loaded from the picked uri, no longer the handed-over
        // photo.
        assertNotSame(FrameList.selectedBitmap, shown);
    }

    /** Saves through iv_save and opens the share screen as the editor starts it. */
    private ImageSaveFinalActivity saveAndShare() {
        click(editor, R.id.iv_save);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ImageSaveFinalActivity.class.getName(), share.getComponent().getClassName());
        return Robolectric.buildActivity(ImageSaveFinalActivity.class, share).setup().get();
    }

    @Test
    public void saveWritesFramedJpegAndShowsIt() throws Exception {
        // A sticker is added so the save can be checked to draw it out of edit.
        addSticker(3);
        ImageSaveFinalActivity shareScreen = saveAndShare();
        String path = ImageEditingActivity.savedImagePath;
        assertTrue(path.endsWith(".jpg"));
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(path));
        assertEquals(mainFrame.getWidth(), saved.getWidth());
        assertEquals(mainFrame.getHeight(), saved.getHeight());
        // The sticker is saved out of edit: no delete control in the image.
        assertNull(deleteControl((StickerView) mainFrame.getChildAt(2)));
        // The first broadcast asks the media scanner to index the new file.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        assertEquals(path, ((TextView) shareScreen.findViewById(R.id.ic_path)).getText().toString());
        // The share screen shows the editor's finalBitmap object itself.
        assertSame(ImageEditingActivity.finalBitmap,
                ((BitmapDrawable) ((ImageView) shareScreen.findViewById(R.id.iv_Show_Image)).getDrawable()).getBitmap());
    }

    @Test
    public void failedSaveOpensNoShareScreen() throws Exception {
        // A plain file where the save folder goes makes the JPEG unwritable.
        assertTrue(new File(Environment.getExternalStorageDirectory(), AppConstants.saveFolderName).createNewFile());
        click(editor, R.id.iv_save);
        // On failure nothing is started, savedImagePath stays null and a toast reports it.
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertNull(ImageEditingActivity.savedImagePath);
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareScreenSendsFileGoesHomeAndKeepsBack() {
        ImageSaveFinalActivity shareScreen = saveAndShare();
        click(shareScreen, R.id.iv_whatsapp);
        Intent send = shadowOf(shareScreen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a FileProvider uri under the app's .provider authority and its
        // external_files root, ending in the save folder and file name, not a file uri.
        assertEquals("content://" + editor.getPackageName() + ".provider/external_files/"
                + new File(ImageEditingActivity.savedImagePath).getParentFile().getName() + "/"
                + new File(ImageEditingActivity.savedImagePath).getName(), stream.toString());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(ShareInfo.shareText));

        click(shareScreen, R.id.iv_Share_More);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(shareScreen).getNextStartedActivity().getAction());

        // With activity checks on, an intent that no installed activity resolves fails to start,
        // which the Instagram button answers with a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(shareScreen, R.id.iv_instagram);
        assertEquals("Instagram doesn't installed", ShadowToast.getTextOfLatestToast());

        // FileProvider keeps its first root for the whole run, so the rest of the share screen
        // is tested here too, on the same saved file.
        shareScreen.onBackPressed();
        // Neither system back nor iv_Back_Share finishes the share screen or starts another one.
        click(shareScreen, R.id.iv_Back_Share);
        assertFalse(shareScreen.isFinishing());
        assertNull(shadowOf(shareScreen).getNextStartedActivity());
        click(shareScreen, R.id.iv_Home);
        Intent home = shadowOf(shareScreen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Home starts MainActivity in a cleared task, dropping the editor and share screens from
        // the back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
    }
}
