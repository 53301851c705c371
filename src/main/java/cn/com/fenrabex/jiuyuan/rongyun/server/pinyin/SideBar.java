/*
 * Draws a fixed list of 27 index labels in equal vertical slots and turns a touch position into a
 * slot index. dispatchTouchEvent stores the chosen index in choose, which onDraw uses to color
 * that label differently. Each change of index calls the listener and updates the popup TextView.
 * Both the listener and the TextView must be set before the first touch, because they are used
 * without null checks.
 */
package cn.com.fenrabex.jiuyuan.rongyun.server.pinyin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;

/**
 * 通讯录右侧字母索引: A-Z and "#" drawn top to bottom. Touching or sliding over a letter reports it
 * and shows it in the TextView given by setTextView.
 */
public class SideBar extends View {

    private static final String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
            "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * Index of the highlighted label, or -1 when no finger is down.
     */
    private int choose = -1;
    private Paint paint = new Paint();
    private TextView mTextDialog;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Integer slot height. With a height of 540 each slot is 20 pixels and label i has its
        // baseline at 20 × (i + 1), so the first label sits at 20 and "#" at 540.
        int singleHeight = height / letters.length;
        // 11 scaled pixels, so the size follows the user's font scale.
        float textSize = getResources().getDisplayMetrics().scaledDensity * 11;

        for (int i = 0; i < letters.length; i++) {
            paint.setColor(getResources().getColor(i == choose ? R.color.C1 : R.color.C11));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);
            float xPos = width / 2 - paint.measureText(letters[i]) / 2;
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(letters[i], xPos, yPos, paint);
            // Clears color, typeface and size after each label, which is why all three are set
            // again at the top of the loop.
            paint.reset();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = choose;
        // Slot under the finger: y = 100 on a 540-pixel view gives 100 / 540 × 27 = 5, label "F".
        // A y slightly above the top truncates toward zero and still gives 0.
        final int c = (int) (y / getHeight() * letters.length);

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                invalidate();
                mTextDialog.setVisibility(View.INVISIBLE);
                break;

            default:
                // Fires only when the slot changes and falls within 0 to 26, so sliding within one
                // label reports it once and a finger below the view is ignored.
                if (oldChoose != c && c >= 0 && c < letters.length) {
                    onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
                    mTextDialog.setText(letters[c]);
                    mTextDialog.setVisibility(View.VISIBLE);
                    choose = c;
                    invalidate();
                }
                break;
        }
        // Consumes every event, so the whole gesture, including the final up, reaches this view.
        return true;
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
