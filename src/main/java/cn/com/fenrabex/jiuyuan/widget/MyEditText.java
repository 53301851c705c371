/*
 * Adds one public method that a caller invokes to play a horizontal shake on the field.
 */
package cn.com.fenrabex.jiuyuan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

/**
 * 输入框, 输入有误时可以左右晃动提示
 */
public class MyEditText extends EditText {

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 晃动动画
     */
    public void setShakeAnimation() {
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        // CycleInterpolator(5) maps progress to sin(2π·5·t), so the view swings between -10 and
        // +10 px five times, one swing per 200 ms of the 1000 ms run.
        translateAnimation.setInterpolator(new CycleInterpolator(5));
        translateAnimation.setDuration(1000);
        startAnimation(translateAnimation);
    }
}
