/*
 * Shows an array of image URLs as a grid of square thumbnails and opens an image browser when one
 * is tapped. Each cell's ImageView is sized width by width pixels when the cell is first inflated.
 * The picture is then loaded asynchronously through the shared Universal Image Loader with
 * ImageUtils.imagePic() options. A tap passes the tapped index plus the whole array to
 * ImageUtils.imageBrower.
 */
package cn.com.fenrabex.jiuyuan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.utils.ImageUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

public class BaImageAdapter extends BaseAdapter {
    private Context mcontext;
    private LayoutInflater mInflater;
    private ImageLoader imageLoader;
    /**
     * Read directly by getCount, getItem and getView, so the array given to the constructor must
     * not be null.
     */
    private String[] list_data;
    private int width=0;
    public BaImageAdapter(Context context,String[] data,int w){
        mcontext=context;
        list_data=data;
        width = w;
        imageLoader=ImageLoader.getInstance();
        mInflater = LayoutInflater.from(mcontext);
    }
    @Override
    public int getCount() {

        int count = list_data.length;
        return count;
    }

    @Override
    public String getItem(int position) {
        return list_data[position];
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
            convertView = mInflater.inflate(R.layout.item_published_grida,null);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
            // The square size is applied only when a cell is inflated; recycled cells keep the
            // params they already have.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,width);
            viewHolder.image.setLayoutParams(params);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();

        }
        imageLoader.displayImage(list_data[position],viewHolder.image, ImageUtils.imagePic());
        // The listener is replaced on every bind so that a recycled cell opens the browser at its
        // current position, not the one it was created for.
        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageUtils.imageBrower(mcontext,position,list_data);
            }
        });
        return convertView;
    }

    public class ViewHolder {
        private ImageView image;

    }
}
