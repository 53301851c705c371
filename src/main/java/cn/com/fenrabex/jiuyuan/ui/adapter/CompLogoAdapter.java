/*
 * Feeds a grid of square image cells for CompanyInfoActivity. It shows one cell per ImageItem in
 * list_data, then an extra add cell while fewer than num images exist. getCount sizes the grid,
 * and getView fills each cell with either the add icon or the image loaded from its path, then
 * attaches a click handler. On each click the handler hides the keyboard for view, resets the
 * activity's pos and asks for READ_EXTERNAL_STORAGE. When granted, it opens MyPopupWindow for the
 * add cell or MyUpdatePopupWindow with the tapped position for a photo.
 */
package cn.com.fenrabex.jiuyuan.ui.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.entity.ImageItem;
import cn.com.fenrabex.jiuyuan.ui.activity.wo.CompanyInfoActivity;
import cn.com.fenrabex.jiuyuan.utils.ImageUtils;
import cn.com.fenrabex.jiuyuan.utils.PermissionsManager;
import cn.com.fenrabex.jiuyuan.utils.PermissionsResultAction;
import cn.com.fenrabex.jiuyuan.widget.MyPopupWindow;
import cn.com.fenrabex.jiuyuan.widget.photoview.MyUpdatePopupWindow;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CompLogoAdapter extends BaseAdapter {
    private Activity mcontext;
    private List<ImageItem> list_data;
    /**
     * Used for two things: its window token hides the soft keyboard on click, and both popups are
     * shown against it.
     */
    private View view;
    private int width = 0;
    /**
     * Upper bound on images; once list_data holds this many, the grid stops offering the add cell.
     */
    private int num = 0;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public CompLogoAdapter(Activity context, List<ImageItem> list_data,
                           View view, int width, int num) {
        this.mcontext = context;
        this.list_data = list_data;
        this.view = view;
        this.width = width;
        this.num = num;
        mInflater = LayoutInflater.from(mcontext);
    }

    private LayoutInflater mInflater;

    @Override
    public int getCount() {
        int count = list_data.size();
        // An empty list gives just the add cell, below num the add cell is one extra, and at or
        // above num the grid is capped at num cells. With num 3, sizes 0, 2 and 5 give 1, 3 and 3
        // cells.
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
        ViewHolder viewHolder;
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
            imageLoader.displayImage(list_data.get(position).getImagePath(),
                    viewHolder.image,ImageUtils.imagePic());
        }
        viewHolder.image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) mcontext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(
                            view.getWindowToken(), 0);
                }
                mcontext.overridePendingTransition(
                        R.anim.activity_translate_in,
                        R.anim.activity_translate_out);
                // A licence popup closed unused must not turn this photo into a licence.
                ((CompanyInfoActivity) mcontext).pos = 0;
                // The same position test as in getView picks the popup: picking new images for the
                // add cell, or MyUpdatePopupWindow with this position for an existing photo.
                if (position == list_data.size()) {
                    // The cast requires mcontext to be a CompanyInfoActivity; a denied permission
                    // opens no popup.
                    PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult((CompanyInfoActivity) mcontext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionsResultAction() {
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

                } else {
                    PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult((CompanyInfoActivity) mcontext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionsResultAction() {
                        @Override
                        public void onGranted() {
                            MyUpdatePopupWindow myPopupWindow;
                            myPopupWindow = new MyUpdatePopupWindow(mcontext, 2, num, position);
                            myPopupWindow.showPopupWindow(view);
                        }

                        @Override
                        public void onDenied(String permission) {

                        }
                    });
                }
            }
        });
        return convertView;
    }

    public class ViewHolder {
        private ImageView image;
    }
}
