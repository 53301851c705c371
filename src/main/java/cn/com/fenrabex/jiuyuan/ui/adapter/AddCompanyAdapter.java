/*
 * Feeds a ListView-style list of AddCompanyEntity rows in which at most one row shows a checked
 * radio button. Callers append entries with addItem or clear them with removeAll, and each
 * triggers a redraw. getView then binds the name, an optional section heading and the radio state,
 * which is checked only for the row whose position equals selectID. setSelectID only stores the
 * index, so the check mark moves when rows are next rebound.
 */
package cn.com.fenrabex.jiuyuan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.entity.AddCompanyEntity;

import java.util.ArrayList;
import java.util.List;

public class AddCompanyAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<AddCompanyEntity> mList;
    /**
     * -1 matches no row position, so no radio button is checked until setSelectID is given a real
     * index.
     */
    private int selectID = -1;
    private List<AddCompanyEntity> copyUserList;
    private OnMyCheckChangedListener mCheckChange;
    public AddCompanyAdapter(Context mcontext) {
        context = mcontext;
        mList = new ArrayList<AddCompanyEntity>();
        inflater = LayoutInflater.from(context);
        copyUserList = new ArrayList<AddCompanyEntity>();
        copyUserList.addAll(mList);// 复制数据到新的集合里面
    }

    public void addItem(AddCompanyEntity item) {
        mList.add(item);// 数据添加进集合
        notifyDataSetChanged();// 通知刷新数据
    }

    public void removeAll() {
        mList.clear();// 清空数据
        notifyDataSetChanged();
    }

    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Does not notify the list; the radio buttons reflect the new index only after a rebind, such
     * as notifyDataSetChanged or the one addItem triggers.
     */
    public void setSelectID(int position) {
        this.selectID = position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        AddCompanyEntity hcontent = mList.get(position);
        // Rows are inflated once and their child views cached in a ViewHolder on the tag; recycled
        // rows reuse those references instead of calling findViewById again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_add_company, null);
            viewHolder.cb_add = (RadioButton) convertView.findViewById(R.id.cb_item_add_comp);
            viewHolder.tv_add_company = (TextView) convertView.findViewById(R.id.tv_add_comp);
            viewHolder.sortTitle = (TextView) convertView.findViewById(R.id.list_item_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (hcontent != null){

            // The heading shows only on entries flagged as starting a section and is set to GONE
            // otherwise, so a recycled row never keeps an earlier row's heading.
            if (hcontent.isSortTitle()){
                viewHolder.sortTitle.setVisibility(View.VISIBLE);
                viewHolder.sortTitle.setText(hcontent.getSortTitle());
            }else {
                viewHolder.sortTitle.setVisibility(View.GONE);
            }

            viewHolder.tv_add_company.setText(hcontent.getName());
            // Both branches are needed because a recycled row may arrive already checked and must
            // be unchecked explicitly.
            if (selectID == position) {
                viewHolder.cb_add.setChecked(true);
            } else {
                viewHolder.cb_add.setChecked(false);
            }
        }
        return convertView;
    }

    public class ViewHolder {
        private RadioButton cb_add;
        private TextView tv_add_company;
        private TextView sortTitle;
    }
    public interface OnMyCheckChangedListener {
        void setSelectID(int position);
    }
    public void setOncheckChanged(OnMyCheckChangedListener setOnCheckChanged) {
        this.mCheckChange = setOnCheckChanged;
    }
}
