/*
 * Briefly disables a view so repeated taps are ignored, then re-enables it after a delay on the
 * main thread.
 */
package com.cyberex.offline.util;

import android.os.Handler;
import android.view.View;

import com.cyberex.offline.MyApplication;

public class ViewUtils {

    /**
     * 禁用View一段时间
     * @param view View
     * @param time 禁用的毫秒数
     */
    public static void disableTemporarily(View view, int time){
        if (view == null){
            return;
        }
        try {
            view.setClickable(false);
            view.setEnabled(false);
            // Posting to the application's main looper makes the re-enable run on the UI thread
            // after time milliseconds, whichever thread called this.
            new Handler(MyApplication.getAppContext().getMainLooper()).postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                view.setClickable(true);
                                view.setEnabled(true);
                            } catch (Exception ignored){}
                        }
                    }, time
            );
        } catch (Exception ignored){}
    }
}
