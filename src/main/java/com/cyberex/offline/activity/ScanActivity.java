/*
 * Hosts a ScanFragment and returns a scanned text to its caller once it passes a format check
 * chosen by the scan_type extra. The fragment calls onScanned, which validates the text and, on
 * success, sends it back under Scan.RESULT with RESULT_OK and finishes; a rejected scan shows a
 * toast and leaves the screen open.
 */
package com.cyberex.offline.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.cyberex.offline.base.BaseActivity;
import com.cyberex.offline.model.detail.AccountDetail;
import com.cyberex.offline.model.detail.AddressInfo;
import com.cyberex.offline.util.JsonUtils;
import com.cyberex.offline.util.ToastUtils;
import com.cyberex.offline.view.ScanFragment;
import com.cyberex.offlinetest.R;

public class ScanActivity extends BaseActivity {
    private int scanType;

    private void onScanned(String contents) {
        handleScanResult(contents);
    }

    private void onNavigationClick(View view) {
        finish();
    }

    private void handleScanResult(String contents) {
        /* 判断扫描结果的有效性 */
        if (scanType == 2) {
            AccountDetail accountDetail = JsonUtils.fromJson(contents, AccountDetail.class);
            if (accountDetail == null || accountDetail.getAddress() == null || accountDetail.getExtra() == null) {
                ToastUtils.showResToast(this, R.string.err_msg_format_failed);
                return;
            }
        } else if (scanType == 3) {
            AddressInfo addressInfo = JsonUtils.fromJson(contents, AddressInfo.class);
            if (addressInfo == null || addressInfo.getValue() == null) {
                ToastUtils.showResToast(this, R.string.err_msg_format_failed);
                return;
            }
        }

        Intent intent = new Intent();

        intent.putExtra("Scan.RESULT", contents);
        setResult(Activity.RESULT_OK, intent);
        this.finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan;
    }

    @Override
    protected void initTitle() {
        // Read before the fragment is added, so scanType is set before any scan result can arrive.
        scanType = getIntent().getIntExtra("scan_type", 0);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.add(R.id.fragment_container, ScanFragment.newInstance(this::onScanned), null);
        transaction.commit();
    }

    @Override
    protected void initToolbar() {
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(this::onNavigationClick);
        }
    }

    @Override
    protected void initViews() {
        // The title is the message-sign title for every scan type.
        setTitleText(getString(R.string.title_message_sign));
    }
}
