/*
 * Shows the home screen as swipeable tabs, one page per module that is both added and marked as a
 * tab. onCreate stores the application context and host activity, and onActivityCreated then finds
 * the pager and the activity's tab strip. It either reattaches an adapter it already holds or runs
 * LoadTabsTask. That task builds TabItem rows in its doInBackground step and, in onPostExecute,
 * wraps them in a TabPagerAdapter bound to the TabLayout. The toolbar title, the tab bar's
 * visibility and a delayed progress bar follow the selected page and the load.
 */
package home.tabs;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.data.Module;
import com.appyet.fragment.FeedFragment;
import com.appyet.fragment.HomeFragment;
import com.appyet.fragment.LocalMediaFragment;
import com.duolingo.open.rtlviewpager.RtlViewPager;
import com.google.android.material.tabs.TabLayout;
import com.interview.qa.nxtech.R;

import java.util.ArrayList;
import java.util.List;

import display.ActivityUtils;
import logging.Logger;
import util.BackgroundTask;

public class HomeTabFragment extends Fragment {

    public TextView addButton;
    public ApplicationContext appContext;
    public TabPagerAdapter adapter;
    public TabLayout tabLayout;
    /**
     * Rows the adapter reads by position; null until LoadTabsTask's onPostExecute replaces it with
     * a whole new list.
     */
    public List<TabItem> tabItems;
    public RtlViewPager viewPager;
    public TextView searchButton;

    public List<Module> modules = null;

    public MainActivity activity;
    /**
     * Cleared and set again inside doInBackground, so it is true only if the last load got through
     * module filtering without an exception.
     */
    public boolean modulesLoaded = false;
    /**
     * Stays -1 until the first onPageSelected and is only written there.
     */
    public int currentPage = -1;
    /**
     * Raised by scheduleShowProgress and reset to 0 by scheduleHideProgress; the delayed show only
     * acts while it is above zero.
     */
    public int loadingCount;

    public class TabPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Pages that currently exist, keyed by position: instantiateItem adds them and destroyItem
         * removes them, so it holds only pages the pager still keeps.
         */
        public SparseArray<Fragment> fragments = new SparseArray<>();

        public TabPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            Bundle bundle = null;
            // Position comes from the pager and stays below getCount, so it indexes tabItems
            // directly.
            TabItem tabItem = tabItems.get(position);
            // Four feed-like types map to FeedFragment, Home to HomeFragment and the three Local
            // types to LocalMediaFragment; any other type leaves fragment null.
            switch (tabItem.type) {
                case "Feed":
                case "FeedQuery":
                case "FeedGroup":
                case "Media":
                    fragment = new FeedFragment();
                    bundle = new Bundle();
                    bundle.putString("DisplayType", tabItem.type);
                    // The arguments carry the tab's type and module id into the new page.
                    bundle.putLong("ModuleId", tabItem.moduleId);
                    bundle.putBoolean("HideTabStrip", false);
                    fragment.setArguments(bundle);
                    // Retained instances are kept when the activity is recreated instead of being
                    // rebuilt.
                    fragment.setRetainInstance(true);
                    break;
                case "Home":
                    fragment = new HomeFragment();
                    bundle = new Bundle();
                    bundle.putString("DisplayType", tabItem.type);
                    bundle.putLong("ModuleId", tabItem.moduleId);
                    fragment.setArguments(bundle);
                    fragment.setRetainInstance(true);
                    break;
                case "Local.Audio":
                case "Local.Video":
                case "Local.Image":
                    fragment = new LocalMediaFragment();
                    bundle = new Bundle();
                    bundle.putString("DisplayType", tabItem.type);
                    bundle.putLong("ModuleId", tabItem.moduleId);
                    bundle.putBoolean("HideTabStrip", false);
                    fragment.setArguments(bundle);
                    fragment.setRetainInstance(true);
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // tabItems is assigned before this adapter is built in onPostExecute, so the count
            // matches the loaded rows.
            return tabItems.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (tabItems == null || position >= tabItems.size()) {
                return null;
            }

            return tabItems.get(position).title;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass either returns the page it already tracks for this position or makes
            // one through getItem, and both cases are recorded here.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }
    }

