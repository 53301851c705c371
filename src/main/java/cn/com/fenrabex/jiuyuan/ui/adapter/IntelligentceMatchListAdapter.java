/*
 * Binds a list of towing entries to rows of an Android list view, reusing row views through a
 * holder stored as the view's tag. For each row, getView fills the name, distance,
 * report-or-publish label, request note, departure time, route cities, vehicle text and avatar,
 * and lays out a horizontal city strip when the entry has a city list. When type is not "1",
 * start, end and strip cities whose names are keys of serchMap get a different colour. Tapping a
 * row opens RescueDetailActivity with the adapter's type and the entry's id.
 */
package cn.com.fenrabex.jiuyuan.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.entity.TrailerEntity;
import cn.com.fenrabex.jiuyuan.ui.activity.rescue.RescueDetailActivity;
import cn.com.fenrabex.jiuyuan.utils.CommonUtils;
import cn.com.fenrabex.jiuyuan.utils.ImageUtils;
import cn.com.fenrabex.jiuyuan.utils.ScreenUtils;
import cn.com.fenrabex.jiuyuan.utils.TimeUtils;
import cn.com.fenrabex.jiuyuan.widget.CircleImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 智能匹配
 *
 */
public class IntelligentceMatchListAdapter extends BaseAdapter{
	
	private Context context;
	private List<TrailerEntity> list;
	/**
	 * Passed on to the detail screen as its "type" extra; when it equals "1", route cities are
	 * coloured C5 and serchMap is not consulted.
	 */
	private String type;
	/**
	 * Only its keys are read, as city names to highlight; the same map is handed to each row's
	 * TrailerCityAdapter.
	 */
	private Map<String, String> serchMap = null;
	private ImageLoader imageLoader ;
	private LayoutInflater inflater;
	
