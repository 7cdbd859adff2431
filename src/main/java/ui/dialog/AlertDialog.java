/*
 * Builds a modal alert from an inflated layout, with an optional title, message and one or two
 * buttons. The constructor hides every part. The setters record what was configured in four flags
 * and style the views. show() runs updateViews, which reads those flags to decide which parts
 * become visible and which backgrounds the buttons get, so setters must run before show() to take
 * effect. Each button runs the caller's callback and then dismisses the dialog.
 */
package ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class AlertDialog extends BaseDialog {

    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;

    private ImageView iconView;

    /**
     * Each flag is set to true by its setter and never reset; updateViews reads them at show time.
     */
    private boolean hasTitle = false;
    private boolean hasMessage = false;
    private boolean hasPositive = false;
    private boolean hasNegative = false;

    public AlertDialog(Context context) {
        super(context);

        // contentView, dialog and context are inherited fields; the layout is inflated without a
        // parent.
        contentView = LayoutInflater.from(context)
                .inflate(DialogLayouts.ALERT, null);

        titleView = contentView.findViewById(DialogIds.TITLE);
        titleView.setVisibility(View.GONE);
        messageView = contentView.findViewById(DialogIds.MESSAGE);
        messageView.setVisibility(View.GONE);
        negativeButton = contentView.findViewById(DialogIds.NEGATIVE_BUTTON);
        negativeButton.setVisibility(View.GONE);
        positiveButton = contentView.findViewById(DialogIds.POSITIVE_BUTTON);
        positiveButton.setVisibility(View.GONE);
        iconView = contentView.findViewById(DialogIds.ICON);
        iconView.setVisibility(View.GONE);

        dialog = new Dialog(context, DialogStyles.ALERT);
        dialog.setContentView(contentView);

        // Applies the default width ratio before any caller override.
        setWidthRatio(0.85);
    }

    private void updateViews() {
        // With neither a title nor a message the dialog would be empty, so the title shows the
        // fallback text Alert.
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

        // With no buttons configured, a single OK button is shown whose only action is to dismiss;
        // this listener is installed again on each show.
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
        if (hasPositive && !hasNegative) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(DialogDrawables.BUTTON);
        }
        if (!hasPositive && hasNegative) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(DialogDrawables.BUTTON);
        }
        // Two buttons get split left and right backgrounds, and only this case reveals the icon.
        if (hasPositive && hasNegative) {
            positiveButton.setVisibility(View.VISIBLE);
            negativeButton.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(DialogDrawables.BUTTON_RIGHT);
            negativeButton.setBackgroundResource(DialogDrawables.BUTTON_LEFT);
        }
    }

    public AlertDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public AlertDialog setNegativeButton(String text, int color, int size, boolean bold, final View.OnClickListener clickListener) {
        hasNegative = true;
        // Null or empty text falls back to Cancel.
        if (TextUtils.isEmpty(text)) {
            negativeButton.setText("Cancel");
        } else {
            negativeButton.setText(text);
        }
        
        // A color of -1 keeps the layout's color, and a size of zero or less keeps the layout's
        // size; every styled setter follows this rule.
        if (color != -1) {
            negativeButton.setTextColor(color);
        }
        if (size > 0) {
            negativeButton.setTextSize(size);
        }
        // Adds bold to the current typeface instead of replacing its family.
        if (bold) {
            negativeButton.setTypeface(negativeButton.getTypeface(), Typeface.BOLD);
        }

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; the dialog still dismisses after the callback
                // returns.
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        // Defaults are the primary color, size 16 and not bold.
        setNegativeButton(text, context.getResources().getColor(DialogColors.PRIMARY), 16, false, listener);
        return this;
    }

    public AlertDialog setMessage(String text) {
        // Messages default to the secondary color at size 16.
        setMessageStyled(text, context.getResources().getColor(DialogColors.SECONDARY), 16, false);
        return this;
    }

    public AlertDialog setMessageStyled(String text, int color, int size, boolean bold) {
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

    public AlertDialog setPositiveButton(String text, int color, int size, boolean bold, final View.OnClickListener clickListener) {
        hasPositive = true;
        // Null or empty text falls back to OK, matching the label used when no button is
        // configured.
        if (TextUtils.isEmpty(text)) {
            positiveButton.setText("OK");
        } else {
            positiveButton.setText(text);
        }
        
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

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        setPositiveButton(text, context.getResources().getColor(DialogColors.PRIMARY), 16, false, listener);
        return this;
    }

    public AlertDialog setWidthRatio(double widthRatio) {
        super.applyWidthRatio(widthRatio);
        return this;
    }

    public AlertDialog setTitle(String text) {
        // Titles default to the primary color, size 18 and bold.
        setTitleStyled(text, context.getResources().getColor(DialogColors.PRIMARY), 18, true);
        return this;
    }

    public AlertDialog setTitleStyled(String text, int color, int size, boolean bold) {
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
        // Visibility is settled here, so setters called after show() style the views but leave
        // hidden parts hidden until show() runs again.
        updateViews();
        dialog.show();
    }
}
