/*
 * Lists string segments, such as city names, as rows in a RecyclerView, one row per array element.
 * Empty elements are bound but hidden with GONE. Non-empty elements are colored C1 when they are
 * keys of the given map and C2 otherwise. Each row's tag holds its position, and the adapter
 * itself is the click listener for every row, passing that position on to the registered listener.
 */
package cn.com.fenrabex.jiuyuan.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;

import java.util.Map;

public class TrailerCityAdapter extends RecyclerView.Adapter<TrailerCityAdapter.ViewHolder> implements View.OnClickListener {
	private String []citys;
	private LayoutInflater inflater;
	private Context context;
	private Map<String, String> serchMap=null;
	private OnRecyclerViewItemClickListener mOnItemClickListener = null;
	
	/**
	 * The map must be non-null whenever a non-empty element is bound, since containsKey is called
	 * on it. The array may be null, which gives zero rows.
	 */
	public TrailerCityAdapter(Context context, String[] citys, Map<String, String> serchMap) {
		this.context = context;
		this.serchMap = serchMap;
		inflater = LayoutInflater.from(context);
		this.citys = citys;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.item_trailer_title, parent, false);
		ViewHolder viewHolder = new ViewHolder(view);
		// One shared listener, this adapter, serves all rows and tells them apart by their tag.
		view.setOnClickListener(this);
		return viewHolder;
	}
	
	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		viewHolder.itemView.setTag(position);
		String city = citys[position];
		if (!TextUtils.isEmpty(city)) {
			viewHolder.tv_item_trailer_title.setVisibility(View.VISIBLE);
			if (serchMap.containsKey(city)) {
				viewHolder.tv_item_trailer_title.setTextColor(context.getResources().getColor(R.color.C1));
			} else {
				viewHolder.tv_item_trailer_title.setTextColor(context.getResources().getColor(R.color.C2));
			}
			viewHolder.tv_item_trailer_title.setText(city);
		} else {
			viewHolder.tv_item_trailer_title.setVisibility(View.GONE);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemCount() {
		return citys == null ? 0 : citys.length;
	}

	@Override
	public void onClick(View v) {
		if (mOnItemClickListener != null) {
			// Reports the position that was set as the tag at the last bind; nothing happens until
			// a listener is set.
			mOnItemClickListener.onItemClick(v,(Integer) v.getTag());
		}
	}
	
	/**
	 * 定义单击事件监听类
	 */
	public interface OnRecyclerViewItemClickListener {
		void onItemClick(View view, int position);
	}

	/**
	 * 设置单击事件监听器
	 */
	public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}
	
	public class ViewHolder extends RecyclerView.ViewHolder {
		private TextView tv_item_trailer_title;

		public ViewHolder(View itemView) {
			super(itemView);
			tv_item_trailer_title = (TextView) itemView
					.findViewById(R.id.tv_item_trailer_title);
		}

	}
	
}
