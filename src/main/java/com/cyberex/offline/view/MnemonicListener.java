package com.cyberex.offline.view;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cyberex.offlinetest.R;

/**
 * The app's own on-screen keyboard, so that mnemonics and keys are never typed through the system
 * keyboard. It types lower-case letters, digits and spaces into the field that last took focus or
 * was touched; its keys are in R.xml.keyboard_letters. KeyboardView and Keyboard are deprecated but
 * still in the framework.
 */
@SuppressWarnings("deprecation")
public class MnemonicListener implements KeyboardView.OnKeyboardActionListener {

    private final LinearLayout keyboardPlace;
    private final View rootView;
    private final View scrollView;
    private final KeyboardView keyboardView;
    /** The field the keys type into. */
    private EditText currentEdit;

    private final Runnable keepFieldVisible = this::keepFieldVisible;

    /**
     * Inflates keyboardLayoutId into keyboardPlace, which is hidden until a field needs the
     * keyboard. The context may be the application context.
     */
    public MnemonicListener(Context context, LinearLayout keyboardPlace, int keyboardLayoutId,
                            int keyboardViewId, View rootView, View scrollView) {
        this.keyboardPlace = keyboardPlace;
        this.rootView = rootView;
        this.scrollView = scrollView;
        LayoutInflater.from(context).inflate(keyboardLayoutId, keyboardPlace, true);
        keyboardView = keyboardPlace.findViewById(keyboardViewId);
        keyboardView.setKeyboard(new Keyboard(context, R.xml.keyboard_letters));
        // The key preview is a popup window, which is not wanted over secret input.
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(this);
        keyboardPlace.setVisibility(View.GONE);
    }

    /**
     * Makes editText the field keys go to until another field takes focus. The id is not needed,
     * since the field itself is kept.
     */
    public void registerInput(int id, EditText editText) {
        currentEdit = editText;
    }

    /**
     * Gives editText this keyboard instead of the system one: focusing it makes it the current
     * field and shows the keyboard, and so does touching it.
     */
    public void attachEditText(EditText editText) {
        editText.setShowSoftInputOnFocus(false);
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                showKeyboard((EditText) v);
            }
        });
        // Returns false so the field still handles the touch (cursor, focus).
        editText.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showKeyboard((EditText) v);
            }
            return false;
        });
    }

    /** Called by MnemonicAdapter for every editable word cell it binds. */
    public void onEditableItemBound(EditText editText) {
        attachEditText(editText);
    }

    /**
     * Whether the keyboard is shown now; with hideIfShown true a shown keyboard is also hidden.
     */
    public boolean isKeyboardShown(boolean hideIfShown) {
        boolean shown = keyboardPlace.getVisibility() == View.VISIBLE;
        if (shown && hideIfShown) {
            hideKeyboard();
        }
        return shown;
    }

    public void hideKeyboard() {
        rootView.removeCallbacks(keepFieldVisible);
        keyboardPlace.setVisibility(View.GONE);
    }

    /** Hides the keyboard and lets go of the fields; called from the screen's onDestroy. */
    public void release() {
        hideKeyboard();
        keyboardView.closing();
        keyboardView.setOnKeyboardActionListener(null);
        currentEdit = null;
    }

    private void showKeyboard(EditText editText) {
        currentEdit = editText;
        keyboardPlace.setVisibility(View.VISIBLE);
        // Posted so the check runs after the layout that makes room for the keyboard.
        rootView.removeCallbacks(keepFieldVisible);
        rootView.post(keepFieldVisible);
    }

    /** Scrolls scrollView so the current field's bottom is above the keyboard. */
    private void keepFieldVisible() {
        int[] field = new int[2];
        int[] keys = new int[2];
        currentEdit.getLocationInWindow(field);
        keyboardPlace.getLocationInWindow(keys);
        int overlap = field[1] + currentEdit.getHeight() - keys[1];
        if (overlap > 0) {
            scrollView.scrollBy(0, overlap);
        }
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        if (primaryCode == Keyboard.KEYCODE_DONE) {
            hideKeyboard();
            return;
        }
        Editable text = currentEdit.getText();
        // A selection made backwards has its start after its end; with no cursor both are -1.
        int a = currentEdit.getSelectionStart();
        int b = currentEdit.getSelectionEnd();
        int start = Math.max(Math.min(a, b), 0);
        int end = Math.max(Math.max(a, b), 0);
        if (primaryCode == Keyboard.KEYCODE_DELETE) {
            // Deletes the selection, or else the character before the cursor.
            if (start != end) {
                text.delete(start, end);
            } else if (start > 0) {
                text.delete(start - 1, start);
            }
        } else {
            text.replace(start, end, String.valueOf((char) primaryCode));
        }
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
