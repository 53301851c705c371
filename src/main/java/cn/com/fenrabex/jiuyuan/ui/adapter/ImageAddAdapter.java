/*
 * Feeds a grid of square image cells shared by four screens, chosen by page. It shows one cell per
 * ImageItem in list_data, then an add cell while fewer than num images exist. A cell shows the
 * item's bitmap, unless its thumbnail path holds the marker "isflag", in which case the image path
 * is loaded through ImageLoader. Tapping the add cell asks the page's activity for
 * READ_EXTERNAL_STORAGE and, on grant, opens MyPopupWindow. Tapping a photo first swaps a marked
 * item's path for its disk-cached file, then opens ImagePhotoActivity on that position.
 */
package cn.com.fenrabex.jiuyuan.ui.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.entity.ImageItem;
import cn.com.fenrabex.jiuyuan.ui.activity.ImagePhotoActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.rescue.RescueAddActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.rescue.WorkAddActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.wo.AddCompanyActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.wo.LaunchedMallActivity;
import cn.com.fenrabex.jiuyuan.utils.CommonUtils;
import cn.com.fenrabex.jiuyuan.utils.PermissionsManager;
import cn.com.fenrabex.jiuyuan.utils.PermissionsResultAction;
import cn.com.fenrabex.jiuyuan.widget.MyPopupWindow;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ImageAddAdapter extends BaseAdapter {
    private Activity mcontext;
    private Activity activity;
    private List<ImageItem> list_data;
    private View view;
    private int width = 0;
    private int num = 0;
    /**
     * Selects the host activity: 1 RescueAddActivity, 2 LaunchedMallActivity, 3
     * AddCompanyActivity, 4 WorkAddActivity. mcontext must be that activity because the click
     * handler casts to it. With any other value, tapping the add cell opens no popup.
     */
    private int page;

    public ImageAddAdapter(Activity context, List<ImageItem> list_data,
                           View view, int width, int num, int page) {
        this.mcontext = context;
        this.list_data = list_data;
        this.view = view;
        this.width = width;
        this.num = num;
        this.page = page;
        mInflater = LayoutInflater.from(mcontext);
    }

    private LayoutInflater mInflater;

    @Override
    public int getCount() {
        int count = list_data.size();
        // An empty list gives one add cell, below num the add cell is one extra, and at or above
        // num the grid is capped at num cells. With num 4, sizes 0, 3 and 4 give 1, 4 and 4 cells.
        return count == 0 ? 1 : count < num ? count + 1 : num;
    }

    @Override
    public ImageItem getItem(int position) {
        // Reads list_data directly, so there is no item for the add cell, whose position equals
        // the list size.
        return list_data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_published_grida,
                    null);
            viewHolder.image = (ImageView) convertView
                    .findViewById(R.id.item_grida_image);
            // Cells are width by width squares; the params are set only at inflation, and reused
            // views keep them.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    width, width);
            viewHolder.image.setLayoutParams(params);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The cell right after the last image is the add cell.
        if (position == list_data.size()) {
            viewHolder.image.setImageResource(R.mipmap.add_group_head);
            if (position == num) {
                viewHolder.image.setVisibility(View.GONE);
            }
        } else {
            // A recycled view may come from a hidden cell, so photo cells are made visible again.
            viewHolder.image.setVisibility(View.VISIBLE);

            String isFlag = list_data.get(position).getThumbnailPath();
            // Only an exact "isflag" thumbnail path sends the image through ImageLoader by path.
            // An empty, null or other value means the item's own bitmap is shown.
            if (TextUtils.isEmpty(isFlag) || !isFlag.equals("isflag")) {
                viewHolder.image.setImageBitmap(list_data.get(position).getBitmap());
            } else {
                ImageLoader.getInstance().displayImage(
                        list_data.get(position).getImagePath(),
                        viewHolder.image, CommonUtils.imageNoPic());
            }
        }
        viewHolder.image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the soft keyboard of the window holding view before any popup or new
                // screen appears.
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) mcontext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(
                            view.getWindowToken(), 0);
                }
                mcontext.overridePendingTransition(
                        R.anim.activity_translate_in,
                        R.anim.activity_translate_out);
                if (position == list_data.size()) {
                    // The branches differ only in the activity the permission request is cast to;
                    // each opens the same MyPopupWindow on grant and nothing on denial.
                    if (page == 1) {
                        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult((RescueAddActivity) mcontext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionsResultAction() {
                            @Override
                            public void onGranted() {
                                MyPopupWindow myPopupWindow;
                                myPopupWindow = new MyPopupWindow(mcontext, 2, num);
                                myPopupWindow.showPopupWindow(view);
                            }

                            @Override
                            public void onDenied(String permission) {

                            }
                        });

                    } else if (page == 2) {
                        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult((LaunchedMallActivity) mcontext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionsResultAction() {
                            @Override
                            public void onGranted() {
                                MyPopupWindow myPopupWindow;
                                myPopupWindow = new MyPopupWindow(mcontext, 2, num);
                                myPopupWindow.showPopupWindow(view);
                            }

                            @Override
                            public void onDenied(String permission) {

                            }
                        });

                    } else if (page == 3) {
                        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult((AddCompanyActivity) mcontext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionsResultAction() {
                            @Override
                            public void onGranted() {
                                MyPopupWindow myPopupWindow;
                                myPopupWindow = new MyPopupWindow(mcontext, 2, num);
                                myPopupWindow.showPopupWindow(view);
                            }

                            @Override
                            public void onDenied(String permission) {

                            }
                        });

                    } else if (page == 4) {
                        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult((WorkAddActivity) mcontext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionsResultAction() {
                            @Override
                            public void onGranted() {
                                MyPopupWindow myPopupWindow;
                                myPopupWindow = new MyPopupWindow(mcontext, 2, num);
                                myPopupWindow.showPopupWindow(view);
                            }

                            @Override
                            public void onDenied(String permission) {

                            }
                        });

                    }
                } else {
                    ImageItem imageItem = list_data.get(position);
                    String isFlag = imageItem.getThumbnailPath();
                    // A marked item is converted once: the file ImageLoader cached for its image
                    // path replaces that path, the marker is cleared, and the grid is redrawn so
                    // later binds take the bitmap branch.
                    if (!TextUtils.isEmpty(isFlag) && isFlag.equals("isflag")) {
                        try {
                            String imagePath = ImageLoader.getInstance()
                                    .getDiskCache()
                                    .get(imageItem.getImagePath()).getPath();
                            list_data.get(position).setThumbnailPath("");
                            list_data.get(position).setImagePath(imagePath);
                            notifyDataSetChanged();
                        } catch (Exception e) {
                        }
                        // Runs whether or not the cache lookup worked. It loads the local file
                        // path after a swap, or the original path if the lookup threw and the
                        // catch left the item unchanged.
                        ImageLoader.getInstance().displayImage(
                                list_data.get(position).getImagePath(),
                                viewHolder.image, CommonUtils.imageNoPic());
                    }

                    // ImagePhotoActivity gets only the position under the key "ID"; no path or
                    // item is put in the intent.
                    Intent intent = new Intent(mcontext, ImagePhotoActivity.class);
                    intent.putExtra("ID", position);
                    mcontext.startActivity(intent);
                }
            }
        });

        return convertView;
    }

    public class ViewHolder {
        private ImageView image;
    }
}
