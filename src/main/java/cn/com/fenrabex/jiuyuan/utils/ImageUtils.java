/*
 * Handles the app's images: Universal Image Loader settings and display options, launching the
 * system crop screen, turning gallery Uris into file paths, shrinking large files into upload
 * parameters, and a full-screen swipeable viewer. The static fields are shared state that any
 * screen can read or overwrite. cropImage sets cropImageUri before it starts the crop, so the
 * caller reads that field when request code 12 comes back. Uploads flow from compressionImage to
 * compressionImageSmall, which calls compress once per image in list order.
 */
package cn.com.fenrabex.jiuyuan.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.constant.CommonConstant;
import cn.com.fenrabex.jiuyuan.entity.ImageItem;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片: 加载配置、选择的图片、拍照裁切、压缩上传、查看大图
 */
public class ImageUtils {

    // 已选择的图片
    public static List<ImageItem> selectBitmap = new ArrayList<ImageItem>();
    // 拍照保存的路径
    public static String imagePathFromCamera;
    // 裁切后的图片
    public static Uri cropImageUri;

    // 压缩: 小于这个大小的图片直接上传
    private static final long MAX_FILE_SIZE = 300 * 1024;
    /**
     * Longest side, in pixels, a large image may keep after sampling; compress doubles the sample
     * size until both sides fit, e.g. 4000x3000 needs sample 4 (1000x750).
     */
    private static final int MAX_SIDE = 1280;

    /**
     * Loader threads run two steps below normal priority, and LIFO order loads the most recently
     * requested images first. Only one decoded size per image is kept in memory, and disk cache
     * files use MD5 names within 50 MB.
     */
    public static ImageLoaderConfiguration imageConfig(Context context) {
        return new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(imagePic())
                .build();
    }

    /**
     * 头像
     */
    public static DisplayImageOptions imageFace() {
        // Avatar options: the default face drawable stands in for empty or failed loads.
        return imageOptions(R.drawable.default_face);
    }

    /**
     * 图片
     */
    public static DisplayImageOptions imagePic() {
        // General picture options; imageConfig also uses these as the loader's default.
        return imageOptions(R.mipmap.jiazaishibai);
    }

    /**
     * The same placeholder covers a null or empty URI and a failed load. RGB_565 uses 2 bytes per
     * pixel instead of 4, halving bitmap memory but dropping transparency.
     */
    private static DisplayImageOptions imageOptions(int placeholder) {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * 裁切图片 (1:1), 结果在 cropImageUri, requestCode 12
     */
    public static void cropImage(Activity activity, String path) {
        // The crop output is written into this directory, so it must exist before the crop
        // activity starts.
        File dir = new File(CommonConstant.saveDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A timestamped name gives each crop its own file; the field is overwritten on every call,
        // so only the latest crop can be found.
        cropImageUri = Uri.fromFile(new File(dir, "crop_" + System.currentTimeMillis() + ".jpg"));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        // Lets the crop activity read the source file and write the output Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        // With return-data false, the cropped image is written to cropImageUri instead of being
        // returned as a bitmap in the result Intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        activity.startActivityForResult(intent, 12);
    }

    /**
     * 相册返回的 Uri 转为文件路径
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        // A file: Uri already carries the path.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        // Other Uris are queried for the media DATA column, and only the first row is read.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        // Falls back to the Uri's own path when there is no cursor, no row, or a null column; for
        // a content Uri that may not be a real file path.
        return path != null ? path : uri.getPath();
    }

    /**
     * 压缩图片并生成上传参数: type, id, userId 和图片 (file, 按顺序)
     */
    public static RequestParams compressionImage(String type, String id, List<ImageItem> list) {
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("id", id);
        // The default "" makes the String cast valid; a user who was never stored sends an empty
        // userId.
        params.put("userId", (String) SPUtils.get("sp_user_id", ""));
        return compressionImageSmall(params, list);
    }

    /**
     * 把压缩后的图片加入已有的参数 (file, 按顺序)
     */
    public static RequestParams compressionImageSmall(RequestParams params, List<ImageItem> list) {
        // Images with a null path or no regular file are skipped, so the files keep list order but
        // can be fewer than the items.
        List<File> files = new ArrayList<File>();
        for (int i = 0; i < list.size(); i++) {
            File file = compress(list.get(i).getImagePath(), i);
            if (file != null) {
                files.add(file);
            }
        }
        // With no usable file, no "file" entry is added at all.
        if (!files.isEmpty()) {
            try {
                // If putting the files fails, the error is printed and the params go back without
                // any files.
                params.put("file", files.toArray(new File[files.size()]));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return params;
    }

    // 大图缩小后存到 saveDirTemp, 小图直接用原文件
    private static File compress(String path, int index) {
        // compress returns the file to upload, or null when the path is null or not a regular
        // file.
        if (path == null) {
            return null;
        }
        File src = new File(path);
        if (!src.isFile()) {
            return null;
        }
        // Files of 300 KB (307200 bytes) or less are uploaded as they are, without re-encoding.
        if (src.length() <= MAX_FILE_SIZE) {
            return src;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the width and height without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Integer division, so 2600x1000 stops at sample 4, since 2600/2 = 1300 is still above
        // 1280 and 2600/4 = 650 fits.
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        // Fresh options clear inJustDecodeBounds, so this decode returns real pixels at the chosen
        // sample size.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // If the full decode fails, the original file is uploaded instead.
        if (bitmap == null) {
            return src;
        }
        File dir = new File(CommonConstant.saveDirTemp);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Time plus list index keeps files from one batch from colliding within the same
        // millisecond.
        File out = new File(dir, System.currentTimeMillis() + "_" + index + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            // Re-encodes as JPEG at quality 80.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            return out;
        } catch (IOException e) {
            // If the output file cannot be opened, the original is uploaded.
            return src;
        } finally {
            // The bitmap is recycled on every exit path; the returned file no longer needs it.
            bitmap.recycle();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 全屏查看大图, 左右滑动, 点击关闭
     */
    public static void imageBrower(Context context, int position, final String[] urls) {
        // The viewer is a full-screen dialog whose only content is a pager with one page per URL.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's object is its own ImageView, which matches instantiateItem's return
                // value.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on any page closes the whole viewer.
                        dialog.dismiss();
                    }
                });
                // The page must be in the container before it is returned; destroyItem removes the
                // same view.
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Uses the picture placeholder for empty or failed URLs.
                ImageLoader.getInstance().displayImage(urls[position], imageView, imagePic());
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Set after the adapter so the pager knows the page count when it jumps to the tapped
        // image.
        pager.setCurrentItem(position);
        dialog.setContentView(pager);
        dialog.show();
    }
}
