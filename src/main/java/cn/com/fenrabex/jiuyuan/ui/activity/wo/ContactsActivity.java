/*
 * Shows the signed-in user's friends as a letter-indexed list, with a search filter and a delete
 * mode. onCreate finds the views and sets the listeners, then getFriends posts the stored user id.
 * It parses the returned array into dataLsit, tags each friend with an upper-case initial or "#",
 * sorts the list and refreshes the adapter. The top-right button toggles isShow, which is passed
 * to a freshly built FriendAdapter. In delete mode the bottom bar sends the checked friends' ids
 * for deletion; on success it leaves delete mode and reloads. Network and load failures replace
 * the list with the shared not_data_wifi panel.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.wo;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.constant.UrlConstant;
import cn.com.fenrabex.jiuyuan.rongyun.server.pinyin.CharacterParser;
import cn.com.fenrabex.jiuyuan.rongyun.server.pinyin.Friend;
import cn.com.fenrabex.jiuyuan.rongyun.server.pinyin.PinyinComparator;
import cn.com.fenrabex.jiuyuan.rongyun.server.pinyin.SideBar;
import cn.com.fenrabex.jiuyuan.rongyun.server.widget.SelectableRoundedImageView;
import cn.com.fenrabex.jiuyuan.rongyun.ui.adapter.FriendAdapter;
import cn.com.fenrabex.jiuyuan.ui.activity.MyBaseActivity;
import cn.com.fenrabex.jiuyuan.utils.HttpUtils;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;
import cn.com.fenrabex.jiuyuan.widget.MyEditText;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通讯录
 */

public class ContactsActivity extends MyBaseActivity implements View.OnClickListener {
    private static final int DELETEFRIEND = 40;
    private RelativeLayout rl_back,rl_delete;// 返回
    private TextView tv_title;
    public TextView dialog;
    private MyEditText mSearch;
    private ListView mListView;
    private SideBar mSidBar;
    private FriendAdapter adapter;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private TextView tv_wifi;
    private ImageView not_wifi;
    private Button btn_wifi;
    private View ProgressBar, not_data_wifi;
    private TextView tv_delete;
    private RelativeLayout rl_my_drivering_bottom;
    private SelectableRoundedImageView img;

    /**
     * Full friend list as last loaded, kept sorted; the adapter built in initViews holds this same
     * list, so notifyDataSetChanged shows reloads in place.
     */
    private List<Friend> dataLsit = new ArrayList<>();
    /**
     * Search results, cleared and rebuilt from dataLsit on every text change.
     */
    private List<Friend> sourceDataList= new ArrayList<>();
    /**
     * Delete-mode flag; every new FriendAdapter receives it, so it must be set before the adapter
     * is rebuilt.
     */
    private boolean isShow = false;
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_address);
        initViews();
        initEvents();
        getFriends();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_top_left:
                finish();
                break;
            case R.id.rl_top_right:
                // The button label doubles as the mode state: "取消" means delete mode is currently
                // on, so this branch turns it off.
                if (tv_delete.getText().toString().trim().equals("取消")) {
                    tv_delete.setText("删除");
                    isShow = false;
                    rl_my_drivering_bottom.setVisibility(View.GONE);
                } else {
                    tv_delete.setText("取消");
                    isShow = true;
                    rl_my_drivering_bottom.setVisibility(View.VISIBLE);
                }
                // The adapter is rebuilt instead of notified because isShow only reaches it
                // through the constructor; it is rebuilt over dataLsit, so any search filter shown
                // at that moment is replaced by the full list.
                adapter = new FriendAdapter(this, dataLsit, isShow);
                mListView.setAdapter(adapter);
                break;
            case R.id.btn_wifi:
                // Retry: hide the error panel, show the spinner, then load again.
                not_data_wifi.setVisibility(View.GONE);
                ProgressBar.setVisibility(View.VISIBLE);
                getFriends();
                break;
            case R.id.rl_my_drivering_bottom:
                deleteFriends();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initViews() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_top_left);
        tv_title = (TextView) findViewById(R.id.tv_top_title);
        tv_title.setText("通讯录");
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        mSearch = (MyEditText) findViewById(R.id.search);
        mListView = (ListView) findViewById(R.id.listview);
        mSidBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.group_dialog);
        mSidBar.setTextView(dialog);
        not_wifi = (ImageView) findViewById(R.id.not_wifi);
        tv_wifi = (TextView) findViewById(R.id.tv_wifi);
        btn_wifi = (Button) findViewById(R.id.btn_wifi);
        ProgressBar = (View) findViewById(R.id.ProgressBar);
        not_data_wifi = (View) findViewById(R.id.not_data_wifi);
        rl_my_drivering_bottom = (RelativeLayout) findViewById(R.id.rl_my_drivering_bottom);
        rl_delete = (RelativeLayout) findViewById(R.id.rl_top_right);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        adapter = new FriendAdapter(this, dataLsit, isShow);
        mListView.setAdapter(adapter);
        mSidBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
