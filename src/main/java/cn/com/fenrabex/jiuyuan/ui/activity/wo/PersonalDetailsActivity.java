/*
 * Shows another user's profile and a paged list of that user's posts in a RecyclerView whose
 * adapter wraps a header view (profile fields) and a footer view (load-more state). onCreate wires
 * the views, disables the interactive controls and calls getData with the cursor "0". Each
 * response fills the header on the first page, appends posts and moves the id cursor to the last
 * received post, so scrolling fetches the next page and pull-to-refresh starts again from "0". The
 * top-right button reads the chat SDK's notification status for the private conversation and opens
 * an action sheet. Its choices toggle notifications, clear the chat history, or open a report
 * dialog that posts the chosen reason. The fields id, isLoad, type, companyId, name and face are
 * shared between the click handlers and the network callbacks.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.wo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.constant.CommonConstant;
import cn.com.fenrabex.jiuyuan.db.FriendsInfoDB;
import cn.com.fenrabex.jiuyuan.entity.MyInfo;
import cn.com.fenrabex.jiuyuan.entity.TrailerEntity;
import cn.com.fenrabex.jiuyuan.rongyun.server.utils.OperationRong;
import cn.com.fenrabex.jiuyuan.rongyun.server.widget.DialogWithYesOrNoUtils;
import cn.com.fenrabex.jiuyuan.ui.activity.LoginActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.MyBaseActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.RecycleViewScrollListener;
import cn.com.fenrabex.jiuyuan.ui.activity.rescue.RescueDetailActivity;
import cn.com.fenrabex.jiuyuan.ui.adapter.PersonRescueListAdapter;
import cn.com.fenrabex.jiuyuan.utils.HttpUtils;
import cn.com.fenrabex.jiuyuan.utils.ImageUtils;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;
import cn.com.fenrabex.jiuyuan.utils.TimeUtils;
import cn.com.fenrabex.jiuyuan.widget.CircleImageView;
import cn.com.fenrabex.jiuyuan.widget.DividerItemDecoration;
import cn.com.fenrabex.jiuyuan.widget.photoview.ActionSheet;

import com.loopj.android.http.JsonHttpResponseHandler;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: PersonalDetailsActivity
 * @Description: 个人详情
 */
