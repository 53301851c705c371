/*
 * Binds a list of order entries to a RecyclerView, with an optional header view placed before them
 * and an optional footer view after them. Adapter positions are shifted by the header count to get
 * list indexes. Each row shows times, cities, the user's avatar and a nested horizontal list of
 * stops, sized from measured text widths. A per-row menu either opens a complaint screen or posts
 * a state change, and on success removes the entry. A connectivity check and one shared progress
 * dialog guard those requests.
 */
package cn.com.fenrabex.jiuyuan.ui.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import cn.com.fenrabex.jiuyuan.ui.activity.rescue.RescueDetailActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.wo.ComplaintOrderActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.wo.PersonalDetailsActivity;
import cn.com.fenrabex.jiuyuan.utils.HttpUtils;
import cn.com.fenrabex.jiuyuan.utils.ImageUtils;
import cn.com.fenrabex.jiuyuan.utils.ScreenUtils;
import cn.com.fenrabex.jiuyuan.utils.TimeUtils;
import cn.com.fenrabex.jiuyuan.widget.CircleImageView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的订单
 */

public class OrderAdapter extends RecyclerView.Adapter {
    /**
     * Last row when non-null. The caller supplies it and it is reused as the footer holder's item
     * view.
     */
    private View mFootView;
    /**
     * Either 0 or 1, set in the constructor from whether a header view was given. Every list index
     * is offset by it.
     */
    private int mHeaderCount = 0;//头部View个数
    private List<TrailerEntity> mList;
    private LayoutInflater inflater;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    private Context context;
    /**
     * Header view, wrapped directly by the header holder.
     */
    private View view;
    /**
     * Created once in the constructor and shared by every request this adapter sends, so only one
     * spinner is shown at a time.
     */
    protected ProgressDialog progDialog;
    private ImageLoader imageLoader;
    public OrderAdapter(Context context, List<TrailerEntity> list, View view, View mFootView) {
        this.mList = list;
        this.context = context;
        this.view = view;
        if (view != null) {
            mHeaderCount = 1;
        }
        this.mFootView = mFootView;
        inflater = LayoutInflater.from(context);
        progDialog = new ProgressDialog(context);
        imageLoader= ImageLoader.getInstance();
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list yields 0 rows even when a header or footer exists. Otherwise, for example, 3
        // entries with a header and a footer give 3 + 1 + 1 = 5.
        if (mList == null) return 0;
        if (mFootView != null) {
            return mList.size() + mHeaderCount + 1;
        } else {
            return mList.size() + mHeaderCount;
        }
    }

    /**
     * With a footer, the footer sits right after the last entry: header 1 plus 3 entries puts it
     * at position 4. Without a footer this matches the last entry's position, but getItemViewType
     * only reports type 2 when mFootView is non-null.
     */
    public boolean isFooter(int position) {
        if (mFootView != null) {
            return position == mHeaderCount + mList.size();
        } else {
            return position == mHeaderCount + mList.size() - 1;
        }
    }

