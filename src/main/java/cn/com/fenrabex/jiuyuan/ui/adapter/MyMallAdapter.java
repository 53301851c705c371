/*
 * Feeds a RecyclerView with a list of mall entries, optionally framed by one caller-supplied
 * header view and one footer view, and lets the user open or delete each entry. Adapter positions
 * map to three view types: 1 for the header at position 0, 2 for the footer after the last entry,
 * and 0 for entries, whose list index is the position minus the header count. Tapping an entry
 * opens a details screen. A long press offers a delete dialog that checks connectivity, posts the
 * entry id and the user id, and shows a progress dialog while the request runs. On success it
 * removes the entry from the list the caller passed in and refreshes the view.
 */
package cn.com.fenrabex.jiuyuan.ui.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.entity.MyMallEntity;
import cn.com.fenrabex.jiuyuan.ui.activity.wo.MallDetailsActivity;
import cn.com.fenrabex.jiuyuan.utils.HttpUtils;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyMallAdapter extends RecyclerView.Adapter{
    private List<MyMallEntity> mList;
    private Context context;
    private LayoutInflater inflater;

    private View view;

    private View mFootView;

    /**
     * Set to 1 when a header view is passed and 0 otherwise; it shifts adapter positions into list
     * indices.
     */
    private int mHeaderCount = 0;

    public MyMallAdapter(Context context, List<MyMallEntity> mList, View mHeadView, View footerView) {
        this.mList = mList;
        this.context = context;
        this.view = mHeadView;
        if (mHeadView != null) mHeaderCount = 1;
        this.mFootView = footerView;
        inflater = LayoutInflater.from(context);
        // Created once here and reused by showProgressDialog and dismissProgressDialog for every
        // delete request.
        progDialog = new ProgressDialog(this.context);
    }
    /**============= 响应部分 =================*/
    /** 声明 item的点击事件监听接口 */
    public interface OnRecyclerViewItemClickListener{
        void onItemClick(View v, int position);
    }

    /** 声明 listener */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    /** 接收传入的设置Listener方法 */
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener){
        this.mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 even when header or footer views exist; for example, with a header,
        // a footer and 3 entries the count is 3 + 1 + 1 = 5.
        return (mList == null) ? 0 : (mFootView!=null) ? mList.size() + mHeaderCount + 1 : mList.size() + mHeaderCount;
    }

    /** 判断是底布局 */
    public boolean isFooter(int pos){
        boolean isFooter = true;
        if (mFootView!=null){
            // With a footer, it sits just past the last entry; with a header and 3 entries that is
            // position 1 + 3 = 4.
            isFooter = pos==(mHeaderCount+mList.size());
        }else{
            // Without a footer this matches the last entry instead, but getItemViewType also
            // requires mFootView, so that entry still gets type 0.
            isFooter = pos==(mHeaderCount+mList.size()-1);
        }
        return isFooter;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 means entry, 1 header and 2 footer; onCreateViewHolder and onBindViewHolder branch on
        // these same values, so they must stay in step.
        int type = 0;
        if (mHeaderCount!=0){
            if(position==0){
                type = 1;
            }else {
                if (isFooter(position)) {
                    if (mFootView != null) {
                        type = 2;
                    }
                }
            }
        }else {
            if (isFooter(position)) {
                if (mFootView != null) {
                    type = 2;
                }
            }
        }
        return type;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 1 ? onCreateHeaderViewHolder(parent, viewType) :
                (viewType == 2) ? onCreateFooterViewHolder(parent, viewType) :
                onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == 1){
            onBindHeaderViewHolder((HeaderViewHolder)holder, position);
        }else if (type==2){
            onBindFooterViewHolder((FooterViewHolder)holder, position);
        }else{
            // Subtracting the header count turns adapter position 1 into list index 0 when a
            // header is present.
            onBindItemViewHolder((ViewHolder)holder, position - mHeaderCount);
        }
    }

    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // The row's tag is set to its list index in onBindItemViewHolder, which is what the click
        // listener below reports.
        View view = inflater.inflate(R.layout.item_mymall, null);
        ViewHolder viewHolder = new ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null){
                    // The tag holds a boxed list index, not the adapter position, so with a header
                    // the reported value is one less than the position.
                    mOnItemClickListener.onItemClick(v, (int)v.getTag());
                }
            }
        });
        return viewHolder;
    }

    public void onBindItemViewHolder(ViewHolder holder, final int position) {
        final MyMallEntity entity = mList.get(position);
        holder.itemView.setTag(position);
        holder.name.setText(entity.getName());
        holder.time.setText("有效期:"+entity.getTime());
        holder.type.setText("类型:"+entity.getType());
        // The entry id and list index are captured at bind time and handed to the delete dialog.
        holder.ll_delete.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showListDialog(entity.getId(), position);
                return true;
            }
        });

        // A short tap opens the details screen, passing the entry id as "mallId" and its type as
        // "type".
        holder.ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MallDetailsActivity.class);
                intent.putExtra("mallId",entity.getId());
                intent.putExtra("type",entity.getType());
                context.startActivity(intent);
            }
        });
    }

    /**
     * 显示自定义item的listitem
     */
    public void showListDialog(final String id, final int pos) {
        // The dialog cannot be dismissed by back or an outside touch, so it closes only through
        // the single delete item or the cancel button.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        //指定下拉列表的显示数据
        final String[] items = {"删除"};
        //设置一个下拉的列表选择项
        builder.setItems(items, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Picking the only item, at index 0, starts the delete request with the id and
                // index captured when the row was bound.
                updateType(id, pos);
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

    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        // No inflation happens here: the holder wraps the view given to the constructor. Binding
        // header and footer does nothing, because the caller builds those views fully.
        HeaderViewHolder headerViewHolder = new HeaderViewHolder(view);
        return headerViewHolder;
    }

    public void onBindHeaderViewHolder(HeaderViewHolder holder, int position) {

    }

    public FooterViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        // The footer holder likewise reuses the single footer view passed to the constructor.
        FooterViewHolder footerViewHolder  = new FooterViewHolder(mFootView);
        return footerViewHolder;
    }

    public void onBindFooterViewHolder(FooterViewHolder holder, int position) {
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

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name, type, time;
        private LinearLayout ll_delete;
        public ViewHolder(View view) {
            super(view);
            name = (TextView)view.findViewById(R.id.tv_mm_name);
            type = (TextView)view.findViewById(R.id.tv_mm_type);
            time = (TextView)view.findViewById(R.id.tv_mm_time);
            // The long-press and tap listeners are set on this inner layout rather than on the
            // whole row.
            ll_delete = (LinearLayout) view.findViewById(R.id.ll_delete);
        }
    }

    protected ProgressDialog progDialog;

    /**
     * 显示ProgressDialog
     *
     * @param msg
     */
    protected void showProgressDialog(String msg) {
        // A null message, or no dialog, skips showing the spinner entirely.
        if (msg != null && progDialog != null) {
            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDialog.setIndeterminate(false);
            progDialog.setCancelable(false);
            progDialog.setMessage(msg);
            progDialog.show();
        }
    }

    /**
     * 隐藏ProgressDialog
     */
    protected void dismissProgressDialog() {
        if (progDialog != null && progDialog.isShowing()) {
            progDialog.dismiss();
        }
    }

    /**
     * 请求网络的基本方法，判断网络的有效性
     */
    public boolean isConnectNet() {
        // Returns true only when an active network exists, is connected and reports the CONNECTED
        // state; in every other case it shows the network-failure toast first, so callers only
        // need to check the result.
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);//获取当前手机的网络连接管理
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        Toast.makeText(context,
                context.getResources().getString(R.string.netshibai), Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * 删除
     * @param id
     */
    private void updateType(String id, final int pos) {
        // Without a network nothing is sent and the list stays unchanged.
        if (isConnectNet()){
            Map<String, String> param = new HashMap<>();
            param.put("id", id);
            Log.i("Main1", "id===" + id);
            // The user id is read through SPUtils under "sp_user_id" with an empty string as the
            // default, and it is sent along with the entry id.
            String userid = (String) SPUtils.get("sp_user_id", "");
            param.put("userId", userid);
            // onStart shows the progress dialog, and each success or failure callback below
            // dismisses it again.
            HttpUtils.httpPost("http://mall-service.example/drive-travel/api/mall/deleteMall.json", param, new JsonHttpResponseHandler(){
                @Override
                public void onStart() {
                    super.onStart();
                    showProgressDialog("删除中,请稍等...");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // The request counts as a success only when HttpUtils.getStrings returns a
                    // non-empty string.
                    String string = HttpUtils.getStrings(context, response, "删除失败");
                    if (!TextUtils.isEmpty(string)){
                        Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                        // The removal uses the index captured when the row was bound;
                        // notifyDataSetChanged then rebinds every row, so the remaining entries
                        // get fresh tags and fresh captured indices.
                        mList.remove(pos);
                        notifyDataSetChanged();

                    }else{
                        Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                    }
                    dismissProgressDialog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // For a failure with a text body, the raw response text is shown to the user.
                    Toast.makeText(context, responseString, Toast.LENGTH_SHORT).show();
                    dismissProgressDialog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // For a failure with a JSON body, a fixed failure message is shown instead.
                    Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                    dismissProgressDialog();
                }
            });
        }
    }

}
