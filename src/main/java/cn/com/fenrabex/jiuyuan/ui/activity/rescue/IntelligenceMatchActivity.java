/*
 * Fetches matched requests for the stored user id by POST and shows them in a RecyclerView. Each
 * entry carries a type, time, id, start and end city, a city list and a vehicle list. The adapter
 * reads two parallel lists: myList holds one TrailerEntity per request, and myZList holds that
 * request's vehicle list at the same index. A progress view is visible while loading. No
 * connection, an HTTP failure, a null array or a JSON error replaces it with a shared error panel,
 * and the panel's button retries the load.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.rescue;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.entity.TrailerEntity;
import cn.com.fenrabex.jiuyuan.ui.activity.MyBaseActivity;
import cn.com.fenrabex.jiuyuan.ui.adapter.RescueMatchAdapter;
import cn.com.fenrabex.jiuyuan.utils.HttpUtils;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;
import cn.com.fenrabex.jiuyuan.widget.DividerItemDecoration;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntelligenceMatchActivity extends MyBaseActivity implements View.OnClickListener {
    private RecyclerView rv_intelligence_match_rescue;
    private Context context;

    /**
     * A plain View named like the widget class; every use of ProgressBar in this class refers to
     * this field.
     */
    private View ProgressBar;

    private ImageView not_wifi;
    private TextView tv_wifi;
    private Button btn_wifi;
    /**
     * Error panel that contains not_wifi, tv_wifi and btn_wifi. netState shows it as it stands,
     * while jiazaiState also swaps its image and text.
     */
    private View not_data_wifi;
    private RescueMatchAdapter myAdapter = null;
    /**
     * One entry per request kept for display, at the same index as its vehicle list in myZList.
     */
    private List<TrailerEntity> myList = new ArrayList<TrailerEntity>();
    /**
     * Vehicle lists, one for each entry of myList and in the same order. Both lists only grow
     * together.
     */
    private List<ArrayList<TrailerEntity>> myZList = new ArrayList<ArrayList<TrailerEntity>>();
    /**
     * Hint text shown when a successful load keeps no request.
     */
    private TextView tv_intelligence_match_rescue;

    private TextView toptitle;
    private RelativeLayout rl_top_left;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intelligence_match);
        initViews();
        initEvents();
        // Runs after initViews because the request callbacks use the progress view, the panel and
        // the adapter.
        getDataList();
    }

    @Override
    protected void initViews() {
        // Kept in a field because inside the anonymous response handler `this` refers to the
        // handler, not the activity.
        context=this;
        rl_top_left=(RelativeLayout)findViewById(R.id.rl_top_left);
        toptitle=(TextView)findViewById(R.id.tv_top_title);
        toptitle.setText("智能匹配");

        rv_intelligence_match_rescue=(RecyclerView) findViewById(R.id.rv_intelligence_match_rescue);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(
                context, LinearLayoutManager.VERTICAL);
        rv_intelligence_match_rescue.addItemDecoration(itemDecoration);
        rv_intelligence_match_rescue.setLayoutManager(mLayoutManager);
        tv_intelligence_match_rescue = (TextView) findViewById(R.id.tv_intelligence_match_rescue);
        // The adapter holds these two list objects. They are cleared and refilled in place and
        // then notified, so assigning new lists to the fields would leave the adapter showing the
        // old ones.
        myAdapter = new RescueMatchAdapter(context,myList,myZList);
        rv_intelligence_match_rescue.setAdapter(myAdapter);
        not_wifi=(ImageView) findViewById(R.id.not_wifi);
        tv_wifi=(TextView)findViewById(R.id.tv_wifi);
        btn_wifi=(Button) findViewById(R.id.btn_wifi);
        ProgressBar=findViewById(R.id.ProgressBar);
        not_data_wifi=findViewById(R.id.not_data_wifi);
    }

    @Override
    protected void initEvents() {
        rl_top_left.setOnClickListener(this);
        btn_wifi.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_top_left:
                finish();
                break;
            // Hides the panel and shows progress before reloading, so a second failure shows the
            // panel again.
            case R.id.btn_wifi:
                not_data_wifi.setVisibility(View.GONE);
                ProgressBar.setVisibility(View.VISIBLE);
                getDataList();
            default:break;
        }
    }

    /**
     * A successful response clears myList and myZList first, so a retry does not add to whatever
     * an earlier call left.
     */
    private void getDataList(){
        // With no connection, no request is sent and only the panel appears.
        if(!isConnectNet() ){
            netState();
        }else {
            Map<String, String> map = new HashMap<>();
            // Read from shared preferences; if nothing is stored, an empty id is sent.
            String userId = (String) SPUtils.get("sp_user_id", "");
            map.put("userId", userId);
            Log.i("Main1", "智能匹配列表" + map.toString());
            HttpUtils.httpPost("http://api.example/drive-travel/api/businessCar/intelligenceBusinessList.json", map, new JsonHttpResponseHandler() {
                // Message handed to HttpUtils.getJsonArray together with the response.
                String error="加载数据失败!";
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("Main1", "智能匹配列表" + response);
                    try {
                        // A null from getJsonArray goes to the else branch and shows the
                        // load-failed panel.
                        JSONArray jsonArray = HttpUtils.getJsonArray(context, response, error);
                        if(jsonArray!=null) {
                            ProgressBar.setVisibility(View.GONE);
                            not_data_wifi.setVisibility(View.GONE);
                            // Both lists are cleared together so that their indexes stay paired.
                            myList.clear();
                            myZList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String type=jsonObject.getString("type");
                                JSONArray trailerArray = jsonObject.getJSONArray("bcList");//挂车车辆列表
                                TrailerEntity drivingEntity = new TrailerEntity();
                                drivingEntity.setType(type);
                                drivingEntity.setTime(jsonObject.getString("createTime"));
                                drivingEntity.setId(jsonObject.getString("id"));//救援id
                                drivingEntity.setStartCity(jsonObject.getString("startCity") );
                                drivingEntity.setEndCity(jsonObject.getString("endCity"));
                                JSONArray cityListArray = jsonObject.getJSONArray("cityList");//地址集合
                                // Puts a dash before each city, so ["A","B"] gives "—A—B", with a
                                // leading dash and an empty string for an empty list.
                                String city="";
                                for(int j=0;j<cityListArray.length();j++){
                                    city=city+"—"+cityListArray.getString(j);
                                }
                                drivingEntity.setCity(city);
                                // The vehicle list is parsed before the request is added, so a
                                // request is only kept together with its vehicles.
                                List<TrailerEntity> array = drivingEntity.getArray(trailerArray,"1");//挂车车辆列表
                                // A null vehicle list stops the parse. Requests already added stay
                                // in both lists, the adapter is notified, and the error panel is
                                // shown.
                                if(array==null){
                                    myAdapter.notifyDataSetChanged();
                                    jiazaiState();
                                    return;
                                }else if(array.size()!=0){
                                    myZList.add((ArrayList<TrailerEntity>) array);
                                    myList.add(drivingEntity);//救援类型
                                }
                            }

                            // The hint also shows when the server returns an empty array, or when
                            // every request had no vehicles.
                            if(myZList.size()==0){
                                tv_intelligence_match_rescue.setVisibility(View.VISIBLE);
                            }else{
                                tv_intelligence_match_rescue.setVisibility(View.GONE);
                            }
                            myAdapter.notifyDataSetChanged();
                        }else {
                            jiazaiState();
                        }
                    } catch (JSONException E) {
                        // A missing key or wrong type anywhere aborts the loop. Rows parsed before
                        // it stay in the lists, and the adapter is notified.
                        myAdapter.notifyDataSetChanged();
                        jiazaiState();
                        E.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                // Three overloads cover plain-text, JSON-object and JSON-array error bodies, and
                // each of them shows the load-failed panel.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    jiazaiState();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    jiazaiState();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    jiazaiState();
                }
            });
        }
    }

    /**
     * Leaves the panel's image and text as they are, so after a jiazaiState call they still show
     * the load-failed content.
     */
    private void netState(){
        not_data_wifi.setVisibility(View.VISIBLE);
        ProgressBar.setVisibility(View.GONE);
    }
    /**
     * Shows the panel with the load-failed image and the jiazaishibai string resource, and hides
     * the progress view.
     */
    private void jiazaiState(){
        String tips=getResources().getString(R.string.jiazaishibai);
        ProgressBar.setVisibility(View.GONE);
        not_data_wifi.setVisibility(View.VISIBLE);
        not_wifi.setBackgroundResource(R.mipmap.jiazaishibai);
        tv_wifi.setText(tips);
    }
}
