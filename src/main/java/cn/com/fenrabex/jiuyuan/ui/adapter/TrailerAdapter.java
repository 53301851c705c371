/*
 * Feeds a RecyclerView list of trailer postings framed by two caller-supplied header views and a
 * footer view. Positions 0 and 1 hold the header and the hovering header, positions 2 to size+1
 * map to list entries at position-2, and the last position holds the footer. getItemViewType
 * encodes this layout, and onCreateViewHolder and onBindViewHolder dispatch on the type it
 * returns. Each entry row fills its text fields from a TrailerEntity. When the entry has a city
 * string, the row also sets up a nested horizontal RecyclerView backed by TrailerCityAdapter, its
 * width capped to the space left on screen. Row clicks reach the registered listener through the
 * position stored as the row's tag.
 */
package cn.com.fenrabex.jiuyuan.ui.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.entity.TrailerEntity;
import cn.com.fenrabex.jiuyuan.utils.CommonUtils;
import cn.com.fenrabex.jiuyuan.utils.ImageUtils;
import cn.com.fenrabex.jiuyuan.utils.ScreenUtils;
import cn.com.fenrabex.jiuyuan.utils.TimeUtils;
import cn.com.fenrabex.jiuyuan.widget.CircleImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * 拖车
 */
public class TrailerAdapter extends RecyclerView.Adapter {
	private Context context;
	private List<TrailerEntity> mList;
	 // header的个数
    private int mHeaderCount = 2;
    private View view;//头部的View
    private View mFloatHeader; // 悬停的头部View
    private View mFootView; // 底部的View
    private LayoutInflater inflater;
    protected ImageLoader imageLoader;
    
    /**
     * The three views are kept as given, and each becomes the item view of its holder; nothing is
     * inflated for headers or footer.
     */
    public TrailerAdapter(Context context, List<TrailerEntity> list, View view, View mFloatHeader, View mFootView) {
        mList = list;
        this.context = context;
        this.view = view;
        this.mFloatHeader = mFloatHeader;
        this.mFootView = mFootView;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
    }
    /**
     * Null until setOnItemClickListener is called; clicks are ignored until then.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    
	public interface OnRecyclerViewItemClickListener {
		void onItemClick(View view, int position);
	}

	public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}

    @Override
    public int getItemCount() {
        // A null list gives zero rows, which hides the headers and footer as well. Otherwise the
        // count is the entries plus two headers plus one footer: 3 entries give 6 rows, with the
        // footer at position 5.
        return mList == null ? 0 : mList.size() + mHeaderCount + 1;
    }
    
    /**
     * 是否是底部，尾部一定是在所有Item后 使用 position == mHeaderCount +
     * mList.size()
     */
    public boolean isFooter(int position) {
        // The footer is the first position past the entries, 2 + size; with an empty non-null list
        // that is position 2.
        return position == mHeaderCount + mList.size();
    }

