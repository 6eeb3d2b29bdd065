/*
 * Runs the launcher screen. It puts a new home tabs fragment into the content frame at first
 * start, after each manual sync and after a tab is added. It also offers setters for the toolbar
 * text, the visibility of the tab strip and add button, and the selected module id. The add-tab
 * dialog reads the modules from the shared data service, saves the chosen one as added and a tab,
 * and then reloads the tabs.
 */
package com.appyet.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Module;
import com.google.android.material.tabs.TabLayout;
import com.interview.qa.nxtech.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import home.tabs.HomeTabFragment;
import util.TextHelper;

/**
 * The launcher: the tab strip with its add and search buttons, and the content frame that shows
 * the home tabs.
 */
public class MainActivity extends AppCompatActivity {

    public ApplicationContext appContext;
    public TabLayout tabLayout;
    public View addButton;
    /**
     * Only stored here; it is 0 until setSelectedModule is called.
     */
    public long selectedModuleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        appContext = (ApplicationContext) getApplicationContext();
        tabLayout = findViewById(R.id.home_tab_pager_tab);
        addButton = findViewById(R.id.tablayout_add);
        // The sync manager holds a single callback, so the most recently created main activity
        // replaces any earlier one, and a finished manual sync reloads the tabs of that activity.
        appContext.syncManager.onManualSyncDone = new Runnable() {
            @Override
            public void run() {
                loadHomeTabs();
            }
        };
        // Skipped on recreation, where the fragment manager brings back the tagged fragment
        // itself.
        if (savedInstanceState == null) {
            loadHomeTabs();
        }
    }

    /**
     * Each call swaps in a new fragment under the tag "ContentFrameFragment", which is how it is
     * found again. The commit runs later on the main thread, not right away.
     */
    public void loadHomeTabs() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new HomeTabFragment(), "ContentFrameFragment")
                .commit();
    }

    public void setToolbarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void setToolbarSubtitle(String subtitle) {
        getSupportActionBar().setSubtitle(subtitle);
    }

    /**
     * Shows or hides the tab strip and the add button together.
     */
    public void setTabBarVisibility(int visibility) {
        setTabBarAndAddButtonVisibility(visibility, visibility);
    }

    public void setTabBarAndAddButtonVisibility(int tabBarVisibility, int addButtonVisibility) {
        tabLayout.setVisibility(tabBarVisibility);
        addButton.setVisibility(addButtonVisibility);
    }

    public void setModuleEditingEnabled(boolean enabled) {
        addButton.setEnabled(enabled);
    }

    public void setSelectedModule(long moduleId) {
        selectedModuleId = moduleId;
    }

    /* Offers the modules of the tab types that are not tabs yet; the one chosen becomes a tab */
    public void onTabAddClicked() throws Exception {
        // Only modules of these types can become tabs.
        List<String> tabTypes = Arrays.asList("Feed", "Home", "FeedQuery", "Media", "FeedGroup",
                "Local.Video", "Local.Audio", "Local.Image");
        final List<Module> modules = new ArrayList<Module>();
        List<String> names = new ArrayList<String>();
        for (Module module : appContext.dataService.getModules()) {
            // For example, a Feed module with IsAdded true and IsTab false is offered, while one
            // with both true is left out.
            if (tabTypes.contains(module.getType()) && !(module.getIsAdded() && module.getIsTab())) {
                modules.add(module);
                // A name that matches a string resource shows that resource's text.
                names.add(TextHelper.resolveText(this, module.getName()));
            }
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.add_tab)
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes both lists; they stay in step because each accepted module
                        // adds exactly one name. Saving both flags as true makes getModules report
                        // the module as an added tab, and the reload builds it into the tabs.
                        appContext.dataService.saveModule(modules.get(which), true, true);
                        loadHomeTabs();
                    }
                })
                .show();
    }
}
