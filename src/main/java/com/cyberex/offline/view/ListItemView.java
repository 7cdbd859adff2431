/*
 * A compound row view that inflates item_list_item into itself and sets up a left label, a middle
 * EditText and a right image from XML attributes. The constructor reads the styled attributes,
 * then applies text, margins, visibility and drawables in that order, and stores whether the row
 * is focusable. When it is not, onInterceptTouchEvent takes every touch, so the EditText never
 * receives input. The setters return this so calls can be chained.
 */
package com.cyberex.offline.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyberex.offline.ResourceIds;
import com.cyberex.offlinetest.R;

public class ListItemView extends LinearLayout {
    private TextView leftTextView;
    private EditText middleEditView;
    private ImageView rightImageView;
    private boolean focusable;

    public ListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflating with this as root attaches the layout's views to this row, so the findViewById
        // calls below can find them.
        inflate(context, R.layout.item_list_item, this);

        leftTextView = findViewById(R.id.text_kaihu_item_left);
        middleEditView = findViewById(R.id.text_kaihu_item_middle);
        rightImageView = findViewById(R.id.image_kaihu_item_right);

        // Every index below is a position in ResourceIds.listItemAttrs. Reordering that array changes
        // which attribute each read returns.
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.listItemAttrs, defStyle, 0);
        String text_left = a.getString(5);
        // The default 17 is later passed to setTextSize, which treats it as scaled pixels.
        float text_size_left = a.getInteger(7, 17);
        int text_color_left = a.getColor(6, getResources().getColor(R.color.textBlack));
        String text_middle = a.getString(9);
        float padding_middle = a.getDimension(8, 0);
        float padding_left = a.getDimension(4, 0);
        float padding_right = a.getDimension(13, 0);
        float text_size_middle = a.getInteger(11, 17);
        int text_color_middle = a.getColor(10, getResources().getColor(R.color.textBlack));

        boolean rightImageVisible = a.getBoolean(2, false);
        // The flag means hidden: true makes setLeftTextVisible remove the label.
        boolean leftTextHidden = a.getBoolean(1, false);
        // Defaults to true, so a row without this attribute lets its EditText take touches and
        // focus.
        focusable = a.getBoolean(0, true);

        Drawable drawableRight = a.getDrawable(12);
        Drawable drawableLeft = a.getDrawable(3);
        // recycle hands the array back to the system, so every attribute must be read before this
        // line.
        a.recycle();

        //一、先设置各个元素的属性
        leftTextView.setText(text_left);
        leftTextView.setTextSize(text_size_left);
        leftTextView.setSingleLine();
        leftTextView.setTextColor(text_color_left);

        middleEditView.setText(text_middle);
        middleEditView.setTextSize(text_size_middle);
        middleEditView.setTextColor(text_color_middle);

        //二、再赋值margin值
        setMiddleMargin((int) padding_middle);
        setLeftMargin((int) padding_left);
        setRightMargin((int) padding_right);

        //三、设置是否显示左Text和右Imagine
        setRightImageVisible(rightImageVisible);
        setLeftTextVisible(leftTextHidden);

        //四、设置右边图片资源和左边的图标
        if(drawableRight != null){
            rightImageView.setImageDrawable(drawableRight);
        }
        // This step follows the text set in step one because setLeftIcon clears the label, so an
        // icon replaces text_left.
        if(drawableLeft != null){
            setLeftIcon(drawableLeft);
        }

        middleEditView.setFocusable(focusable);
    }


    /**
     * 设置左Text是否隐藏
     *
     * @param hidden true隐藏,false 显示
     */
    public ListItemView setLeftTextVisible(boolean hidden) {
        leftTextView.setVisibility(hidden ? GONE : VISIBLE);
        return this;
    }

    /**
     * 设置右Image是否可见
     */
    public ListItemView setRightImageVisible(boolean visible) {
        rightImageView.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    /**
     * 设置左边图片资源
     */
    public ListItemView setLeftIcon(Drawable drawable) {
        // The cast requires leftTextView's parent in the inflated layout to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LayoutParams) leftTextView
                .getLayoutParams();
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        leftTextView.setText("");
        // setCompoundDrawables draws nothing without bounds, so the drawable is first sized to its
        // minimum width and height.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        leftTextView.setCompoundDrawables(drawable, null, null, null);
        return this;
    }

    /**
     * 设置左边的LeftMargin值
     *
     */
    public ListItemView setLeftMargin(int leftMargin) {
        LinearLayout.LayoutParams layoutParams = (LayoutParams) leftTextView
                .getLayoutParams();
        // The params are changed in place; the new margin takes effect the next time the row is
        // laid out.
        layoutParams.leftMargin = leftMargin;
        return this;
    }

    /**
     * 设置中间的EditText的LeftMargin值
     *
     */
    public ListItemView setMiddleMargin(int leftMargin) {
        LinearLayout.LayoutParams layoutParams = (LayoutParams) middleEditView
                .getLayoutParams();
        layoutParams.leftMargin = leftMargin;
        return this;
    }

    /**
     * 设置右边图片的LeftMargin值
     *
     */
    public ListItemView setRightMargin(int leftMargin) {
        LinearLayout.LayoutParams layoutParams = (LayoutParams) rightImageView
                .getLayoutParams();
        layoutParams.leftMargin = leftMargin;
        return this;
    }

    /**
     * 获取左边的Text
     */
    public TextView getLeftTextView() {
        return leftTextView;
    }

    /**
     * 获取中间的EditText
     */
    public EditText getMiddleEditView() {
        return middleEditView;
    }

    /**
     * 获取中间的EditText的文本
     */
    public String getMiddleText() {
        // Reads the current edit contents, which may differ from text_middle after user input.
        return middleEditView.getText().toString();
    }

    @Override
    public boolean onInterceptTouchEvent (MotionEvent ev){
        // With focusable false, the row claims each touch before its children see it. Touches then
        // go to this row's own onTouchEvent instead of the EditText.
        return !focusable;
    }
}
