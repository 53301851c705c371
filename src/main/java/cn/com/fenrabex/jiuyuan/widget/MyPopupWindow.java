/*
 * Inflates a full-screen, focusable popup whose tap handler first dismisses it and then starts the
 * camera or the gallery through the hosting activity. Both paths return through
 * startActivityForResult. Static fields in ImageUtils carry state between this popup and the
 * screen: the camera path records the target file before launching. The multi-pick path installs
 * an ActivityCompat delegate that fills the shared selection before the screen sees the result.
 * That delegate puts the previously installed one back as soon as it sees this activity's album
 * result.
 */
package cn.com.fenrabex.jiuyuan.widget;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.entity.ImageItem;
import cn.com.fenrabex.jiuyuan.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片的弹窗: 拍照 (requestCode 10) 或从相册选择 (requestCode 11), 结果回到打开它的界面。
 * <p>
 * 拍照: 照片存到 ImageUtils.imagePathFromCamera 指的文件 (应用外部存储的 Pictures 目录)。
 * 相册, type 1: 选一张, 界面从 data.getData() 读图片;
 * 相册, type 2: 可选多张, 在界面的 onActivityResult(11) 之前放进 ImageUtils.selectBitmap,
 * 总数不超过 maxNum, 界面只需刷新。
 */
public class MyPopupWindow extends PopupWindow implements View.OnClickListener {

    private static final int REQUEST_CAMERA = 10;
    private static final int REQUEST_ALBUM = 11;

    private Activity mActivity;
    // 1 单张, 2 多张 (放进 ImageUtils.selectBitmap)
    private int type;
    // 多张时最多几张
    private int maxNum;

    public MyPopupWindow(Activity activity, int type, int maxNum) {
        // The final true makes the popup focusable, and MATCH_PARENT on both sides lets the dimmed
        // background cover the whole window. maxNum only matters when type is 2.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_photo, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.mActivity = activity;
        this.type = type;
        this.maxNum = maxNum;

        View view = getContentView();
        view.findViewById(R.id.ll_popup_photo).setOnClickListener(this);
        view.findViewById(R.id.tv_popup_photo_camera).setOnClickListener(this);
        view.findViewById(R.id.tv_popup_photo_album).setOnClickListener(this);
        view.findViewById(R.id.tv_popup_photo_cancel).setOnClickListener(this);
        // 半透明背景, 点外面关闭
        setBackgroundDrawable(new ColorDrawable(0x80000000));
        setOutsideTouchable(true);
    }

    public void showPopupWindow(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the switch closes the popup on every tap. The outer container and the
        // cancel text fall to the default case and do nothing more.
        dismiss();
        switch (v.getId()) {
            case R.id.tv_popup_photo_camera:
                takePhoto();
                break;
            case R.id.tv_popup_photo_album:
                pickPhoto();
                break;
            default:
                break;
        }
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        File dir = mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        // The path is stored before launching so the screen can open the file once the camera
        // returns. The millisecond name gives each shot its own file.
        ImageUtils.imagePathFromCamera = file.getPath();
        // 相机通过 FileProvider (清单里的 <包名>.fileprovider) 写这个文件
        Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Without these grants the camera app could not write through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mActivity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * 从相册选择
     */
    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        if (type == 2) {
            // Multi-select is offered only when at least two slots remain. With maxNum 9 and 7
            // chosen, 2 > 1 allows it. With 8 chosen, 1 is not > 1, so the gallery picks one.
            if (maxNum - ImageUtils.selectBitmap.size() > 1) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            // Installed before the gallery starts, so it is in place when the result arrives.
            listenAlbumResult();
        }
        mActivity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * 多张: 相册的结果先到这里 (FragmentActivity.onActivityResult 会先问 ActivityCompat 的 delegate),
     * 选中的图片放进 ImageUtils.selectBitmap 后, 界面自己的 onActivityResult 接着执行。
     */
    private void listenAlbumResult() {
        final ActivityCompat.PermissionCompatDelegate previous = ActivityCompat.getPermissionCompatDelegate();
        ActivityCompat.setPermissionCompatDelegate(new ActivityCompat.PermissionCompatDelegate() {
            @Override
            public boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
                // Returning false lets ActivityCompat request the permissions itself.
                return previous != null && previous.requestPermissions(activity, permissions, requestCode);
            }

            @Override
            public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                // Matching both the activity and the code keeps other screens' results flowing to
                // the previous delegate.
                if (activity == mActivity && requestCode == REQUEST_ALBUM) {
                    // Restoring first means this delegate handles exactly one album result.
                    ActivityCompat.setPermissionCompatDelegate(previous);
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        addPhotos(data);
                    }
                    // False means not consumed, so the screen's own onActivityResult still runs,
                    // even after a cancel.
                    return false;
                }
                return previous != null && previous.onActivityResult(activity, requestCode, resultCode, data);
            }
        });
    }

    private void addPhotos(Intent data) {
        List<Uri> uris = new ArrayList<>();
        // ClipData is checked first because multi-pick answers with it; a single pick may carry
        // only getData().
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            // The cap holds across earlier picks. With maxNum 9, 7 already held and 3 picked, two
            // are added and the third is dropped.
            if (ImageUtils.selectBitmap.size() >= maxNum) {
                break;
            }
            String path = ImageUtils.getRealPathFromURI(mActivity, uri);
            // URIs that resolve to no path are skipped and use no slot.
            if (!TextUtils.isEmpty(path)) {
                ImageItem imageItem = new ImageItem();
                imageItem.setImagePath(path);
                ImageUtils.selectBitmap.add(imageItem);
            }
        }
    }
}