public class PersonalDetailsActivity extends MyBaseActivity implements
		View.OnClickListener, ActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener,
		SwipeRefreshLayout.OnRefreshListener {

	private Button btn_pd_chat, btn_wifi;
	private Context context;
	private String friendId;// 朋友id

	private RelativeLayout rlcancel, rl_top_right;

	private TextView toptitle, tv_wifi;

	private ImageView iv_top_right, not_wifi;

	private View not_data_wifi, ProgressBar;

	/**
	 * Backing list shared with the adapter, so mutating it and calling notifyDataSetChanged is
	 * enough; first-page loads clear it, every page appends, and item clicks index into it.
	 */
	private List<TrailerEntity> publishList = new ArrayList<TrailerEntity>();

	/**
	 * Action-sheet variant last shown: 3 when the conversation is do-not-disturb, otherwise 1;
	 * onClick(int) reads it to choose the boolean passed to setConverstionNotif.
	 */
	private int type = 1;

	// 详情
	private CircleImageView iv_avatar;

	private TextView tv_name, tv_city, tv_sex, tv_age, tv_pd_address,
			tv_pd_compname, tv_pd_tel, tv_pd_content, tv_pd_number, tv_phone_pre,
			tv_address_pre, tv_content_pre;

	private TextView tv_pd_compname_state;// 公司认证信息

	private ImageView iv_pd_company_right;// 右侧图标

	private SwipeRefreshLayout srl_main_content;

	private RecyclerView rv_person_rescue_list;

	private PersonRescueListAdapter mAdapter;
	private View mHeadView;
	private View mFootView;
	private LinearLayout ll_pd_address, ll_pd_content, ll_pd_tel, ll_pd, ll_person_detail_content;
	/**
	 * Paging cursor: "0" requests the first page, and after each non-empty page it holds the id of
	 * the last post received.
	 */
	private String id = "0";
	
	/**
	 * Whether the description is expanded; it is flipped before each height animation starts.
	 */
	private boolean isExpand;
	/**
	 * True only after a full page arrived, so the scroll listener asks for more; false before the
	 * first response and after a short page.
	 */
	private boolean isLoad = false;
	private LinearLayout ll_progress_yes, ll_progress_no;

	/**
	 * Starts empty so setDisable(false) in onCreate can compare it safely before any response; "1"
	 * marks an individual owner and keeps the company row disabled.
	 */
	private String companyId = "";

	/**
	 * Filled by first-page loads; name is handed to the private chat and face to the image viewer.
	 */
	private String name, face;
	
	private RelativeLayout rl_personal_detail_company;
	
	private ImageView expand_view;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		setContentView(R.layout.activity_personaldetail);

		initViews();

		initEvents();

		// Chat, avatar and company row stay inert until jiazaiSuccess re-enables them after a
		// response, so they cannot act on empty name, face or companyId.
		setDisable(false);
		
		// id is still "0" here, so this requests the first page and builds the header.
		getData(id);
	}

	@Override
	protected void initViews() {
		context = this;

		// Every request and chat action is keyed by this id; getStringExtra yields null when the
		// extra is absent.
		friendId = getIntent().getStringExtra("userid");

		rlcancel = (RelativeLayout) findViewById(R.id.rl_top_left);
		rl_top_right = (RelativeLayout) findViewById(R.id.rl_top_right);
		iv_top_right = (ImageView) findViewById(R.id.iv_top_right);

		rl_top_right.setVisibility(View.VISIBLE);
		iv_top_right.setVisibility(View.VISIBLE);
		iv_top_right.setImageResource(R.mipmap.report);

		toptitle = (TextView) findViewById(R.id.tv_top_title);
		toptitle.setText("车主详情");

		btn_pd_chat = (Button) findViewById(R.id.btn_pd_chat);

		srl_main_content = (SwipeRefreshLayout) findViewById(R.id.srl_main_content);
		srl_main_content.setColorSchemeResources(R.color.C1, R.color.C1);
		srl_main_content.setOnRefreshListener(this);

		// Header and footer are inflated against the decor view only to resolve their layout
		// params; attachToRoot is false and they are passed to the adapter instead.
		mHeadView = LayoutInflater.from(this).inflate(R.layout.activity_personal_detail_head, (ViewGroup) getWindow().getDecorView(), false);
		mFootView = LayoutInflater.from(context).inflate(R.layout.progressbar_item, (ViewGroup) getWindow().getDecorView(), false);

		rv_person_rescue_list = (RecyclerView) findViewById(R.id.rv_person_rescue_list);
		final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		DividerItemDecoration itemDecoration = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL);
		rv_person_rescue_list.addItemDecoration(itemDecoration);
		rv_person_rescue_list.setLayoutManager(layoutManager);
		mAdapter = new PersonRescueListAdapter(context, publishList, mHeadView, mFootView);
		rv_person_rescue_list.setAdapter(mAdapter);

		not_wifi = (ImageView) findViewById(R.id.not_wifi);
		tv_wifi = (TextView) findViewById(R.id.tv_wifi);
		btn_wifi = (Button) findViewById(R.id.btn_wifi);

		ProgressBar = findViewById(R.id.ProgressBar);
		not_data_wifi = findViewById(R.id.not_data_wifi);

		iv_avatar = (CircleImageView) mHeadView.findViewById(R.id.iv_owner_avatar);

		tv_name = (TextView) mHeadView.findViewById(R.id.tv_personal_detail_name);
		tv_city = (TextView) mHeadView.findViewById(R.id.tv_personal_detail_city);
		tv_sex = (TextView) mHeadView.findViewById(R.id.tv_personal_detail_sex);
		tv_age = (TextView) mHeadView.findViewById(R.id.tv_personal_detail_age);
		tv_pd_compname = (TextView) mHeadView.findViewById(R.id.tv_pd_compname);
		tv_pd_address = (TextView) mHeadView.findViewById(R.id.tv_pd_address);
		tv_pd_tel = (TextView) mHeadView.findViewById(R.id.tv_pd_tel);
		tv_pd_content = (TextView) mHeadView.findViewById(R.id.tv_pd_content);
		tv_pd_number = (TextView) mHeadView.findViewById(R.id.tv_pd_number);
		ll_pd_address = (LinearLayout) mHeadView.findViewById(R.id.ll_pd_address);
		ll_pd_content = (LinearLayout) mHeadView.findViewById(R.id.ll_pd_content);
		ll_pd_tel = (LinearLayout) mHeadView.findViewById(R.id.ll_pd_tel);
		ll_pd = (LinearLayout) mHeadView.findViewById(R.id.ll_pd);
		ll_person_detail_content = (LinearLayout) mHeadView.findViewById(R.id.ll_person_detail_content);
		expand_view = (ImageView) mHeadView.findViewById(R.id.expand_view);
		
		tv_pd_compname_state = (TextView) mHeadView.findViewById(R.id.tv_pd_compname_state);
		iv_pd_company_right = (ImageView) mHeadView.findViewById(R.id.iv_pd_company_right);
		tv_content_pre = (TextView) mHeadView.findViewById(R.id.tv_personal_detail_content_pre);
		tv_phone_pre = (TextView) mHeadView.findViewById(R.id.tv_personal_detail_phone_pre);
		tv_address_pre = (TextView) mHeadView.findViewById(R.id.tv_personal_detail_address_pre);
		

		// Further pages load only while isLoad is true, using id as the cursor of the last post
		// shown.
		rv_person_rescue_list.addOnScrollListener(new RecycleViewScrollListener(layoutManager) {
			@Override
			public void onLoadMore() {
				if (isLoad) {
					getData(id);
				}
			}
		});
		
		mAdapter.setOnItemClickListener(new PersonRescueListAdapter.OnRecyclerViewItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// position is used directly as an index into publishList; the detail screen
				// receives that post's id and type.
				TrailerEntity entry = publishList.get(position);
		        Intent intent = new Intent(context, RescueDetailActivity.class);
		        intent.putExtra("id", entry.getId());
		        intent.putExtra("type", entry.getType());
		        startActivity(intent);
			}
		});
		
		// Footer rows: ll_progress_yes shows while more pages may exist, ll_progress_no once a
		// short page marks the end.
		ll_progress_yes = (LinearLayout) mFootView.findViewById(R.id.ll_progress_yes);
		ll_progress_no = (LinearLayout) mFootView.findViewById(R.id.ll_progress_no);
		
		rl_personal_detail_company = (RelativeLayout) mHeadView.findViewById(R.id.rl_personal_detail_company);

	}

	@Override
	protected void initEvents() {
		rlcancel.setOnClickListener(this);
		btn_pd_chat.setOnClickListener(this);
		btn_wifi.setOnClickListener(this);
		rl_top_right.setOnClickListener(this);
		iv_avatar.setOnClickListener(this);
		rl_personal_detail_company.setOnClickListener(this);
		ll_person_detail_content.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_top_left:
			finish();
			break;
		case R.id.rl_top_right:// 举报
			// Reporting requires a logged-in user; otherwise the login screen opens instead.
			if ((Boolean) SPUtils.get("sp_is_login", false)) {
				RongIM.getInstance().getConversationNotificationStatus(
						Conversation.ConversationType.PRIVATE, friendId,
						new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
							@Override
							public void onSuccess(
									Conversation.ConversationNotificationStatus conversationNotificationStatus) {
								// type is set before the sheet shows so its callback knows which
								// notification state to switch to.
								if (conversationNotificationStatus == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
									type = 3;
									ActionSheet.showSheet(PersonalDetailsActivity.this, PersonalDetailsActivity.this, PersonalDetailsActivity.this, 3);
								} else {
									type = 1;
									ActionSheet.showSheet(PersonalDetailsActivity.this, PersonalDetailsActivity.this, PersonalDetailsActivity.this, 1);
								}
							}
							@Override
							public void onError(
									RongIMClient.ErrorCode errorCode) {
								toastShort("获取失败");
							}
						});
			} else {
				startActivity(LoginActivity.class);
			}

			break;
		case R.id.iv_owner_avatar:
			// The viewer opens only after a first-page load has stored a non-empty avatar address.
			if (!TextUtils.isEmpty(face)) {
				String[] urls = {face};
				ImageUtils.imageBrower(context, 0, urls);
			}
			break;
		case R.id.rl_personal_detail_company:
			// Reachable only when the row is enabled, which getData and setDisable allow only when
			// companyId is not "1".
			startActivity(new Intent(this, CompanyDetailActivity.class).putExtra("companyId", companyId));
			break;
		case R.id.ll_person_detail_content:
			isExpand = !isExpand;
			// Stopping any running height animation first makes getHeight return the current
			// height as the new start value.
			tv_pd_content.clearAnimation();
			// startValue is the current pixel height and endValue is a delta, not a target:
			// expanding grows to lineHeight × lineCount, collapsing shrinks back to lineHeight ×
			// maxDescripLine.
			final int startValue = tv_pd_content.getHeight();
			final int endValue;
			if (isExpand) {
				// Example: line height 40, 6 lines, collapsed height 120 gives a delta of 240 −
				// 120 = 120.
				endValue = tv_pd_content.getLineHeight() * tv_pd_content.getLineCount() - startValue;
				RotateAnimation mRotateAnimation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, 
                		RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				mRotateAnimation.setDuration(350);
				// setFillAfter keeps the arrow at its end angle after the rotation finishes, so it
				// reflects the expanded state.
				mRotateAnimation.setFillAfter(true);
				expand_view.startAnimation(mRotateAnimation);
			} else {
				endValue = tv_pd_content.getLineHeight() * CommonConstant.maxDescripLine - startValue;
				RotateAnimation mRotateAnimation = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, 
                		RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				mRotateAnimation.setDuration(350);
				mRotateAnimation.setFillAfter(true);
				expand_view.startAnimation(mRotateAnimation);
			}
			
			Animation mAnimation = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					// With start 120 and delta 120, interpolatedTime 0.5 sets height 180 and 1.0
					// sets 240.
					int curValue = (int) (startValue + endValue * interpolatedTime);
					tv_pd_content.setHeight(curValue);
				}
			};
			
			mAnimation.setDuration(350);
			tv_pd_content.startAnimation(mAnimation);
			break;
		case R.id.btn_pd_chat:// 发起会话
			if ((Boolean) SPUtils.get("sp_is_login", false)) {
				// The chat title uses name from the last first-page load.
				RongIM.getInstance().startPrivateChat(this, friendId, name);
			} else {
				startActivity(LoginActivity.class);
			}

			break;
		case R.id.btn_wifi:
			// Retry: swaps the error overlay for the progress view and repeats the request with
			// the current cursor.
			not_data_wifi.setVisibility(View.GONE);
			ProgressBar.setVisibility(View.VISIBLE);

			getData(id);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts friendId, the logged-in user id, the tid cursor and the page size; tid "0"
	 * additionally clears the list and rebuilds the header from the same response.
	 */
	protected void getData(final String tid) {
		
		// Offline, no request is sent and onFinish never runs, so the refresh spinner is stopped
		// here directly.
		if (!isConnectNet()) {
			netState();
			srl_main_content.setRefreshing(false);
			return ;
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("friendId", friendId);
		map.put("userId", (String) SPUtils.get("sp_user_id", ""));
		map.put("id", tid);
		map.put("pageSize", CommonConstant.PAGE_SIZE);
		
		Log.i("Main1", "个人详情:" + map.toString());

		HttpUtils.httpPost("http://api.example/drive-travel/api/user/FriendDetail.json", map, new JsonHttpResponseHandler() {

			String error = "加载失败！";
			
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onSuccess(int code, Header[] headers, JSONObject response) {
				super.onSuccess(code, headers, response);
				
				Log.i("Main1", "个人详情:" + response.toString());

				// A null result from HttpUtils.getJsonObject is treated as a load failure and
				// shows the failure overlay.
				JSONObject obj = HttpUtils.getJsonObject(context, response, error);
				
				if (obj != null) {
					jiazaiSuccess();
					MyInfo info = new MyInfo();
					info = info.getMyObject(obj);
					if (info == null) {
						jiazaiState();
						return ;
					} else { // 网络请求成功 解析成功
						name = info.getName();
						if (tid.equals("0")) {
							publishList.clear();
							// Caches the friend's name and avatar locally: the row is updated when
							// one already exists for friendId, inserted otherwise.
							FriendsInfoDB db = new FriendsInfoDB(context);
							db.open();
							int count = db.friendInfoCount(friendId);
							if (count != 0) {
								db.updateFriend(friendId, name, info.getFace());
							} else {
								db.insertFriend(friendId, name, info.getFace());
							}
							db.close();
							
							companyId = info.getCompanyId();
							// An individual owner gets different field labels and a company row
							// that cannot be tapped and shows no arrow.
							if (companyId.equals("1")) { //说明是个人车主 
								tv_content_pre.setText("个体简介");
								tv_address_pre.setText("常住地址");
								tv_phone_pre.setText("联系电话");
								rl_personal_detail_company.setEnabled(false);
								iv_pd_company_right.setVisibility(View.GONE);
							} else {
								rl_personal_detail_company.setEnabled(true);
								iv_pd_company_right.setVisibility(View.VISIBLE);
							}
							
							// Pushes the fresh name and avatar into the chat SDK's user cache so
							// conversation screens show them.
							RongIM.getInstance().refreshUserInfoCache(new UserInfo(friendId, name, Uri.parse(info.getFace())));
							
							if (TextUtils.isEmpty(info.getAge())) {
								tv_age.setVisibility(View.GONE);
							} else {
								// The age field carries a birthdate, from which TimeUtils computes
								// the displayed age.
								tv_age.setText("" + TimeUtils.getCurrentAgeByBirthdate(info.getAge()));
							}

							tv_pd_number.setText("TA的发布: (" + info.getCount() + ")");
							tv_city.setText(info.getCity());
							
							// Only companyState "1" shows the certified label; any other value
							// shows the warning label.
							if (info.getCompanyState().equals("1")) {
								tv_pd_compname_state.setText("(已认证)");
							} else {
								tv_pd_compname_state.setText("(未认证,请谨慎接洽)");
							}
							
							tv_name.setText(name);
							tv_sex.setText(info.getSex());
							// The whole company block hides when the company name is empty;
							// address, phone and description are filled only inside it.
							if (TextUtils.isEmpty(info.getComp())) {
								ll_pd.setVisibility(View.GONE);
							} else {
								ll_pd.setVisibility(View.VISIBLE);
								tv_pd_compname.setText(info.getComp());
								if (TextUtils.isEmpty(info.getAddress())) {
									ll_pd_address.setVisibility(View.GONE);
								} else {
									ll_pd_address.setVisibility(View.VISIBLE);
									tv_pd_address.setText(info.getAddress());
								}
								if (TextUtils.isEmpty(info.getTel())) {
									ll_pd_tel.setVisibility(View.GONE);
								} else {
									ll_pd_tel.setVisibility(View.VISIBLE);
									tv_pd_tel.setText(info.getTel());
								}
								if (TextUtils.isEmpty(info.getContent())) {
									ll_pd_content.setVisibility(View.GONE);
								} else {
									ll_pd_content.setVisibility(View.VISIBLE);
									tv_pd_content.setText(info.getContent());
									// The description starts collapsed to maxDescripLine lines.
									tv_pd_content.setHeight(tv_pd_content.getLineHeight() * CommonConstant.maxDescripLine);
									// getLineCount is reliable only after layout, so the check is
									// posted; the expand arrow shows only when the text has more
									// lines than the collapsed limit.
									tv_pd_content.post(new Runnable() {
										
										@Override
										public void run() {
											expand_view.setVisibility(tv_pd_content.getLineCount() > CommonConstant.maxDescripLine ? View.VISIBLE : View.GONE);
										}
									});
								}
								
							}
							
							face = info.getFace();

							imageLoad.displayImage(face, iv_avatar, ImageUtils.imageFace());
						}
						
						List<TrailerEntity> list = info.getStrList();
						// A null post list counts as a load failure.
						if (list == null) {
							jiazaiState();
							return ;
						} else {
							// The cursor advances only on a non-empty page, so an empty page
							// leaves id unchanged.
							if (list.size() != 0) {
								id = list.get(list.size() - 1).getId();
							}
							publishList.addAll(list);
							// If PAGE_SIZE were "10", a page of 10 shows the loading footer and
							// sets isLoad; a page of 7 shows the end footer and stops further
							// loads.
							if (list.size() < Integer.parseInt(CommonConstant.PAGE_SIZE)) {
								ll_progress_yes.setVisibility(View.GONE);
								ll_progress_no.setVisibility(View.VISIBLE);
								isLoad = false;
							} else {
								ll_progress_yes.setVisibility(View.VISIBLE);
								ll_progress_no.setVisibility(View.GONE);
								isLoad = true;
							}
							mAdapter.notifyDataSetChanged();
						}
					}
				} else {
					jiazaiState();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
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
			
			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after success and after failure, so the pull-to-refresh spinner always
				// stops once a request completes.
				srl_main_content.setRefreshing(false);
			}
			
		});
	}

	/**
	 * Shows the no-network overlay in place of the progress view; its button calls getData again.
	 */
	private void netState() {
		not_data_wifi.setVisibility(View.VISIBLE);
		ProgressBar.setVisibility(View.GONE);
	}
	
	@Override
	public void onRefresh() {
		// Restarts from the first page; a successful response clears the list and rebuilds the
		// header.
		getData("0");
	}
	
	/**
	 * Reuses the no-network overlay but swaps in the load-failure image and text.
	 */
	private void jiazaiState() {
		String tips = getResources().getString(R.string.jiazaishibai);
		ProgressBar.setVisibility(View.GONE);
		not_data_wifi.setVisibility(View.VISIBLE);
		not_wifi.setBackgroundResource(R.mipmap.jiazaishibai);
		tv_wifi.setText(tips);
	}
	
	
	private void jiazaiSuccess() {
		not_data_wifi.setVisibility(View.GONE);
		ProgressBar.setVisibility(View.GONE);
		// Controls become usable once any response object has been received.
		setDisable(true);
	}

	private void setDisable(boolean flag) {
		btn_pd_chat.setEnabled(flag);
		iv_avatar.setEnabled(flag);
		// The company row needs both the enabled flag and a companyId other than "1".
		rl_personal_detail_company.setEnabled(flag && !companyId.equals("1"));
	}

	@Override
	public void onClick(int whichButton) {
		// Action-sheet callback: button 1 switches notifications according to type (3 passes
		// false, 1 passes true), button 2 clears history after confirmation, button 3 opens the
		// report dialog.
		switch (whichButton) {
		case 1:
			if (type == 3) {
				if (friendId != null) {
					OperationRong.setConverstionNotif(this, Conversation.ConversationType.PRIVATE, friendId, false);
				}
			} else if (type == 1) {
				if (friendId != null) {
					OperationRong.setConverstionNotif(this, Conversation.ConversationType.PRIVATE, friendId, true);
				}
			}
			break;
		case 2:// 清空聊天信息
			DialogWithYesOrNoUtils.getInstance().showDialog(this,
					getString(R.string.clean_history),
					new DialogWithYesOrNoUtils.DialogCallBack() {
						@Override
						public void exectEvent() {
							// Clearing is skipped when the chat SDK instance or friendId is null;
							// the result is only reported by toast.
							if (RongIM.getInstance() != null
									&& friendId != null) {
								RongIM.getInstance()
										.clearMessages(
												Conversation.ConversationType.PRIVATE,
												friendId,
												new RongIMClient.ResultCallback<Boolean>() {
													@Override
													public void onSuccess(
															Boolean aBoolean) {
														toastShort(getString(R.string.clear_success));
													}
													@Override
													public void onError(
															RongIMClient.ErrorCode e) {
														toastShort(getString(R.string.clear_failure));
													}
												});
							}
						}

						@Override
						public void exectEditEvent(String editText) {
						}

						@Override
						public void updatePassword(String oldPwd, String newPwd) {
						}
					});
			break;
		case 3:
			showListDialog();
			break;
		default:
			break;
		}
	}
	
	public void showListDialog() {
	    // The dialog cannot be dismissed by back or outside taps; only an item or the cancel
	    // button closes it.
	    AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
	    builder.setTitle("举报类型:");
	    final String[] items = new String[]{"色情信息", "广告等垃圾信息", "不友善、违规或敏感政治内容"};
	    builder.setItems(items, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	// The tapped item's label itself is sent as the report content.
	        	report(items[which]);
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
	 * Required by OnCancelListener, which is implemented so this activity can be passed to
	 * ActionSheet.showSheet as its cancel listener.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		
	}

	private void report(String content) {
		
		// Offline, the no-network overlay shows and no report is sent.
		if (!isConnectNet()) {
			netState();
			return ;
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", (String) SPUtils.get("sp_user_id", ""));
		map.put("targetId", friendId);
		// The report targets friendId with type "0" and the chosen reason as content.
		map.put("type", "0");
		map.put("content", content);
		HttpUtils.httpPost("http://api.example/drive-travel/api/system/addSystemHandle.json", map, reportData);
	}
	
	/**
	 * Single handler shared by every report request; it only shows toasts and leaves the page
	 * state unchanged.
	 */
	public JsonHttpResponseHandler reportData = new JsonHttpResponseHandler(){

		String error = "举报失败";
		@Override
		public void onStart() {
			super.onStart();
		}
		
		@Override
		public void onSuccess(int code, Header[] headers, JSONObject response) {
			super.onSuccess(code, headers, response);
			
			// A non-empty string from HttpUtils.getStrings counts as success; empty or null shows
			// the failure toast.
			String result = HttpUtils.getStrings(context, response, error);
			if (!TextUtils.isEmpty(result)) {
				toastShort("举报成功");
			} else {
				toastShort(error);
			}
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			// On transport failure the raw response text is shown as the toast.
			toastShort(responseString);
		}
	};
	
}
