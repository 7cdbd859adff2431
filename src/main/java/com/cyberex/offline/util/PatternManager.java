package com.cyberex.offline.util;

import android.text.TextUtils;

import java.util.List;

/**
 * Rules of the unlock pattern. Setting takes two equal drawings of at least 4 cells; checking
 * allows a limited number of wrong tries per instance. The pattern is kept in PatternPrefs as the
 * string of its cell indexes, e.g. "0125".
 */
public class PatternManager {
    public static final PatternManager instance = new PatternManager();

    private static final String KEY_PATTERN = "key_pattern";
    private static final int MIN_CELLS = 4;
    private static final int MAX_TRIES = 5;

    private String firstPattern;
    private String message;
    private boolean patternOk;
    private boolean finish;
    private int wrongTries;

    public boolean hasPattern() {
        return !TextUtils.isEmpty(getSavedPattern());
    }

    /**
     * The first drawing is remembered (and counts as ok), the second must equal it and is then
     * saved. A mismatch forgets the first drawing, so setting starts over.
     */
    public void setPattern(List<Integer> hitIndexList) {
        String pattern = toText(hitIndexList);
        if (pattern.length() < MIN_CELLS) {
            patternOk = false;
            message = "至少连接" + MIN_CELLS + "个点，请重新绘制";
        } else if (firstPattern == null) {
            firstPattern = pattern;
            patternOk = true;
            message = "请再次绘制解锁图案";
        } else if (firstPattern.equals(pattern)) {
            PatternPrefs.Companion.getInstance().putValue(KEY_PATTERN, pattern);
            patternOk = true;
            finish = true;
            message = "解锁图案设置成功";
        } else {
            firstPattern = null;
            patternOk = false;
            message = "与上次绘制的不一致，请重新设置解锁图案";
        }
    }

    /**
     * After the last wrong try shouldFinish() turns true.
     */
    public void checkPattern(List<Integer> hitIndexList) {
        if (toText(hitIndexList).equals(getSavedPattern())) {
            patternOk = true;
            finish = true;
            message = "解锁成功";
        } else {
            wrongTries++;
            patternOk = false;
            finish = wrongTries >= MAX_TRIES;
            message = "解锁图案错误，还剩" + (MAX_TRIES - wrongTries) + "次机会";
        }
    }

    public boolean isPatternOk() {
        return patternOk;
    }

    public boolean shouldFinish() {
        return finish;
    }

    public String getMessage() {
        return message;
    }

    private String getSavedPattern() {
        return PatternPrefs.Companion.getInstance().getValue(KEY_PATTERN);
    }

    private static String toText(List<Integer> hitIndexList) {
        StringBuilder builder = new StringBuilder();
        for (Integer index : hitIndexList) {
            builder.append(index);
        }
        return builder.toString();
    }
}
