/*
 * Full-screen preview of one picked image from the shared static list ImageUtils.selectBitmap. Its
 * index arrives as the int extra "ID". The title shows its place in the list, the image loads from
 * a URL or a local file, and the right top button deletes it from the shared list before closing.
 */
package cn.com.fenrabex.jiuyuan.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.entity.ImageItem;
import cn.com.fenrabex.jiuyuan.utils.ImageUtils;

/**
 * 图片预览: 显示已选图片 ImageUtils.selectBitmap 中的第 "ID" 张 (int), 可删除;
 * 回到的界面在 onResume/onRestart 里按 selectBitmap 刷新图片。
 */
public class ImagePhotoActivity extends MyBaseActivity implements View.OnClickListener {
    private RelativeLayout rl_top_left;
    private RelativeLayout rl_top_right;
    private TextView toptitle;
    private ImageView iv_photo;
    /**
     * Index into ImageUtils.selectBitmap; it must be a valid index when the screen opens or get
     * below throws.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_photo);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        // A missing extra falls back to 0, the first image.
        position = getIntent().getIntExtra("ID", 0);
        rl_top_left = (RelativeLayout) findViewById(R.id.rl_top_left);
        rl_top_right = (RelativeLayout) findViewById(R.id.rl_top_right);
        toptitle = (TextView) findViewById(R.id.tv_top_title);
        // The title counts from 1, e.g. index 2 of 5 images shows "3/5".
        toptitle.setText((position + 1) + "/" + ImageUtils.selectBitmap.size());
        iv_photo = (ImageView) findViewById(R.id.iv_image_photo);
        ImageItem imageItem = ImageUtils.selectBitmap.get(position);
        // "isflag": 服务器上的图片, 路径是网址
        if ("isflag".equals(imageItem.getThumbnailPath())) {
            imageLoad.displayImage(imageItem.getImagePath(), iv_photo, ImageUtils.imagePic());
        } else {
            imageLoad.displayImage("file://" + imageItem.getImagePath(), iv_photo, ImageUtils.imagePic());
        }
    }

    @Override
    protected void initEvents() {
        rl_top_left.setOnClickListener(this);
        rl_top_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_top_left:
                finish();
                break;
            case R.id.rl_top_right:
                // remove(int) removes by index, changing the shared list that the previous screen
                // reads when it resumes.
                ImageUtils.selectBitmap.remove(position);
                finish();
                break;
            default:
                break;
        }
    }
}
