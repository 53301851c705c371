/*
 * Shows the current user's entries that can be moved up the queue and submits the ones the user
 * ticks. onCreate binds the views and an adapter over myList, then getDataList posts userId and
 * type and refills that same list from the response. Selection state lives in QueueListAdapter's
 * static map, keyed by row position. jumpQueue reads that map, joins the matching ids and posts
 * them. On success it raises MainRescueActivity's refresh flag and closes the screen.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.rescue;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.constant.UrlConstant;
import cn.com.fenrabex.jiuyuan.entity.QueueEntity;
import cn.com.fenrabex.jiuyuan.ui.activity.MyBaseActivity;
import cn.com.fenrabex.jiuyuan.ui.adapter.QueueListAdapter;
import cn.com.fenrabex.jiuyuan.utils.HttpUtils;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插队: 自己可插队的信息 (extra "type": 2 拖车, 1 业务), 勾选后插队
 */
public class QueueListActivity extends MyBaseActivity implements View.OnClickListener {
    private RelativeLayout rl_top_left;
    private TextView tv_top_title;
    private ListView lv_queue_list;
    private TextView tv_queue_list_empty;
    private Button btn_queue_list;
    private Context context;
    /**
     * Passed unchanged as the list request's type parameter and not read anywhere else.
     */
    private String type;
    /**
     * The adapter holds this same instance, so the list must be cleared and refilled in place,
     * followed by notifyDataSetChanged, rather than replaced.
     */
    private List<QueueEntity> myList = new ArrayList<>();
    private QueueListAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queue_list);
        initViews();
        initEvents();
        getDataList();
    }

    @Override
    protected void initViews() {
        context = this;
        type = getIntent().getStringExtra("type");
        rl_top_left = (RelativeLayout) findViewById(R.id.rl_top_left);
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        tv_top_title.setText("插队");
        lv_queue_list = (ListView) findViewById(R.id.lv_queue_list);
        tv_queue_list_empty = (TextView) findViewById(R.id.tv_queue_list_empty);
        btn_queue_list = (Button) findViewById(R.id.btn_queue_list);
        myAdapter = new QueueListAdapter(context, myList);
        lv_queue_list.setAdapter(myAdapter);
    }

    @Override
    protected void initEvents() {
        rl_top_left.setOnClickListener(this);
        btn_queue_list.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_top_left:
                finish();
                break;
            case R.id.btn_queue_list:
                jumpQueue();
                break;
            default:
                break;
        }
    }

    /**
     * 获取可插队的信息
     */
    private void getDataList() {
        // When offline, no request is sent and the list and the empty label keep their initial
        // state.
        if (!isConnectNet()) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", (String) SPUtils.get("sp_user_id", ""));
        map.put("type", type);
        Log.i("Main1", "插队列表" + map.toString());
        HttpUtils.httpPost(UrlConstant.RESCUE_QUEUE_LIST, map, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("Main1", "插队列表" + response);
                // A null result returns before the list is cleared, leaving any existing rows as
                // they were.
                JSONArray data = HttpUtils.getJsonArray(context, response, "加载数据失败!");
                if (data == null) {
                    return;
                }
                try {
                    // Clearing first makes a fresh response replace the old rows instead of adding
                    // duplicates. If a later entry lacks one of the four keys, the entries parsed
                    // before it are kept.
                    myList.clear();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject jsonObject = data.getJSONObject(i);
                        QueueEntity queue = new QueueEntity();
                        queue.setId(jsonObject.getString("id"));
                        queue.setStartCity(jsonObject.getString("startCity"));
                        queue.setEndCity(jsonObject.getString("endCity"));
                        queue.setTime(jsonObject.getString("time"));
                        myList.add(queue);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    toastShort("加载数据失败");
                }
                // Runs after both a full parse and a parse error, so the list and the empty label
                // always match what ended up in myList.
                myAdapter.notifyDataSetChanged();
                tv_queue_list_empty.setVisibility(myList.size() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                toastShort("加载数据失败");
            }
        });
    }

    /**
     * 勾选的信息插队, 多条用逗号隔开
     */
    private void jumpQueue() {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < myList.size(); i++) {
            // Boolean.TRUE.equals treats a missing or null entry for position i as unselected.
            // Because the map is keyed by position, it has to line up with the current order of
            // myList.
            if (Boolean.TRUE.equals(QueueListAdapter.getIsSelected().get(i))) {
                // The comma goes only between ids: rows 0 and 2 with ids 11 and 13 give "11,13".
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(myList.get(i).getId());
            }
        }
        // The empty-selection check runs before the network check, so with nothing ticked nothing
        // is posted and the user is asked to choose first.
        if (ids.length() == 0) {
            toastShort("请选择要插队的信息");
            return;
        }
        if (!isConnectNet()) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", (String) SPUtils.get("sp_user_id", ""));
        map.put("id", ids.toString());
        Log.i("Main1", "插队" + map.toString());
        HttpUtils.httpPost(UrlConstant.RESCUE_QUEUE_ADD, map, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("Main1", "插队" + response);
                String result = HttpUtils.getStrings(context, response, "插队失败");
                // A non-empty string from getStrings counts as success. An empty one leaves the
                // screen open and shows no success message.
                if (!TextUtils.isEmpty(result)) {
                    toastShort("插队成功");
                    // Raises MainRescueActivity's static isRefresh flag before this screen closes.
                    MainRescueActivity.isRefresh = true;
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                toastShort("插队失败");
            }
        });
    }
}
