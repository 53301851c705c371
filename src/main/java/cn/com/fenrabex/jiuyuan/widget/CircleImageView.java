/*
 * ImageView that draws its drawable as a circle, filled centerCrop-style. onDraw converts the
 * drawable to a bitmap, keeping the bitmap and shader until the drawable object changes. It fits
 * the largest circle centered in the padded area, then uses a shader matrix so the bitmap's
 * shorter side matches the diameter and is centered. super.onDraw is not called, so ImageView's
 * scale type has no effect on what is shown.
 */
package cn.com.fenrabex.jiuyuan.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像: 图片按 centerCrop 铺满, 裁成圆形
 */
public class CircleImageView extends ImageView {

    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mShaderMatrix = new Matrix();
    // 上次画的图片及其位图, 图片不变时不再重新取
    private Drawable mDrawable;
    private Bitmap mBitmap;
    private BitmapShader mShader;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // The cache is keyed on object identity, and is also rebuilt while no bitmap could be
        // made.
        if (drawable != mDrawable || mBitmap == null) {
            mDrawable = drawable;
            mBitmap = getBitmapFromDrawable(drawable);
            mShader = mBitmap == null ? null
                    : new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }
        Bitmap bitmap = mBitmap;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn without a bitmap or while the padded area is empty.
        if (bitmap == null || width <= 0 || height <= 0) {
            return;
        }
        // A 100x80 view with no padding gives diameter 80, left 10, top 0.
        float diameter = Math.min(width, height);
        float left = getPaddingLeft() + (width - diameter) / 2f;
        float top = getPaddingTop() + (height - diameter) / 2f;

        // centerCrop: 短边缩放到直径, 居中
        float scale = diameter / Math.min(bitmap.getWidth(), bitmap.getHeight());
        // For a 200x100 bitmap and diameter 80: scale is 0.8, scaled size is 160x80, and dx = 10 +
        // (80 - 160)/2 = -30, so the middle of the image is centered in the circle.
        float dx = left + (diameter - bitmap.getWidth() * scale) / 2f;
        float dy = top + (diameter - bitmap.getHeight() * scale) / 2f;
        // The translation is applied after scaling, so dx and dy are in view coordinates.
        mShaderMatrix.setScale(scale, scale);
        mShaderMatrix.postTranslate(dx, dy);

        // mShader is non-null here, because it is built whenever mBitmap is.
        mShader.setLocalMatrix(mShaderMatrix);
        mBitmapPaint.setShader(mShader);
        canvas.drawCircle(left + diameter / 2f, top + diameter / 2f, diameter / 2f, mBitmapPaint);
    }

    /**
     * A BitmapDrawable's own bitmap is used directly; any other drawable is rendered into a new
     * ARGB_8888 bitmap.
     */
    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            // 纯色等没有尺寸的图片按控件大小画
            w = Math.max(getWidth(), 1);
            // Floors of 1 keep createBitmap from getting a zero size before the view is laid out.
            h = Math.max(getHeight(), 1);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
