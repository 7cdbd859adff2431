/*
 * Records a new unlock pattern drawn by the user and reports success through the activity result.
 * Each finished drawing goes to PatternManager.setPattern, whose verdict sets the error state on
 * the locker and the indicator and the message text and color; closing is decided only once the
 * locker clears. RESULT_OK is set whenever the manager reports the pattern as accepted, and the
 * screen finishes whenever shouldFinish says so, accepted or not, so unlike the checking screen a
 * failure here never closes the app.
 */
package com.cyberex.offline.activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyberex.offline.base.BaseActivity;
import com.cyberex.offline.util.PatternManager;
import com.cyberex.offlinetest.R;
import com.github.ihsg.patternlocker.PatternIndicatorView;
import com.github.ihsg.patternlocker.PatternLockerView;
import com.github.ihsg.patternlocker.OnPatternChangeListener;

import java.util.List;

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
                    finish();
                }
            });
        }
    }

    @Override
    protected void initTitle() {
        lockerView.setOnPatternChangedListener(new OnPatternChangeListener() {
            @Override
            public void onComplete(PatternLockerView view, List<Integer> hitIndexList) {
                // The drawing is stored in the manager, and an unaccepted drawing is shown as an
                // error.
                boolean recorded = recordPattern(hitIndexList);
                view.updateStatus(!recorded);
                indicatorView.updateState(hitIndexList, !recorded);
                updateMessage();
            }

            @Override
            public void onClear(PatternLockerView view) {
                // Runs after the drawing is cleared, so the feedback stays on screen until then.
                handleCompletion();
            }

            @Override
            public void onChange(PatternLockerView view, List<Integer> hitIndexList) {

            }

            @Override
            public void onStart(PatternLockerView view) {

            }
        });
        if (this.messageView != null) {
            this.messageView.setText("设置解锁图案");
        }
        // A fresh manager is built each time this activity starts, so any state kept in it starts
        // over.
        this.patternManager = new PatternManager();
    }

    @Override
    protected void initViews() {
        this.indicatorView = this.findViewById(R.id.patternIndicatorView);
        this.lockerView = this.findViewById(R.id.patternLockerView);
        this.messageView = this.findViewById(R.id.textMsg);
    }

    private void handleCompletion() {
        if (patternManager.isPatternOk()) {
            setResult(Activity.RESULT_OK);
        }

        if (patternManager.shouldFinish()) {
            finish();
        }
    }

    private boolean recordPattern(List<Integer> hitIndexList) {
        patternManager.setPattern(hitIndexList);
        return patternManager.isPatternOk();
    }

    private void updateMessage() {
        if (this.messageView != null) {
            this.messageView.setText(patternManager.getMessage());
        }

        if (this.messageView != null) {
            this.messageView.setTextColor(ContextCompat.getColor(this, patternManager.isPatternOk() ? R.color.appColor : R.color.red));
        }
    }
}
