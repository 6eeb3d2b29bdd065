package display;

import android.app.Activity;
import android.text.TextUtils;

public class ActivityUtils {

    /* Sets the activity's layout direction from its current locale */
    public static void applyConfiguration(Activity activity) {
        activity.getWindow().getDecorView().setLayoutDirection(TextUtils.getLayoutDirectionFromLocale(
                activity.getResources().getConfiguration().getLocales().get(0)));
    }
}
