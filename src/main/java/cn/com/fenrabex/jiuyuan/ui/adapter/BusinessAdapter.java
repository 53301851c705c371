/*
 * Drives a RecyclerView of TrailerEntity postings, with an optional header view in front and an
 * optional footer view at the end. getItemCount, isFooter and getItemViewType map adapter
 * positions to type 1 (header), 2 (footer) or 0 (item). onCreateViewHolder and onBindViewHolder
 * dispatch on that type, subtracting the header count before indexing mList. Each item row shows
 * time, route, type and state. A long press opens a dialog whose choices either start an edit
 * activity or post a state change through updateType, which on success edits mList in place and
 * rebinds the whole list while a shared ProgressDialog shows progress.
 */
package cn.com.fenrabex.jiuyuan.ui.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import cn.com.fenrabex.jiuyuan.ui.activity.rescue.RescueAddActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.rescue.RescueDetailActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.rescue.WorkAddActivity;
import cn.com.fenrabex.jiuyuan.utils.HttpUtils;
import cn.com.fenrabex.jiuyuan.utils.ScreenUtils;
import cn.com.fenrabex.jiuyuan.utils.TimeUtils;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Extends the raw RecyclerView.Adapter, so holders are cast by view type in onBindViewHolder;
 * those casts hold only while getItemViewType and onCreateViewHolder agree on the numbers 0, 1 and
 * 2.
 */
public class BusinessAdapter extends RecyclerView.Adapter {
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    private List<TrailerEntity> mList;
    private Context context;
    private LayoutInflater inflater;
    /**
     * One dialog instance is created in the constructor and reused by every updateType request;
     * later calls change its message instead of opening another dialog.
     */
    protected ProgressDialog progDialog;
    private ImageLoader imageLoader;
    /**
     * view is the optional header and mFootView the optional footer; each adds exactly one
     * position when non-null.
     */
    private View view,mFootView;
    /**
     * Either 0 or 1; every mList index equals the adapter position minus this value.
     */
    private int mHeaderCount=0;


