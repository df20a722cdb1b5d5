/*
 * Robolectric tests of the app's entry path: launch() finds the launcher activity through the
 * package manager and builds it, and the flow test walks from the home screen through the gallery
 * pick and the frame grid into the editor, feeding each screen's started intent to the next. The
 * static handoff fields are checked on the way, showing that the editor displays the chosen frame
 * and the very bitmap loaded from the pick.
 */
package com.di.tajmahalphotoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import com.di.tajmahalphotoframe.activities.FrameList;
import com.di.tajmahalphotoframe.activities.ImageEditingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way a launcher does: README's start command runs this class.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Uri given as the picked image here and in EditorTest.
     */
    static final Uri PICKED = Uri.parse("content://media/external/images/media/7");

    /** Starts the activity that the manifest names as MAIN/LAUNCHER. */
    @SuppressWarnings("unchecked")
    static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent's component holds only a class name, so the class is loaded by
        // reflection to build that activity.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() runs create, start and resume and makes the activity visible, so its views are
        // laid out and shown.
        return Robolectric.buildActivity(type, launch).setup().get();
    }

    @Test
    public void startShowsHomeScreen() throws Exception {
        Activity home = launch();
        assertTrue(home.findViewById(R.id.btn_pick).isShown());
    }

    @Test
    public void pickedPhotoGoesThroughFrameChoiceIntoEditor() throws Exception {
        Activity home = launch();
        home.findViewById(R.id.btn_pick).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A cancelled pick must start nothing.
        shadowOf(home).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(home).getNextStartedActivity());
        // Robolectric's MediaStore answers every uri with a blank 100x100 bitmap, not the file's pixels.
        FrameList.selectedBitmap = null;
        // Clearing the field first lets the next assertion show that this OK result loaded it.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PICKED));
        assertNotNull(FrameList.selectedBitmap);
        Intent frames = shadowOf(home).getNextStartedActivity();
        assertEquals(FrameList.class.getName(), frames.getComponent().getClassName());

        FrameList frameList = Robolectric.buildActivity(FrameList.class, frames).setup().get();
        // Idling the main looper lets the grid lay out its cells so that child 1 exists.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = frameList.findViewById(R.id.gv_frames);
        // Position 1 is frame2 in FrameList's list, checked below.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent edit = shadowOf(frameList).getNextStartedActivity();
        assertEquals(ImageEditingActivity.class.getName(), edit.getComponent().getClassName());

        ImageEditingActivity editor = Robolectric.buildActivity(ImageEditingActivity.class, edit).setup().get();
        Bitmap frame = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.iv_frame)).getDrawable()).getBitmap();
        // sameAs compares pixels, since decoding the resource again gives a new bitmap object.
        assertTrue(frame.sameAs(BitmapFactory.decodeResource(editor.getResources(), R.mipmap.frame2)));
        // assertSame: the editor shows the handed-over bitmap object itself, not a copy.
        assertSame(FrameList.selectedBitmap, ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.iv_img)).getDrawable()).getBitmap());
    }
}
