package com.cyberex.offline;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cyberex.offline.util.ActivityStack;
import com.cyberex.offline.util.PatternPrefs;
import com.cyberex.offline.util.PrefsUtils;
import com.cyberex.offline.util.ToastUtils;

import org.bouncycastle.crypto.digests.Blake2bDigest;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Base of the app's Robolectric tests. The app keeps its preferences, toast and screen stack in
 * static fields, which outlive Robolectric's per-test application: each test starts them anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /** A valid 12-word BIP39 mnemonic for the wallets the tests make. */
    protected static final String MNEMONIC = "abandon abandon abandon abandon abandon abandon "
            + "abandon abandon abandon abandon abandon about";

    @Before
    public void resetAppState() throws Exception {
        setStatic(PrefsUtils.class, "prefs", null);
        setStatic(PrefsUtils.class, "userToken", null);
        setStatic(PatternPrefs.class, "instance", null);
        setStatic(ToastUtils.class, "currentToast", null);
        ActivityStack.activities.clear();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper on, past the app's 1 s click guards and the pattern view's clear delay. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Draws the cells (0..8, row by row) on a 3x3 pattern view with one finger, then lifts it. */
    protected static void drawPattern(View view, int... cells) {
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            touch(view, time, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, cells[i]);
        }
        touch(view, time, MotionEvent.ACTION_UP, cells[cells.length - 1]);
        idle();
    }

    private static void touch(View view, long downTime, int action, int cell) {
        int side = Math.min(view.getWidth(), view.getHeight());
        float x = (view.getWidth() - side) / 2f + (cell % 3 + 0.5f) * side / 3;
        float y = (view.getHeight() - side) / 2f + (cell / 3 + 0.5f) * side / 3;
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    protected static byte[] blake2b(byte[] data, int bits) {
        Blake2bDigest digest = new Blake2bDigest(bits);
        digest.update(data, 0, data.length);
        byte[] hash = new byte[bits / 8];
        digest.doFinal(hash, 0);
        return hash;
    }
}