	public IntelligentceMatchListAdapter(Context mContext, List<TrailerEntity> list, Map<String, String> serchMap, String type){
		 this.context = mContext;
		 this.list = list;
		 this.serchMap = serchMap;
		 this.type = type;
		 imageLoader = ImageLoader.getInstance();
		 inflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		// A null list shows as an empty list rather than failing.
		return list == null ? 0 :list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable ids, so the position doubles as the id.
		return position;
	}
	/**
	 * 获取listView
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MasHolder masHolder = null;
		// A recycled row already holds its looked-up child views in the tag, so only new rows pay
		// for inflate and findViewById.
		if(convertView == null){
			masHolder = new MasHolder();
			convertView = inflater.inflate(R.layout.item_rescue_search, null);
			masHolder.name = (TextView) convertView.findViewById(R.id.tv_item_trailer_name);
			masHolder.distance = (TextView) convertView.findViewById(R.id.tv_item_trailer_distance);
			masHolder.tag = (TextView) convertView.findViewById(R.id.tv_item_trailer_tag);
			masHolder.weight = (TextView) convertView.findViewById(R.id.tv_item_trailer_weight);
			masHolder.time = (TextView) convertView.findViewById(R.id.tv_item_trailer_time);
			masHolder.rv_item_trailer = (RecyclerView) convertView.findViewById(R.id.rv_item_trailer);
			masHolder.face = (CircleImageView) convertView.findViewById(R.id.iv_item_trailer_face);
			masHolder.startCity = (TextView) convertView.findViewById(R.id.tv_item_trailer_city_start);
			masHolder.endCity = (TextView) convertView.findViewById(R.id.tv_item_trailer_city_end);
			masHolder.view_item_trailer_city = (View) convertView.findViewById(R.id.view_item_trailer_city);
			masHolder.need = (TextView) convertView.findViewById(R.id.tv_item_trailer_need);
			convertView.setTag(masHolder);
		}else{
			masHolder = (MasHolder) convertView.getTag();
		}
		
		final TrailerEntity entity = list.get(position);
		String distance = entity.getDistance();
		// Recycled rows keep the previous entry's state, so each branch sets visibility
		// explicitly; a distance of empty or exactly "0" hides the field.
		if(!TextUtils.isEmpty(distance) && !distance.equals("0")){
			masHolder.distance.setVisibility(View.VISIBLE);
			masHolder.distance.setText(CommonUtils.getDoubleData(distance));
		}else {
			masHolder.distance.setVisibility(View.GONE);
		}
		String signNum = entity.getSignNum();
		// A non-zero report count, for example "3", shows "3人举报"; otherwise the creation time is
		// shown followed by "发布".
		if(!TextUtils.isEmpty(signNum) && !signNum.equals("0")){
			masHolder.tag.setText(signNum +"人举报");
		}else {
			masHolder.tag.setText(TimeUtils.getTimeByDate(entity.getCreateTime()) + "发布");
		}
		
		String need = entity.getNeed();
		// A request such as "救援" is shown as "(求救援)", and the field is hidden when empty.
		if(TextUtils.isEmpty(need)){
			masHolder.need.setVisibility(View.GONE);
		}else {
			masHolder.need.setVisibility(View.VISIBLE);
			masHolder.need.setText("(求" + entity.getNeed() + ")");
		}
		
		masHolder.name.setText(entity.getNickname());
		masHolder.time.setText("出发时间: " + TimeUtils.stringForm(entity.getTime(),"MM月dd日 HH:mm"));
		final String startCity = entity.getStartCity();
		final String endCity = entity.getEndCity();
		// For any other type, a city matching a serchMap key gets C1 and the rest get C2.
		if(type.equals("1")){
			masHolder.startCity.setTextColor(context.getResources().getColor(R.color.C5));
			masHolder.endCity.setTextColor(context.getResources().getColor(R.color.C5));
		}else {
			if(serchMap.containsKey(startCity)){
				masHolder.startCity.setTextColor(context.getResources().getColor(R.color.C1));
			}else {
				masHolder.startCity.setTextColor(context.getResources().getColor(R.color.C2));
			}
			
			if(serchMap.containsKey(endCity)){
				masHolder.endCity.setTextColor(context.getResources().getColor(R.color.C1));
			}else {
				masHolder.endCity.setTextColor(context.getResources().getColor(R.color.C2));
			}
		}
		
		masHolder.startCity.setText(startCity);
		masHolder.endCity.setText(endCity);
		
		String carType = entity.getCarType();
		String brand = entity.getBrand();
		// A space separates the two parts only when both are non-empty, so a lone part is shown
		// without a stray space.
		if(!TextUtils.isEmpty(carType) && !TextUtils.isEmpty(brand)){
			masHolder.weight.setText(entity.getCarType() + " " + entity.getBrand());
		}else {
			masHolder.weight.setText(entity.getCarType() + entity.getBrand());
		}
		
		imageLoader.displayImage(entity.getFace(), masHolder.face, ImageUtils.imageFace());
		String city = entity.getCity();
		// An empty city string hides the strip and shows the placeholder view instead.
		if(!TextUtils.isEmpty(city)){
			// The city string is split on the "—" character, and each segment becomes one item of
			// the strip's adapter.
			String[] citys=city.split("—");
			masHolder.view_item_trailer_city.setVisibility(View.GONE);
			masHolder.rv_item_trailer.setVisibility(View.VISIBLE);
			// A new layout manager and adapter are set on every bind because the RecyclerView may
			// be recycled from another entry.
			LinearLayoutManager layoutManager = new LinearLayoutManager(context);
			//设置为横向排列
			layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			layoutManager.setAutoMeasureEnabled(true);
			masHolder.rv_item_trailer.setLayoutManager(layoutManager);
			TextView tvStart = new TextView(context);
			tvStart.setText(entity.getEndCity()+entity.getStartCity());
			tvStart.setTextSize(14);
			// UNSPECIFIED specs let the throwaway TextView report its natural, unconstrained width
			// at 14sp.
			int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
			tvStart.measure(w, h);
			int widthStart = tvStart.getMeasuredWidth();
			// The strip may use whatever remains after 120dp and the route text; for example, a
			// 1080px screen, with 120dp at 360px and a 200px route, leaves 520px.
			int wid = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 120) - widthStart;
			
			TextView tvName = new TextView(context);
			tvName.setText(entity.getCity());
			tvName.setTextSize(12);
			w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
			h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
			tvName.measure(w, h);
			int widthName = tvName.getMeasuredWidth();
			// If the 12sp city text measures wider than the room left, say 600px against 520px,
			// the strip is pinned to that width; otherwise it wraps its content.
			if(widthName > wid) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wid, LinearLayout.LayoutParams.WRAP_CONTENT);
				masHolder.rv_item_trailer.setLayoutParams(params);
		    }else{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				masHolder.rv_item_trailer.setLayoutParams(params);
		    }
			TrailerCityAdapter trailerCityAdapter = new TrailerCityAdapter(context, citys, serchMap);
			masHolder.rv_item_trailer.setAdapter(trailerCityAdapter);
		}else {
			masHolder.view_item_trailer_city.setVisibility(View.VISIBLE);
			masHolder.rv_item_trailer.setVisibility(View.GONE);
		}
		
		// The listener is attached on every bind so it captures this row's entity, not the one the
		// recycled view last showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, RescueDetailActivity.class)
				.putExtra("type", type)
				.putExtra("id", entity.getId()));
			}
		});
		
		return convertView;
	}

	/**
	 * Caches a row's child views so getView can refill them without repeated lookups.
	 */
	public class MasHolder{
		private TextView name;
		private TextView distance;
		private TextView tag;
		private TextView need;
		private TextView time;
		private TextView startCity;
		private TextView endCity;
		private TextView weight;
		private RecyclerView rv_item_trailer;
		private CircleImageView face;
		private View view_item_trailer_city;
	}
}
