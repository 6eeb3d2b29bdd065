/*
 * Runs the app under Robolectric as a single JUnit test and prints to standard output. Without the
 * image property, it starts MainActivity, waits for the tab strip to fill, and prints the toolbar
 * title and each tab's text numbered from 1. With the property set, it opens ImageViewerActivity
 * on that value, makes the window visible so Fresco loads, waits for the progress bar to go, and
 * prints the decoded size.
 */
package home.tabs;

import static home.tabs.RobolectricHost.showWindow;
import static home.tabs.RobolectricHost.waitUntil;

import android.content.Intent;
import android.view.View;

import com.appyet.activity.ImageViewerActivity;
import com.appyet.activity.MainActivity;
import com.google.android.material.tabs.TabLayout;
import com.interview.qa.nxtech.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import me.relex.photodraweeview.PhotoDraweeView;

/**
 * Starts the app under Robolectric, its host here, and prints what the screen shows (see the
 * README): the home screen, or with -Dimage=LINK the image viewer on that link or file path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RobolectricHost.ReusingBitmapFactory.class)
public class Start {

    @Test
    public void start() throws Exception {
        String image = System.getProperty("image");
        if (image == null) {
            final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            final TabLayout tabs = activity.findViewById(R.id.home_tab_pager_tab);
            // waitUntil gives up after 10 s, so an empty tab strip prints only the title line.
            waitUntil(() -> tabs.getTabCount() > 0);
            System.out.println("Toolbar title: " + activity.getSupportActionBar().getTitle());
            for (int i = 0; i < tabs.getTabCount(); i++) {
                System.out.println("Tab " + (i + 1) + ": " + tabs.getTabAt(i).getText());
            }
        } else {
            Intent intent = new Intent().putExtra("IMAGE_LINK", image);
            ImageViewerActivity activity = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
            showWindow(activity);
            final View progress = activity.findViewById(R.id.progress);
            waitUntil(() -> progress.getVisibility() == View.GONE);
            PhotoDraweeView imageView = activity.findViewById(R.id.image);
            // A width of 0 after the wait means nothing was decoded, either because the load
            // failed or because the 10 s ran out first.
            System.out.println(imageView.imageWidth > 0
                    ? "Image loaded: " + imageView.imageWidth + " x " + imageView.imageHeight
                    : "Image not loaded");
        }
    }
}
