/*
 * Adapts a list of InformationTypeEntity objects to list rows showing each entity's name. Each
 * row's TextView is cached in a ViewHolder stored as the row's tag, so recycled rows are refilled
 * without searching the layout again.
 */
package cn.com.fenrabex.jiuyuan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.entity.InformationTypeEntity;

import java.util.List;

/**
 * 信息类型列表 (InformationTypeActivity): one type name per row.
 */
public class InformationTypeAdapter extends BaseAdapter {
    private List<InformationTypeEntity> list;
    private LayoutInflater inflater;

    public InformationTypeAdapter(Context context, List<InformationTypeEntity> list) {
        // The caller's list is used directly, so changes to it appear once notifyDataSetChanged is
        // called.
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
        // The item id is just the position, so it says nothing about which entity sits in the row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle, and only then is
        // item_information_type inflated and its holder created.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_information_type, parent, false);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_information_type_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Setting the text on every call keeps a recycled row from showing the previous item's
        // name.
        holder.tvName.setText(list.get(position).getName());
        return convertView;
    }

    private class ViewHolder {
        TextView tvName;
    }
}
