/*
 * Builds a modal dialog with a text field and an optional title, message and buttons, following a
 * flag-then-show scheme. The constructor hides every part except the input field. Setters record
 * flags and style views, and show() runs updateViews, which uses the flags to decide visibility
 * and button backgrounds. setTextListener forwards each edit of the field to a TextChangeListener
 * as the field's full text. Button clicks run the caller's listener and then dismiss.
 */
package ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class InputDialog extends BaseDialog {

    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;
    /**
     * Never hidden by this class, so it appears as the layout defines it.
     */
    private EditText inputField;

    private ImageView iconView;

    private boolean hasTitle = false;
    private boolean hasMessage = false;
    private boolean hasPositive = false;
    private boolean hasNegative = false;

    public InputDialog(Context context) {
        super(context);

        // Inflated without a parent; contentView, dialog and context are inherited fields.
        contentView = LayoutInflater.from(context)
                .inflate(DialogLayouts.INPUT, null);

        titleView = contentView.findViewById(DialogIds.TITLE);
        titleView.setVisibility(View.GONE);
        messageView = contentView.findViewById(DialogIds.MESSAGE);
        messageView.setVisibility(View.GONE);
        inputField = contentView.findViewById(DialogIds.INPUT_FIELD);
        // Looks up the buttons by the input-layout ids, not the plain button ids.
        negativeButton = contentView.findViewById(DialogIds.NEGATIVE_BUTTON_INPUT);
        negativeButton.setVisibility(View.GONE);
        positiveButton = contentView.findViewById(DialogIds.POSITIVE_BUTTON_INPUT);
        positiveButton.setVisibility(View.GONE);
        iconView = contentView.findViewById(DialogIds.ICON);
        iconView.setVisibility(View.GONE);

        // Uses the same dialog style as the alert dialog.
        dialog = new Dialog(context, DialogStyles.ALERT);
        dialog.setContentView(contentView);

        // Applies the default width ratio before any caller override.
        setWidthRatio(0.85);
    }

    private void updateViews() {
        // With neither a title nor a message, the title shows the fallback text Alert.
        if (!hasTitle && !hasMessage) {
            titleView.setText("Alert");
            titleView.setVisibility(View.VISIBLE);
        }
        if (hasTitle) {
            titleView.setVisibility(View.VISIBLE);
        }
        if (hasMessage) {
            messageView.setVisibility(View.VISIBLE);
        }

        // With no buttons configured, a dismiss-only OK button is shown; its listener is installed
        // again on each show.
        if (!hasPositive && !hasNegative) {
            positiveButton.setText("OK");
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(DialogDrawables.BUTTON);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        // The four button cases exclude each other, so their order has no effect; with two buttons
        // the backgrounds split left and right and the icon appears.
        if (hasPositive && hasNegative) {
            positiveButton.setVisibility(View.VISIBLE);
            negativeButton.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(DialogDrawables.BUTTON_RIGHT);
            negativeButton.setBackgroundResource(DialogDrawables.BUTTON_LEFT);
        }
        if (hasPositive && !hasNegative) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(DialogDrawables.BUTTON);
        }
        if (!hasPositive && hasNegative) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(DialogDrawables.BUTTON);
        }
    }

    public InputDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    /**
     * Each call adds another watcher rather than replacing the last, so two calls deliver every
     * change twice. listener must be non-null because it is called without a check.
     */
    public InputDialog setTextListener(final TextChangeListener listener) {
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Passes the whole field text after the change, not just the edited span: typing c
                // after ab delivers abc.
                listener.onTextChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return this;
    }

    public InputDialog setNegativeButton(String text, int color, int size, boolean bold, final View.OnClickListener clickListener) {
        hasNegative = true;
        // Text is used as given, with no fallback label for null or empty.
        negativeButton.setText(text);
        // A color of -1 keeps the layout's color, and a size of zero or less keeps the layout's
        // size.
        if (color != -1) {
            negativeButton.setTextColor(color);
        }
        if (size > 0) {
            negativeButton.setTextSize(size);
        }
        if (bold) {
            negativeButton.setTypeface(negativeButton.getTypeface(), Typeface.BOLD);
        }

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; the dialog still dismisses afterwards.
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    public InputDialog setNegativeButton(String text, View.OnClickListener listener) {
        // Defaults are the primary color, size 16 and not bold.
        setNegativeButton(text, context.getResources().getColor(DialogColors.PRIMARY), 16, false, listener);
        return this;
    }

    public InputDialog setMessage(String text) {
        // Here the message defaults to the primary color at size 16.
        setMessageStyled(text, context.getResources().getColor(DialogColors.PRIMARY), 16, false);
        return this;
    }

    public InputDialog setMessageStyled(String text, int color, int size, boolean bold) {
        hasMessage = true;
        messageView.setText(text);
        if (color != -1) {
            messageView.setTextColor(color);
        }
        if (size > 0) {
            messageView.setTextSize(size);
        }
        if (bold) {
            messageView.setTypeface(messageView.getTypeface(), Typeface.BOLD);
        }
        return this;
    }

    public InputDialog setPositiveButton(String text, int color, int size, boolean bold, final View.OnClickListener clickListener) {
        hasPositive = true;
        // No default label is substituted for null or empty text.
        positiveButton.setText(text);
        
        if (color != -1) {
            positiveButton.setTextColor(color);
        }
        if (size > 0) {
            positiveButton.setTextSize(size);
        }
        if (bold) {
            positiveButton.setTypeface(positiveButton.getTypeface(), Typeface.BOLD);
        }

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    public InputDialog setPositiveButton(String text, View.OnClickListener listener) {
        setPositiveButton(text, context.getResources().getColor(DialogColors.PRIMARY), 16, false, listener);
        return this;
    }

    public InputDialog setWidthRatio(double widthRatio) {
        super.applyWidthRatio(widthRatio);
        return this;
    }

    public InputDialog setTitle(String text) {
        // Titles default to the primary color, size 18 and bold.
        setTitleStyled(text, context.getResources().getColor(DialogColors.PRIMARY), 18, true);
        return this;
    }

    public InputDialog setTitleStyled(String text, int color, int size, boolean bold) {
        hasTitle = true;
        titleView.setText(text);
        if (color != -1) {
            titleView.setTextColor(color);
        }
        if (size > 0) {
            titleView.setTextSize(size);
        }
        if (bold) {
            titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        }
        return this;
    }

    public void show() {
        // Visibility is settled here, so setters must run before show() for parts to appear.
        updateViews();
        dialog.show();
    }

    public interface TextChangeListener {
        /**
         * Receives the field's full text after each change.
         */
        void onTextChanged(String text);
    }
}
