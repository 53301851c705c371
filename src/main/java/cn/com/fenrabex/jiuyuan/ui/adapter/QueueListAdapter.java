/*
 * Backs a ListView-style list of queue entries, each row showing its route and publish time with a
 * checkbox. Checked state lives in a static map keyed by row position, which all instances share
 * and each constructor replaces. Tapping a row flips both the map entry and the checkbox, and
 * other code reads the selection through getIsSelected.
 */
package cn.com.fenrabex.jiuyuan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.entity.QueueEntity;
import cn.com.fenrabex.jiuyuan.utils.TimeUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class QueueListAdapter extends BaseAdapter {
	private Context context;
	private List<QueueEntity> list;
	private ImageLoader imageLoader;
	private LayoutInflater inflater;
	/**
	 * Maps position to checked flag; because it is static, building a new adapter resets what
	 * getIsSelected returns to every caller.
	 */
	private static HashMap<Integer, Boolean> isSelected;

	public QueueListAdapter(Context mContext, List<QueueEntity> list) {
		this.context = mContext;
		this.list = list;
		imageLoader = ImageLoader.getInstance();
		inflater = LayoutInflater.from(mContext);
		isSelected = new HashMap<Integer, Boolean>();
		initDate();
	}

	/**
	 * Marks every position unchecked; for example, 3 entries give keys 0, 1 and 2, each set to
	 * false.
	 */
	private void initDate() {
		for (int i = 0; i < list.size(); i++) {
			getIsSelected().put(i, false);
		}
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MasHolder masHolder;
		// A recycled row supplies its holder from the tag; only new rows inflate the layout and
		// look up their views.
		if (convertView == null) {
			masHolder = new MasHolder();
			convertView = inflater.inflate(R.layout.item_queue_list, null);
			masHolder.tv_queue_list_time = (TextView) convertView
					.findViewById(R.id.tv_queue_list_time);
			masHolder.tv_queue_list_city = (TextView) convertView
					.findViewById(R.id.tv_queue_list_city);
			masHolder.cb_queue_list = (CheckBox) convertView
					.findViewById(R.id.cb_queue_list);
			convertView.setTag(masHolder);
		} else {
			masHolder = (MasHolder) convertView.getTag();
		}
		QueueEntity queue = list.get(position);
		masHolder.tv_queue_list_city.setText(queue.getStartCity() + "—"
				+ queue.getEndCity());
		masHolder.tv_queue_list_time
				.setText(TimeUtils.getTimeByDate(queue.getTime()) + "发布");

		// Fills in a missing key with false, so the click handler's unboxing of get(position)
		// always finds a value.
		if (getIsSelected().get(position) != null) {
			masHolder.cb_queue_list.setChecked(getIsSelected().get(position));
		} else {
			getIsSelected().put(position, false);
			masHolder.cb_queue_list.setChecked(false);
		}
		// Sets the listener again on each getView so it captures the current position and holder.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getIsSelected().get(position)) {
					getIsSelected().put(position, false);
					masHolder.cb_queue_list.setChecked(false);
				} else {
					getIsSelected().put(position, true);
					masHolder.cb_queue_list.setChecked(true);

				}
			}
		});

		return convertView;
	}

	public class MasHolder {
		private TextView tv_queue_list_time;
		private TextView tv_queue_list_city;
		private CheckBox cb_queue_list;

	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	/**
	 * Replaces the shared map; later getView calls read and write the new one.
	 */
	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		QueueListAdapter.isSelected = isSelected;
	}
}
