// Stand-in for the listener interface of the pattern lock library com.github.ihsg:PatternLocker,
// which no registry serves.
package com.github.ihsg.patternlocker;

import java.util.List;

/**
 * Gesture events of a PatternLockerView; hit lists hold cell indexes 0..8, row by row.
 */
public interface OnPatternChangeListener {
    /** First cell hit of a gesture. */
    void onStart(PatternLockerView view);

    /** A new cell was hit. */
    void onChange(PatternLockerView view, List<Integer> hitIndexList);

    /** The finger lifted after hitting at least one cell. */
    void onComplete(PatternLockerView view, List<Integer> hitIndexList);

    /** The drawing was wiped, a short time after onComplete. */
    void onClear(PatternLockerView view);
}
