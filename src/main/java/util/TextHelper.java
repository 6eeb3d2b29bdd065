package util;

import android.content.Context;

public class TextHelper {

    /* The app's string resource named text when there is one, else text itself */
    public static String resolveText(Context context, String text) {
        int id = context.getResources().getIdentifier(text, "string", context.getPackageName());
        return id == 0 ? text : context.getString(id);
    }
}
