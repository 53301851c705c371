/*
 * Feeds a RecyclerView with mall listing rows, optionally framed by one header view and one footer
 * view that are supplied ready-made. Adapter positions are shifted by the header count: the header
 * takes position 0 and the footer follows the last item. getItemViewType returns 1 for the header,
 * 2 for the footer and 0 for items, and both onCreateViewHolder and onBindViewHolder branch on
 * that value. Item clicks go to an optional listener set through setOnItemClickListener.
 */
package cn.com.fenrabex.jiuyuan.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.entity.MallEntity;
import cn.com.fenrabex.jiuyuan.utils.ImageUtils;
import cn.com.fenrabex.jiuyuan.utils.TimeUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MallAdapter extends RecyclerView.Adapter {
    private View view;
    private List<MallEntity> mList;
    private Context context;
    /**
     * Stays 0 or 1: it becomes 1 only when a header view is passed to the constructor.
     */
    private int mHeaderCount = 0;
    /**
     * When non-null, adds one extra position after the data items.
     */
    private View mFootView = null;
    private LayoutInflater inflater;
    
    //开始设置监听器
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    
    //item点击接口
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view , int postion);
    }
    /**
     * May be set at any time; clicks are ignored while it is null.
     */
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener){
        this.mOnItemClickListener = listener;
    }

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    public MallAdapter(Context context, List<MallEntity> mList, View view, View mFootView ) {
        this.mList = mList;
        this.context = context;
        this.view = view;
        
        if(view != null){
        	mHeaderCount = 1;
        }

        this.mFootView = mFootView;
        inflater = LayoutInflater.from(context);
    }

    public int getItemCount() {
        // With 5 items, a header and a footer the count is 1 + 5 + 1 = 7; a null list yields 0
        // even when a header or footer is present.
        return mList == null ? 0 :mFootView != null? mList.size() + mHeaderCount + (1) :
            mList.size() + mHeaderCount;
    }

    /**
     * With a footer, the footer position is header count plus list size (position 6 in the 7-row
     * example); without one, the last data position is matched instead.
     */
    public boolean isFooter(int position){
        if(mFootView != null){
            if(position == mHeaderCount + mList.size()){
                return true;
            }
        }else {
            if(position == mHeaderCount + mList.size() - 1){
                return true;
            }
        }
        return false;
    }
    //因为添加头部页面会占用头部页面，RecyclerView渲染的position会比数据集要大headerView的数量
    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header only when a header exists; the footer type 2 is returned only
        // when a footer view exists, so without one every non-header position is an item.
        if (mHeaderCount != 0) {
            if (position == 0) {
                //第一个item应该加载Header
                return 1;
            }
            if(isFooter(position)){
                if(mFootView != null){
                    return 2;
                }
            }
        }else {
            if(isFooter(position)){
                if(mFootView != null){
                    return 2;
                }
            }
        }

        return 0;
    }


   
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 1){
            return onCreateHeaderViewHolder(parent, viewType);
        }
        else if (viewType == 2) {
            return onCreateFooterViewHolder(parent, viewType);
        }else{
            return onCreateItemViewHolder(parent,viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if(type == 1){
            onBindHeaderViewHolder((HeaderViewHolder)holder, position);
        }else if(type == 2){
            onBindFooterViewHolder((FooterViewHolder) holder, position);
        }else{
            // Item holders get the data index, so with a header, adapter position 3 binds list
            // entry 2.
            onBindItemViewHolder((ViewHolder)holder, position - mHeaderCount);
        }
    }
    

    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
    	// One click listener per created holder; it reads the index from the view's tag, so it
    	// stays correct after the holder is rebound.
    	View convertView = inflater.inflate(R.layout.item_mall, null);
        ViewHolder viewHolder = new ViewHolder(convertView);
        //绑定监听
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null){
                    // The tag holds the data index set in onBindItemViewHolder, not the adapter
                    // position, so the listener receives an index into mList.
                    mOnItemClickListener.onItemClick(v , (int) v.getTag());
                }
            }
        });
        return viewHolder;
    }


    public void onBindItemViewHolder(ViewHolder holder, int position) {
    	MallEntity entity = mList.get(position);
        // The tag must be written on every bind because the click handler relies on it.
        holder.itemView.setTag(position);
        imageLoader.displayImage(entity.getAvatar(), holder.iv_item_mall_pic, ImageUtils.imagePic());
        holder.tv_item_mall_nickname.setText("发布人:" + entity.getCompany());
        holder.tv_item_mall_title.setText(entity.getTitle());
        holder.tv_item_mall_price.setText("价格: " + entity.getPrice());
        holder.tv_item_mall_details.setText("详情: " + entity.getDetails());
       
        holder.tv_item_mall_time.setText(TimeUtils.getTimeByDate(entity.getCreateTime()));
    }
    
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType){
        // Every header holder wraps the same supplied view instance, and the footer holder does
        // likewise with mFootView.
        HeaderViewHolder headerViewHolder = new HeaderViewHolder(view);
        return headerViewHolder;
    }

    /**
     * Header and footer content is prepared by whoever supplies the views, so binding leaves them
     * unchanged.
     */
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int position){
    }
    
    public FooterViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType){
        FooterViewHolder footerViewHolder = new FooterViewHolder(mFootView);
        return footerViewHolder;
    }

    public void onBindFooterViewHolder(FooterViewHolder holder, int position){
    }

    //头部ViewHolder
    public  class HeaderViewHolder extends RecyclerView.ViewHolder {


        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    //尾部ViewHolder
    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Holds the image and text views of one mall row, looked up once when the holder is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
    	private ImageView iv_item_mall_pic;//头像
        private TextView tv_item_mall_nickname;
        private TextView tv_item_mall_title;
        private TextView tv_item_mall_details;//详情
        private TextView tv_item_mall_price;//价格
        private TextView tv_item_mall_time;//发布时间
        
        public ViewHolder(View view) {
            super(view);
           
            iv_item_mall_pic = (ImageView) view.findViewById(R.id.iv_item_mall_pic);
            tv_item_mall_nickname = (TextView) view.findViewById(R.id.tv_item_mall_nickname);
            tv_item_mall_title = (TextView) view.findViewById(R.id.tv_item_mall_title);
            tv_item_mall_price = (TextView) view.findViewById(R.id.tv_item_mall_price);
            tv_item_mall_details = (TextView) view.findViewById(R.id.tv_item_mall_details);
            tv_item_mall_time = (TextView) view.findViewById(R.id.tv_item_mall_time);

        }
    }
}
