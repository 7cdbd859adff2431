/*
 * Base for the app's screens, driven by a fixed onCreate order. That order pushes the screen onto
 * ActivityStack, hides the action bar and adds FLAG_SECURE when allowScreenshot is false. It then
 * sets the subclass layout, finds the toolbar and calls initViews, styles the window, and finally
 * calls initTitle and initToolbar. Each activity keeps at most one full-screen loading dialog. A
 * connectivity receiver is registered in onResume and unregistered in onPause. When it reports a
 * connection, a dialog appears whose OK finishes every stacked activity and ends the process.
 */
package com.cyberex.offline.base;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cyberex.offline.network.NetworkChangeReceiver;
import com.cyberex.offline.util.ActivityStack;
import com.cyberex.offline.util.LogUtil;
import com.cyberex.offlinetest.R;

import ui.dialog.AlertDialog;

public abstract class BaseActivity extends AppCompatActivity implements NetworkChangeReceiver.NetworkListener {
    /**
     * Uses the runtime subclass's simple name, so log lines name the concrete screen.
     */
    protected final String tag = getClass().getSimpleName();
    private NetworkChangeReceiver networkReceiver;
    /**
     * Null when the layout has no R.id.toolbar, which is why every toolbar helper checks it first.
     */
    protected Toolbar toolbar;
    /**
     * showLoading replaces this dialog, so only the latest one is tracked.
     */
    private FullScreenDialog loadingDialog;

    protected abstract int getLayoutId();

    protected abstract void initTitle();

    protected abstract void initToolbar();

    protected abstract void initViews();

    /**
     * Subclasses return false to get FLAG_SECURE, which onCreate adds before the layout is set.
     */
    protected boolean allowScreenshot() {
        return true;
    }

    public void setTitleRes(int titleId) {
        if (this.toolbar != null) {
            this.toolbar.setTitle(titleId);
        }
    }

    public void setTitleText(CharSequence title) {
        if (this.toolbar != null) {
            this.toolbar.setTitle(title);
        }
    }

    public void setNavigationIconRes(int iconId) {
        if (this.toolbar != null) {
            this.toolbar.setNavigationIcon(iconId);
        }
    }

    public void inflateMenu(int menuId) {
        if (this.toolbar != null) {
            this.toolbar.inflateMenu(menuId);
        }
    }

    protected void startActivityNormal(Class<?> target) {
        Intent intent = new Intent();
        intent.setClass(this, target);
        this.startActivity(intent);
    }

    protected void startActivityClearTop(Class<?> target) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClass(this, target);
        this.startActivity(intent);
    }

    /**
     * NEW_TASK together with CLEAR_TASK removes every activity already in the task, leaving the
     * target as the only screen.
     */
    protected void startActivityClearTask(Class<?> target) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setClass(this, target);
        this.startActivity(intent);
    }

    protected void showLoading(int resId) {
        // A dialog cannot be attached to an activity that is finishing or destroyed, so the call
        // is ignored then.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // A dialog already showing is dismissed before a new one is created, so repeated calls
        // leave a single dialog on screen.
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
        this.loadingDialog = new FullScreenDialog(this);
        this.loadingDialog.setCanceledOnTouchOutside(false);
        // Back can cancel the dialog, but a touch outside it cannot.
        this.loadingDialog.setCancelable(true);
        this.loadingDialog.setContentView(R.layout.dialog_fit_loding);
        TextView progressMsg = this.loadingDialog.findViewById(R.id.progress_msg);
        progressMsg.setText(resId);
        this.loadingDialog.show();
    }

    protected void updateLoadingMessage(String message) {
        // Has no effect unless a loading dialog is currently showing.
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            TextView progressMsg = this.loadingDialog.findViewById(R.id.progress_msg);
            progressMsg.setText(message);
        }
    }

    protected void dismissLoading() {
        if (!isFinishing() && !isDestroyed() && this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }

    @Override
    public void onNetworkChanged(boolean connected) {
        LogUtil.logInfo("onNetworkConnected:" + connected);
        // Only a change to connected triggers the dialog. A disconnect is just logged.
        if (connected && !isDestroyed() && !isFinishing()) {
            AlertDialog dialog = new AlertDialog(this);
            dialog.setTitle(getString(R.string.btn_title));
            dialog.setMessage(getString(R.string.err_network_available));
            dialog.setCancelable(false);
            dialog.setPositiveButton(getString(R.string.btn_ok),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Every activity is finished through ActivityStack before System.exit
                            // ends the process.
                            ActivityStack.finishAll();
                            System.exit(0);
                        }
                    }
            );
            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.logInfo(tag + ":onCreate");
        super.onCreate(savedInstanceState);
        ActivityStack.push(this);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.hide();
        }
        if (!allowScreenshot()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(getLayoutId());
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // Looked up after setContentView and before initViews, so subclasses can use the toolbar
        // from initViews onward.
        toolbar = findViewById(R.id.toolbar);
        initViews();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setFitsSystemWindows(true);
        // Title and toolbar setup run last, after the views and window flags are in place.
        initTitle();
        initToolbar();
    }

    @Override
    protected void onDestroy() {
        LogUtil.logInfo(tag + ":onDestroy");
        // dismissLoading skips a finishing screen, so a dialog still showing is closed here.
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.logInfo(tag + ":onNewIntent");
        // Replacing the intent makes getIntent return the new one before initTitle runs again.
        this.setIntent(intent);
        initTitle();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.logInfo(tag + ":onPause");
        if (this.networkReceiver != null) {
            // Each onResume creates and registers a new receiver, and each onPause unregisters the
            // one created by the latest onResume.
            this.unregisterReceiver(networkReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.logInfo(tag + ":onResume");
        this.networkReceiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(networkReceiver, filter);
        this.networkReceiver.setListener(this);
    }

    @Override
    protected void onStop() {
        LogUtil.logInfo(tag + ":onStop");
        super.onStop();
    }
}
