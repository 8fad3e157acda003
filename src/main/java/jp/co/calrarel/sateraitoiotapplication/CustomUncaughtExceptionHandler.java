/*
 * Saves the stack trace of any uncaught exception in private shared preferences under
 * "exStackTrace", then hands the exception to whatever default handler was set when this object
 * was built, so it must be constructed before it is installed.
 */
package jp.co.calrarel.sateraitoiotapplication;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CustomUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;
    private Context mContext;

    public CustomUncaughtExceptionHandler(Context context) {
        mContext = context;
        // Captured once, at construction, so installing this handler later does not change which
        // handler receives exceptions afterwards.
        mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        // Save the error.
        StringWriter sb = new StringWriter();
        ex.printStackTrace(new PrintWriter(sb));
        String exStackTrace = sb.toString();

        SharedPreferences pref = mContext.getSharedPreferences("CalrarelIoTApplication", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the trace is stored before the default handler runs.
        pref.edit().putString("exStackTrace", exStackTrace).commit();

        mDefaultUncaughtExceptionHandler.uncaughtException(thread, ex);
    }
}
