package logging;

import android.util.Log;

/** The app's crash-report log: keyed lines and custom keys, written to the system log. */
public class Logger {

    private static final Logger INSTANCE = new Logger();

    public static Logger getInstance() {
        return INSTANCE;
    }

    public void log(String key, String message) {
        Log.d(key, String.valueOf(message));
    }

    public void info(String key, String message) {
        Log.i(key, String.valueOf(message));
    }

    public void setCustomKey(String key, String value) {
        Log.d("Logger", key + " = " + value);
    }
}
