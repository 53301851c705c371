/*
 * Feeds a RecyclerView of posted trailer entries, with an optional header view at position 0 and
 * an optional footer view after the last entry. getItemCount, isFooter and getItemViewType
 * together map adapter positions to view types 1 (header), 2 (footer) and 0 (entry).
 * onCreateViewHolder and onBindViewHolder then dispatch on that type to the matching create and
 * bind methods. Entry binding writes the list index into the row's tag, which the click listener
 * attached at creation reads back and reports to an OnRecyclerViewItemClickListener. The class
 * also holds a progress dialog and a network check for use by code built on it.
 */
package cn.com.fenrabex.jiuyuan.ui.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.entity.TrailerEntity;
import cn.com.fenrabex.jiuyuan.utils.ScreenUtils;
import cn.com.fenrabex.jiuyuan.utils.TimeUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class PersonRescueListAdapter extends RecyclerView.Adapter {

	private Context context;

	private LayoutInflater inflater;

	/**
	 * Entries shown between header and footer; getItemCount returns 0 when this is null, which
	 * hides the header and footer as well.
	 */
	private List<TrailerEntity> mList;

	/**
	 * Header view passed in; when non-null it sets mHeaderCount to 1 and becomes the view of the
	 * single header holder.
	 */
	private View view;

	private View mFootView;

	protected ProgressDialog progDialog;

	private ImageLoader imageLoader;

	/**
	 * Either 0 or 1; every conversion from adapter position to list index subtracts it.
	 */
	private int mHeaderCount = 0;

	public interface OnRecyclerViewItemClickListener {
		void onItemClick(View view, int position);
	}

	/**
	 * Stays null until setOnItemClickListener is called; row clicks do nothing while it is null.
	 */
	private OnRecyclerViewItemClickListener mOnItemClickListener = null;

	public void setOnItemClickListener(
			OnRecyclerViewItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public PersonRescueListAdapter(Context context, List<TrailerEntity> list,
			View headerView, View footView) {
		this.mList = list;
		this.context = context;
		view = headerView;
		if (headerView != null) {
			mHeaderCount = 1;
		}
		mFootView = footView;
		inflater = LayoutInflater.from(context);
		progDialog = new ProgressDialog(context);
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getItemCount() {
		if (mList == null) {
			return 0;
		}
		// Example: 5 entries with a header and a footer give 5 + 1 + 1 = 7 positions; with a
		// header only, 6.
		return mFootView != null ? mList.size() + mHeaderCount + 1 : mList
				.size() + mHeaderCount;

	}

	/**
	 * With a footer it matches the slot just past the last entry, e.g. position 6 for a header and
	 * 5 entries. Without one it matches the last entry itself, so getItemViewType also checks
	 * mFootView to keep that row as type 0.
	 */
	public boolean isFooter(int position) {
		if (mFootView != null) {
			return position == mHeaderCount + mList.size();
		} else {
			return position == mHeaderCount + mList.size() - 1;
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Types: 1 header, 2 footer, 0 entry; position 0 is the header only when mHeaderCount is
		// 1.
		int type = 0;
		if (mHeaderCount != 0) {
			if (position == 0) {
				type = 1;
			} else if (isFooter(position) && mFootView != null) {
				type = 2;
			} else {
				type = 0;
			}
		} else {
			if (isFooter(position) && mFootView != null) {
				type = 2;
			} else {
				type = 0;
			}
		}
		return type;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		// These type numbers must agree with getItemViewType, because onBindViewHolder casts the
		// holder using the same numbers.
		if (viewType == 1)
			return onCreateHeaderViewHolder(parent, viewType);
		if (viewType == 2)
			return onCreateFooterViewHolder(parent, viewType);
		return onCreateItemViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Recomputes the type from the position so the cast below matches the holder that was
		// created for that type.
		int viewType = getItemViewType(position);
		if (viewType == 1)
			onBindHeaderViewHolder((HeaderViewHolder) holder, position);
		else if (viewType == 2)
			onBindFooterViewHolder((FooterViewHolder) holder, position);
		else
			onBindItemViewHolder((ViewHolder) holder, position);
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		private TextView tv_item_mb_type;
		private TextView tv_item_mb_carpyte;
		private TextView time;
		private RecyclerView rv_item_trailer;
		private TextView startCity;
		private TextView endCity;
		private View view_item_trailer_city;
		private TextView tv_item_mb_state;
		private RelativeLayout rl_selete;

		public ViewHolder(View view) {
			super(view);
			tv_item_mb_type = (TextView) view
					.findViewById(R.id.tv_item_mb_type);
			tv_item_mb_carpyte = (TextView) view
					.findViewById(R.id.tv_item_my_cartype);
			time = (TextView) view.findViewById(R.id.tv_item_trailer_time);
			rv_item_trailer = (RecyclerView) view
					.findViewById(R.id.rv_item_trailer);
			startCity = (TextView) view
					.findViewById(R.id.tv_item_trailer_city_start);
			endCity = (TextView) view.findViewById(R.id.tv_item_trailer_city_end);
			view_item_trailer_city = (View) view
					.findViewById(R.id.view_item_trailer_city);
			tv_item_mb_state = (TextView) view
					.findViewById(R.id.tv_item_mb_state);
			rl_selete = (RelativeLayout) view.findViewById(R.id.rl_selete);
		}
	}

	public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		// Inflated with no parent, so the root's layout params from the XML are not applied
		// against the RecyclerView.
		View v = inflater.inflate(R.layout.item_mybusiness, null);
		ViewHolder viewHolder = new ViewHolder(v);

		// One listener per created row; it reads the list index from the tag at click time, so a
		// recycled row reports whichever entry it was last bound to.
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mOnItemClickListener != null)
					mOnItemClickListener.onItemClick(v, (int) v.getTag());
			}
		});
		return viewHolder;
	}

	public void onBindItemViewHolder(ViewHolder holder, int position) {
		// Subtracting the header count turns an adapter position into a list index. For example,
		// with a header, adapter position 1 maps to entry 0.
		TrailerEntity post = mList.get(position - mHeaderCount);
		// Stores the list index, not the adapter position, for the click listener to cast back to
		// int.
		holder.itemView.setTag(position - mHeaderCount);

		holder.time.setText("出发时间: "
				+ TimeUtils.stringForm(post.getTime(), "MM月dd日 HH:mm"));
		holder.startCity.setText(post.getStartCity());
		holder.endCity.setText(post.getEndCity());
		post.getPics();
		// Type "2" gets one label and background shape; any other value gets the other pair.
		if (post.getType().equals("2")) {
			holder.tv_item_mb_type.setText("找活");
			holder.tv_item_mb_type
					.setBackgroundResource(R.drawable.shape_button_maxyuanjiao_c5);
		} else {
			holder.tv_item_mb_type.setText("找车");
			holder.tv_item_mb_type
					.setBackgroundResource(R.drawable.shape_button_maxyuanjiao_c1);
		}
		holder.tv_item_mb_carpyte.setText("车型: " + post.getCarType() + " "
				+ post.getBrand());
		// States "1", "2" and "4" each get their own label and text color; any other state falls
		// through to the last branch.
		if (post.getState().equals("1")) {
			holder.tv_item_mb_state.setText("已达成");
			holder.tv_item_mb_state.setTextColor(Color.parseColor("#fac113"));
		} else if (post.getState().equals("2")) {
			holder.tv_item_mb_state.setText("已取消");
			holder.tv_item_mb_state.setTextColor(Color.parseColor("#343434"));
		} else if (post.getState().equals("4")) {
			holder.tv_item_mb_state.setText("已过期");
			holder.tv_item_mb_state.setTextColor(Color.parseColor("#fac113"));
		} else {
			holder.tv_item_mb_state.setText("发布中");
			holder.tv_item_mb_state.setTextColor(Color.parseColor("#95b8d7"));
		}
		// A non-empty city string shows the horizontal city list and hides the placeholder view;
		// an empty or null string does the reverse.
		String city = post.getCity();
		if (!TextUtils.isEmpty(city)) {
			holder.view_item_trailer_city.setVisibility(View.GONE);
			holder.rv_item_trailer.setVisibility(View.VISIBLE);
			// A new horizontal layout manager is built on every bind, with auto-measure on so the
			// nested list can size to its content.
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
					context);
			linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			linearLayoutManager.setAutoMeasureEnabled(true);
			holder.rv_item_trailer.setLayoutManager(linearLayoutManager);

			// Measures the end and start city text at 14sp with unspecified specs to get its
			// natural width. The code then subtracts that width and a 120dp margin from the screen
			// width to get the room left for the city list.
			TextView tv = new TextView(context);
			tv.setText(post.getEndCity() + post.getStartCity());
			tv.setTextSize(14);
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			tv.measure(w, h);
			int width = tv.getMeasuredWidth();
			int wid = ScreenUtils.getScreenWidth(context)
					- ScreenUtils.dp2px(context, 120) - width;
			// The city text is measured the same way at 12sp. If it is wider than the room left,
			// the list is fixed at that width; otherwise it wraps. Example: with 500 px left and
			// 620 px of city text, the list is 500 px wide.
			TextView tvname = new TextView(context);
			tvname.setText(post.getCity());
			tvname.setTextSize(12);
			w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			tvname.measure(w, h);
			width = tvname.getMeasuredWidth();
			if (width > wid) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						wid, LinearLayout.LayoutParams.WRAP_CONTENT);
				holder.rv_item_trailer.setLayoutParams(layoutParams);
			} else {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				holder.rv_item_trailer.setLayoutParams(layoutParams);
			}
			// Splits the city string on the dash into the segments that TrailerCityAdapter shows,
			// and passes an empty map as its extra argument.
			TrailerCityAdapter trailerCityAdapter = new TrailerCityAdapter(
					context, city.split("—"), new HashMap<String, String>());
			holder.rv_item_trailer.setAdapter(trailerCityAdapter);
		} else {
			holder.view_item_trailer_city.setVisibility(View.VISIBLE);
			holder.rv_item_trailer.setVisibility(View.GONE);
		}
	}

	public class FooterViewHolder extends RecyclerView.ViewHolder {

		public FooterViewHolder(View view) {
			super(view);

		}

	}

	/**
	 * Every footer holder wraps the same mFootView instance that was passed to the constructor.
	 */
	public FooterViewHolder onCreateFooterViewHolder(final ViewGroup parent,
			int viewType) {
		FooterViewHolder footerViewHolder = new FooterViewHolder(mFootView);
		return footerViewHolder;
	}

	public void onBindFooterViewHolder(FooterViewHolder holder,
			final int position) {
	}

	public class HeaderViewHolder extends RecyclerView.ViewHolder {

		public HeaderViewHolder(View itemView) {
			super(itemView);
		}
	}

	public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent,
			int viewType) {

		// Reuses the header view from the constructor; only one header slot exists, at position 0.
		HeaderViewHolder headerViewHolder = new HeaderViewHolder(view);

		return headerViewHolder;
	}

	public void onBindHeaderViewHolder(HeaderViewHolder holder,
			final int position) {


	}

	/**
	 * Shows a non-cancelable spinner with the given message; a null message leaves the dialog
	 * untouched.
	 */
	protected void showProgressDialog(String msg) {
		if (null != msg && progDialog != null) {
			progDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setIndeterminate(false);
			progDialog.setCancelable(false);
			progDialog.setMessage(msg);
			progDialog.show();
		}
	}

	/**
	 * Dismisses only while the dialog is showing, so a repeated call has no further effect.
	 */
	protected void dismissProgressDialog() {
		if (progDialog != null) {
			if (progDialog.isShowing()) {
				progDialog.dismiss();
			}
		}
	}

	/**
	 * Returns true only when the active network reports both isConnected and state CONNECTED.
	 * Otherwise it shows a short toast from R.string.netshibai and returns false.
	 */
	public boolean isConnectNet() {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null != manager) {
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (null != info && info.isConnected()
					&& info.getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
		}
		Toast.makeText(context,
				context.getResources().getString(R.string.netshibai),
				Toast.LENGTH_SHORT).show();
		return false;
	}

}
