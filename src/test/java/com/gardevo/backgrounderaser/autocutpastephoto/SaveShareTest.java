/*
 * Covers saving from the sticker and text screen, the share screen and the album of saved
 * pictures. Every file lives in AppConstants.FOLDER_NAME under the test's external storage, and
 * jpeg() writes small JPEGs there. Each test starts by clearing FileProvider's static root cache.
 * The tests check toasts and the intents started, and assertStream() checks that shared images go
 * out as this app's provider Uri with read permission. The album test follows a picture from the
 * home screen through the grid and pager to deletion, including the static
 * MyCreationActivity.imagePaths list.
 */
package com.gardevo.backgrounderaser.autocutpastephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.AppConstants;
import com.gardevo.backgrounderaser.autocutpastephoto.Activites.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * No class-level graphics mode: only the save test needs real pixels, so only it asks for native
 * graphics.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {
    /**
     * The provider authority is this package name plus ".provider".
     */
    static final String PKG = "com.gardevo.backgrounderaser.autocutpastephoto";

    // FileProvider keeps each authority's roots in a static cache, which outlives a test's
    // sandbox, but each test has its own external storage directory
    @Before
    public void forgetProviderRoots() {
        // With the cache empty, the next Uri lookup rebuilds its roots from the current test's
        // storage directory.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    static File folder() {
        return new File(Environment.getExternalStorageDirectory(), AppConstants.FOLDER_NAME);
    }

    /**
     * An 8x6 JPEG is enough for decodeStream and decodeFile to return a bitmap.
     */
    static File jpeg(String name) throws Exception {
        folder().mkdirs();
        File f = new File(folder(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    static void idle() {
        // Runs tasks already posted to the main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the stream Uri is the app's FileProvider's and reads back the file
    static void assertStream(Activity a, Intent send, File file) throws Exception {
        // Reading the Uri back through the content resolver shows the provider serves the very
        // file named by the last path segment.
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(PKG + ".provider", uri.getAuthority());
        try (InputStream in = a.getContentResolver().openInputStream(uri)) {
            assertNotNull(BitmapFactory.decodeStream(in));
        }
        assertEquals(file.getName(), uri.getLastPathSegment());
        // Without this flag the receiving app could not open the content Uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /**
     * Names Image-0 to Image-999 are all taken by one-byte files. The save must choose another
     * name, and each of these files must still be 1 byte long afterwards.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveWritesTheFrameAsJpegAndOpensShare() throws Exception {
        // every name the random number can give is taken by an earlier save, which must stay
        folder().mkdirs();
        for (int i = 0; i < 1000; i++) {
            Files.write(new File(folder(), "Image-" + i + ".jpg").toPath(), new byte[1]);
        }
        Bitmap picture = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        PhotoEditActivity.savedBitmap = picture;
        // Mounted storage lets the save go ahead; the removed state later in the test shows the
        // refusal path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AddStickerTextActivity editor = Robolectric.buildActivity(AddStickerTextActivity.class).setup().get();
        idle();
        editor.findViewById(R.id.save).performClick();
        assertEquals("Successfully Saved!!!.", ShadowToast.getTextOfLatestToast());
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("IMAGE_PATH"));
        assertEquals(folder(), saved.getParentFile());
        for (int i = 0; i < 1000; i++) {
            assertEquals(1, new File(folder(), "Image-" + i + ".jpg").length());
        }
        View frame = editor.findViewById(R.id.frame);
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(frame.getWidth(), jpeg.getWidth());
        assertEquals(frame.getHeight(), jpeg.getHeight());
        int centre = jpeg.getPixel(jpeg.getWidth() / 2, jpeg.getHeight() / 2);
        // JPEG is lossy, so blue is checked with thresholds rather than by exact value.
        assertTrue(Color.blue(centre) > 200 && Color.red(centre) < 50);
        assertTrue(editor.isFinishing());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        editor = Robolectric.buildActivity(AddStickerTextActivity.class).setup().get();
        idle();
        editor.findViewById(R.id.save).performClick();
        assertEquals("Select Storage SDcard!!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
        // 1001 is the 1000 filler files plus the single earlier save, so the refused save wrote
        // nothing.
        assertEquals(1001, folder().list().length);
    }

    @Test
    public void shareScreenShowsTheImageAndSharesItThroughTheProvider() throws Exception {
        File file = jpeg("Image-7.jpg");
        // only WhatsApp is installed, and a missing app makes startActivity throw
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Send");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter sends = new IntentFilter(Intent.ACTION_SEND, "image/*");
        sends.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(whatsapp, sends);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra("IMAGE_PATH", file.getPath())).setup().get();
        idle();
        assertNotNull(((ImageView) share.findViewById(R.id.finalimg)).getDrawable());
        assertEquals(file.getPath(), ((TextView) share.findViewById(R.id.image_path)).getText().toString());

        share.findViewById(R.id.facebook_btn).performClick();
        assertEquals("FB have not been installed.", ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.instagram_btn).performClick();
        assertEquals("instagram have not been installed.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(share).getNextStartedActivity());

        share.findViewById(R.id.whatsapp_btn).performClick();
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The WhatsApp button targets its package, while the more-share button leaves the package
        // null so any app can take it.
        assertEquals("com.whatsapp", sent.getPackage());
        assertStream(share, sent, file);

        share.findViewById(R.id.moreshare_btn).performClick();
        sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertNull(sent.getPackage());
        assertStream(share, sent, file);

        share.findViewById(R.id.back).performClick();
        // Back returns to the home screen.
        assertEquals(StartActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The album is reached from the home screen's button once the storage permissions are granted.
     * Two saved files give two grid cells, and clicking position 1 opens the pager with id 1.
     */
    @Test
    public void albumGridOpensPagerThatSharesAndDeletes() throws Exception {
        File first = jpeg("Image-1.jpg"), second = jpeg("Image-2.jpg");
        // The album fills this static list and the test later compares it exactly, so it starts
        // empty.
        MyCreationActivity.imagePaths.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        home.findViewById(R.id.ivMyalbum).performClick();
        Intent album = shadowOf(home).getNextStartedActivity();
        assertEquals(MyCreationActivity.class.getName(), album.getComponent().getClassName());
        MyCreationActivity creation = Robolectric.buildActivity(MyCreationActivity.class, album).setup().get();
        idle();
        GridView grid = creation.findViewById(R.id.grid);
        assertEquals(2, grid.getChildCount());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent open = shadowOf(creation).getNextStartedActivity();
        assertEquals(ShareImage.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("id", -1));

        ShareImage pager = Robolectric.buildActivity(ShareImage.class, open).setup().get();
        idle();
        pager.findViewById(R.id.delete_btn).performClick();
        // The negative button cancels: the file, the list and the pager all stay.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(second.exists());
        assertEquals(Arrays.asList(first.getPath(), second.getPath()), MyCreationActivity.imagePaths);
        assertFalse(pager.isFinishing());

        pager.findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(pager).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing wraps a SEND intent in a chooser, and that intent streams the second file
        // through the provider.
        assertStream(pager, (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT), second);

        pager.findViewById(R.id.delete_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming deletes the file, drops it from the static list and finishes the pager.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(second.exists());
        assertEquals(Arrays.asList(first.getPath()), MyCreationActivity.imagePaths);
        assertTrue(pager.isFinishing());
    }
}
