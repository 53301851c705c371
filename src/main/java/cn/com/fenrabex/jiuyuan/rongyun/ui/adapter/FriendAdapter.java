/*
 * Adapter for the letter-sorted friend list, with view holders and image loading. A row shows a
 * letter header only when it is the first friend with that letter. In delete mode, each row's
 * check box writes its state into a position-keyed map, which getCheckedFriends reads back. The
 * header logic relies on friends with the same first letter being next to each other in the list.
 */
package cn.com.fenrabex.jiuyuan.rongyun.ui.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.rongyun.server.pinyin.Friend;
import cn.com.fenrabex.jiuyuan.utils.ImageUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录列表: the list is sorted by letter, and the first friend of each letter shows that letter as
 * a header. With isShow each row also shows a check box (delete mode).
 */
public class FriendAdapter extends BaseAdapter {
    /**
     * The list is kept by reference, not copied. Each friend's letters must be non-empty, since
     * their first char is read for every row.
     */
    private List<Friend> list;
    /**
     * Set only in the constructor, so one adapter shows or hides check boxes for its whole life.
     */
    private boolean isShow;
    private LayoutInflater inflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Check states of the rows in delete mode, by position.
     */
    private SparseBooleanArray checkedArray = new SparseBooleanArray();

    public FriendAdapter(Context context, List<Friend> list, boolean isShow) {
        this.list = list;
        this.isShow = isShow;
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
        // Ids are positions, not friend identities.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Rows are recycled, so every field of the holder below is reset on each bind;
            // skipping a reset would show a previous row's letter or check state.
            convertView = inflater.inflate(R.layout.item_friend, parent, false);
            holder.tvLetter = (TextView) convertView.findViewById(R.id.tv_item_friend_letter);
            holder.cbDelete = (CheckBox) convertView.findViewById(R.id.cb_item_friend);
            holder.ivFace = (ImageView) convertView.findViewById(R.id.iv_item_friend_face);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_friend_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Friend friend = list.get(position);

        // The first row of a letter shows the letter above it.
        int section = getSectionForPosition(position);
        // Example with letters A, A, B: row 1 has section 'A', whose first position is 0, so its
        // header is hidden, while row 2's section 'B' first appears at 2, so its header shows.
        if (position == getPositionForSection(section)) {
            holder.tvLetter.setVisibility(View.VISIBLE);
            holder.tvLetter.setText(friend.getLetters());
        } else {
            holder.tvLetter.setVisibility(View.GONE);
        }

        holder.tvName.setText(friend.getName());
        imageLoader.displayImage(friend.getFace(), holder.ivFace, ImageUtils.imageFace());

        if (isShow) {
            holder.cbDelete.setVisibility(View.VISIBLE);
            // The check state comes from the map, not from the recycled view, so scrolling does
            // not carry ticks to other friends.
            holder.cbDelete.setChecked(checkedArray.get(position));
            // The listener is replaced on each bind so it captures this row's position rather than
            // the one the view was first built for.
            holder.cbDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkedArray.put(position, holder.cbDelete.isChecked());
                }
            });
        } else {
            holder.cbDelete.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * 删除状态下勾选的好友
     */
    public List<Friend> getCheckedFriends() {
        List<Friend> checked = new ArrayList<Friend>();
        // Scans positions 0 to getCount()-1 in order, so the result follows list order.
        for (int i = 0; i < getCount(); i++) {
            if (checkedArray.get(i)) {
                checked.add(list.get(i));
            }
        }
        return checked;
    }

    /**
     * 根据位置获取分类的首字母的 char 值
     */
    private int getSectionForPosition(int position) {
        // The section is the first letter's char value, e.g. 'B' gives 66.
        return list.get(position).getLetters().charAt(0);
    }

    /**
     * 根据分类的首字母的 char 值获取其第一次出现该首字母的位置
     *
     * @return the position, or -1 when no friend has that letter
     */
    public int getPositionForSection(int section) {
        // Linear scan from the top, so the first match is the earliest friend with that letter.
        // getView calls this once per row.
        for (int i = 0; i < getCount(); i++) {
            if (list.get(i).getLetters().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    private class ViewHolder {
        TextView tvLetter;
        CheckBox cbDelete;
        ImageView ivFace;
        TextView tvName;
    }
}
