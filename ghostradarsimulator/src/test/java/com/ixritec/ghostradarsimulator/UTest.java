/*
 * Robolectric tests, run with native graphics so bitmaps hold real pixels, that check
 * U.screenshot, U.gallery and U.layout against a freshly set-up SceneControllerActivity. Each test
 * captures a scene's view and reads back pixels and sizes, writes a capture under the public
 * Pictures folder and inspects the file, broadcast and dialog, or compares summed offsets with
 * window locations.
 */
package com.ixritec.ghostradarsimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UTest {

    private SceneControllerActivity activity;

    @Before
    public void launch() {
        // Clears animators left from an earlier test on this thread, so they do not tick during
        // this one.
        ValueAnimator.clearAllAnimations();
        activity = Robolectric.buildActivity(SceneControllerActivity.class).setup().get();
        SceneControllerActivityTest.idle();
    }

    @Test
    public void screenshotIsNullWithoutAMeasuredView() {
        // Expects null for no view and for a view that was never measured, whose width and height
        // are still 0, also when a target size is asked for.
        assertNull(U.screenshot.takeViewScreenShot(null));
        assertNull(U.screenshot.takeViewScreenShot(new View(activity)));
        assertNull(U.screenshot.takeScreenShotWithoutElements(new View(activity), new Integer[0], 40, 30));
    }

    @Test
    public void screenshotLeavesListedViewsOutAndRescales() {
        // Opens the colour chooser and picks red, so the captured page shows the red radar circle.
        activity.findViewById(R.id.but_start).performClick();
        activity.findViewById(R.id.choose_radar_red).performClick();
        SceneControllerActivityTest.idle();
        ((RadarView) activity.findViewById(R.id.radar_view)).stop();
        View circle = activity.findViewById(R.id.radar_circle);
        View page = (View) circle.getParent();
        Integer[] ids = {R.id.radar_circle};
        // A point left of the page centre by a quarter of the page height, where the test expects
        // the circle's red; for a 480 x 800 page this is x = 240 - 200 = 40, y = 400.
        int x = page.getWidth() / 2 - page.getHeight() / 4, y = page.getHeight() / 2;

        Bitmap full = U.screenshot.takeViewScreenShot(page);
        assertEquals(page.getWidth(), full.getWidth());
        // With the circle drawn the pixel leans red; below, the same pixel has equal red and
        // green, which shows the circle was left out.
        assertTrue(Color.red(full.getPixel(x, y)) > Color.green(full.getPixel(x, y)));
        Bitmap without = U.screenshot.takeScreenShotWithoutElements(page, ids);
        assertEquals(Color.red(without.getPixel(x, y)), Color.green(without.getPixel(x, y)));
        // The circle must still draw after the capture, so leaving it out lasts only for the
        // capture.
        assertFalse(circle.willNotDraw());

        // With a target size the capture is exactly 40 x 30, whatever the page size.
        Bitmap small = U.screenshot.takeScreenShotWithoutElements(page, ids, 40, 30);
        assertEquals(40, small.getWidth());
        assertEquals(30, small.getHeight());
    }

    @Test
    public void galleryWritesJpegAsksMediaScannerAndTellsTheUser() throws IOException {
        Bitmap shot = U.screenshot.takeViewScreenShot(activity.mSceneList[0].getView());
        // The two string ids become the folder name under Pictures and the dialog message, as the
        // checks below show.
        U.gallery.saveImageToGallery(activity, android.R.string.ok, android.R.string.cancel, shot);

        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getString(android.R.string.ok)).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("t_\\d+\\.jpg"));
        BitmapFactory.Options opts = new BitmapFactory.Options();
        byte[] jpeg = Files.readAllBytes(files[0].toPath());
        // Decoding the bytes confirms both the width and, through outMimeType, that the file is
        // JPEG.
        assertEquals(shot.getWidth(), BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, opts).getWidth());
        assertEquals("image/jpeg", opts.outMimeType);

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(0).getAction());
        // The scan request must name exactly the written file.
        assertEquals(Uri.fromFile(files[0]), sent.get(0).getData());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(android.R.string.cancel), shadowOf(dialog).getMessage());
    }

    @Test
    public void galleryIgnoresANullBitmap() {
        // With a null bitmap nothing may happen: no folder, no broadcast and no dialog.
        U.gallery.saveImageToGallery(activity, "Radar", "Saved", null);
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Radar").exists());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void relativeOffsetsAddUpToTheAncestor() {
        activity.showNextScene();
        SceneControllerActivityTest.idle();
        View green = activity.findViewById(R.id.choose_radar_green);
        int[] at = new int[2], flipperAt = new int[2];
        green.getLocationInWindow(at);
        activity.mSceneFlipper.getLocationInWindow(flipperAt);
        // Proves the button is nested, so its own getTop differs from its offset in the flipper;
        // the checks below then show the offsets are summed over every level up to the flipper.
        assertNotEquals(green.getTop(), at[1] - flipperAt[1]);
        assertEquals(at[0] - flipperAt[0], U.layout.getRelativeLeft(green, R.id.scene_flipper));
        assertEquals(at[1] - flipperAt[1], U.layout.getRelativeTop(green, R.id.scene_flipper));
    }
}
