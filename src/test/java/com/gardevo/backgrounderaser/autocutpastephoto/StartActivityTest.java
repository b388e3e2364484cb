/*
 * Drives StartActivity under Robolectric through picking a picture, the storage permission
 * request, the more-apps grid and the exit dialog. picture() puts a PNG behind a content Uri.
 * pick() presses Start, answers the gallery picker with that Uri and returns the eraser intent.
 * The decoded picture lands in the static BitmapHolder.bitmap, which carries it between screens.
 */
package com.gardevo.backgrounderaser.autocutpastephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.BitmapHolder;
import com.gardevo.backgrounderaser.autocutpastephoto.Activites.EraseImageActivity;
import com.gardevo.backgrounderaser.autocutpastephoto.Activites.MyCreationActivity;
import com.gardevo.backgrounderaser.autocutpastephoto.Activites.PhotoEditActivity;
import com.gardevo.backgrounderaser.autocutpastephoto.Activites.StartActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import appsserver.AppsServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * Granting both lets Start go straight to the picker; the permission test expects exactly
     * these two in its request.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void freshList() {
        // The list is static and outlives each activity, and the more-apps test waits only until
        // it is non-empty, so leftovers from an earlier test would end that wait early.
        StartActivity.adItems.clear();
    }

    StartActivity home() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /** A picture of the test's own (30x20, blue with a red pixel at 7,5) behind a gallery Uri. */
    static Uri picture(String id) {
        Bitmap picture = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        // One red pixel in a blue field lets the tests check both size and position after
        // decoding: (7,5) red and (8,5) blue rule out a shift or a scale.
        picture.setPixel(7, 5, Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/" + id);
        // The installed getBitmap shadow opens this Uri's stream through the resolver and decodes
        // it, so the app sees exactly these PNG bytes.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        return uri;
    }

    /** Start, the picker and the picked picture: the eraser is opened on it. */
    Intent pick(StartActivity home, Uri uri) {
        // Granted before the click, so Start opens the picker instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        home.findViewById(R.id.start_btn).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(9, picker.requestCode);
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.intent.getData());
        // Answers the picker as a gallery would, with the picked Uri as the result's data; the app
        // then decodes it and starts the eraser.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        Intent eraser = shadowOf(home).getNextStartedActivity();
        assertEquals(EraseImageActivity.class.getName(), eraser.getComponent().getClassName());
        return eraser;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startPicksAnImageAndOpensTheEraserOnIt() {
        StartActivity home = home();
        // Cleared so the checks below can only pass if this pick filled it.
        BitmapHolder.bitmap = null;
        pick(home, picture("7"));
        assertEquals(30, BitmapHolder.bitmap.getWidth());
        assertEquals(20, BitmapHolder.bitmap.getHeight());
        assertEquals(Color.RED, BitmapHolder.bitmap.getPixel(7, 5));
        assertEquals(Color.BLUE, BitmapHolder.bitmap.getPixel(8, 5));

        home.findViewById(R.id.start_btn).performClick();
        // A result of OK with no data intent counts as nothing picked.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("Not Selected!!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureNewlyPickedAfterErasingAgainOpensTheEditor() {
        // editor, Erase, Done (back in the editor), Back to home
        EraseImageActivity.resultBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // The editor is created only after resultBitmap is set. Its Erase button opens the eraser
        // for result, and answering OK with no data returns to the editor.
        PhotoEditActivity editor = Robolectric.buildActivity(PhotoEditActivity.class).setup().get();
        editor.findViewById(R.id.erase_img).performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        editor.findViewById(R.id.back).performClick();
        // This home intent builds the second StartActivity, so the new pick runs on the screen
        // reached from the editor.
        Intent home = shadowOf(editor).getNextStartedActivity();

        // Start, a new picture, eraser Done: the editor opens on the new cut-out
        Intent eraserIntent = pick(Robolectric.buildActivity(StartActivity.class, home).setup().get(), picture("8"));
        EraseImageActivity eraser = Robolectric.buildActivity(EraseImageActivity.class, eraserIntent).setup().get();
        // Runs AsyncTask work inline on the clicking thread; the idle after the click then
        // delivers what that work posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        eraser.findViewById(R.id.doneBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The eraser opens a fresh editor rather than finishing back to the old one. That editor
        // must see the 30-wide picture just picked, not the 10x10 resultBitmap.
        assertFalse(eraser.isFinishing());
        assertEquals(PhotoEditActivity.class.getName(), shadowOf(eraser).getNextStartedActivity().getComponent().getClassName());
        assertEquals(30, BitmapHolder.bitmap.getWidth());
        assertEquals(Color.RED, BitmapHolder.bitmap.getPixel(7, 5));
    }

    @Test
    public void storagePermissionIsAskedFirst() {
        StartActivity home = home();
        // No permission is granted yet, so the click only requests them.
        home.findViewById(R.id.start_btn).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(2, request.requestedPermissions.length);
        // Taken off the started-activity queue so the later null checks see only launches made
        // after it.
        shadowOf(home).getNextStartedActivity(); // the system's permission screen
        // One denial out of two is enough for the toast, and no picker is started.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("Allow Permission First !", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        // an interrupted request reports empty arrays: not granted either
        ShadowToast.reset();
        home.findViewById(R.id.start_btn).performClick();
        shadowOf(home).getNextStartedActivity();
        home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertEquals("Allow Permission First !", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Once both are granted, My Album opens MyCreationActivity with no request.
        home.findViewById(R.id.ivMyalbum).performClick();
        assertEquals(MyCreationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreAppsShowsTheOtherAppsAndOpensTheirStorePage() throws Exception {
        // Serves apps.json and the icons from that folder on loopback port 80; later calls in the
        // same JVM keep the first server.
        AppsServer.start(new File("stubs/appsserver"));
        StartActivity home = home();
        // Polls for up to 200 × 25 ms = 5 s, idling the main looper each round so that work the
        // fetch posted there runs. The loop ends as soon as the list fills.
        for (int i = 0; i < 200 && StartActivity.adItems.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView grid = home.findViewById(R.id.recAds);
        // Without a measure and layout, the RecyclerView binds no view holders and
        // findViewHolderForAdapterPosition returns null.
        grid.measure(0, 0);
        grid.layout(0, 0, 320, 400);
        String[] names = {"Photo Collage", "Face Blur", "Sticker Maker"};
        assertEquals(names.length, grid.getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.ad_name)).getText());
        }
        // Position 1 is Face Blur; its click opens that app's store page by package.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.faceblur", store.getDataString());
    }

    @Test
    public void backAsksBeforeLeaving() {
        StartActivity home = home();
        home.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit App ?", shadowOf(dialog).getTitle());
        // Negative keeps the app open; the idle runs the dialog's posted work before the check.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }
}
