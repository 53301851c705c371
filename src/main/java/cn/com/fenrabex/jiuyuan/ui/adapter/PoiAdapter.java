/*
 * Adapts AMap search results (PoiItem) to rows showing each place's title with its snippet text
 * below. Views are reused through a ViewHolder kept in the row tag, with both text views found
 * once when the row is first inflated.
 */
package cn.com.fenrabex.jiuyuan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;

import com.amap.api.services.core.PoiItem;

import java.util.List;

/**
 * 地点搜索结果 (SearchLocationMapActivity): the place name and its address per row.
 */
public class PoiAdapter extends BaseAdapter {
    private List<PoiItem> list;
    private LayoutInflater inflater;

    public PoiAdapter(Context context, List<PoiItem> list) {
        // The adapter shows whatever the caller's list holds. To show new search results, refill
        // that list and call notifyDataSetChanged.
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions stand in for ids, so an id is only meaningful against the current list
        // contents.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Both TextViews are looked up only for a newly inflated row. A recycled row gets them
        // back from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_poi, parent, false);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_item_poi_title);
            holder.tvSnippet = (TextView) convertView.findViewById(R.id.tv_item_poi_snippet);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The title and snippet are both rewritten for every position, so no text from a recycled
        // row remains visible.
        PoiItem poiItem = list.get(position);
        holder.tvTitle.setText(poiItem.getTitle());
        holder.tvSnippet.setText(poiItem.getSnippet());
        return convertView;
    }

    private class ViewHolder {
        TextView tvTitle;
        /**
         * The second line of each row holds the snippet shown under the title.
         */
        TextView tvSnippet;
    }
}
