/*
 * Lazily created singleton over the private SharedPreferences file "Pattern", storing string
 * values by key. Callers reach it through PatternPrefs.Companion.getInstance(), which checks for
 * an instance, locks on the class and checks again before building one. getValue returns null for
 * a missing key. putValue commits synchronously, so the value has been written when it returns.
 */
package com.cyberex.offline.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyberex.offline.MyApplication;

public final class PatternPrefs {
    private static PatternPrefs instance;
    public static final Companion Companion = new Companion();
    private final SharedPreferences prefs;
    /**
     * Created once in the constructor and reused, so every putValue goes through this same editor.
     */
    private final SharedPreferences.Editor editor;

    public final String getValue(String key) {
        return this.prefs.getString(key, null);
    }

    public final void putValue(String key, String value) {
        this.editor.putString(key, value);
        this.editor.commit();
    }

    private PatternPrefs() {
        this.prefs = MyApplication.getAppContext().getSharedPreferences("Pattern", Context.MODE_PRIVATE);
        this.editor = this.prefs.edit();
    }

    public static final class Companion {
        private Companion() {
        }

        public final PatternPrefs getInstance() {
            if (PatternPrefs.instance == null) {
                synchronized (PatternPrefs.class) {
                    if (PatternPrefs.instance == null) {
                        PatternPrefs.instance = new PatternPrefs();
                    }
                }
            }

            return PatternPrefs.instance;
        }
    }

}
