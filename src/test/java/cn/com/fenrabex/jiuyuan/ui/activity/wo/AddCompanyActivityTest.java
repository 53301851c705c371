/*
 * Checks company creation in AddCompanyActivity: opening it from the company list, required full
 * and short names, an optional licence picture, the server refusing a second company for the same
 * owner, and an edit that fails while the server is down. The tests pass activityid 2 to create
 * and 1, together with compname, shortcompname and compnameid, to edit. Success is read from the
 * toast, the screen finishing, CompanyListActivity.isRefresh and the company as getCompanyList
 * returns it.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.wo;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.fenrabex.jiuyuan.Backend;
import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ServerTest;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddCompanyActivityTest extends ServerTest {

    @Test
    public void ownerCreatesACompanyWithItsLicence() throws Exception {
        Backend backend = new Backend(server);
        String owner = backend.register("13930003001", "123456", "周老板");
        signIn(owner);
        allowPictures();
        CompanyListActivity list = Robolectric.buildActivity(CompanyListActivity.class,
                new Intent().putExtra("compid", "")).setup().get();
        // The list loads asynchronously; the create button's text shows once it has.
        waitFor("the company list", () -> texts(list).contains("创建公司"));
        list.findViewById(R.id.btn_add_comp).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        // The list opens the add screen in create mode, activityid 2.
        assertEquals(2, open.getIntExtra("activityid", 0));

        AddCompanyActivity add = Robolectric.buildActivity(AddCompanyActivity.class, open).setup().get();
        ((EditText) add.findViewById(R.id.ed_add_campname)).setText("无锡金盾道路救援有限公司");
        ((EditText) add.findViewById(R.id.ed_add_name)).setText("金盾救援");
        texts(add);
        ViewGroup grid = add.findViewById(R.id.gv_add_camp);
        // With no pictures yet, the grid's first child is the add tile.
        grid.getChildAt(0).findViewById(R.id.item_grida_image).performClick();
        takePhoto(add);
        add.findViewById(R.id.btn_add_submit).performClick();
        // The screen finishes only after both the company and its licence are sent.
        waitFor("the company and its licence", add::isFinishing);

        assertEquals("创建成功,请等待审核", ShadowToast.getTextOfLatestToast());
        assertTrue(CompanyListActivity.isRefresh);
        // The licence upload marks the company as attestation "2", both in the stored key and on
        // the server.
        assertEquals("2", SPUtils.get("sp_comp_attestation", ""));
        JSONObject created = (JSONObject) ((org.json.JSONArray) backend.call("userLogin/getCompanyList",
                "userId", owner, "city", "")).get(0);
        assertEquals("无锡金盾道路救援有限公司", created.getString("name"));
        assertEquals(owner, created.getString("userId"));
        assertEquals("2", created.getString("attestation"));
    }

    @Test
    public void namesAreRequiredAndAPictureIsNot() throws Exception {
        Backend backend = new Backend(server);
        String owner = backend.register("13930003002", "123456", "吴老板");
        signIn(owner);
        AddCompanyActivity add = Robolectric.buildActivity(AddCompanyActivity.class,
                new Intent().putExtra("activityid", 2)).setup().get();
        EditText name = add.findViewById(R.id.ed_add_campname);
        EditText shortName = add.findViewById(R.id.ed_add_name);
        // Whitespace-only input counts as empty.
        name.setText("  ");
        add.findViewById(R.id.btn_add_submit).performClick();
        // The full name is checked before the short name.
        assertEquals("公司全称不能为空", ShadowToast.getTextOfLatestToast());
        name.setText("常州鸿运拖车有限公司");
        add.findViewById(R.id.btn_add_submit).performClick();
        assertEquals("公司简称不能为空", ShadowToast.getTextOfLatestToast());

        shortName.setText("鸿运拖车");
        add.findViewById(R.id.btn_add_submit).performClick();
        waitFor("the company", add::isFinishing);
        assertEquals("创建成功,请等待审核", ShadowToast.getTextOfLatestToast());
        assertTrue(CompanyListActivity.isRefresh);

        // A second company for the same owner is refused by the server; the screen shows its
        // message and stays open.
        AddCompanyActivity again = Robolectric.buildActivity(AddCompanyActivity.class,
                new Intent().putExtra("activityid", 2)).setup().get();
        ((EditText) again.findViewById(R.id.ed_add_campname)).setText("常州鸿运二号拖车有限公司");
        ((EditText) again.findViewById(R.id.ed_add_name)).setText("鸿运二号");
        again.findViewById(R.id.btn_add_submit).performClick();
        waitFor("the refusal", () -> ShadowToast.showedToast("您已创建过公司"));
        assertFalse(again.isFinishing());
    }

    @Test
    public void anEditTheServerDoesNotAnswerClosesItsDialog() {
        AddCompanyActivity edit = Robolectric.buildActivity(AddCompanyActivity.class, new Intent().putExtra("activityid", 1)
                .putExtra("compname", "绍兴平安拖车有限公司").putExtra("shortcompname", "平安拖车")
                .putExtra("compnameid", "1001")).setup().get();
        // The server goes down after the screen is built, so only the submit fails.
        serverDown();
        edit.findViewById(R.id.btn_add_submit).performClick();
        // Waits until a dialog has been shown and dismissed, which proves the failure closes the
        // progress dialog.
        waitFor("the dialog to close", () -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }
}
