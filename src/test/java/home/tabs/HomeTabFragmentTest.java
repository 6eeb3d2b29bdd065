/*
 * Drives MainActivity under Robolectric against the bundled metadata and checks the home tabs it
 * builds. The checks cover titles, pages and icons, the rules for tab bar and add button
 * visibility, title changes on tab selection, reloads after a sync or an added tab, the delayed
 * progress bar, and the adapter kept across a back-stack round trip. Most tests begin with
 * start(), which idles the looper until the fragment under the content frame tag has its tabItems.
 * Tests that cause a reload pass in the old fragment, so the wait ends only on its replacement.
 */
package home.tabs;

import static home.tabs.RobolectricHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.data.Metadata;
import com.appyet.data.Module;
import com.appyet.fragment.FeedFragment;
import com.appyet.fragment.HomeFragment;
import com.appyet.fragment.LocalMediaFragment;
import com.google.android.material.tabs.TabLayout;
import com.interview.qa.nxtech.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTabFragmentTest {

    /**
     * The application object Robolectric creates, so its data service, preferences and metadata
     * are the ones the activity uses.
     */
    ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();

    MainActivity start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitForTabs(activity, null);
        return activity;
    }

    /* Waits for a home screen other than the one given to show its tabs */
    HomeTabFragment waitForTabs(final MainActivity activity, final HomeTabFragment old) throws Exception {
        // The reference comparison with old keeps a reload from counting as done while the
        // previous fragment is still attached. If 10 s pass first, waitUntil returns without
        // failing and the later asserts report it.
        waitUntil(() -> homeTabs(activity) != old && homeTabs(activity).tabItems != null);
        return homeTabs(activity);
    }

    HomeTabFragment homeTabs(MainActivity activity) {
        // Looks up the tag loadHomeTabs uses, so it returns null before the first commit has run.
        return (HomeTabFragment) activity.getSupportFragmentManager().findFragmentByTag("ContentFrameFragment");
    }

    List<String> tabTitles(MainActivity activity) {
        TabLayout tabLayout = activity.findViewById(R.id.home_tab_pager_tab);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            titles.add(String.valueOf(tabLayout.getTabAt(i).getText()));
        }
        return titles;
    }

    @Test
    public void tabsAreTheAddedTabModulesOfTheTabTypes() throws Exception {
        MainActivity activity = start();
        HomeTabFragment fragment = homeTabs(activity);

        // The expected titles come from the bundled metadata with no saved choices, since
        // Robolectric clears shared preferences between tests.
        assertEquals(Arrays.asList("Home", "News", "Photos"), tabTitles(activity));
        List<Class<?>> pages = Arrays.asList(HomeFragment.class, FeedFragment.class, LocalMediaFragment.class);
        List<String> icons = Arrays.asList("home.webp", "feed.webp", "image.webp");
        for (int i = 0; i < 3; i++) {
            HomeTabFragment.TabItem tab = fragment.tabItems.get(i);
            // Page i is expected to be the fragment class for its tab's type, carrying that tab's
            // type and module id as the DisplayType and ModuleId arguments.
            Fragment page = fragment.adapter.getItem(i);
            assertEquals(pages.get(i), page.getClass());
            assertEquals(tab.type, page.getArguments().getString("DisplayType"));
            // The cast selects the long overload of assertEquals.
            assertEquals((long) tab.moduleId, page.getArguments().getLong("ModuleId"));
            assertEquals(icons.get(i), tab.icon);
        }
    }

    @Test
    public void withNoTabModuleTheHomeModuleIsTheOnlyTabAndTheTabBarHides() throws Exception {
        // Saving every module as added but not a tab leaves no tab module, so only the home module
        // remains and both the bar and the add button are hidden.
        for (Module module : app.dataService.getModules()) {
            app.dataService.saveModule(module, true, false);
        }
        MainActivity activity = start();

        assertEquals(Arrays.asList("Home"), tabTitles(activity));
        assertEquals(View.GONE, activity.tabLayout.getVisibility());
        assertEquals(View.GONE, activity.addButton.getVisibility());
    }

    @Test
    public void addButtonShowsOnlyWithModuleEditingAndThePlusSetting() throws Exception {
        MainActivity activity = start();
        HomeTabFragment fragment = homeTabs(activity);
        assertEquals(View.VISIBLE, activity.tabLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.addButton.getVisibility());

        // commit writes synchronously, so the new value is in place before updateTabBar reads it.
        app.preferences.sharedPreferences.edit().putBoolean("ModuleEditingEnabled", false).commit();
        // Called directly, so the visibility changes without reloading the fragment.
        fragment.updateTabBar();
        assertEquals(View.VISIBLE, activity.tabLayout.getVisibility());
        assertEquals(View.GONE, activity.addButton.getVisibility());

        app.preferences.sharedPreferences.edit().putBoolean("ModuleEditingEnabled", true).commit();
        // Changing the field on the shared metadata object alters what updateTabBar reads without
        // touching the asset.
        app.metadata.MetadataSetting.IsShowPlusOnHomeTabbar = false;
        fragment.updateTabBar();
        assertEquals(View.GONE, activity.addButton.getVisibility());
    }

    @Test
    public void choosingATabSetsTheTitle() throws Exception {
        MainActivity activity = start();
        assertEquals("Home", activity.getSupportActionBar().getTitle());
        // A stale subtitle, there to check that choosing a tab clears it.
        activity.setToolbarSubtitle("Old");

        // Clicking the second tab's view selects it as a user would, and exactly one page change
        // is expected to be counted.
        activity.tabLayout.getTabAt(1).view.performClick();

        assertEquals("News", activity.getSupportActionBar().getTitle());
        assertNull(activity.getSupportActionBar().getSubtitle());
        assertEquals(1, app.pageController.pageChangeCount);
    }

    @Test
    public void syncNowLoadsTheTabsAgainFromFreshMetadata() throws Exception {
        MainActivity activity = start();
        HomeTabFragment old = homeTabs(activity);
        Metadata oldMetadata = app.metadata;
        // Module index 4, in metadata order, is saved as added and a tab. Videos shows as the
        // fourth tab only if the reload reads the saved choices again.
        app.dataService.saveModule(app.dataService.getModules().get(4), true, true);

        // The sync menu item is expected to start a manual sync, whose completion runs
        // onManualSyncDone and so loadHomeTabs.
        shadowOf(activity).clickMenuItem(R.id.menu_sync_now);
        waitForTabs(activity, old);

        // A new Metadata object shows the sync read the file again rather than reusing the old
        // one.
        assertNotSame(oldMetadata, app.metadata);
        assertEquals(Arrays.asList("Home", "News", "Photos", "Videos"), tabTitles(activity));
    }

    @Test
    public void addingATabKeepsIt() throws Exception {
        MainActivity activity = start();
        HomeTabFragment old = homeTabs(activity);

        // The add button is expected to open the dialog built by onTabAddClicked.
        activity.addButton.performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Two modules qualify: those of a tab type that are not already both added and a tab.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Topics", list.getAdapter().getItem(1));
        // Position 1 picks Topics, which the dialog saves before reloading the tabs.
        list.performItemClick(null, 1, 1);
        waitForTabs(activity, old);

        assertEquals(Arrays.asList("Home", "News", "Photos", "Topics"), tabTitles(activity));
        // A fresh activity from start() also shows Topics, because the choice was written to
        // shared preferences rather than held in memory.
        assertEquals(Arrays.asList("Home", "News", "Photos", "Topics"), tabTitles(start()));
    }

    @Test
    public void progressShowsWhenLoadingTakesLongerThan500Ms() throws Exception {
        List<Runnable> loads = new ArrayList<Runnable>();
        // The executor stores each background task's runnable instead of running it, so the load
        // stays pending until the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View progress = homeTabs(activity).getView().findViewById(R.id.progress);

        // After 500 ms with nothing loaded, the progress bar must be showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, progress.getVisibility());

        // Running the held task completes the load, and the extra second lets any delayed hide of
        // the progress bar run.
        loads.get(0).run();
        waitForTabs(activity, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void resumedHomeScreenSelectsTheHomeModuleAndKeepsItsAdapter() throws Exception {
        MainActivity activity = start();
        HomeTabFragment fragment = homeTabs(activity);
        // The home module is expected to have id 1 and to be selected when the screen first shows.
        assertEquals(1, activity.selectedModuleId);
        HomeTabFragment.TabPagerAdapter adapter = fragment.adapter;

        // Zeroing the field checks that coming back to the screen selects the home module again.
        activity.selectedModuleId = 0;
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new Fragment()).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().popBackStackImmediate();

        // The pager gets back the adapter object it held before, not a new one.
        assertSame(adapter, fragment.viewPager.getAdapter());
        assertEquals(1, activity.selectedModuleId);
    }
}
