/*
 * Feeds a RecyclerView of comments, each showing a formatted creation time and its content, with
 * an optional header at position 0 and an optional footer after the last comment. getItemCount,
 * isFooter and getItemViewType map positions to types 1 (header), 2 (footer) and 0 (comment).
 * onCreateViewHolder and onBindViewHolder route each type to its create and bind pair. Binding
 * stores each row's list index in its tag for the click listener to pass on.
 */
package cn.com.fenrabex.jiuyuan.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.entity.CommentEntity;
import cn.com.fenrabex.jiuyuan.utils.TimeUtils;

import java.util.List;

public class RescueCommentAdapter extends RecyclerView.Adapter {

	private Context context;

	private LayoutInflater inflater;

	private List<CommentEntity> mList;

	private View view;

	private View mFootView;

	/**
	 * Either 0 or 1, set by whether a header view was given.
	 */
	private int mHeaderCount = 0;

	public interface OnRecyclerViewItemClickListener {
		void onItemClick(View view, int position);
	}

	private OnRecyclerViewItemClickListener mOnItemClickListener = null;

	public void setOnItemClickListener(
			OnRecyclerViewItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public RescueCommentAdapter(Context context, List<CommentEntity> list,
			View headerView, View footView) {
		this.mList = list;
		this.context = context;
		view = headerView;
		if (headerView != null) {
			mHeaderCount = 1;
		}
		mFootView = footView;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemCount() {
		if (mList == null) {
			return 0;
		}
		// Example: 3 comments with a header and a footer give 5 positions, with the footer at
		// position 4.
		return mFootView != null ? mList.size() + mHeaderCount + 1 : mList
				.size() + mHeaderCount;

	}

	/**
	 * Without a footer this matches the last comment's position; getItemViewType still gives that
	 * row type 0 because it also checks mFootView.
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
		int type = 0;
		// The header is checked first, so with a header, a footer and no comments, position 0 is
		// the header and position 1 the footer.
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
		if (viewType == 1)
			return onCreateHeaderViewHolder(parent, viewType);
		if (viewType == 2)
			return onCreateFooterViewHolder(parent, viewType);
		return onCreateItemViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Taking the type from the same position keeps the cast in step with the holder that
		// onCreateViewHolder chose.
		int viewType = getItemViewType(position);
		if (viewType == 1)
			onBindHeaderViewHolder((HeaderViewHolder) holder, position);
		else if (viewType == 2)
			onBindFooterViewHolder((FooterViewHolder) holder, position);
		else
			onBindItemViewHolder((ViewHolder) holder, position);
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		private TextView create_time;
		private TextView content;

		public ViewHolder(View view) {
			super(view);
			content = (TextView) view
					.findViewById(R.id.tv_rescue_comment_content);
			create_time = (TextView) view
					.findViewById(R.id.tv_rescue_comment_time);

		}
	}

	public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		// Inflated with a null parent. The click listener reads the tag at click time, so it
		// reports the index of the comment last bound to this row.
		View v = inflater.inflate(R.layout.item_rescue_comment, null);
		ViewHolder viewHolder = new ViewHolder(v);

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
		// Subtracting the header count maps an adapter position to a list index. For example,
		// with a header, adapter position 2 maps to comment 1.
		CommentEntity comment = mList.get(position - mHeaderCount);
		holder.itemView.setTag(position - mHeaderCount);
		holder.create_time.setText(TimeUtils.getTimeByDate(comment
				.getCreateTime()));
		holder.content.setText(comment.getContent());
	}

	public class FooterViewHolder extends RecyclerView.ViewHolder {

		public FooterViewHolder(View view) {
			super(view);

		}

	}

	public FooterViewHolder onCreateFooterViewHolder(final ViewGroup parent,
			int viewType) {
		// Each footer holder wraps the single footer view given to the constructor.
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

		// Wraps the constructor's header view; only position 0 uses it.
		HeaderViewHolder headerViewHolder = new HeaderViewHolder(view);

		return headerViewHolder;
	}

	public void onBindHeaderViewHolder(HeaderViewHolder holder,
			final int position) {

	}

}
