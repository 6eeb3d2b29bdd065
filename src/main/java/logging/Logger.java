/*
 * Sends each exception, with its stack trace, to Android's error log.
 */
package logging;

import android.util.Log;

public class Logger {

    public static void log(Exception ex) {
        Log.e("Logger", String.valueOf(ex), ex);
    }
}