//                该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // -1 means no friend falls under the touched letter, so the list keeps its current
                // scroll position.
                if (position != -1) {
                    mListView.setSelection(position);
                }
            }
        });
        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Reads the field itself, trimmed; an empty query matches every name because
                // contains("") is true, so clearing the search shows all friends again.
                String sou = mSearch.getText().toString().trim();
                sourceDataList.clear();
                for (int i = 0; i < dataLsit.size(); i++) {
                    Friend user = dataLsit.get(i);
                    String nickName = user.getName();
                    if (nickName.contains(sou)) {
                        sourceDataList.add(user);
                    }
                }
                // The adapter is bound before sorting, but the notifyDataSetChanged call after the
                // sort makes the sorted order show.
                adapter = new FriendAdapter(ContactsActivity.this, sourceDataList, isShow);
                mListView.setAdapter(adapter);

                Collections.sort(sourceDataList, pinyinComparator);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    protected void initEvents() {
        rl_back.setOnClickListener(this);
        btn_wifi.setOnClickListener(this);
        rl_delete.setOnClickListener(this);
        rl_my_drivering_bottom.setOnClickListener(this);
    }

    /**
     * 删除勾选的好友, 成功后退出删除状态并重新加载
     */
    private void deleteFriends() {
        if (isConnectNet()) {
            // Checked ids are joined with commas, e.g. ids 3 and 7 give "3,7"; with nothing
            // checked an empty string is still sent.
            StringBuilder ids = new StringBuilder();
            for (Friend friend : adapter.getCheckedFriends()) {
                ids.append(ids.length() == 0 ? "" : ",").append(friend.getId());
            }
            Map<String, String> map = new HashMap<String, String>();
            // The user id comes from SPUtils and falls back to "" when none is stored.
            map.put("userId", (String) SPUtils.get("sp_user_id", ""));
            map.put("friendId", ids.toString());
            HttpUtils.httpPost(UrlConstant.DELETEFRIENDS, map, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    showProgressDialog("删除中,请稍等...");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    dismissProgressDialog();
                    // A non-empty result from getStrings counts as success; "删除失败" is the message
                    // passed in for the failure case.
                    if (!TextUtils.isEmpty(HttpUtils.getStrings(ContactsActivity.this, response, "删除失败"))) {
                        toastShort("删除成功");
                        // Reuses the toggle: delete mode is on here, so this flips the label back,
                        // hides the bottom bar and rebuilds the adapter without selection before
                        // the list reloads.
                        onClick(rl_delete);
                        getFriends();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    dismissProgressDialog();
                    toastShort("删除失败");
                }
            });
        }
    }

    private void getFriends() {
        // Offline: only the panel is shown and no request is made.
        if (!isConnectNet()) {
            netState();
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("userId", (String) SPUtils.get("sp_user_id", ""));
        HttpUtils.httpPost("http://fenrabex.example/drive-travel/api/user/friendsList.json", map, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                JSONArray jsonArray = HttpUtils.getJsonArray(ContactsActivity.this, response, "获取失败");
                if (jsonArray != null) {
                    // Cleared first so a reload replaces the old friends instead of appending to
                    // them.
                    dataLsit.clear();
                    ProgressBar.setVisibility(View.GONE);
                    not_data_wifi.setVisibility(View.GONE);
                    Friend entity = new Friend();
                    List<Friend> list = new ArrayList<>();
                    list = entity.getArray(jsonArray);

                    dataLsit.addAll(list);

                    for (int i = 0; i < dataLsit.size(); i++) {
                        // Takes the first character of getSelling's result for the name,
                        // upper-cased; e.g. a result starting "z" gives "Z", one starting "1"
                        // gives "1", which fails [A-Z] and files the friend under "#".
                        String sortString = characterParser.getSelling(dataLsit.get(i).getName())
                                .substring(0, 1).toUpperCase();
                        if (sortString.matches("[A-Z]")) {
                            dataLsit.get(i).setLetters(sortString.toUpperCase());
                        } else {
                            dataLsit.get(i).setLetters("#");
                        }
                    }

                    // The sort runs only after every friend has its letter, so the order and the
                    // SideBar sections come from the same data.
                    Collections.sort(dataLsit, pinyinComparator);
                    // An empty result reuses the error panel as an empty state with the "暂无数据"
                    // text and no retry button.
                    if (dataLsit.size() == 0){
                        not_data_wifi.setVisibility(View.VISIBLE);
                        ProgressBar.setVisibility(View.GONE);
                        tv_wifi.setText("暂无数据");
                        btn_wifi.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // With no array only a toast appears; the spinner and panel are left as they
                    // were.
                    Toast.makeText(ContactsActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Both failure overloads, for text and JSON error bodies, end in the same
                // load-failed view.
                jiazaiState();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                jiazaiState();
            }
        });
    }}

    /**
     * 网络不可用状态
     */
    private void netState() {
        // Shows the panel without changing its icon or text.
        not_data_wifi.setVisibility(View.VISIBLE);
        ProgressBar.setVisibility(View.GONE);
    }

    /**
     * 加载失败界面状态
     */
    private void jiazaiState() {
        // Switches the panel's icon and text to the load-failed resources, then shows it in place
        // of the spinner.
        String tips = getResources().getString(R.string.jiazaishibai);
        ProgressBar.setVisibility(View.GONE);
        not_data_wifi.setVisibility(View.VISIBLE);
        not_wifi.setBackgroundResource(R.mipmap.jiazaishibai);
        tv_wifi.setText(tips);
    }

}
