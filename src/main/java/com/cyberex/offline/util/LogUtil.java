/*
 * Logs through android.util.Log and drops calls whose severity is too low for the static level.
 * Debug prints only when level is 2 or less, info at 3 or less, and error at 5 or less, so with
 * the default of 4 only error calls reach the log. The plain variants use the tag "CybeRex", and
 * the Tag variants take the caller's tag.
 */
package com.cyberex.offline.util;

import android.util.Log;

public class LogUtil {
    // verbose < debug < info < warning < error
    public static int level = 4;
    private final static String TAG = "CybeRex";
    public static void logDebug(String line){
        if (level > 2)
            return;
        Log.d(TAG,line);
    }  public static void logDebugTag(String tag,String line){
        if (level > 2)
            return;
        Log.d(tag,line);
    }
    public static void logInfo(String line){
        if (level > 3)
            return;
        Log.i(TAG,line);
    }
    public static void logInfoTag(String tag,String line){
        if (level > 3)
            return;
        Log.i(tag,line);
    }
    public static void logError(String line){
        if (level > 5)
            return;
        Log.e(TAG,line);
    }
    public static void logErrorTag(String tag,String line){
        if (level > 5)
            return;
        Log.e(tag,line);
    }
}
