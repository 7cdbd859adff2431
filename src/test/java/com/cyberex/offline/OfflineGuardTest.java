/*
 * Checks that a connectivity broadcast brings up the quit dialog only while a network is connected
 * and the wallet list screen is resumed. The shadow ConnectivityManager first holds only a
 * disconnected Wi-Fi network, then also a connected mobile one. Each step sends
 * CONNECTIVITY_ACTION and runs the main looper before looking for a dialog.
 */
package com.cyberex.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.widget.TextView;

import com.cyberex.offline.activity.WalletListActivity;
import com.cyberex.offlinetest.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Never clicks the quit dialog's OK: it calls System.exit. */
public class OfflineGuardTest extends AppTestCase {

    @Test
    public void connectedNetworkOnResumedScreenOffersToQuit() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        // Starts from no networks, so only the networks added here are seen.
        connectivity.clearAllNetworks();
        connectivity.addNetwork(ShadowNetwork.newInstance(1), ShadowNetworkInfo.newInstance(
                DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.DISCONNECTED));
        ActivityController<WalletListActivity> screen = Robolectric.buildActivity(WalletListActivity.class).setup();
        broadcast(app);
        // With only a disconnected network there is nothing to warn about.
        assertNull(ShadowDialog.getLatestDialog());

        connectivity.addNetwork(ShadowNetwork.newInstance(2), ShadowNetworkInfo.newInstance(
                DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, State.CONNECTED));
        // The screen is paused, so the connected network alone must not bring up the dialog.
        screen.pause();
        broadcast(app);
        assertNull(ShadowDialog.getLatestDialog());

        screen.resume();
        // Once the screen is resumed, the same broadcast brings up the dialog with the
        // network-available message.
        broadcast(app);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
        assertEquals(app.getString(R.string.err_network_available), message.getText().toString());
    }

    private static void broadcast(Context app) {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // idle() lets the receiver and any work it posts run before the assertions.
        idle();
    }
}
