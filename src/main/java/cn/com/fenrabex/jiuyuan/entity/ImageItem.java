package cn.com.fenrabex.jiuyuan.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片 (a picked, photographed or already uploaded picture).
 * A thumbnailPath of "isflag" marks a remote picture whose imagePath is a URL.
 */
public class ImageItem {

    private String imageId;
    private String thumbnailPath;
    private String imagePath;
    private Bitmap bitmap;

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        if (this.imagePath == null || !this.imagePath.equals(imagePath)) {
            bitmap = null;
        }
        this.imagePath = imagePath;
    }

    /**
     * 缩略图: decoded from imagePath on first use (about 300px on the longer side).
     */
    public Bitmap getBitmap() {
        if (bitmap == null && imagePath != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            int size = Math.max(options.outWidth, options.outHeight);
            int sample = 1;
            while (size / (sample * 2) >= 300) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            bitmap = BitmapFactory.decodeFile(imagePath, options);
        }
        return bitmap;
    }
}
