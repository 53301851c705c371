/*
 * Backs a RecyclerView list of coupon entries from mList, with an optional header view in front
 * and an optional footer view at the end. All rows share one position range: a given header is
 * position 0, data rows start at mHeaderCount, and the footer follows the last entry.
 * getItemViewType maps each position to 1 for the header, 2 for the footer or 0 for an item.
 * onCreateViewHolder and onBindViewHolder both dispatch on that type. Item clicks report the row's
 * adapter position through OnRecyclerViewItemClickListener.
 */
package cn.com.fenrabex.jiuyuan.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.entity.CouponEntity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter {

    // ---标题 ---底部上拉
    private int mHeaderCount = 0;

    private Context context;
    private List<CouponEntity> mList;
    private LayoutInflater inflater;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    private View view;
    private View mFootView;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * A non-null view switches the header row on; a null foot_view leaves the footer out.
     */
    public CouponAdapter(Context context, List<CouponEntity> list, View view, View foot_view) {
        this.mList = list;
        this.context = context;
        this.view = view;
        if (view != null) {
            mHeaderCount = 1;
        }
        this.mFootView = foot_view;
        inflater = LayoutInflater.from(context);
    }

    //define interface
    public interface OnRecyclerViewItemClickListener {
        /**
         * Id is the adapter position stored as the row's tag, header included, so subtract the
         * header count before indexing mList.
         */
        void onItemClick(View view, int Id);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A header, three coupons and a footer give 3 + 1 + 1 = 5 rows; a null list gives 0
        // whatever the header and footer are.
        return mList == null ? 0 : mFootView!=null?mList.size()+mHeaderCount+1:mList.size()+mHeaderCount;
    }

    //当前id是否是上拉的id
    public boolean isFooter(int id) {
        boolean flag = false;
        // With a footer, the footer is the position after the last entry. Without one, this
        // reports the last data row instead, which getItemViewType ignores because it also checks
        // mFootView.
        if (mFootView != null) {
            if (id == mHeaderCount + mList.size()) {
                flag = true;
            } else {
                flag = false;
            }
        } else {
            if (id == mHeaderCount + mList.size() - 1) {
                flag = true;
            } else {
                flag = false;
            }
        }
        return flag;
    }

    @Override
    public int getItemViewType(int position) {
        int typeId = 0;
        if (mHeaderCount != 0) {
            // With a header, three coupons and a footer, position 0 is type 1, positions 1 to 3
            // are type 0 and position 4 is type 2.
            if (position == 0) {
                typeId = 1;
            } else if (isFooter(position) && mFootView != null) {
                typeId = 2;
            } else {
                typeId = 0;
            }
        } else {
            if (isFooter(position) && mFootView != null) {
                typeId = 2;
            } else {
                typeId = 0;
            }
        }
        return typeId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 and 2 holders wrap the single header and footer views given to the constructor
        // rather than inflating new ones.
        return viewType == 1 ? onCreateHeaderViewHolder(parent, viewType) :
                (viewType == 2 ? onCreateFooterViewHolder(parent, viewType) : onCreateItemViewHolder(parent, viewType));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int id) {
        // The type is recomputed from the position, so each cast matches the holder that
        // onCreateViewHolder made for that type.
        if (getItemViewType(id) == 1) {
            onBindHeaderViewHolder((HeaderViewHolder) holder, id);
        } else if (getItemViewType(id) == 2) {
            onBindFooterViewHolder((FooterViewHolder) holder, id);
        } else {
            onBindItemViewHolder((ViewHolder) holder, id);
        }

    }

    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the inflater does not apply the root layout parameters
        // from item_coupon.
        View view = inflater.inflate(R.layout.item_coupon, null);
        ViewHolder viewHolder = new ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The tag is written in onBindItemViewHolder, so a click reports the position
                    // most recently bound to this row.
                    mOnItemClickListener.onItemClick(v, (Integer) v.getTag());
                }
            }
        });

        return viewHolder;
    }

    public void onBindItemViewHolder(final ViewHolder holder, final int position) {
        // adapter positions include the header row
        CouponEntity entity = mList.get(position - mHeaderCount);
        holder.itemView.setTag(position);
        holder.tv_title.setText(entity.getTitle());
        holder.tv_content.setText(entity.getContent());
        // getNum must hold a decimal integer; null or other text makes parseInt throw
        // NumberFormatException.
        int num = Integer.parseInt(entity.getNum());
        // Positive amounts get a plus sign and colour C10, so "5" shows +5. Zero and negatives
        // print unchanged in C11, so "-2" shows -2 and "0" shows 0.
        if (num > 0) {
            holder.tv_num.setText("+" + num);
            holder.tv_num.setTextColor(context.getResources().getColor(R.color.C10));
        } else {
            holder.tv_num.setText(num + "");
            holder.tv_num.setTextColor(context.getResources().getColor(R.color.C11));
        }
        holder.tv_create_time.setText(entity.getCreateTime());

    }

    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        HeaderViewHolder headerViewHolder = new HeaderViewHolder(view);
        return headerViewHolder;
    }

    /**
     * Nothing to bind: the header shows whatever the caller put in its view.
     */
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int position) {

    }

    public FooterViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        FooterViewHolder footerViewHolder = new FooterViewHolder(mFootView);
        return footerViewHolder;
    }

    /**
     * Nothing to bind: the footer shows whatever the caller put in its view.
     */
    public void onBindFooterViewHolder(FooterViewHolder holder, int position) {

    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View view) {
            super(view);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_title, tv_num, tv_content, tv_change_time, tv_create_time;

        public ViewHolder(View view) {
            super(view);
            tv_title = (TextView) view.findViewById(R.id.tv_item_coupon_title);
            tv_num = (TextView) view.findViewById(R.id.tv_item_coupon_num);
            tv_content = (TextView) view.findViewById(R.id.tv_item_coupon_content);
            tv_change_time = (TextView) view.findViewById(R.id.tv_item_coupon_change_time);
            tv_create_time = (TextView) view.findViewById(R.id.tv_item_coupon_create_time);
        }
    }
}