    /**
     * onPreExecute schedules the progress bar, doInBackground turns modules into TabItem rows in
     * loadedTabs, and onPostExecute installs them in a new adapter.
     */
    public class LoadTabsTask extends BackgroundTask<Void, Void, Void> {

        public List<TabItem> loadedTabs;

        @Override
        public Void doInBackground(Void... params) {
            try {
                modules = appContext.dataService.getModules();
                loadedTabs = new ArrayList<TabItem>();

                // Because the flag is cleared right before it is tested, the block below runs on
                // every execution.
                modulesLoaded = false;
                if (!modulesLoaded) {
                    if (modules != null && modules.size() > 0) {
                        for (int i = 0; i < modules.size(); i++) {
                            Module item = modules.get(i);
                            // Only these eight module types can become tabs; any other type is
                            // skipped even if it is marked as a tab.
                            if (item.getType().equals("Feed") || item.getType().equals("Home")
                                    || item.getType().equals("FeedQuery")
                                    || item.getType().equals("Media")
                                    || item.getType().equals("FeedGroup")
                                    || item.getType().equals("Local.Video")
                                    || item.getType().equals("Local.Audio")
                                    || item.getType().equals("Local.Image")) {
                                // Taken together, the three alternatives accept any module that is
                                // both added and a tab: an added Feed tab passes the second test
                                // and an added FeedGroup tab passes the third.
                                if ((item.getIsAdded() && item.getIsTab() && item.getType().equals("Home"))
                                        || (item.getIsAdded() && item.getIsTab() && !item.getType().equals("FeedQuery") && !item.getType().equals("FeedGroup"))
                                        || (item.getIsAdded() && item.getIsTab() && (item.getType().equals("FeedQuery") || item.getType().equals("FeedGroup")))) {
                                    // A module without an icon gets a default file name chosen by
                                    // its type, and the name is set on the Module object itself.
                                    if (item.getIcon() == null) {
                                        if (item.getType().equals("Feed")) {
                                            item.setIcon("feed.webp");
                                        } else if (item.getType().equals("Downloads")) {
                                            item.setIcon("download.webp");
                                        } else if (item.getType().equals("Sync")) {
                                            item.setIcon("sync_now.webp");
                                        } else if (item.getType().equals("Themes")) {
                                            item.setIcon("switch_theme.webp");
                                        } else if (item.getType().equals("Settings")) {
                                            item.setIcon("settings.webp");
                                        } else if (item.getType().equals("Explore")) {
                                            item.setIcon("explore.webp");
                                        } else if (item.getType().equals("Media")) {
                                            item.setIcon("media_player.webp");
                                        } else if (item.getType().equals("Local.Video")) {
                                            item.setIcon("video.webp");
                                        } else if (item.getType().equals("Local.Audio")) {
                                            item.setIcon("audio.webp");
                                        } else if (item.getType().equals("Local.Image")) {
                                            item.setIcon("image.webp");
                                        }
                                    } else {
                                        if (item.getIcon().endsWith(".png")) {
                                            // For example, "news.png" becomes "news.webp"; replace
                                            // changes every ".png" in the name, not only the
                                            // ending.
                                            item.setIcon(item.getIcon().replace(".png", ".webp"));
                                        }
                                    }

                                    // The title is resolved through TextHelper against the
                                    // application context, and categories are left null.
                                    TabItem newItem = new TabItem(util.TextHelper.resolveText(appContext, item.getName()), item.getStatusLabel(), item.getType(), item.getModuleId(),
                                            item.getIcon(), item.getGuid(), null);
                                    loadedTabs.add(newItem);
                                }
                            }
                        }
                    }
                    // When no module qualifies, including a null or empty module list, the home
                    // module becomes the only tab.
                    if (loadedTabs.size() == 0) {
                        Module item = appContext.homeModule;
                        TabItem newItem = new TabItem(util.TextHelper.resolveText(appContext, item.getName()), item.getStatusLabel(), item.getType(), item.getModuleId(),
                                item.getIcon(), item.getGuid(), null);
                        loadedTabs.add(newItem);
                    }
                    modulesLoaded = true;
                }
            } catch (Exception ex) {
                // The exception is logged and onPostExecute still runs with whatever loadedTabs
                // holds at that point.
                Logger.log(ex);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The hide is scheduled before the isAdded check, so loadingCount is reset even when
            // the results are dropped.
            scheduleHideProgress();

            try {
                // A detached fragment has no child fragment manager to build pages in, so the
                // loaded rows are discarded.
                if (!isAdded()) {
                    return;
                }
                tabItems = loadedTabs;

                activity.setModuleEditingEnabled(appContext.preferences.isModuleEditingEnabled());

                // Pages live in the child fragment manager, nested inside this fragment, and only
                // the current page is resumed while the others stop at started.
                adapter = new TabPagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
                viewPager.setAdapter(adapter);
                // setupWithViewPager builds one tab per page, labelled with the adapter's page
                // titles.
                tabLayout.setupWithViewPager(viewPager);

                updateTabBar();
                // The title is set here because onPageSelected is not called for the page that is
                // shown first.
                updateTitle(viewPager.getCurrentItem());
            } catch (Exception ex) {
                Logger.log(ex);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            scheduleShowProgress();
        }
    }

    /**
     * Plain holder filled from a Module in doInBackground; getItem and getPageTitle read its type,
     * module id and title.
     */
    public class TabItem {
        public String title;
        public String statusLabel;
        public String type;
        public Long moduleId;
        public String icon;
        public String guid;
        public List<String> categories;

        public TabItem(String title, String statusLabel, String type, Long moduleId, String icon,
                       String guid, List<String> categories) {
            this.title = title;
            this.statusLabel = statusLabel;
            this.icon = icon;
            this.categories = categories;
            this.type = type;
            this.moduleId = moduleId;
            this.guid = guid;
        }
    }

    public final void updateTitle(int position) {
        // The title comes from the adapter's page title for the position; before any adapter
        // exists the call does nothing.
        if (adapter != null) {
            activity.setToolbarTitle(String.valueOf(adapter.getPageTitle(position)));
        }
    }

    public void updateTabBar() {
        // The tab bar appears only with two or more tabs; a single tab hides it, and the add
        // button stays hidden unless module editing is on and the metadata setting allows the plus
        // button.
        if (adapter != null && adapter.getCount() > 1) {
            if (appContext.preferences.isModuleEditingEnabled() && appContext.metadata.MetadataSetting.IsShowPlusOnHomeTabbar) {
                activity.setTabBarVisibility(View.VISIBLE);
            } else {
                activity.setTabBarAndAddButtonVisibility(View.VISIBLE, View.GONE);
            }
        } else {
            activity.setTabBarVisibility(View.GONE);
        }
    }

    /* Invoked when the user selects an option item */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_sync_now) {
            // The sync request does not end handling here, so the superclass result is still
            // returned.
            appContext.syncManager.sync(null, true);
        }
        return super.onOptionsItemSelected(item);
    }

