/*
 * Checks the image viewer under Robolectric: network loading with cookies after a failed https
 * alternate, decoding a large local file within the resize bound, tap-toggled bars with a delayed
 * hide, and state kept across recreation. open() builds ImageViewerActivity from an intent and
 * makes its window visible so Fresco will submit requests. load() then waits until the viewer's
 * progress bar is gone. The class-level shadow hands Fresco's decoder back the target bitmap it
 * passed in.
 */
package home.tabs;

import static home.tabs.RobolectricHost.showWindow;
import static home.tabs.RobolectricHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.appyet.activity.ImageViewerActivity;
import com.interview.qa.nxtech.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RobolectricHost.ReusingBitmapFactory.class)
public class ImageViewerFragmentTest {

    ActivityController<ImageViewerActivity> open(Intent intent) {
        ActivityController<ImageViewerActivity> controller = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup();
        // Without this step Fresco submits no request, and the progress bar would never go away.
        showWindow(controller.get());
        return controller;
    }

    ImageViewerFragment viewer(ActivityController<ImageViewerActivity> controller) {
        return (ImageViewerFragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /* Opens the intent's link and waits for the progress bar to go */
    ImageViewerFragment load(Intent intent) throws Exception {
        final ImageViewerFragment viewer = viewer(open(intent));
        // waitUntil returns after 10 s even if the bar still shows, so the assert repeats the
        // check in order to fail rather than carry on.
        waitUntil(() -> viewer.progressBar.getVisibility() == View.GONE);
        assertEquals(View.GONE, viewer.progressBar.getVisibility());
        return viewer;
    }

    byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank RGB image encoded as PNG, so that only its size matters.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void networkImageLoadsAfterTheAlternateFails() throws Exception {
        final byte[] image = png(300, 200);
        // A one-element array, so the handler lambda can record the Cookie header it received.
        final String[] cookie = {null};
        // The https alternate reaches this plain server, which drops what it can't read after 1 s.
        System.setProperty("sun.net.httpserver.maxReqTime", "1");
        // Port 0 lets the system pick a free port, which is read back below through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/image.png");
            if (found) {
                cookie[0] = exchange.getRequestHeaders().getFirst("Cookie");
            }
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? image.length : -1);
            if (found) {
                exchange.getResponseBody().write(image);
            }
            exchange.close();
        });
        server.start();
        try {
            String site = "http://127.0.0.1:" + server.getAddress().getPort();
            ImageViewerFragment viewer = load(new Intent().putExtra("IMAGE_LINK", site + "/image.png")
                    .putExtra("COOKIE_STRING", "a=b; c=d").putExtra("COOKIE_DOMAIN", "127.0.0.1"));
            // The decoded size shows the whole image arrived over the plain-http link once the
            // https attempt had failed.
            assertEquals(300, viewer.imageView.imageWidth);
            assertEquals(200, viewer.imageView.imageHeight);
            assertEquals("a=b; c=d", cookie[0]);

            // A 404 still ends with the progress bar gone and nothing decoded, so the width stays
            // 0.
            assertEquals(0, load(new Intent().putExtra("IMAGE_LINK", site + "/missing.png")).imageView.imageWidth);
        } finally {
            // Delay 0 stops the server at once, and the finally block runs this even after a
            // failed assert.
            server.stop(0);
        }
    }

    @Test
    public void localImageIsDecodedWithinTheResizeBound() throws Exception {
        File file = File.createTempFile("image", ".png");
        file.deleteOnExit();
        // 2000 by 2000 pixels, so decoding has to scale the image down to fit imageSize.
        Files.write(file.toPath(), png(2000, 2000));

        ImageViewerFragment viewer = load(new Intent().putExtra("IMAGE_LINK", file.getPath()));

        assertTrue(viewer.imageView.imageWidth > 0);
        assertTrue(viewer.imageView.imageWidth <= viewer.imageSize.width);
        // Equal width and height show that the square shape is kept while scaling.
        assertEquals(viewer.imageView.imageWidth, viewer.imageView.imageHeight);
    }

    /**
     * A down event, then an up event 50 ms later at the same point, makes a tap. The second of
     * idling runs any delayed handling before the checks.
     */
    void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void tapsToggleTheBarsAndClosingTheMenuHidesThemAfter4s() throws Exception {
        // No IMAGE_LINK is given, so only the bars are exercised.
        ActivityController<ImageViewerActivity> controller = open(new Intent());
        ImageViewerFragment viewer = viewer(controller);
        ActionBar actionBar = controller.get().getSupportActionBar();
        View decor = controller.get().getWindow().getDecorView();

        // The first tap hides the action bar and dims the system bars to low profile; the second
        // tap brings both back.
        tap(viewer.imageView);
        assertFalse(actionBar.isShowing());
        assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, decor.getSystemUiVisibility());
        tap(viewer.imageView);
        assertTrue(actionBar.isShowing());
        assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, decor.getSystemUiVisibility());

        // Opening and then closing the menu starts a 4 s hide: the bar still shows at 3900 ms and
        // is hidden by 4000 ms.
        actionBar.dispatchMenuVisibilityChanged(true);
        actionBar.dispatchMenuVisibilityChanged(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertTrue(actionBar.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(actionBar.isShowing());

        actionBar.show();
        actionBar.dispatchMenuVisibilityChanged(true);
        actionBar.dispatchMenuVisibilityChanged(false);
        // Pausing after the menu closes must cancel the pending hide, so the bar still shows after
        // 5 s.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(actionBar.isShowing());
    }

    @Test
    public void positionLinkAndCookiesSurviveRecreation() throws Exception {
        ActivityController<ImageViewerActivity> controller = open(new Intent().putExtra("IMAGE_LINK", "/no/such.png")
                .putExtra("COOKIE_STRING", "a=b").putExtra("COOKIE_DOMAIN", "example.org"));
        // position has no intent extra, so it can only come back through the saved state.
        viewer(controller).position = 3;

        // recreate rebuilds the activity, which then skips adding a viewer, so the restored
        // fragment is the one found.
        controller.recreate();
        ImageViewerFragment viewer = viewer(controller);

        assertEquals(3, viewer.position);
        assertEquals("/no/such.png", viewer.imageLink);
        assertEquals("a=b", viewer.cookieString);
        assertEquals("example.org", viewer.cookieDomain);

        // Opened without extras, the viewer has no link and sets no controller on the image view.
        viewer = viewer(open(new Intent()));
        assertNull(viewer.imageLink);
        assertFalse(viewer.imageView.hasController());
    }
}
