/*
 * Exercises the rescue home screen against the test server. The tests cover loading, counts,
 * paging and refresh, and the offline and failure panels. They also cover tab and order switches,
 * banner ads, the heartbeat thread, publish gating, and links to search, match, queue and chat.
 * The remaining tests cover the notice bar, sharing and the version check. Expected counts are
 * mostly fetched from the same server through list(), so they are compared with the server's own
 * answer rather than fixed numbers. Several tests change process-wide state (a system property,
 * the server's ads and version) and put it back in finally blocks, so later tests see the normal
 * server.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.rescue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import cn.com.fenrabex.jiuyuan.Backend;
import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ServerTest;
import cn.com.fenrabex.jiuyuan.ui.activity.LoginActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.wo.CompanyDetailActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.wo.CompanyInfoActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.wo.ContactsActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.wo.WebActivity;
import cn.com.fenrabex.jiuyuan.utils.FileUtils;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;
import cn.sharesdk.framework.Platform;
import stubs.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainRescueActivityTest extends ServerTest {

    /**
     * The same fix that setLocation gives the home screen, so list() asks the server for distances
     * and nearby counts from the same point.
     */
    private static final String LAT = "31.23";
    private static final String LON = "121.47";

    @Test
    public void homeListsTheServersPosts() throws Exception {
        Backend backend = new Backend(server);
        String firm = backend.register("13900000001", "123456", "张师傅");
        backend.publish(firm, "2", "上海市", "杭州市");
        // Two extra posts placed due north of the fix give rows whose distance labels are known in
        // advance.
        for (String[] start : new String[][]{{"31.2432", "湖州市"}, {"31.2327", "嘉兴市"}}) {
            backend.call("businessCar/createBusinessCar", "userId", firm, "type", "2", "startCity", "上海市",
                    "endCity", start[1], "phone", "13800000000", "lat", start[0], "lon", LON);
        }
        setLocation(31.23, 121.47);

        MainRescueActivity home = Robolectric.buildActivity(MainRescueActivity.class).setup().get();

        waitFor("the server's post", () -> texts(home).contains("杭州市"));
        assertFalse(texts(home).contains("加载数据失败"));
        // the rows' distances from the fix: about 1.47 km and 300 m
        assertTrue(texts(home).contains("1.47km"));
        assertTrue(texts(home).contains("300m"));
        // The server is asked for tow posts (type 2) in order 1 with the same page and fix, and
        // its three counts must match the labels.
        JSONObject counts = list("2", "1");
        assertEquals("(" + counts.getString("differentCount") + ")", text(home, R.id.tv_trailer_cross_count));
        assertEquals("(" + counts.getString("sameCount") + ")", text(home, R.id.tv_trailer_city_count));
        assertEquals("(" + counts.getString("nearbyCount") + ")", text(home, R.id.tv_trailer_near_count));
    }

    @Test
    public void pullToRefreshShowsNewPostsAndScrollingLoadsTheNextPage() throws Exception {
        Backend backend = new Backend(server);
        String firm = backend.register("13900000002", "123456", "李师傅");
        // Twenty-one posts are more than the first page of 20 that list() also requests, so a
        // second page exists.
        for (int i = 1; i <= 21; i++) {
            backend.publish(firm, "2", "苏州市", "终点" + i + "市");
        }
        MainRescueActivity home = startHome();
        RecyclerView rv = (RecyclerView) home.findViewById(R.id.rv_main_content);
        // The expected count is 2 + 20 + 1: two items before the posts, the first page of 20, and
        // one item after them.
        assertEquals(2 + 20 + 1, rv.getAdapter().getItemCount());

        backend.publish(firm, "2", "苏州市", "刷新市");
        // onRefresh is called directly, as the swipe layout's listener would call it.
        home.onRefresh();
        waitFor("the new post", () -> texts(home).contains("刷新市"));
        assertFalse(((SwipeRefreshLayout) home.findViewById(R.id.srl_main_content)).isRefreshing());

        // the next page goes on after the last post shown, up to the last post there is
        rv.scrollBy(0, 1000000);
        // The server's differentCount includes the post added before the refresh, so the list
        // should end up holding every post plus the three extra items.
        int all = Integer.parseInt(list("2", "1").getString("differentCount"));
        waitFor("the next page", () -> rv.getAdapter().getItemCount() == 2 + all + 1);
    }

    @Test
    public void offlineOrFailedLoadShowsThePanelAndRetryLoads() throws Exception {
        Backend backend = new Backend(server);
        backend.publish(backend.register("13900000003", "123456", "王师傅"), "2", "无锡市", "常州市");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that it can be restored after the offline part.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        setLocation(31.23, 121.47);
        MainRescueActivity home = Robolectric.buildActivity(MainRescueActivity.class).setup().get();
        // Offline, the panel and toast are expected once the main looper has run its queue, with
        // no wait on the server.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.not_data_wifi).getVisibility());
        assertEquals("网络连接失败,请检查网络设置", ShadowToast.getTextOfLatestToast());
        // Publishing stays disabled while no list has loaded.
        assertFalse(home.findViewById(R.id.tv_main_rescue).isEnabled());

        // back online, but the server does not answer
        shadowOf(cm).setActiveNetworkInfo(online);
        // A server started on a free port and then stopped leaves a URL with nothing listening, so
        // requests to it fail.
        BackendServer dead = BackendServer.start(0);
        dead.stop();
        // The retry goes to the dead URL; the finally block restores the live server even if the
        // wait fails.
        System.setProperty("jiuyuan.server", dead.getUrl());
        try {
            home.findViewById(R.id.btn_wifi).performClick();
            waitFor("the failure panel", () -> "加载失败,请点击重新加载".equals(text(home, R.id.tv_wifi)));
            assertEquals(View.VISIBLE, home.findViewById(R.id.not_data_wifi).getVisibility());
        } finally {
            System.setProperty("jiuyuan.server", server.getUrl());
        }

        // Retrying against the live server loads the list, hides the panel and enables publishing
        // again.
        home.findViewById(R.id.btn_wifi).performClick();
        waitFor("the list", () -> texts(home).contains("常州市"));
        assertEquals(View.GONE, home.findViewById(R.id.not_data_wifi).getVisibility());
        assertTrue(home.findViewById(R.id.tv_main_rescue).isEnabled());
    }

    @Test
    public void switchingKindOrOrderReloadsAndShowsTheCachedCounts() throws Exception {
        Backend backend = new Backend(server);
        String firm = backend.register("13900000004", "123456", "赵师傅");
        // A post with the same start and end city should show only under the same-city tab; the
        // post with coordinates near the fix should show only under nearby.
        backend.publish(firm, "2", "宁波市", "宁波市");
        backend.publish(firm, "1", "温州市", "台州市");
        backend.call("businessCar/createBusinessCar", "userId", firm, "type", "2", "startCity", "上海市",
                "endCity", "嘉兴市", "phone", "13800000000", "lat", "31.30", "lon", "121.50");
        MainRescueActivity home = startHome();
        // The cross-region count from the first load is read here so it can be compared after
        // returning to the tow tab.
        String towCross = text(home, R.id.tv_trailer_cross_count);

        home.findViewById(R.id.rl_trailer_city).performClick();
        waitFor("the same-city tows", () -> texts(home).contains("宁波市") && !texts(home).contains("嘉兴市"));
        assertEquals("同城拖车", text(home, R.id.tv_trailer_city));
        home.findViewById(R.id.rl_trailer_near).performClick();
        waitFor("the tows nearby", () -> texts(home).contains("嘉兴市") && !texts(home).contains("宁波市"));

        // This post is added while the business tab is shown, so the tow counts cached earlier
        // become stale.
        backend.publish(firm, "2", "宁波市", "绍兴市");
        // Switching to business keeps the cross-region order and should list only the type 1 post
        // (台州市).
        home.findViewById(R.id.btn_main_look_work).performClick();
        assertEquals("跨地业务", text(home, R.id.tv_trailer_cross));
        waitFor("the business posts", () -> texts(home).contains("台州市") && !texts(home).contains("宁波市"));
        assertEquals("(" + list("1", "1").getString("differentCount") + ")", text(home, R.id.tv_trailer_cross_count));

        // back on the tow tab the last counts show at once, the server's new ones once the list is in
        home.findViewById(R.id.btn_main_trailer).performClick();
        // Right after the switch back, the label shows the cached count from the first load,
        // before any reload has answered.
        assertEquals(towCross, text(home, R.id.tv_trailer_cross_count));
        String now = "(" + list("2", "1").getString("differentCount") + ")";
        waitFor("the tows again", () -> texts(home).contains("绍兴市") && now.equals(text(home, R.id.tv_trailer_cross_count)));
        // The new post changed the server's count, so the wait above proves that the reload
        // replaced the cached figure.
        assertFalse(now.equals(towCross));
    }

    @Test
    public void bannerAdsOpenACompanyOrAWebPage() throws Exception {
        Backend backend = new Backend(server);
        String owner = backend.register("13900000005", "123456", "钱师傅");
        String companyId = backend.company(owner, "顺达拖车救援有限公司", "顺达拖车");
        // The server gets a company ad; the banner is then expected to have three pages, with the
        // company at position 2.
        server.addBanner("顺达拖车", companyId, "3");
        MainRescueActivity home = startHome();
        ViewPager banner = (ViewPager) ((ViewGroup) home.findViewById(R.id.icy_main_head)).getChildAt(0);
        waitFor("the ads", () -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3);

        tapBanner(home, banner, 0);
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The first ad opens a WebActivity, whose title and loaded URL are checked; its back
        // button finishes it.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals("最新待拖车辆", text(page, R.id.tv_top_title));
        assertEquals(server.getUrl() + "/share/list/1", shadowOf((WebView) page.findViewById(R.id.wv_web)).getLastLoadedUrl());
        page.findViewById(R.id.rl_top_left).performClick();
        assertTrue(page.isFinishing());

        tapBanner(home, banner, 2);
        Intent company = shadowOf(home).getNextStartedActivity();
        assertEquals(CompanyDetailActivity.class.getName(), company.getComponent().getClassName());
        assertEquals(companyId, company.getStringExtra("companyId"));
        assertEquals("3", company.getStringExtra("type"));

        // a later refresh with no ads keeps the shown ones, and they still open
        List<Object> ads = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "store"), "ads");
        List<Object> shown = new ArrayList<>(ads);
        // The number of answers before the refresh; waiting for it to rise shows that the empty
        // answer has been handled.
        int answers = adsAnswers();
        ads.clear();
        try {
            home.onRefresh();
            waitFor("the empty ads", () -> adsAnswers() > answers);
        } finally {
            // The ads go back into the server's list in finally, so other tests still get them.
            ads.addAll(shown);
        }
        // After the empty answer, position 2 still opens the same company.
        tapBanner(home, banner, 2);
        assertEquals(companyId, shadowOf(home).getNextStartedActivity().getStringExtra("companyId"));
    }

    @Test
    public void theHeartbeatStopsAtPauseAndStartsAgainAtResume() throws Exception {
        setLocation(31.23, 121.47);
        ActivityController<MainRescueActivity> screen = Robolectric.buildActivity(MainRescueActivity.class).setup();
        // The thread is read from the private heartbeatThread field right after setup.
        Thread beat = ReflectionHelpers.getField(screen.get(), "heartbeatThread");
        screen.pause();
        // The join waits at most five seconds; a thread still alive after that fails the
        // assertion.
        beat.join(5000);
        assertFalse(beat.isAlive());

        screen.resume();
        // Resume is expected to put a new, running thread in the field, so the field is read
        // again.
        Thread again = ReflectionHelpers.getField(screen.get(), "heartbeatThread");
        assertTrue(again.isAlive());
        // The full teardown must stop the second thread as well.
        screen.pause().stop().destroy();
        again.join(5000);
        assertFalse(again.isAlive());
    }

    @Test
    public void publishNeedsASignedInUserWithACompany() throws Exception {
        MainRescueActivity home = startHome();
        ShadowActivity shadow = shadowOf(home);
        // The publish toggle flips its label: 取消 once opened, 发布 once closed again below.
        home.findViewById(R.id.study_tool_note).performClick();
        assertEquals("取消", text(home, R.id.study_tool_note));

        // Not signed in, a publish action leads to login.
        home.findViewById(R.id.tv_main_rescue).performClick();
        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        signIn(new Backend(server).register("13900000006", "123456", "孙师傅"));
        // Signed in but with no company id stored, the user is asked through a dialog, and its
        // positive button leads to CompanyInfoActivity.
        home.findViewById(R.id.tv_main_work).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("完善公司信息即可发布,是否去完善公司信息?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work queued by the dialog click before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CompanyInfoActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // With a company id stored, both publish actions open their forms.
        SPUtils.put("sp_comp_name_id", "1");
        home.findViewById(R.id.tv_main_rescue).performClick();
        assertEquals(RescueAddActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals("发布", text(home, R.id.study_tool_note));
        home.findViewById(R.id.study_tool_note).performClick();
        home.findViewById(R.id.tv_main_work).performClick();
        assertEquals(WorkAddActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void opensSearchMatchQueueAndChat() throws Exception {
        Backend backend = new Backend(server);
        String firm = backend.register("13900000008", "123456", "吴师傅");
        backend.publish(firm, "2", "扬州市", "泰州市");
        // The new_match flag is set before the screen starts so that the badge shows on load;
        // opening the match screen later must clear both the badge and the flag.
        RuntimeEnvironment.getApplication().getSharedPreferences("new_match", Context.MODE_PRIVATE).edit()
                .putBoolean("message", true).commit();
        MainRescueActivity home = startHome();
        ShadowActivity shadow = shadowOf(home);
        View badge = home.findViewById(R.id.iv_top_number);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The queue button is hidden while no signed-in user with a post is known.
        assertEquals(View.GONE, home.findViewById(R.id.btn_main_rescue_queue).getVisibility());

        home.findViewById(R.id.ll_main_more).performClick();
        Intent search = shadow.getNextStartedActivity();
        assertEquals(RescueSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("2", search.getStringExtra("type"));
        home.findViewById(R.id.rl_main_match).performClick();
        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.rl_trailer_chat).performClick();
        // Match and chat both send a signed-out user to login.
        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        signIn(firm);
        // Refreshing after sign-in reloads the list for this user, whose tow post makes the queue
        // button appear.
        home.onRefresh();
        waitFor("the queue button", () -> home.findViewById(R.id.btn_main_rescue_queue).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.btn_main_rescue_queue).performClick();
        Intent queue = shadow.getNextStartedActivity();
        assertEquals(QueueListActivity.class.getName(), queue.getComponent().getClassName());
        assertEquals("2", queue.getStringExtra("type"));

        home.findViewById(R.id.rl_main_match).performClick();
        assertEquals(IntelligenceMatchActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, badge.getVisibility());
        assertFalse(home.getSharedPreferences("new_match", Context.MODE_PRIVATE).getBoolean("message", true));

        home.findViewById(R.id.rl_trailer_chat).performClick();
        Intent chat = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // Chat opens as a VIEW intent, and the page it opens is expected to show an empty
        // conversation list.
        assertEquals("会话列表\n暂无消息\n", openedBy(chat));

        // the firm has no business post, so nothing to queue there
        home.findViewById(R.id.btn_main_look_work).performClick();
        // On the business tab the firm has no post, so the button hides again.
        waitFor("the business list", () -> home.findViewById(R.id.btn_main_rescue_queue).getVisibility() == View.GONE);
    }

    @Test
    public void thePlusPopupOpensTheContacts() throws Exception {
        signIn(new Backend(server).register("13900000009", "123456", "郑师傅"));
        MainRescueActivity home = startHome();
        home.findViewById(R.id.iv_main_add).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Choosing contacts closes the popup before ContactsActivity starts.
        popup.getContentView().findViewById(R.id.tv_popup_add_contacts).performClick();
        assertFalse(popup.isShowing());
        assertEquals(ContactsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRowOpensItsPageAndTakesBackItsChanges() throws Exception {
        Backend backend = new Backend(server);
        String id = backend.publish(backend.register("13900000010", "123456", "冯师傅"), "2", "徐州市", "连云港市");
        MainRescueActivity home = startHome();
        RecyclerView rv = (RecyclerView) home.findViewById(R.id.rv_main_content);
        // Adapter position 2 is the first post, after the two leading items.
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        ShadowActivity.IntentForResult detail = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(RescueDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        // Request code 100 ties the returned extras to this row.
        assertEquals(100, detail.requestCode);
        assertEquals("2", detail.intent.getStringExtra("type"));
        assertEquals(id, detail.intent.getStringExtra("id"));

        shadowOf(home).receiveResult(detail.intent, Activity.RESULT_OK,
                new Intent().putExtra("signState", "1").putExtra("signNum", "3").putExtra("state", ""));
        assertTrue(firstRow(home).contains("3人举报"));
        // coming back without an answer changes nothing; a taken post shows as done
        shadowOf(home).receiveResult(detail.intent, Activity.RESULT_CANCELED, null);
        assertTrue(firstRow(home).contains("3人举报"));
        shadowOf(home).receiveResult(detail.intent, Activity.RESULT_OK,
                new Intent().putExtra("signState", "1").putExtra("signNum", "3").putExtra("state", "5"));
        assertTrue(firstRow(home).contains("已达成"));
    }

    @Test
    public void theNoticeBarShowsAPushedNoticeAndOpensItsLink() throws Exception {
        String link = server.getUrl() + "/share/list/1";
        SharedPreferences notice = RuntimeEnvironment.getApplication()
                .getSharedPreferences("new_bord_receiver", Context.MODE_PRIVATE);
        // The flag, title and link stored before the screen starts make the bar show on load.
        notice.edit().putBoolean("message", true).putString("title", "系统通知").putString("weburl", link).commit();
        MainRescueActivity home = startHome();
        View bar = home.findViewById(R.id.rl_main_rescue_notice);
        assertEquals(View.VISIBLE, bar.getVisibility());

        home.findViewById(R.id.tv_main_rescue_title).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("通知", web.getStringExtra("title"));
        assertEquals(link, web.getStringExtra("url"));
        // Opening the link clears the flag, so the next load hides the bar.
        assertFalse(notice.getBoolean("message", true));

        // a read notice stays away on the next load; closing a new one opens nothing
        home.onRefresh();
        waitFor("the reload to hide the notice", () -> bar.getVisibility() == View.GONE);
        notice.edit().putBoolean("message", true).commit();
        // showBord is called directly to show the bar again from the flag without a reload.
        MainRescueActivity.showBord(home);
        home.findViewById(R.id.iv_main_rescue_title_close).performClick();
        assertFalse(notice.getBoolean("message", true));
        // Closing the bar clears the flag and starts no activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void longPressOnTheFaceSharesTheLatestPostsToWechat() throws Exception {
        MainRescueActivity home = startHome();
        // Item 1 of the long-press dialog is the share choice; without WeChat installed, a toast
        // says so instead.
        home.findViewById(R.id.iv_main_face).performLongClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor("the toast", () -> "您还未安装安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));

        installWechat();
        // The last share is held by reference, and the wait compares identity, so only a new share
        // ends it.
        Platform.ShareParams before = Platform.getLastShare();
        home.findViewById(R.id.iv_main_face).performLongClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor("the share", () -> Platform.getLastShare() != before);
        // The expected text comes from the server's share endpoint for type 2.
        JSONObject expected = (JSONObject) new Backend(server).call("businessCar/indexShare", "type", "2");
        assertEquals("最新返程空板", Platform.getLastShare().getTitle());
        assertEquals(expected.getString("content"), Platform.getLastShare().getText());
        assertEquals(server.getUrl() + "/share/list/2", Platform.getLastShare().getUrl());
    }

    @Test
    public void aNewerVersionPromptsTheUpdateAndANewCityListIsFetched() throws Exception {
        // the application's own first fetch of the city list is done; then the stored list is old
        waitFor("the first city list", () -> "1".equals(SPUtils.get("sp_city_code", "")));
        // The reset happens only after the first fetch has stored code 1, so that fetch cannot
        // overwrite it with a late write.
        SPUtils.put("sp_city_code", "0");
        // A stored code of 0 and a city file with version 0 make the stored list older than the
        // server's.
        FileUtils.save(RuntimeEnvironment.getApplication(), "city.text", "{\"data\":{\"version\":\"0\"}}");
        // The server announces version 2 with these notes; the finally block puts back version 1
        // so later tests get no prompt.
        server.setVersion("2", "1.新增插队功能\n2.修复已知问题", true);
        try {
            MainRescueActivity home = startHome();
            waitFor("the update prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog update = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("1.新增插队功能\n2.修复已知问题", shadowOf(update).getMessage().toString());
            // The refetch must both store code 1 again and write a city file containing cityList.
            waitFor("the new city list", () -> "1".equals(SPUtils.get("sp_city_code", ""))
                    && FileUtils.read(home, "city.text").contains("cityList"));
        } finally {
            server.setVersion("1", "", false);
        }
    }

    /** The server's own answer to the home's list request (counts and first page). */
    private static JSONObject list(String type, String order) throws Exception {
        // id 0 with pageSize 20 asks for the first page, using the fix in LAT and LON.
        return (JSONObject) new Backend(server).call("businessCar/businessCarList", "id", "0", "pageSize", "20",
                "type", type, "order", order, "lat", LAT, "lon", LON);
    }

    /** The texts of the list's first post after a layout pass. */
    private static String firstRow(MainRescueActivity home) {
        // Running the looper and then reading the texts forces a layout pass, so the holder at
        // position 2 reflects the latest adapter change.
        shadowOf(Looper.getMainLooper()).idle();
        texts(home);
        return texts(((RecyclerView) home.findViewById(R.id.rv_main_content)).findViewHolderForAdapterPosition(2).itemView);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** How many answers to the banner request the home has taken (it logs each one). */
    private static int adsAnswers() {
        int n = 0;
        // Each banner answer is logged under tag Main1 with this prefix followed by JSON; counting
        // the entries that start that way counts the answers.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Main1")) {
            n += item.msg.startsWith("首页广告列表{\"") ? 1 : 0;
        }
        return n;
    }

    /** Shows the banner's ad at a position and taps it. */
    private static void tapBanner(MainRescueActivity home, ViewPager banner, int position) {
        // Without smooth scrolling the page changes at once; reading the texts then lays it out.
        banner.setCurrentItem(position, false);
        texts(home);
        for (int i = 0; i < banner.getChildCount(); i++) {
            // ViewPager keeps neighbouring pages as children too, so the page on screen is found
            // as the child whose left edge equals the pager's scroll offset.
            if (banner.getChildAt(i).getLeft() == banner.getScrollX()) {
                banner.getChildAt(i).performClick();
                return;
            }
        }
        // No child is aligned with the scroll offset, so no ad is on screen to tap.
        throw new AssertionError("no ad at " + position);
    }
}