    /* Creates the options menu */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.home_tab_option_menu, menu);
    }

    /* Prepares the options menu each time before the menu is shown */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /* Creating views */
    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        // With a null parent the root view does not get layout params from the container.
        return inflater.inflate(R.layout.home_tab, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Only the pager lives in this fragment's view; the tab strip, add button and search
        // button are looked up in the activity's layout, so those ids must exist there.
        super.onActivityCreated(savedInstanceState);

        // setup
        viewPager = getView().findViewById(R.id.home_tab_pager);
        tabLayout = getActivity().findViewById(R.id.home_tab_pager_tab);
        addButton = activity.findViewById(R.id.tablayout_add);
        searchButton = getActivity().findViewById(R.id.app_bar_search);

        // Clicks are passed to MainActivity.onTabAddClicked, and any exception there is logged
        // instead of thrown.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ((MainActivity) getActivity()).onTabAddClicked();
                } catch (Exception ex) {
                    Logger.log(ex);
                }
            }
        });

        viewPager.setPageTransformer(true, new TabPageTransformer());
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each page change clears the subtitle, tells the page controller and rebuilds the
                // options menu before the title is updated.
                currentPage = position;
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity activity = ((MainActivity) getActivity());
                    activity.setToolbarSubtitle(null);
                    appContext.pageController.onPageChanged();
                    activity.supportInvalidateOptionsMenu();
                }
                updateTitle(position);

            }
        });

        // A load runs only when neither this fragment nor the pager has an adapter; an adapter
        // kept from before, such as after the view is recreated, is reattached without reloading.
        if (adapter == null && viewPager.getAdapter() == null) {
            new LoadTabsTask().execute();
        } else {
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);

            updateTabBar();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The casts need the application to be ApplicationContext and the host to be MainActivity;
        // onActivityCreated and other methods rely on both fields set here.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
        activity = (MainActivity) getActivity();
        ActivityUtils.applyConfiguration(getActivity());
        // this fragment has a menu
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // viewPager is still null if onActivityCreated has not run yet.
        if (viewPager != null) {
            updateTitle(viewPager.getCurrentItem());
        }

        try {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            int backStackCount = fragmentManager.getBackStackEntryCount();
            // With an empty back stack and this fragment placed under the ContentFrameFragment
            // tag, the home module is marked as selected in the activity.
            if (appContext.homeModule != null && backStackCount == 0) {
                Fragment f = fragmentManager.findFragmentByTag("ContentFrameFragment");
                if (f instanceof HomeTabFragment) {
                    activity.setSelectedModule(appContext.homeModule.getModuleId());
                }
            }
        } catch (Exception ex) {
            Logger.log(ex);
        }
    }


    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The configuration is applied again whenever it changes, just as it is in onCreate.
        ActivityUtils.applyConfiguration(getActivity());
    }

    private void showProgressBar() {
        try {
            // A hide that runs between scheduling and this check cancels the show: a load started
            // at 0 ms and finished at 200 ms resets the count to 0, so the check at 500 ms finds
            // nothing to show.
            if (loadingCount > 0) {
                ProgressBar progressBar = getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            Logger.log(ex);
        }
    }

    private void hideProgressBar() {
        try {
            ProgressBar progressBar = getView().findViewById(R.id.progress);
            // A fade starts only for a visible bar, and the listener sets it to GONE when the fade
            // ends because the animation alone does not change the visibility.
            if (progressBar.getVisibility() == View.VISIBLE) {
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                anim.setAnimationListener(new ProgressHideListener(progressBar));
                progressBar.startAnimation(anim);
            }
        } catch (Exception ex) {
            Logger.log(ex);
        }
    }

    public final void scheduleHideProgress() {
        try {
            // Reset to zero rather than lowered by one, so a single hide cancels every show still
            // pending.
            loadingCount = 0;
            getView().postDelayed(new Runnable() {
                public void run() {
                    hideProgressBar();
                }
            }, 500);
        } catch (Exception ex) {
            Logger.log(ex);
        }
    }

    public final void scheduleShowProgress() {
        try {
            // The bar only shows 500 ms later, so a load that finishes sooner never shows it.
            loadingCount++;
            getView().postDelayed(new Runnable() {
                public void run() {
                    showProgressBar();
                }
            }, 500);
        } catch (Exception ex) {
            Logger.log(ex);
        }
    }

    /**
     * Hides the bar once the fade-out animation ends; it must be attached to that animation before
     * it starts.
     */
    public class ProgressHideListener implements Animation.AnimationListener {
        public ProgressBar progressBar;

        public ProgressHideListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        public void onAnimationEnd(Animation arg0) {
            progressBar.setVisibility(View.GONE);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    }


}
