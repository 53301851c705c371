/*
 * Lists the companies a user can belong to, lets them pick one and saves it as their company.
 * getDate posts the stored user and city ids, parses the JSON array into entities grouped by kind
 * (own company, other companies, individual towing) and hands them to addAdapterItem.
 * addAdapterItem also sets the add-company button from the stored attestation value. A row tap, or
 * a preloaded match of compnameid, sets entity and compnameid; the confirm button sends them
 * through updateCampname, whose success copies the entity's fields into SPUtils and closes the
 * screen. The static isRefresh flag triggers a reload on the next onResume.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.wo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.entity.AddCompanyEntity;
import cn.com.fenrabex.jiuyuan.entity.ImageItem;
import cn.com.fenrabex.jiuyuan.ui.activity.MyBaseActivity;
import cn.com.fenrabex.jiuyuan.ui.adapter.AddCompanyAdapter;
import cn.com.fenrabex.jiuyuan.utils.HttpUtils;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;
import cn.com.fenrabex.jiuyuan.widget.MultiListView;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyListActivity extends MyBaseActivity implements View.OnClickListener {
    /**
     * When set true, the next onResume reloads the list once and clears the flag. Because it is
     * public and static, another screen can set it. initViews resets it to false on creation.
     */
    public static boolean isRefresh = false;
    private RelativeLayout rl_back, rl_right;
    private TextView tv_title, tv_top_right;
    private MultiListView rlv_cp_list;
    private AddCompanyAdapter mAdapter;
    /**
     * Rows currently shown, in server order. Positions in it match adapter positions, which the
     * row click relies on.
     */
    private List<AddCompanyEntity> dateList = new ArrayList<>();
    private Button addComp;
    private View not_data_wifi, ProgressBar;
    private ImageView not_wifi;
    private TextView tv_wifi;
    private Button btn_wifi;
    /**
     * Set to 1 once any parsed company belongs to the stored user and never reset here, so it
     * decides the button state in addAdapterItem for the rest of this screen's life.
     */
    private int creatorState = 0;
    private int compstateid = 0;//1自己创建的公司未认证,2没有自己创建的公司
    private String type = null;//1-我创建的公司；2-其他公司；3-个体拖车
    /**
     * The id of the chosen company: first the "compid" extra, then replaced by row taps. The
     * confirm button refuses to save while it is empty.
     */
    private String compnameid;
    public List<ImageItem> listlogo = new ArrayList<>();
    /**
     * The selected company whose fields updateCampname writes to preferences. It starts as an
     * empty entity, so it only holds real data after a tap or a match in getDate.
     */
    private AddCompanyEntity entity = new AddCompanyEntity();
    /**
     * Recreated on every usable load response.
     */
    private Map<String, String> mapHead = new HashMap<>();
    private String cityId;

    private boolean isShowHeader = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company);
        addActivity(this);
        initViews();
        initEvents();
        getDate();
    }

    @Override
    protected void initViews() {
        isRefresh = false;
        compnameid = getIntent().getStringExtra("compid");
        rl_back = (RelativeLayout) findViewById(R.id.rl_top_left);
        tv_title = (TextView) findViewById(R.id.tv_top_title);
        tv_title.setText("所在公司");
        rl_right = (RelativeLayout) findViewById(R.id.rl_top_right);
        rl_right.setVisibility(View.VISIBLE);
        tv_top_right = (TextView) findViewById(R.id.tv_top_right);
        tv_top_right.setVisibility(View.VISIBLE);
        tv_top_right.setText("确定");

        addComp = (Button) findViewById(R.id.btn_add_comp);
        rlv_cp_list = (MultiListView) findViewById(R.id.add_srl_view);

        mAdapter = new AddCompanyAdapter(this);
        rlv_cp_list.setAdapter(mAdapter);
        rlv_cp_list.setFocusable(false);

        not_wifi = (ImageView) findViewById(R.id.not_wifi);
        tv_wifi = (TextView) findViewById(R.id.tv_wifi);
        btn_wifi = (Button) findViewById(R.id.btn_wifi);
        ProgressBar = findViewById(R.id.ProgressBar);
        not_data_wifi = findViewById(R.id.not_data_wifi);

        // Selection from inside a row, through the adapter's checked-change callback, only moves
        // the highlight; unlike a row tap it changes neither entity nor compnameid.
        mAdapter.setOncheckChanged(new AddCompanyAdapter.OnMyCheckChangedListener() {
            @Override
            public void setSelectID(int selectID) {
                mAdapter.setSelectID(selectID);
                mAdapter.notifyDataSetChanged();
            }
        });
        // A row tap moves the highlight and makes that row the company to save.
        rlv_cp_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapter.setSelectID(position);
                mAdapter.notifyDataSetChanged();
                entity = dateList.get(position);

                compnameid = entity.getId();
            }
        });
    }

    @Override
    protected void initEvents() {
        rl_back.setOnClickListener(this);
        addComp.setOnClickListener(this);
        btn_wifi.setOnClickListener(this);
        rl_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_comp:
                Intent intent = new Intent(this, AddCompanyActivity.class);
                // When the user's own company is unverified, the first list entry's name, id and
                // short name go along with activityid 1. Otherwise only activityid 2 is sent.
                if (compstateid == 1) {
                    intent.putExtra("activityid", 1);
                    intent.putExtra("compname", dateList.get(0).getName());
                    intent.putExtra("compnameid", dateList.get(0).getId());
                    intent.putExtra("shortcompname", dateList.get(0).getShortName());
                } else {
                    intent.putExtra("activityid", 2);
                }
                startActivity(intent);
                break;
            case R.id.rl_top_left:
                finishActivity(CompanyListActivity.this);
                break;
            case R.id.rl_top_right:
                if (TextUtils.isEmpty(compnameid)) {
                    toastShort("你选择的公司不能为空!");
                } else {
                    updateCampname();
                }
                break;
            case R.id.btn_wifi:
                // Retry hides the no-network view and shows the spinner before the new request; a
                // usable response hides the spinner again.
                not_data_wifi.setVisibility(View.GONE);
                ProgressBar.setVisibility(View.VISIBLE);
                getDate();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isRefresh) {
            isRefresh = false;
            getDate();
        }

    }

    private void getDate() {
        // Without a connection the no-network view is shown, but the request below is still sent.
        if (!isConnectNet()) {
            netState();
        }

        Map<String, String> map = new HashMap<>();
        map.put("userId", (String) SPUtils.get("sp_user_id", ""));
        cityId = (String) SPUtils.get("sp_my_city_id", "");
        map.put("city", cityId);
        HttpUtils.httpPost("http://app.example/drive-travel/api/userLogin/getCompanyList.json", map, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("Main1", "公司列表:" + response.toString());
                // getJsonArray yields null for an unusable response, which falls through to the
                // failure toast below.
                JSONArray jsonArray = HttpUtils.getJsonArray(CompanyListActivity.this, response, "获取失败");
                if (jsonArray != null) {
                    mapHead = new HashMap<>();
                    // Cleared only after a usable response, so a failed refresh keeps the old rows
                    // and the adapter unchanged.
                    dateList.clear();
                    ProgressBar.setVisibility(View.GONE);
                    not_data_wifi.setVisibility(View.GONE);

                    List<AddCompanyEntity> mList = new ArrayList<AddCompanyEntity>();
                    // Any missing field throws and stops the loop; entries parsed before it are
                    // still shown, with a failure toast. For example, if the third of five objects
                    // lacks "phone", only the first two appear.
                    try {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            String id = obj.getString("id");
                            String userid = obj.getString("userId");
                            String address = obj.getString("address");
                            String count = obj.getString("count");
                            String name = obj.getString("name");
                            String attestation = obj.getString("attestation");
                            String lat = obj.getString("lat");
                            String lon = obj.getString("lon");
                            String content = obj.getString("content");
                            String tel = obj.getString("phone");
                            String shortname = obj.getString("shortName");
                            String work = obj.getString("work");

                            // Each path string in "imagesList" becomes an ImageItem. A missing or
                            // non-array "imagesList" also throws into the catch below.
                            JSONArray imageArray = obj.getJSONArray("imagesList");
                            ArrayList<ImageItem> listBean = new ArrayList<>();
                            for (int j = 0; j < imageArray.length(); j++) {
                                ImageItem entity = new ImageItem();
                                entity.setImagePath(imageArray.getString(j));
                                listBean.add(entity);
                            }
                            String comStatus;

                            // id 为 "1" 的是个体拖车
                            if (!id.equals("1")) {
                                // An entry whose userId matches the stored user is the user's own
                                // company, type 1. Every other entry whose id is not "1" is type
                                // 2.
                                if (((String) SPUtils.get("sp_user_id", "")).equals(userid)) {
                                    creatorState = 1;
                                    type = "1";
                                    comStatus = "我创建的公司";
                                    isShowHeader = true;
                                } else {
                                    type = "2";
                                    comStatus = "选择所属公司";
                                    // Only the first type-2 entry gets a header: the "3" key put
                                    // into the local request map records that one has been seen.
                                    // For example, two entries from other users yield isShowHeader
                                    // true, then false.
                                    if (map.containsKey("3")) {
                                        isShowHeader = false;
                                    } else {
                                        isShowHeader = true;
                                        map.put("3", "3");
                                    }
                                }
                            } else {
                                type = "3";
                                comStatus = "个体拖车请选择";
                                isShowHeader = true;
                            }
                            // type becomes both the entity's sort index, as an int, and its type
                            // string.
                            AddCompanyEntity entity = new AddCompanyEntity(Integer.valueOf(type), comStatus, id, name, type, address, lat, lon, count, userid, attestation, content, listBean,
                                    tel, shortname, work, isShowHeader);
                            mList.add(entity);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toastShort("获取失败");
                    }

                    dateList.addAll(mList);

                    // Preselects the row whose id equals compnameid and reloads entity from it, so
                    // confirming without a tap saves the full record of the current company. With
                    // no match, the selection stays as it was and entity keeps its previous value.
                    for (int i = 0; i < dateList.size(); i++) {
                        if (compnameid.equals(dateList.get(i).getId())) {
                            mAdapter.setSelectID(i);
                            entity = dateList.get(i);
                            compnameid = entity.getId();
                        }
                    }
                    addAdapterItem(dateList);
                } else {
                    Toast.makeText(CompanyListActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
                }
            }

            // Only calls super; loading state is handled in the success and failure callbacks.
            @Override
            public void onFinish() {
                super.onFinish();
            }

            // All three failure variants show the load-failure view with its icon and text.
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

    /**
     * Rebuilds the adapter from datas: it clears the adapter and sets the add-company button for
     * the user's state. It then adds every entity, marking as section title the first entity seen
     * for each sort index. Example: types 3, 1, 2, 2 give titles on the first three entries only.
     * Entries are not reordered, so a sort index that reappears after another index gets no second
     * title.
     */
    private void addAdapterItem(List<AddCompanyEntity> datas) {
        Vector<AddCompanyEntity> classItem = new Vector<>();
        Set<Integer> Sorts = new HashSet<Integer>();
        classItem.removeAllElements();
        mAdapter.removeAll();
        //自己创建了公司时，按钮的状态
        if (creatorState == 1) {
            // "1" means verified and "2" means under review; these two disable the button. Any
            // other value counts as unverified: the button stays enabled and compstateid 1 makes
            // it open the company's edit, where the licence goes up.
            if (((String) SPUtils.get("sp_comp_attestation", "")).equals("1")) {
                addComp.setText("已认证");
                addComp.setEnabled(false);
            } else if (((String) SPUtils.get("sp_comp_attestation", "")).equals("2")) {
                addComp.setText("审核中");
                addComp.setEnabled(false);
            } else {
                addComp.setText("未认证");
                addComp.setEnabled(true);
                compstateid = 1;
            }

        } else {
            // Without an own company the button reads create and compstateid becomes 2. Its
            // enabled state is not changed here.
            addComp.setText("创建公司");
            compstateid = 2;
        }

        // Null or empty data leaves the adapter empty after the removeAll above.
        if (datas != null && datas.size() > 0) {
            for (int i = 0; i < datas.size(); i++) {
                AddCompanyEntity classItemTemp = datas.get(i);
                if (Sorts.contains(classItemTemp.getSortIndex())) {
                    classItem.add(classItemTemp);
                } else {
                    // The flag is set on the same object held in dateList.
                    classItemTemp.setIsSortTitle(true);
                    Sorts.add(classItemTemp.getSortIndex());
                    classItem.add(classItemTemp);
                }
            }
            for (AddCompanyEntity item : classItem) {
                mAdapter.addItem(item);
            }
        }

    }

    /**
     * Shows the no-network view but leaves its icon and text as they are, unlike jiazaiState.
     */
    private void netState() {
        not_data_wifi.setVisibility(View.VISIBLE);
        ProgressBar.setVisibility(View.GONE);
    }

    /**
     * Shows the same view as netState but swaps in the load-failure icon and the jiazaishibai
     * string. These stay in place for later netState calls too.
     */
    private void jiazaiState() {
        String tips = getResources().getString(R.string.jiazaishibai);
        ProgressBar.setVisibility(View.GONE);
        not_data_wifi.setVisibility(View.VISIBLE);
        not_wifi.setBackgroundResource(R.mipmap.jiazaishibai);
        tv_wifi.setText(tips);
    }

    /**
     * Posts the chosen companyId with the stored user id; a non-empty string from getStrings means
     * success. On success, the selected entity's fields, its image list through SPUtils.write, and
     * compnameid are stored in preferences, and the screen closes. Every outcome dismisses the
     * progress dialog opened in onStart.
     */
    private void updateCampname() {

        Map<String, String> map = new HashMap<>();
        map.put("companyId", compnameid);
        map.put("userId", (String) SPUtils.get("sp_user_id", ""));

        HttpUtils.httpPost("http://app.example/drive-travel/api/user/updatePersoninfo.json", map, new JsonHttpResponseHandler() {
            // Message for every failure toast of this request.
            String error = "修改失败";

            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog("修改中,请稍等...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String id = HttpUtils.getStrings(CompanyListActivity.this, response, error);
                if (!TextUtils.isEmpty(id)) {
                    SPUtils.put("sp_comp_who_attestation", entity.getAttestation());
                    SPUtils.put("sp_comp_name", entity.getName());
                    SPUtils.put("sp_comp_name_id", compnameid);
                    SPUtils.put("sp_comp_shortname", entity.getShortName());
                    SPUtils.put("sp_comp_who_attestation", entity.getAttestation());
                    SPUtils.put("sp_comp_signature", entity.getContent());
                    SPUtils.put("sp_company_type", entity.getWork());
                    SPUtils.put("sp_comp_address", entity.getAddress());
                    SPUtils.put("sp_comp_carcount", entity.getCount());
                    SPUtils.write(CompanyListActivity.this, entity.getStrList());
                    SPUtils.put("sp_comp_tel", entity.getTel());
                    SPUtils.put("sp_comp_who_userid", entity.getUserid());
                    finishActivity(CompanyListActivity.this);
                } else {
                    toastShort(error);
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                toastShort(error);
                dismissProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                toastShort(error);
                dismissProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                toastShort(error);
                dismissProgressDialog();
            }
        });
    }

}