    /**
     * Returns 1 for the header, 2 for the footer and 0 for an entry. For example, with a header, 3
     * entries and a footer: position 0 gives 1, positions 1 to 3 give 0, and position 4 gives 2.
     */
    @Override
    public int getItemViewType(int position) {
        if (mHeaderCount != 0) {
            if (position == 0) {
                //第一个item应该加载Header
                return 1;
            } else if (isFooter(position) && mFootView != null) {
                return 2;
            }
        } else if (isFooter(position) && mFootView != null) {
            return 2;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return onCreateHeaderViewHolder(parent, viewType);
        } else if (viewType == 2) {
            //最后一个,应该加载Footer
            return onCreateFooterViewHolder(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    /**
     * Recomputes the view type from the position so that each cast below matches the holder class
     * that onCreateViewHolder built for that type. Entry positions are shifted down by
     * mHeaderCount, so with a header, position 1 binds list index 0.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 1) {

            onBindHeaderViewHolder((HeaderViewHolder) holder, position);
        } else if (viewType == 2) {

            onBindFooterViewHolder((FooterViewHolder) holder, position);
        } else {
            //这里加载普通item
            onBindItemViewHolder((ViewHolder) holder, position - mHeaderCount);
        }
    }

    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_order, null);
        ViewHolder viewHolder = new ViewHolder(view);
        // The tag read here is the list index set in onBindItemViewHolder, without the header
        // offset, so the listener receives an index into mList rather than an adapter position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, (Integer) v.getTag());
                }
            }
        });
        return viewHolder;
    }

    /**
     * position is an index into mList, already stripped of the header offset.
     */
    public void onBindItemViewHolder(ViewHolder holder, final int position) {
        final TrailerEntity entity = mList.get(position);
        holder.itemView.setTag(position);

        holder.time.setText("出发时间: " + TimeUtils.stringForm(entity.getTime(), "MM月dd日 HH:mm"));
        holder.startCity.setText(entity.getStartCity());
        holder.endCity.setText(entity.getEndCity());
        holder.tv_item_order_name.setText(entity.getNickname());
        // The avatar loads asynchronously through the shared ImageLoader, using the display
        // options from ImageUtils.imageFace().
        imageLoader.displayImage(entity.getFace(),holder.iv_item_order_face, ImageUtils.imageFace());
        holder.tv_item_mb_carpyte.setText("车型: "+entity.getCarType() + " " + entity.getBrand());
        String city = entity.getCity();
        // A non-empty stop string shows the nested stop list and hides the placeholder view. An
        // empty or null one does the reverse.
        if (!TextUtils.isEmpty(city)) {
            holder.view_item_trailer_city.setVisibility(View.GONE);
            holder.rv_item_trailer.setVisibility(View.VISIBLE);
            // A new horizontal layout manager is set on every bind. Auto-measure lets the nested
            // list size itself to its items.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            linearLayoutManager.setAutoMeasureEnabled(true);
            holder.rv_item_trailer.setLayoutManager(linearLayoutManager);
            //测量起止城市文字的宽度
            TextView tvStart = new TextView(context);
            tvStart.setText(entity.getEndCity() + entity.getStartCity());
            tvStart.setTextSize(14);
            //确定宽高设置为wrap_content
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            tvStart.measure(w, h);
            int widthStart = tvStart.getMeasuredWidth();

            // The width left for the stop list is the screen width minus 120dp minus the city text
            // width. For example, a 1080px screen at density 3 gives 1080 - 360 - 300 = 420px when
            // the city text measures 300px.
            int wid = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 120) - widthStart;

            // The stop text is measured the same way, at 12sp, to compare against the width left
            // over.
            TextView tvCity = new TextView(context);
            tvCity.setText(entity.getCity());
            tvCity.setTextSize(12);
            //确定宽高设置为wrap_content
            int w2 = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h2 = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            tvCity.measure(w2, h2);
            int widthCity = tvCity.getMeasuredWidth();

            // Text wider than the space left caps the nested list at that width; otherwise it
            // wraps its content. For example, stop text of 500px against 420px fixes the list at
            // 420px.
            if (widthCity > wid) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(wid, ViewGroup.LayoutParams.WRAP_CONTENT);
                holder.rv_item_trailer.setLayoutParams(layoutParams);
            } else {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                holder.rv_item_trailer.setLayoutParams(layoutParams);
            }
            // The stop string is split on the long dash, and each piece becomes one item of
            // TrailerCityAdapter. An empty map is passed with it.
            TrailerCityAdapter trailerCityAdapter = new TrailerCityAdapter(context, city.split("—"), new HashMap<String, String>());
            holder.rv_item_trailer.setAdapter(trailerCityAdapter);
        } else {
            holder.view_item_trailer_city.setVisibility(View.VISIBLE);
            holder.rv_item_trailer.setVisibility(View.GONE);
        }
        // Tapping the row body opens RescueDetailActivity with this entry's id and type.
        holder.rl_selete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RescueDetailActivity.class);
                intent.putExtra("id", entity.getId());
                intent.putExtra("type", entity.getType());
                context.startActivity(intent);
            }
        });
        // The state label opens the same action menu as a long press on the row.
        holder.tv_item_mb_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListDialog(entity, position);
            }
        });
        // Returning true consumes the long press, so lifting the finger does not also fire the
        // click listener on rl_selete above.
        holder.rl_selete.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showListDialog(entity, position);
                return true;
            }
        });
        // Tapping the avatar opens PersonalDetailsActivity for the entry's user id.
        holder.iv_item_order_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent personalDetails = new Intent(context, PersonalDetailsActivity.class);
                personalDetails.putExtra("userid",entity.getUserid());
                context.startActivity(personalDetails);
            }
        });
    }

    /**
     * The header needs no binding because it wraps the caller's view as is. The same holds for the
     * footer below.
     */
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        HeaderViewHolder headerViewHolder = new HeaderViewHolder(view);
        return headerViewHolder;
    }

    public void onBindHeaderViewHolder(HeaderViewHolder holder, int position) {

    }

    public FooterViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        FooterViewHolder footerViewHolder = new FooterViewHolder(mFootView);
        return footerViewHolder;
    }

    public void onBindFooterViewHolder(FooterViewHolder holder, int position) {

    }

    /**
     * Looks up each child view once per holder. tv_item_mb_carpyte is bound to
     * R.id.tv_item_my_cartype.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_item_mb_carpyte, tv_item_mb_state;
        private TextView time, startCity, endCity;
        private View view_item_trailer_city;
        private RelativeLayout rl_selete;
        private RecyclerView rv_item_trailer;
        private TextView tv_item_order_name;
        private CircleImageView iv_item_order_face;
        public ViewHolder(View view) {
            super(view);
            tv_item_order_name = (TextView) view.findViewById(R.id.tv_item_order_name);
            tv_item_mb_carpyte = (TextView) view.findViewById(R.id.tv_item_my_cartype);
            time = (TextView) view.findViewById(R.id.tv_item_trailer_time);
            rv_item_trailer = (RecyclerView) view.findViewById(R.id.rv_item_trailer);
            startCity = (TextView) view.findViewById(R.id.tv_item_trailer_city_start);
            endCity = (TextView) view.findViewById(R.id.tv_item_trailer_city_end);
            view_item_trailer_city = view.findViewById(R.id.view_item_trailer_city);
            tv_item_mb_state = (TextView) view.findViewById(R.id.tv_item_mb_state);
            rl_selete = (RelativeLayout) view.findViewById(R.id.rl_selete);
            iv_item_order_face = (CircleImageView) view.findViewById(R.id.iv_item_order_face);
        }
    }


    /**
     * Receives the clicked row view and its index into the order list.
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View view) {
            super(view);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shows the shared dialog as a non-cancelable spinner. A null message shows nothing.
     */
    protected void showProgressDialog(String message) {
        if (message != null && progDialog != null) {
            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDialog.setIndeterminate(false);
            progDialog.setCancelable(false);
            progDialog.setMessage(message);
            progDialog.show();
        }
    }

    /**
     * Dismisses only while showing, so each of the several response callbacks can call this
     * without checking first.
     */
    protected void dismissProgressDialog() {
        if (progDialog != null && progDialog.isShowing())
            progDialog.dismiss();
    }

    /**
     * Returns true only when an active network exists, reports itself connected and is in state
     * CONNECTED. In every other case it shows the R.string.netshibai toast before returning false,
     * so callers need not report the failure themselves.
     */
    public boolean isConnectNet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();// 获得网络状态
            if (info != null && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        Toast.makeText(context, context.getResources().getString(R.string.netshibai), Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Offers three actions for one entry. The first opens ComplaintOrderActivity with the entry id
     * and the entry's user id as friendId. The second posts state "1" and the third posts state
     * "2". Because the dialog is non-cancelable, back and outside taps do nothing; only an item or
     * the negative button closes it.
     */
    public void showListDialog(final TrailerEntity entity, final int pos) {
        final String id = entity.getId();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        final String[] items = {"投诉", "解除接单", "删除"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Matches the chosen item by its text rather than its index, so each branch stays
                // tied to its label even if the array order changes.
                if (items[which].equals("投诉")) {
                    context.startActivity(new Intent(
                            context, ComplaintOrderActivity.class).putExtra("id", entity.getId())
                            .putExtra("friendId", entity.getUserid()));
                } else if (items[which].equals("解除接单")) {
                    updateType("1",id, pos);
                }
                else if (items[which].equals("删除")) {
                    updateType("2",id, pos);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }
    /**
     * Posts the entry id and the state value. When offline, isConnectNet has already shown a toast
     * and no request is sent.
     */
    private void updateType(final String type, String id, final int pos) {
        if (isConnectNet()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("id", id);
            map.put("state",type);
            HttpUtils.httpPost("http://api.example/drive-travel/api/businessCar/deleteTaking.json", map, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    // The spinner appears when the request starts. The success callback and each
                    // failure callback dismiss it.
                    super.onStart();
                    showProgressDialog("数据提交中,请稍等...");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // A non-empty result from HttpUtils.getStrings counts as success. An empty one
                    // leaves the list unchanged, and only the spinner is dismissed.
                    String strings = HttpUtils.getStrings(context, response, "操作失败");
                    if (!TextUtils.isEmpty(strings)) {
                        if (type.equals("1")){
                            Toast.makeText(context, "解除成功", Toast.LENGTH_SHORT).show();
                        }else if (type.equals("2")){
                            Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                        }
                        // pos is the list index captured when the row was bound. For example, with
                        // a header, the row at adapter position 3 has pos 2, so mList.remove(2)
                        // runs. notifyDataSetChanged then redraws every row and re-tags each with
                        // its new index.
                        mList.remove(pos);
                        notifyDataSetChanged();
                    }
                    dismissProgressDialog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Toast.makeText(context, "操作失败!", Toast.LENGTH_SHORT).show();
                    dismissProgressDialog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Toast.makeText(context, "操作失败!", Toast.LENGTH_SHORT).show();
                    dismissProgressDialog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Toast.makeText(context, "操作失败!", Toast.LENGTH_SHORT).show();
                    dismissProgressDialog();
                }
            });
        }
    }


}
