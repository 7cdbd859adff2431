/*
 * Asks the user to draw the unlock pattern and reports the outcome to its caller through the
 * activity result. Each finished drawing is checked by a PatternManager, whose verdict drives the
 * error or success state on the locker, the indicator and the message; the decision to close is
 * taken only when the locker clears. A correct pattern sets RESULT_OK, which MessageSignActivity
 * requires before signing; leaving any other way returns the default RESULT_CANCELED.
 */
package com.cyberex.offline.activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyberex.offline.base.BaseActivity;
import com.cyberex.offline.util.ActivityStack;
import com.cyberex.offline.util.PatternManager;
import com.cyberex.offlinetest.R;
import com.github.ihsg.patternlocker.PatternIndicatorView;
import com.github.ihsg.patternlocker.PatternLockerView;
import com.github.ihsg.patternlocker.OnPatternChangeListener;

import java.util.List;

public final class PatternCheckingActivity extends BaseActivity {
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
        return R.layout.activity_default_pattern_checking;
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
        // lockerView must already be assigned by initViews before this runs, or this call throws a
        // NullPointerException.
        lockerView.setOnPatternChangedListener(new OnPatternChangeListener() {
            @Override
            public void onComplete(PatternLockerView view, List<Integer> hitIndexList) {
                // A failed check marks the drawing as an error, so both the locker and the
                // indicator show the failed state until the locker clears.
                boolean error = !checkPatternInput(hitIndexList);
                view.updateStatus(error);
                indicatorView.updateState(hitIndexList, error);
                updateMessage();
            }

            @Override
            public void onClear(PatternLockerView view) {
                // Acting on clear rather than on complete keeps the outcome visible on screen
                // before the activity closes or exits.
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
            this.messageView.setText("绘制解锁图案");
        }
        this.patternManager = new PatternManager();
    }

    @Override
    protected void initViews() {
        this.indicatorView = this.findViewById(R.id.patternIndicatorView);
        this.lockerView = this.findViewById(R.id.patternLockerView);
        this.messageView = this.findViewById(R.id.textMsg);
        this.setTitleText("ColdKey冷钱包");
    }

    /**
     * A correct pattern sets the result first so it is delivered whenever the activity finishes;
     * shouldFinish decides whether that happens now.
     */
    private void handleCompletion() {
        if (patternManager.isPatternOk()) {
            setResult(Activity.RESULT_OK);
            if (patternManager.shouldFinish()) {
                finish();
            }
        } else {
            if (patternManager.shouldFinish()) {
                // Wrong pattern with no attempts left: close the whole app
                ActivityStack.finishAll();
                finish();
                // The process is ended only after every activity tracked by ActivityStack has been
                // closed.
                System.exit(0);
            }
        }
    }

    private boolean checkPatternInput(List<Integer> hitIndexList) {
        patternManager.checkPattern(hitIndexList);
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
