// Stand-in for PatternLockerView of the pattern lock library com.github.ihsg:PatternLocker,
// which no registry serves.
package com.github.ihsg.patternlocker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid to draw an unlock pattern on. The grid is the largest square centred in the view;
 * cell i (0..8, row by row) has its centre at column i % 3, row i / 3 of that square, and is hit
 * when the finger comes within a third of a cell of that centre. Each cell is hit once per
 * gesture. On lifting the finger the listener gets onComplete, and CLEAR_DELAY_MS later (or at
 * the next touch, whichever comes first) the drawing is wiped and it gets onClear.
 */
public class PatternLockerView extends View {
    static final int NORMAL_COLOR = 0xFFCCCCCC;
    static final int HIT_COLOR = 0xFF1E88E5;
    static final int ERROR_COLOR = 0xFFE53935;
    public static final long CLEAR_DELAY_MS = 500;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> hitList = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable clearTask = new Runnable() {
        @Override
        public void run() {
            clear();
        }
    };
    private OnPatternChangeListener listener;
    private boolean isError;
    private boolean clearPending;

    public PatternLockerView(Context context) {
        this(context, null);
    }

    public PatternLockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternChangedListener(OnPatternChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the current drawing in the error colour (true) or the normal hit colour (false).
     */
    public void updateStatus(boolean isError) {
        this.isError = isError;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (clearPending) {
                    handler.removeCallbacks(clearTask);
                    clear();
                }
                hitList.clear();
                isError = false;
                hitCell(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                hitCell(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                if (!hitList.isEmpty()) {
                    if (listener != null) {
                        listener.onComplete(this, new ArrayList<>(hitList));
                    }
                    clearPending = true;
                    handler.postDelayed(clearTask, CLEAR_DELAY_MS);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getSide() / 3f;
        paint.setStrokeWidth(cell / 20);
        paint.setColor(isError ? ERROR_COLOR : HIT_COLOR);
        for (int i = 1; i < hitList.size(); i++) {
            int from = hitList.get(i - 1);
            int to = hitList.get(i);
            canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), paint);
        }
        for (int i = 0; i < 9; i++) {
            boolean hit = hitList.contains(i);
            paint.setStyle(hit ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(!hit ? NORMAL_COLOR : isError ? ERROR_COLOR : HIT_COLOR);
            canvas.drawCircle(centerX(i), centerY(i), cell / 4, paint);
        }
    }

    /**
     * Adds the cell under (x, y) if it is not hit yet, calling onStart for the first cell of the
     * gesture and onChange for every new cell.
     */
    private void hitCell(float x, float y) {
        float radius = getSide() / 9f;
        for (int i = 0; i < 9; i++) {
            if (hitList.contains(i) || Math.hypot(x - centerX(i), y - centerY(i)) > radius) {
                continue;
            }
            hitList.add(i);
            if (listener != null) {
                if (hitList.size() == 1) {
                    listener.onStart(this);
                }
                listener.onChange(this, new ArrayList<>(hitList));
            }
            invalidate();
            return;
        }
    }

    private void clear() {
        clearPending = false;
        hitList.clear();
        isError = false;
        invalidate();
        if (listener != null) {
            listener.onClear(this);
        }
    }

    /** Side of the grid: the view's size, or its measured size before the first layout. */
    private float getSide() {
        int width = getWidth() > 0 ? getWidth() : getMeasuredWidth();
        int height = getHeight() > 0 ? getHeight() : getMeasuredHeight();
        return Math.min(width, height);
    }

    private float centerX(int index) {
        int width = getWidth() > 0 ? getWidth() : getMeasuredWidth();
        return (width - getSide()) / 2 + (index % 3 + 0.5f) * getSide() / 3;
    }

    private float centerY(int index) {
        int height = getHeight() > 0 ? getHeight() : getMeasuredHeight();
        return (height - getSide()) / 2 + (index / 3 + 0.5f) * getSide() / 3;
    }
}