    public BusinessAdapter(Context context, List<TrailerEntity> list, View view, View footView) {

        this.mList = list;
        this.context = context;
        this.view=view;
        if (view!=null){
            // A non-null header always occupies adapter position 0.
            mHeaderCount=1;
        }
        this.mFootView=footView;
        inflater = LayoutInflater.from(context);
        progDialog = new ProgressDialog(context);
        imageLoader = ImageLoader.getInstance();

    }


    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }


    @Override
    public int getItemCount() {
        // Header and footer each add one slot when present. Example: header set, 3 entries and a
        // footer give 1 + 3 + 1 = 5 positions; without the footer it would be 4. A null list
        // yields 0 even when header or footer views exist.
        return mList == null ? 0 : mFootView == null ? mList.size()+mHeaderCount : mList.size()+mHeaderCount + 1 ;
    }

    /**
     * With a footer it sits right after the last entry, at mHeaderCount + size. Without one, this
     * reports true for the last entry's position instead. Example: header, 3 entries, no footer
     * makes position 3 true. That is why getItemViewType also checks mFootView before returning 2.
     */
    public boolean isFooter(int position) {
        boolean isFooter = true;
        if(mFootView != null){
            if(position != mHeaderCount+mList.size() ){
                isFooter = false;
            }
        }else{
            if(position != mHeaderCount+mList.size()-1 ){
                isFooter = false;
            }
        }
        return isFooter;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with header, 3 entries and footer: position 0 gives 1, positions 1 to 3 give 0
        // and position 4 gives 2. Without a header, position 0 is an ordinary item.
        int viewtype = 0;
        if (mHeaderCount == 0 ){
            if(isFooter(position)){
                if(mFootView != null){
                    viewtype = 2;
                }
            }
        }else {
            if (position == 0){
                viewtype = 1;
            }else {
                if(isFooter(position)){
                    if(mFootView != null){
                        viewtype = 2;
                    }
                }
            }
        }

        return viewtype;
    }
    /**
     * 按类型创建头部、底部或条目的ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        // Header and footer holders wrap the same view instances passed to the constructor each
        // time they are created; item holders inflate a fresh row.
        if(viewType == 1){
            vh = onCreateHeaderViewHolder(parent,viewType);
        }else if(viewType == 2){
            vh = onCreateFooterViewHolder(parent,viewType);
        }else {
            vh = onCreateItemViewHolder(parent,viewType);
        }

        return vh;
    }


    /**
     * 按类型绑定头部、底部或条目的ViewHolder
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed here rather than read from the holder, so it must match what
        // onCreateViewHolder received for this position.
        int viewtype = getItemViewType(position);
        if(viewtype == 1){
            onBindHeaderViewHolder((HeaderViewHolder) holder,position);
        }else if(viewtype == 2){
            onBindFooterViewHolder((FooterViewHolder) holder,position);
        }else {
            // Subtracting mHeaderCount turns the adapter position into an mList index; with a
            // header, position 1 becomes index 0.
            onBindItemViewHolder((ViewHolder) holder, position - mHeaderCount);
        }

    }

    /**
     * 自己的实现onCreateViewHolder
     */
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View convertView;
        // Inflated without a parent, so the inflater does not apply the root's XML layout params
        // against the RecyclerView.
        convertView = inflater.inflate(R.layout.item_mybusiness, null);
        ViewHolder viewHolder = new ViewHolder(convertView);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value reported to the listener is the mList index stored on the item view
                // during binding, not the adapter position.
                if (mOnItemClickListener != null) {
                    //注意这里使用getTag方法获取position
                    mOnItemClickListener.onItemClick(v, (int) v.getTag());
                }
            }
        });
        return viewHolder;
    }

    /**
     * 自己的实现onBindViewHolder
     */
    public void onBindItemViewHolder(final ViewHolder holder, final int position) {
        final TrailerEntity entity = mList.get(position);
        // Stores the list index, with the header already subtracted, for the click listener set in
        // onCreateItemViewHolder.
        holder.itemView.setTag(position);
        holder.time.setText("出发时间: " + TimeUtils.stringForm(entity.getTime(), "MM月dd日 HH:mm"));
        holder.startCity.setText(entity.getStartCity());
        holder.endCity.setText(entity.getEndCity());
        entity.getPics();
        // Type "2" is labeled as looking for work with the c5 background; every other type is
        // labeled as looking for a vehicle with the c1 background.
        if (entity.getType().equals("2")){
            holder.tv_item_mb_type.setText("找活");
            holder.tv_item_mb_type.setBackgroundResource(R.drawable.shape_button_maxyuanjiao_c5);
        }else {
            holder.tv_item_mb_type.setText("找车");
            holder.tv_item_mb_type.setBackgroundResource(R.drawable.shape_button_maxyuanjiao_c1);
        }

        holder.tv_item_mb_carpyte.setText("车型: "+entity.getCarType()+" "+entity.getBrand());

        //订单状态
        if (entity.getState().equals("1")) {
            // This chain maps state codes to label and color: 1 reached, 2 cancelled, 4 expired
            // and 5 accepted; any other code, including 0, shows as still publishing in blue.
            holder.tv_item_mb_state.setText("已达成");
            holder.tv_item_mb_state.setTextColor(Color.parseColor("#fac113"));
        }else if (entity.getState().equals("2")){
            holder.tv_item_mb_state.setText("已取消");
            holder.tv_item_mb_state.setTextColor(Color.parseColor("#343434"));
        }
        else if (entity.getState().equals("4")){
            holder.tv_item_mb_state.setText("已过期");
            holder.tv_item_mb_state.setTextColor(Color.parseColor("#fac113"));
        }else if (entity.getState().equals("5")){
            holder.tv_item_mb_state.setText("已接单");
            holder.tv_item_mb_state.setTextColor(Color.parseColor("#fac113"));
        }
        else {
            holder.tv_item_mb_state.setText("发布中");
            holder.tv_item_mb_state.setTextColor(Color.parseColor("#95b8d7"));
        }
        //途经城市
        final String city=entity.getCity();
        // A non-empty via-city string shows the horizontal city strip and hides the placeholder
        // view; an empty or null string does the reverse.
        if (!TextUtils.isEmpty(city)){
            holder.view_item_trailer_city.setVisibility(View.GONE);
            holder.rv_item_trailer.setVisibility(View.VISIBLE);
            // A new layout manager and adapter are attached on every bind, so a recycled row never
            // keeps the previous entry's cities.
            LinearLayoutManager layoutManager=new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            layoutManager.setAutoMeasureEnabled(true);
            holder.rv_item_trailer.setLayoutManager(layoutManager);

            // tvStart is never added to the layout; it only measures how wide the end and start
            // city text would be at 14sp, using UNSPECIFIED specs so the text is not constrained.
            TextView tvStart=new TextView(context);
            tvStart.setText(entity.getEndCity()+entity.getStartCity());
            tvStart.setTextSize(14);
            int wgStart = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
            int hgStart = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
            tvStart.measure(wgStart, hgStart);
            int widthStart = tvStart.getMeasuredWidth();
            // Space left for the via-city strip is the screen width minus
            // ScreenUtils.dp2px(context, 120) minus the measured route text. Example: a 1080px
            // screen, a 360px result for 120dp and a 200px route text leave 520px.
            int wid=ScreenUtils.getScreenWidth(context)-ScreenUtils.dp2px(context, 120)-widthStart;

            TextView tvName=new TextView(context);
            tvName.setText(entity.getCity());
            tvName.setTextSize(12);
            int wgName = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
            int hgName = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
            tvName.measure(wgName, hgName);
            int widthName = tvName.getMeasuredWidth();
            // The city text is measured at 12sp; if it would overflow wid, the strip is capped at
            // wid and scrolls horizontally, otherwise it wraps its content. Continuing the
            // example, 600px of city text is capped to 520px.
            if (widthName>wid){

                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(wid, LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.rv_item_trailer.setLayoutParams(params);
            }
            else {
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.rv_item_trailer.setLayoutParams(params);
            }

            // The via-city string is split on the "—" separator, giving one adapter entry per
            // city.
            TrailerCityAdapter trailerCityAdapter=new TrailerCityAdapter(context,city.split("—"),new HashMap<>());
            holder.rv_item_trailer.setAdapter(trailerCityAdapter);
        }else {
            holder.view_item_trailer_city.setVisibility(View.VISIBLE);
            holder.rv_item_trailer.setVisibility(View.GONE);
        }

        // A long press offers actions that depend on the entry's state; a short tap on the same
        // area opens the detail screen with the entry's id and type.
        holder.rl_selete.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                showListDialog(entity,position,holder.tv_item_mb_state);
                // Returning true consumes the long press, so releasing the finger does not also
                // run the click listener below.
                return true;
            }
        });
        holder.rl_selete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, RescueDetailActivity.class);
                intent.putExtra("id", entity.getId());
                intent.putExtra("type",entity.getType());
                context.startActivity(intent);
            }
        });
    }

    /**
     * Only state "0" offers modify, cancel-publish and delete; every other state offers resend and
     * delete. Modify and resend both open RescueAddActivity for type "1" or WorkAddActivity
     * otherwise, passing the entity with mode "1" for modify or "2" for resend. pos and tv are
     * captured here and reach updateType unchanged.
     */
    public void showListDialog(final TrailerEntity entity, final int pos, final TextView tv){
        final String id=entity.getId();
        final String state=entity.getState();
        final String type=entity.getType();
        AlertDialog.Builder builder = new AlertDialog.Builder(context,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        if (state.equals("0")){
            final String[] items = { "修改","取消发布", "删除"};
            builder.setItems(items,new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialogInterface,int i){
                    // Choices are matched by their label text, so each label in the items array
                    // and its comparison string must stay identical.
                    if (items[i].equals("修改")){
                        if (type.equals("1")){
                            Intent intent=new Intent(context, RescueAddActivity.class);
                            intent.putExtra("rescue",entity);
                            intent.putExtra("type","1");
                            context.startActivity(intent);
                        }else {
                            Intent intent=new Intent(context, WorkAddActivity.class);
                            intent.putExtra("rescue",entity);
                            intent.putExtra("type","1");
                            context.startActivity(intent);
                        }
                    }
                    else  if (items[i].equals("取消发布")){
                        // Cancel posts state "2" and delete posts state "3"; only updateType's
                        // state "1" branch uses the TextView, so delete passes null.
                        updateType("2",id,pos,tv);
                    }
                    else  if (items[i].equals("删除")){
                        updateType("3",id,pos,null);
                    }
                    dialogInterface.dismiss();
                }
            });
        }else {
            final String[] items = { "重发", "删除"};
            builder.setItems(items,new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialogInterface,int i){
                    if (items[i].equals("重发")){
                        if (type.equals("1")){
                            Intent intent=new Intent(context, RescueAddActivity.class);
                            intent.putExtra("rescue",entity);
                            intent.putExtra("type","2");
                            context.startActivity(intent);
                        }else {
                            Intent intent=new Intent(context, WorkAddActivity.class);
                            intent.putExtra("rescue",entity);
                            intent.putExtra("type","2");
                            context.startActivity(intent);
                        }
                    }
                    else  {
                        // Any choice other than resend is delete, since this menu has only those
                        // two items.
                        updateType("3",id,pos,null);
                    }
                    dialogInterface.dismiss();
                }
            });
        }

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Back presses and outside touches do not close the dialog; it closes only through an item
        // choice or the Cancel button.
        builder.setCancelable(false);
        builder.show();
    }

    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        HeaderViewHolder headerViewHolder = new HeaderViewHolder(view);
        return headerViewHolder;
    }

    public void onBindHeaderViewHolder(final HeaderViewHolder holder, final int position) {


    }

    public FooterViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        FooterViewHolder footerViewHolder = new FooterViewHolder(mFootView);
        return footerViewHolder;
    }

    public void onBindFooterViewHolder(final FooterViewHolder holder, final int position) {


    }




    /**
     *  更新状态
     * @param type 状态
     */
    private void updateType(final String type, String id,final int pos,final TextView tv){
        // Nothing is sent when offline; isConnectNet has already shown the failure toast.
        // Otherwise the id and new state are posted as a map through HttpUtils.httpPost.
        if (isConnectNet()) {

            Map<String,String> map=new HashMap<>();
            map.put("id",id);
            map.put("state",type);
            HttpUtils.httpPost("http://backend.example/drive-travel/api/businessCar/deleteBusinessCar.json", map, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    // Picks the spinner message by state code; a code other than 1, 2 or 3 shows
                    // no spinner.
                    if (type.equals("1")){
                        showProgressDialog("订单状态修改中,请稍等...");
                    }
                    else if (type.equals("2")){
                        showProgressDialog("取消中,请稍等...");
                    }else if (type.equals("3")){
                        showProgressDialog("删除中,请稍等...");
                    }

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    super.onSuccess(statusCode, headers, response);
                    // A non-empty string from HttpUtils.getStrings counts as success; an empty one
                    // leads to the failure toasts below.
                    String result = HttpUtils.getStrings(context, response, "发布失败");
                    if (!TextUtils.isEmpty(result)) {
                        // The "1" path updates only the passed TextView, so tv must be non-null
                        // there; the cancel and delete paths change mList and rebind instead.
                        if (type.equals("1")){
                            Toast.makeText(context, "订单已达成", Toast.LENGTH_SHORT).show();
                            tv.setText("已达成");
                            tv.setTextColor(Color.parseColor("#fac113"));
                        } else  if (type.equals("2")){
                            Toast.makeText(context, "取消成功", Toast.LENGTH_SHORT).show();
                            // pos is the list index captured when the dialog was opened.
                            mList.get(pos).setState("2");
                            notifyDataSetChanged();
                        }else  if (type.equals("3")){
                            Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                            // Removes the entry at the captured index; the full
                            // notifyDataSetChanged rebinds every row, so the stored tags and
                            // long-press closures pick up the shifted indexes.
                            mList.remove(pos);
                            notifyDataSetChanged();
                        }
                    } else {
                        if (type.equals("1")) {
                            Toast.makeText(context, "订单状态修改失败", Toast.LENGTH_SHORT).show();
                        }
                        else  if (type.equals("2")){
                            Toast.makeText(context, "取消失败", Toast.LENGTH_SHORT).show();
                        }else  if (type.equals("3")){
                            Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // The spinner is dismissed after either outcome, and both failure overloads
                    // dismiss it as well.
                    dismissProgressDialog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // Shows the raw response text when the body was not parsed as JSON; the
                    // JSON-error overload below shows a fixed message.
                    Toast.makeText(context, responseString, Toast.LENGTH_SHORT).show();
                    dismissProgressDialog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
                    dismissProgressDialog();
                }


            });
        }
    }

    protected void showProgressDialog(String message) {

        // A null message skips showing. Each call reconfigures the same dialog as a non-cancelable
        // spinner, so only dismissProgressDialog closes it.
        if (message != null && progDialog != null) {
            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDialog.setIndeterminate(false);
            progDialog.setCancelable(false);
            progDialog.setMessage(message);
            progDialog.show();
        }
    }
    protected void dismissProgressDialog() {
        // Checking isShowing first means dismiss runs only on a dialog that is currently showing.
        if (progDialog != null && progDialog.isShowing()) {
            progDialog.dismiss();
        }
    }

    public boolean isConnectNet() {
        boolean connected = false;
        // Counts as online only when an active network exists and reports CONNECTED; in every
        // other case it toasts the netshibai string and returns false.
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn != null) {
            NetworkInfo networkInfo = conn.getActiveNetworkInfo();
            if (networkInfo != null) {
                if ((networkInfo.isConnected()) && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    connected = true;
                }
            }
        }
        if (!connected) {
            Toast.makeText(context, context.getResources().getString(R.string.netshibai), Toast.LENGTH_SHORT).show();
        }
        return connected;
    }
    /**
     * Receives the mList index stored as the item view's tag, not the adapter position.
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }
    /**
     * Holds an item row's views, looked up once per inflated row; rl_selete is the area that
     * carries the tap and long-press listeners.
     */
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
            tv_item_mb_type = (TextView) view.findViewById(R.id.tv_item_mb_type);
            tv_item_mb_carpyte = (TextView) view.findViewById(R.id.tv_item_my_cartype);
            time = (TextView) view.findViewById(R.id.tv_item_trailer_time);
            rv_item_trailer = (RecyclerView) view.findViewById(R.id.rv_item_trailer);
            startCity = (TextView) view.findViewById(R.id.tv_item_trailer_city_start);
            endCity = (TextView) view.findViewById(R.id.tv_item_trailer_city_end);
            view_item_trailer_city=  view.findViewById(R.id.view_item_trailer_city);
            tv_item_mb_state = (TextView) view.findViewById(R.id.tv_item_mb_state);
            rl_selete = (RelativeLayout) view.findViewById(R.id.rl_selete);

        }
    }

    /**
     * Wraps the header view passed to the constructor; onBindHeaderViewHolder leaves it untouched,
     * so it shows whatever the caller put in it.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Wraps the footer view passed to the constructor; onBindFooterViewHolder does nothing, so its
     * content comes from the caller.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View view) {
            super(view);

        }
    }
}
