/*
 * Checks FrescoImageHelper.getImage against a real PNG under Robolectric. A 4x3 red PNG is written
 * to the cache dir and loaded as a plain path into a FrescoImageView. The test waits for one final
 * callback that reports width 4 and height 3, with an image in the hierarchy. Then an empty url
 * must produce a second callback with null info at once and leave the view without an image.
 */
package com.facebook.fresco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;

import com.facebook.imagepipeline.image.ImageInfo;
import com.melmerel.android.AppLaunch;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrescoImageHelperTest {

    @Test
    public void getImageShowsLocalPngAndEmptyUrlOnlyThePlaceholder() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Fresco has to be initialized before a drawee view such as FrescoImageView is
        // constructed.
        FrescoImageHelper.init(activity.getApplicationContext());
        File png = new File(activity.getCacheDir(), "img.png");
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FrescoImageView view = new FrescoImageView(activity);
        // Gives the view a real 100x100 size so the image has somewhere to load.
        activity.setContentView(view, new ViewGroup.LayoutParams(100, 100));

        final List<Object[]> calls = new ArrayList<Object[]>();
        FrescoConfigConstants.FrescoPreHandleListener listener = new FrescoConfigConstants.FrescoPreHandleListener(view) {
            @Override
            public void handle(ImageInfo info, boolean finaled, int width, int height, float ratio) {
                calls.add(new Object[] {info, finaled, width, height});
            }
        };

        // a plain local path, as the publish screens pass it
        FrescoImageHelper.getImage(new FrescoParam(png.getPath(), FrescoParam.QiniuParam.C_M), view, listener);
        // The load finishes asynchronously; this pumps the main looper until the first callback
        // arrives, for up to 10 seconds.
        AppLaunch.runUntil(() -> !calls.isEmpty(), 10000);
        assertEquals(1, calls.size());
        // Slot 1 is the finaled flag. Slots 2 and 3 must match the 4x3 source bitmap.
        assertEquals(true, calls.get(0)[1]);
        assertEquals(4, calls.get(0)[2]);
        assertEquals(3, calls.get(0)[3]);
        assertTrue(view.getHierarchy().hasImage());

        // no url: nothing is loaded, the listener hears of it without info
        FrescoImageHelper.getImage(new FrescoParam(""), view, listener);
        // There is no wait here, so the empty-url callback must happen inside the getImage call
        // itself.
        assertEquals(2, calls.size());
        assertNull(calls.get(1)[0]);
        assertFalse(view.getHierarchy().hasImage());
    }
}
