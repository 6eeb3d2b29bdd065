package home.tabs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.InputStream;
import java.util.concurrent.Callable;

/**
 * What Robolectric, the app's host here, needs from the tests and the start: its two quirks worked
 * around, and waiting for the app's background work.
 */
public class RobolectricHost {

    /* The host leaves the window not visible, and Fresco submits no request until it is */
    public static void showWindow(Activity activity) {
        Object viewRoot = ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView(), "getViewRootImpl");
        ReflectionHelpers.callInstanceMethod(viewRoot, "dispatchAppVisibility", ClassParameter.from(boolean.class, true));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /* Idles the main looper until the condition holds, for at most 10 s */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /* The host's BitmapFactory ignores inBitmap, and Fresco's decoder wants that bitmap back */
    @Implements(BitmapFactory.class)
    public static class ReusingBitmapFactory extends ShadowBitmapFactory {

        @Implementation
        protected static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts) {
            Bitmap bitmap = ShadowBitmapFactory.decodeStream(is, outPadding, opts);
            if (bitmap == null || opts == null || opts.inBitmap == null) {
                return bitmap;
            }
            opts.inBitmap.reconfigure(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            return opts.inBitmap;
        }
    }
}
