package com.gardevo.backgrounderaser.autocutpastephoto;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host setup (robolectric.properties): Robolectric's own MediaStore answers getBitmap with a blank
 * picture without reading the Uri. This runs the framework's getBitmap, which opens the Uri's
 * stream and decodes it as a device does; what it throws (no picture for the Uri) stays an
 * IOException for the app's own catch.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowPickedPicture {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        try {
            // directlyOn runs the framework's own getBitmap without going through this shadow, so
            // the call does not loop back here.
            return Shadow.directlyOn(MediaStore.Images.Media.class, "getBitmap",
                    ClassParameter.from(ContentResolver.class, resolver), ClassParameter.from(Uri.class, uri));
        } catch (RuntimeException e) {
            // The reflective call wraps checked exceptions in a RuntimeException. Unwrapping the
            // IOException lets the app's catch see what a device would throw.
            if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            }
            throw e;
        }
    }
}