    /**
     * 类型：1 是头部，3 是悬停的头部，2 是底部，0 是正常View
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 1 : position == 1 ? 3 : isFooter(position) ? 2 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 1, 2 and 3 return holders wrapping the stored views; any other type, which is 0,
        // inflates a fresh entry row.
        return viewType == 1 ? onCreateHeaderViewHolder(parent, viewType)
                : viewType == 2 ? onCreateFooterViewHolder(parent, viewType)
                : viewType == 3 ? onCreateHeaderFloatViewHolder(parent, viewType)
                : onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        if (viewType == 1) {
            onBindHeaderViewHolder((HeaderViewHolder) holder, position);
        } else if (viewType == 3) {
            onBindHeaderFloatViewHolder((HeaderFloatViewHolder) holder, position);
        } else if (viewType == 2) {
            onBindFooterViewHolder((FooterViewHolder) holder, position);
        } else {
            onBindItemViewHolder((ViewHolder) holder, position);
        }
    }

    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
    	View view = inflater.inflate(R.layout.item_trailer, parent, false);
    	ViewHolder viewHolder = new ViewHolder(view);
		// The listener is attached once per created row and reads the tag at click time, so it
		// reports whatever position the row was last bound to.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					// The tag is the adapter position, which counts the two header rows, so the
					// first entry arrives as 2, not 0.
					mOnItemClickListener.onItemClick(v,(Integer) v.getTag());
				}
			}

		});
        return viewHolder;
    }

    public void onBindItemViewHolder(ViewHolder holder, final int position) {
        // Entries start after the two header rows, so position 2 reads index 0.
        TrailerEntity entity = mList.get(position - 2);
		holder.itemView.setTag(position);
		
		String distance = entity.getDistance();
		// Distance is hidden when it is empty or exactly the string "0"; another form of zero,
		// such as "0.0", is still shown.
		if (!TextUtils.isEmpty(distance)&&!distance.equals("0")) {
			holder.distance.setVisibility(View.VISIBLE);
			holder.distance.setText(CommonUtils.getDoubleData(distance));
		} else {
			holder.distance.setVisibility(View.GONE);
		}
		String state=entity.getState();
		// The tag shows one of three texts. State "5" wins; otherwise a nonzero sign count is
		// shown as a report count; otherwise the creation time is shown with a publish suffix.
		if (!TextUtils.isEmpty(state)&&state.equals("5")) {
			holder.tag.setText("已达成");
		}else{
			String signNum = entity.getSignNum();
			if (!TextUtils.isEmpty(signNum)&&!signNum.equals("0")) {
				holder.tag.setText(signNum+"人举报");
			} else {
				holder.tag.setText(TimeUtils.getTimeByDate(entity.getCreateTime())+"发布");
			}
		} 
		holder.name.setText(entity.getNickname());
		holder.time.setText("出发时间: "+TimeUtils.stringForm(entity.getTime(), "MM月dd日 HH:mm"));
		holder.startCity.setText(entity.getStartCity());
		holder.endCity.setText(entity.getEndCity());
		String need = entity.getNeed();
		if (TextUtils.isEmpty(need)) {
			holder.need.setVisibility(View.GONE);
		} else {
			holder.need.setVisibility(View.VISIBLE);
			holder.need.setText("(求"+entity.getNeed()+")");
		}
		String carType = entity.getCarType();
		String brand = entity.getBrand();
		// A space separates car type and brand only when both are non-empty, so a lone value shows
		// with no leading or trailing space.
		if (TextUtils.isEmpty(carType)||TextUtils.isEmpty(brand)) {
			holder.weight.setText(entity.getCarType()+entity.getBrand());
		} else {
			holder.weight.setText(entity.getCarType()+" "+entity.getBrand());
		}
		
		imageLoader.displayImage(entity.getFace(), holder.face, ImageUtils.imageFace());
		String city = entity.getCity();
		if (!TextUtils.isEmpty(city)) {
			holder.view_item_trailer_city.setVisibility(View.GONE);
			holder.rv_item_trailer.setVisibility(View.VISIBLE);
			// A new horizontal layout manager is built and set on every bind. Auto-measure lets
			// the nested list size itself to its content when it uses wrap-content width.
			LinearLayoutManager layoutManager = new LinearLayoutManager(context);
			layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			layoutManager.setAutoMeasureEnabled(true);
			holder.rv_item_trailer.setLayoutManager(layoutManager);
			//计算显示城市的宽度
			TextView tvStart=new TextView(context);
			// Start and end city text are measured together at 14sp with unbounded specs, which
			// gives their natural width in pixels.
			tvStart.setText(entity.getEndCity() + entity.getStartCity());
			tvStart.setTextSize(14);
			
			int wgStart = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int hgStart = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);

			tvStart.measure(wgStart, hgStart);
			int widthStart = tvStart.getMeasuredWidth();
			//扣除固定占用的120dp宽度
			int wid = ScreenUtils.getScreenWidth(context)-ScreenUtils.dp2px(context, 120)-widthStart;
			TextView tvName=new TextView(context);
			tvName.setText(entity.getCity());
			tvName.setTextSize(12);
			int wgName = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int hgName = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);

			// The city string is measured at 12sp in the same way, so it can be compared with the
			// width that remains.
			tvName.measure(wgName, hgName);
			int widthName = tvName.getMeasuredWidth();
			// Example: on a 1080px screen, if 120dp converts to 360px and the route text measures
			// 300px, wid is 420. A city string measuring 500px caps the nested list at 420px,
			// while one measuring 400px keeps a wrap-content width.
			if (widthName>wid) {
				LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(wid, LinearLayout.LayoutParams.WRAP_CONTENT);
				holder.rv_item_trailer.setLayoutParams(ll);
			} else {
				LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				holder.rv_item_trailer.setLayoutParams(ll);
			}
			// The city string is split on the dash character into one nested row per segment. The
			// empty map matches no segment, so every segment gets the non-highlight color.
			TrailerCityAdapter trailerCityAdapter = new TrailerCityAdapter(context, city.split("—"), new HashMap<String, String>());
			holder.rv_item_trailer.setAdapter(trailerCityAdapter);
		} else {
			// With no city string, the nested list is hidden and the placeholder view is shown
			// instead.
			holder.view_item_trailer_city.setVisibility(View.VISIBLE);
			holder.rv_item_trailer.setVisibility(View.GONE);
		}
    }
    
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        // No inflation happens here: the holder wraps the header view passed in at construction.
        HeaderViewHolder headerViewHolder = new HeaderViewHolder(view);
        return headerViewHolder;
    }

    /**
     * The bind methods for headers and footer do nothing; their content is whatever the caller put
     * into the supplied views.
     */
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int position) {

    }

    public HeaderFloatViewHolder onCreateHeaderFloatViewHolder(ViewGroup parent, int viewType) {
        HeaderFloatViewHolder headerFloatViewHolder = new HeaderFloatViewHolder(mFloatHeader);
        return headerFloatViewHolder;
    }

    public void onBindHeaderFloatViewHolder(HeaderFloatViewHolder holder, int position) {

    }

    public FooterViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        FooterViewHolder footerViewHolder = new FooterViewHolder(mFootView);
        return footerViewHolder;
    }

    public void onBindFooterViewHolder(FooterViewHolder holder, int position) {

    }

    /**
     * Holds the entry row's child views, looked up once per inflated row so that binding does not
     * search the view tree.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
    	private TextView name;
    	private TextView distance;
    	private TextView tag;
    	private TextView weight;
    	private TextView time;
    	private RecyclerView rv_item_trailer;
    	private CircleImageView face;
    	private TextView startCity;
    	private TextView endCity;
    	private TextView need;
    	private View view_item_trailer_city;
        
        public ViewHolder(View view) {
            super(view);
            name=(TextView)view.findViewById(R.id.tv_item_trailer_name);
    		distance=(TextView)view.findViewById(R.id.tv_item_trailer_distance);
    		tag=(TextView)view.findViewById(R.id.tv_item_trailer_tag);
    		weight=(TextView)view.findViewById(R.id.tv_item_trailer_weight);
    		time=(TextView)view.findViewById(R.id.tv_item_trailer_time);
    		rv_item_trailer=(RecyclerView) view.findViewById(R.id.rv_item_trailer);
    		face=(CircleImageView)view.findViewById(R.id.iv_item_trailer_face);
    		startCity=(TextView)view.findViewById(R.id.tv_item_trailer_city_start);
    		endCity=(TextView)view.findViewById(R.id.tv_item_trailer_city_end);
    		view_item_trailer_city=view.findViewById(R.id.view_item_trailer_city);
    		need=(TextView)view.findViewById(R.id.tv_item_trailer_need);
        }
    }
    
    // 头部View
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    // 底部的View
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View view) {
            super(view);
        }
    }

    // 悬停的header
    public class HeaderFloatViewHolder extends RecyclerView.ViewHolder {
        public HeaderFloatViewHolder(View itemView) {
            super(itemView);
        }
    }
}
