package com.cyberex.offline.activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.cyberex.offline.base.BaseActivity;
import com.cyberex.offline.util.PatternManager;
import com.cyberex.offlinetest.R;
import com.github.ihsg.patternlocker.PatternIndicatorView;
import com.github.ihsg.patternlocker.PatternLockerView;
import com.github.ihsg.patternlocker.p;

import java.util.List;

/**
 * Records a new unlock pattern. Screenshots are blocked.
 */
public final class PatternSettingActivity extends BaseActivity {
    private PatternIndicatorView indicatorView;
    private PatternLockerView lockerView;
    private PatternManager patternManager;
    private TextView messageView;

    @Override
    protected boolean allowScreenshot() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_default_pattern_setting;
    }

    @Override
    protected void initToolbar() {
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    PatternSettingActivity.this.finish();
                }
            });
        }
    }

    @Override
    protected void initTitle() {
        // lockerView must already be set by initViews. patternManager is created below this; the
        // listener reads it only after user input.
        lockerView.setOnPatternChangedListener(new p() {
            @Override
            public void a(PatternLockerView view, List<Integer> hitIndexList) {
                boolean recorded = recordPattern(hitIndexList);
                view.o(!recorded);
                PatternIndicatorView indicator = indicatorView;
                indicator.f(hitIndexList, !recorded);
                updateMessage();
            }

            @Override
            public void b(PatternLockerView view) {
                handleCompletion();
            }

            @Override
            public void c(PatternLockerView view, List<Integer> hitIndexList) {

            }

            @Override
            public void d(PatternLockerView view) {

            }
        });
        if (this.messageView != null) {
            this.messageView.setText("设置解锁图案");
        }
        this.patternManager = new PatternManager();
    }

    @Override
    protected void initViews() {
        this.indicatorView = (PatternIndicatorView)this.findViewById(R.id.patternIndicatorView);
        this.lockerView = (PatternLockerView)this.findViewById(R.id.patternLockerView);
        this.messageView = (TextView)this.findViewById(R.id.textMsg);
    }

    /**
     * RESULT_OK is set only for an accepted pattern. The screen closes whenever the manager says
     * to finish, even without a result. Unlike pattern checking, this never exits the app.
     */
    private void handleCompletion() {
        PatternManager manager = this.patternManager;
        if (manager.isPatternOk()) {
            PatternSettingActivity.this.setResult(Activity.RESULT_OK);
        }

        manager = PatternSettingActivity.this.patternManager;
        if (manager.shouldFinish()) {
            PatternSettingActivity.this.finish();
        }
    }

    /**
     * setPattern must run before isPatternOk is read, since it updates the state reported.
     */
    private boolean recordPattern(List<Integer> hitIndexList) {
        PatternManager manager = this.patternManager;
        manager.setPattern(hitIndexList);
        manager = this.patternManager;
        return manager.isPatternOk();
    }

    private void updateMessage() {
        if (this.messageView != null) {
            PatternManager manager = this.patternManager;
            this.messageView.setText(manager.getMessage());
        }

        if (this.messageView != null) {
            PatternManager manager = this.patternManager;
            this.messageView.setTextColor(c.h.d.a.b(this, manager.isPatternOk() ? R.color.appColor : R.color.red));
        }
    }
}
