/*
 * Shows the settings layout only; its title, toolbar and view hooks are left empty, so nothing on
 * that screen is wired to code here.
 */
package com.cyberex.offline.activity;

import com.cyberex.offline.base.BaseActivity;
import com.cyberex.offlinetest.R;

public class SettingActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initTitle() {

    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initViews() {

    }
}
