/*
 * Shows a list of tappable text rows anchored at the bottom of the screen, with an optional title
 * and a cancel row. addItem only records entries. show() calls buildItems, which recreates a row
 * view for each entry, picks each row's background from its position and whether a title exists,
 * and caps the scroll area when the list is long. Tapping a row calls its listener with a 1-based
 * position and then dismisses; the cancel row only dismisses.
 */
package ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ListDialog extends BaseDialog {

    private TextView cancelView;
    private TextView titleView;
    private LinearLayout itemContainer;
    private ScrollView scrollView;
    private boolean hasTitle = false;

    /**
     * Created by the first addItem call and null until then; buildItems handles both the null and
     * the empty case.
     */
    private List<ListItem> items;

    public ListDialog(Context context) {
        super(context);

        contentView = LayoutInflater.from(context)
                .inflate(DialogLayouts.LIST, null);
        // Stretches the content to the full screen width.
        contentView.setMinimumWidth(getScreenWidth());

        scrollView = contentView.findViewById(DialogIds.SCROLL_VIEW);
        itemContainer = contentView.findViewById(DialogIds.ITEM_CONTAINER);
        titleView = contentView.findViewById(DialogIds.TITLE);
        titleView.setVisibility(View.GONE);
        cancelView = contentView.findViewById(DialogIds.CANCEL);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog = new Dialog(context, DialogStyles.LIST);
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        // Anchors the window to the bottom-left corner; zero x and y offsets keep it flush with
        // those edges.
        window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        window.setAttributes(lp);
    }

    private void buildItems() {
        // Cleared first so repeated show() calls do not duplicate rows.
        itemContainer.removeAllViews();
        if (items != null && items.size() > 0) {
            int size = items.size();
            // Limit the list to half the screen height when the items would not fit
            if (size > (getScreenHeight() / dp(90))) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView
                        .getLayoutParams();
                params.height = getScreenHeight() / 2;
                scrollView.setLayoutParams(params);
            }
            // i runs from 1 to size, so the lookup subtracts one and listeners receive 1-based
            // positions.
            for (int i = 1; i <= size; i++) {
                final ListItem item = items.get(i - 1);
                TextView textView = new TextView(context);
                textView.setText(item.text);
                textView.setTextSize(18);
                textView.setGravity(Gravity.CENTER);

                // Pick the background by the item's position in the list
                int background;
                // With a title, rows never take the top background: for three items, rows 1 and 2
                // get MIDDLE and row 3 gets BOTTOM. Without a title, three items get TOP, MIDDLE
                // and BOTTOM, and a lone item gets SINGLE.
                if (size == 1) {
                    if (hasTitle) {

                        background = DialogDrawables.BOTTOM;
                    } else {

                        background = DialogDrawables.SINGLE;
                    }
                } else if (hasTitle) {

                    if ((i >= 1) && (i < size)) {

                        background = DialogDrawables.MIDDLE;
                    } else {

                        background = DialogDrawables.BOTTOM;
                    }
                } else {

                    if (i == 1) {

                        background = DialogDrawables.TOP;
                    } else if (i >= size) {

                        background = DialogDrawables.BOTTOM;
                    } else {

                        background = DialogDrawables.MIDDLE;
                    }
                }
                textView.setBackgroundResource(background);

                // A color of -1 keeps the default text color.
                if (item.color != -1) {
                    textView.setTextColor(item.color);
                }
                // Every row has the same fixed height of dp(45).
                int height = dp(45);
                textView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, height));
                // Copied into a final local so the click listener captures this row's own
                // position; the first row reports 1.
                final int position = i;
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.listener != null) {
                            item.listener.onItemClick(position);
                        }
                        dialog.dismiss();
                    }
                });
                itemContainer.addView(textView);
            }
        }
    }

    /**
     * Items keep insertion order, and duplicates appear as separate rows; no views are built until
     * show().
     */
    public ListDialog addItem(String text, int color, ItemClickListener listener) {
        if (items == null) {
            items = new ArrayList<ListItem>();
        }
        items.add(new ListItem(text, color, listener));
        return this;
    }

    public ListDialog setCancelText(String text) {
        // Defaults are the primary color, size 18 and not bold.
        setCancelStyled(text, context.getResources().getColor(DialogColors.PRIMARY), 18, false);
        return this;
    }

    public ListDialog setCancelStyled(String text, int color, int size, boolean bold) {
        cancelView.setText(text);
        if (color != -1) {
            cancelView.setTextColor(color);
        }
        if (size > 0) {
            cancelView.setTextSize(size);
        }
        if (bold) {
            cancelView.setTypeface(cancelView.getTypeface(), Typeface.BOLD);
        }
        return this;
    }

    /**
     * Unlike the alert dialogs, this title becomes visible at once. It must be set before show()
     * because buildItems reads hasTitle to pick backgrounds.
     */
    public ListDialog setTitle(String text, int color, int size, boolean bold) {
        hasTitle = true;
        titleView.setVisibility(View.VISIBLE);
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
        buildItems();
        dialog.show();
    }

    public interface ItemClickListener {
        void onItemClick(int index);
    }

    /**
     * Non-static inner class that holds one row's text, its color (-1 for the default) and an
     * optional listener.
     */
    public class ListItem {
        String text;
        int color;
        ItemClickListener listener;

        public ListItem(String text, int color, ItemClickListener listener) {
            this.text = text;
            this.color = color;
            this.listener = listener;
        }
    }
}
