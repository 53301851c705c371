/*
 * Edit text that shows a clear icon on the right only while it has focus and holds text, and
 * empties itself when that icon is tapped. A focus listener and a text watcher both drive one
 * helper, which swaps only the right compound drawable. The other three drawables are left in
 * place.
 */
package cn.com.fenrabex.jiuyuan.rongyun.server.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.com.fenrabex.jiuyuan.widget.MyEditText;

/**
 * 带清除按钮的输入框: 有焦点且有内容时右边显示清除图标, 点击清空; 晃动提示见 MyEditText
 */
public class ClearWriteEditText extends MyEditText implements View.OnFocusChangeListener {

    // 右边的清除图标
    private Drawable mClearDrawable;

    public ClearWriteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init must run after super so that the drawables from the layout already exist.
        init();
    }

    private void init() {
        // 布局里设了 drawableRight 就用它, 否则用系统的清除图标
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            // Index 2 of getCompoundDrawables is the right drawable.
            mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        // The icon is a square 1.2 times the text size, for example 40 px text gives a 48 px icon.
        // Bounds must be set because setCompoundDrawables uses the drawable's own bounds.
        int size = (int) (getTextSize() * 1.2f);
        mClearDrawable.setBounds(0, 0, size, size);
        setClearIconVisible(false);
        // The view registers itself as its own focus listener, so a listener set later from
        // outside replaces this one and the icon stops following focus.
        setOnFocusChangeListener(this);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text set while the view is unfocused leaves the icon alone; onFocusChange
                // decides when focus arrives.
                if (hasFocus()) {
                    setClearIconVisible(s.length() > 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Tap handling works only while the icon is showing, which is when index 2 is not null.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // 点在清除图标的范围内
            boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                    && event.getX() < (getWidth() - getPaddingRight());
            if (touchable) {
                // Clearing fires onTextChanged with length 0, which hides the icon again while
                // focused.
                setText("");
            }
        }
        // The event is always passed on, so normal cursor placement and focus still happen after a
        // clear.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    private void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        // Only the right slot changes; left, top and bottom are read back and set again unchanged.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right,
                getCompoundDrawables()[3]);
    }
}
