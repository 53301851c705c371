/*
 * Covers publishing a mall item: the form reached from the mall screen, its type picker, its
 * checks in the order the form runs them, the picture upload and the sharing step that follows.
 * Pictures reach the form through the static list ImageUtils.selectBitmap, which is filled here
 * with a temporary image before each submit. The type picker's answer is handed back to the form
 * with receiveResult. Published items are read back from the server through Backend to check each
 * field the form sent.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.wo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import cn.com.fenrabex.jiuyuan.Backend;
import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ServerTest;
import cn.com.fenrabex.jiuyuan.entity.ImageItem;
import cn.com.fenrabex.jiuyuan.utils.ImageUtils;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchedMallActivityTest extends ServerTest {

    /**
     * This toast appears after publishing when no WeChat client is installed; installWechat in the
     * first test keeps it from showing.
     */
    private static final String NO_WECHAT = "您还未安装安装微信客户端";

    @Test
    public void publishesAnItemWithItsPictureAndSharesIt() throws Exception {
        Backend backend = new Backend(server);
        String uid = backend.register("13900000021", "123456", "赵师傅");
        // Signing in together with the user's company lets the mall's top-right button open the
        // publish form directly.
        signIn(uid, "13900000021", "赵师傅", backend.company(uid, "赵氏拖车服务有限公司", "赵氏拖车"));
        installWechat();

        MallActivity mall = Robolectric.buildActivity(MallActivity.class, new Intent().putExtra("posid", "0")).setup().get();
        mall.findViewById(R.id.rl_top_right).performClick();
        LaunchedMallActivity publish = Robolectric.buildActivity(LaunchedMallActivity.class,
                shadowOf(mall).getNextStartedActivity()).setup().get();

        publish.findViewById(R.id.ll_lb_xxtype).performClick();
        ShadowActivity.IntentForResult toPicker = shadowOf(publish).getNextStartedActivityForResult();
        // The picker is built from the intent the form started for a result, so its answer can be
        // routed back to the form.
        InformationTypeActivity picker = Robolectric.buildActivity(InformationTypeActivity.class, toPicker.intent).setup().get();
        waitFor("the types", () -> texts(picker).contains("配件"));
        // The picker lists the item types without the 全部 choice that the mall tabs have.
        assertFalse(texts(picker).contains("全部"));
        ListView types = (ListView) picker.findViewById(R.id.lv_tpye);
        // Position 1 is the 配件 type, and picking it closes the picker with a result.
        types.performItemClick(types.getChildAt(1), 1, 1);
        assertTrue(picker.isFinishing());
        shadowOf(publish).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("配件", ((TextView) publish.findViewById(R.id.ed_xx_type)).getText().toString());

        ((EditText) publish.findViewById(R.id.ed_lb_title)).setText("原厂绞盘");
        ((EditText) publish.findViewById(R.id.ed_lb_content)).setText("八成新, 拉力5吨");
        ((EditText) publish.findViewById(R.id.ed_lb_monery)).setText("1500");
        // Choosing the one-month validity is what makes expirationTime fall one month from today
        // in the checks below.
        publish.findViewById(R.id.cb_lb_add_month).performClick();
        publish.findViewById(R.id.cb_lb).performClick();
        ImageUtils.selectBitmap.add(pickedPicture());
        publish.findViewById(R.id.btn_lb_add_submit).performClick();

        // answer by answer: the publishing dialog stays up until the pictures are in
        for (long end = System.currentTimeMillis() + 15000; !publish.isFinishing() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Dialog shown = ShadowDialog.getLatestDialog();
            assertTrue("the dialog closed early", shown == null || shown.isShowing() || publish.isFinishing());
            Thread.sleep(1);
        }
        assertTrue(publish.isFinishing());
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // A successful publish must set the static MyActivity.isRefresh flag.
        assertTrue(MyActivity.isRefresh);
        assertFalse(ShadowToast.showedToast(NO_WECHAT));
        // The newest item comes first in the user's list. Its details must carry the form fields
        // together with the signed-in phone, name and company.
        JSONArray mine = (JSONArray) backend.call("mall/myMallList", "userId", uid, "id", "0", "pageSize", "20");
        JSONObject item = (JSONObject) backend.call("mall/mallInfo", "id", mine.getJSONObject(0).getString("id"));
        assertEquals("原厂绞盘", item.getString("title"));
        assertEquals("配件", item.getString("typeName"));
        assertEquals("1500", item.getString("price"));
        assertEquals("13900000021", item.getString("phone"));
        assertEquals("赵师傅", item.getString("name"));
        assertEquals("赵氏拖车服务有限公司", item.getString("company"));
        assertEquals(1, item.getJSONArray("pics").length());
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, 1);
        // The expiry must start with today's date plus one calendar month, formatted as
        // yyyy-MM-dd.
        assertTrue(item.getString("expirationTime").startsWith(
                new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(month.getTime())));
    }

    @Test
    public void checksStopTheSubmitInOrderThenTheNicknameStandsInForTheName() throws Exception {
        Backend backend = new Backend(server);
        String uid = backend.register("13900000022", "123456", "孙师傅");
        signIn(uid);
        // When the name field is left empty, the item's name becomes the nickname stored here.
        SPUtils.put("sp_my_nickname", "孙老板");
        LaunchedMallActivity publish = Robolectric.buildActivity(LaunchedMallActivity.class).setup().get();
        EditText phone = (EditText) publish.findViewById(R.id.ed_lb_phone);

        // Each submit must stop at the first field that fails. Each following step fixes that one
        // field and expects the next message.
        assertEquals("类型不能为空", submit(publish));
        publish.findViewById(R.id.ll_lb_xxtype).performClick();
        // The picker answers with result code 1 and the type and typeid extras.
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivityForResult().intent, 1,
                new Intent().putExtra("type", "二手拖车").putExtra("typeid", "1"));
        assertEquals("标题不能为空", submit(publish));
        ((EditText) publish.findViewById(R.id.ed_lb_title)).setText("二手清障车");
        assertEquals("介绍不能为空", submit(publish));
        ((EditText) publish.findViewById(R.id.ed_lb_content)).setText("手续齐全");
        // Clicking the week option once leaves no validity chosen. Clicking it again restores it
        // before the phone check.
        publish.findViewById(R.id.cb_lb_add_week).performClick();
        assertEquals("有效期不能为空!", submit(publish));
        publish.findViewById(R.id.cb_lb_add_week).performClick();
        assertEquals("号码不能为空", submit(publish));
        // A ten-digit number is rejected, while the eleven-digit one passes.
        phone.setText("1390000002");
        assertEquals("非法手机号", submit(publish));
        phone.setText("13900000022");
        assertEquals("图片不能为空", submit(publish));

        ((EditText) publish.findViewById(R.id.ed_lb_name)).setText("");
        publish.findViewById(R.id.cb_lb).performClick();
        ImageUtils.selectBitmap.add(pickedPicture());
        publish.findViewById(R.id.btn_lb_add_submit).performClick();
        waitFor("the publish", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        // Without installWechat, the share step finds no client and shows its toast after
        // publishing.
        assertTrue(ShadowToast.showedToast(NO_WECHAT));
        JSONArray mine = (JSONArray) backend.call("mall/myMallList", "userId", uid, "id", "0", "pageSize", "20");
        JSONObject item = (JSONObject) backend.call("mall/mallInfo", "id", mine.getJSONObject(0).getString("id"));
        assertEquals("孙老板", item.getString("name"));
        // No price was entered, so the stored price is empty.
        assertEquals("", item.getString("price"));
    }

    @Test
    public void aServerThatDoesNotAnswerShowsTheFailureInThePickerAndClosesTheDialog() throws Exception {
        // Signing in with fixed ids and a phone needs no server, which is taken down right after
        // the form starts.
        signIn("u1", "13900000023", "钱师傅", "c1");
        LaunchedMallActivity publish = Robolectric.buildActivity(LaunchedMallActivity.class).setup().get();
        serverDown();
        publish.findViewById(R.id.ll_lb_xxtype).performClick();
        ShadowActivity.IntentForResult toPicker = shadowOf(publish).getNextStartedActivityForResult();
        InformationTypeActivity picker = Robolectric.buildActivity(InformationTypeActivity.class, toPicker.intent).setup().get();
        waitFor("the picker's failure view", () -> texts(picker).contains("加载失败,请点击重新加载"));

        // The picker failed to load, so its answer is supplied directly to let the form reach its
        // submit.
        shadowOf(publish).receiveResult(toPicker.intent, 1, new Intent().putExtra("type", "配件").putExtra("typeid", "2"));
        ((EditText) publish.findViewById(R.id.ed_lb_title)).setText("原厂绞盘");
        ((EditText) publish.findViewById(R.id.ed_lb_content)).setText("八成新");
        ImageUtils.selectBitmap.add(pickedPicture());
        publish.findViewById(R.id.btn_lb_add_submit).performClick();
        // When the request fails, the publishing dialog must be dismissed, the failure toast shown
        // and the form left open.
        waitFor("the dialog to close", () -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("发布失败", ShadowToast.getTextOfLatestToast());
        assertFalse(publish.isFinishing());
    }

    private static String submit(LaunchedMallActivity publish) {
        // Clearing toasts first makes a click that shows no toast return null rather than an
        // earlier message.
        ShadowToast.reset();
        publish.findViewById(R.id.btn_lb_add_submit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static ImageItem pickedPicture() throws Exception {
        ImageItem item = new ImageItem();
        // picture is handed a new temporary .jpg file, and the path of the file it returns becomes
        // the item's image path.
        item.setImagePath(picture(File.createTempFile("mall", ".jpg")).getPath());
        return item;
    }
}
