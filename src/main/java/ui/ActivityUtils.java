/*
 * Forwards an activity resume to the layout-direction update in display.ActivityUtils.
 */
package ui;

import android.app.Activity;

public class ActivityUtils {

    public static void onActivityResumed(Activity activity) {
        display.ActivityUtils.applyConfiguration(activity);
    }
}
