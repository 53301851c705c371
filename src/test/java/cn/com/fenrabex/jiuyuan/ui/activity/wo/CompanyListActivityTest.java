/*
 * Drives the company picker and the screens around it against the test server. Each test seeds a
 * firm and users through Backend, signs in, builds CompanyListActivity with Robolectric and waits
 * for the list to load before acting. The first test follows the picker from the profile screen
 * and back, then checks the saved choice in SPUtils and on the server. The other two set the
 * stored attestation state before the list starts and check how the add button reacts.
 * Companies.firm returns the owner's user id at index 0 and the company id at index 1, as the
 * calls and assertions use them.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.wo;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.com.fenrabex.jiuyuan.Backend;
import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ServerTest;
import cn.com.fenrabex.jiuyuan.entity.AddCompanyEntity;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CompanyListActivityTest extends ServerTest {

    @Test
    public void driverChoosesAFirmAndTheProfileShowsIt() throws Exception {
        Backend backend = new Backend(server);
        String[] firm = Companies.firm(backend, "13920002001", "宁波远航拖车有限公司", "远航拖车");
        // The phone set on the firm here is what the picker later saves to the preferences and
        // what the profile shows after resuming.
        backend.call("user/updateCompnayinfo", "userId", firm[0], "id", firm[1], "phone", "057488886666");
        String driver = backend.register("13920002002", "123456", "孙师傅");
        signIn(driver);

        // The list is opened from the intent that the profile's company row starts, so any extras
        // the profile passes are kept.
        ActivityController<CompanyInfoActivity> profile = Robolectric.buildActivity(CompanyInfoActivity.class).setup();
        profile.get().findViewById(R.id.rl_my_company).performClick();
        Intent open = shadowOf(profile.get()).getNextStartedActivity();
        CompanyListActivity list = Robolectric.buildActivity(CompanyListActivity.class, open).setup().get();
        waitFor("the company list", () -> texts(list).contains("宁波远航拖车有限公司"));

        click(list, "宁波远航拖车有限公司");
        // The top-right button confirms the picked row, and the activity finishing is the sign
        // that the choice was saved.
        list.findViewById(R.id.rl_top_right).performClick();
        waitFor("the choice to be saved", list::isFinishing);
        // Three preference keys receive the firm's id, its owner's user id and its phone. The
        // server's friend detail then shows the driver bound to the same company id.
        assertEquals(firm[1], SPUtils.get("sp_comp_name_id", ""));
        assertEquals(firm[0], SPUtils.get("sp_comp_who_userid", ""));
        assertEquals("057488886666", SPUtils.get("sp_comp_tel", ""));
        JSONObject detail = (JSONObject) backend.call("user/FriendDetail", "friendId", driver, "userId", firm[0]);
        assertEquals(firm[1], detail.getString("companyId"));

        // Pausing and resuming makes the profile read its texts again, and they must now show the
        // chosen firm and phone.
        profile.pause().resume();
        assertTrue(texts(profile.get()).contains("宁波远航拖车有限公司"));
        assertTrue(texts(profile.get()).contains("057488886666"));
    }

    @Test
    public void ownCompanyIsGroupedFirstAndItsButtonFollowsTheReview() throws Exception {
        Backend backend = new Backend(server);
        String[] firm = Companies.firm(backend, "13920002003", "温州平安救援有限公司", "平安救援");
        signIn(firm[0]);
        // Attestation "2" must turn the add button into a disabled 审核中 label. In the next test,
        // "0" gives an enabled 未认证 instead.
        SPUtils.put("sp_comp_attestation", "2");
        CompanyListActivity list = Robolectric.buildActivity(CompanyListActivity.class,
                new Intent().putExtra("compid", "")).setup().get();
        waitFor("the company list", () -> texts(list).contains("温州平安救援有限公司"));
        String shown = texts(list);
        // The owner's firm sits under the 我创建的公司 heading, so that heading comes first in the
        // joined view text.
        assertTrue(shown.indexOf("我创建的公司") < shown.indexOf("温州平安救援有限公司"));
        assertTrue(shown.contains("个体拖车请选择"));
        Button add = list.findViewById(R.id.btn_add_comp);
        assertEquals("审核中", add.getText().toString());
        assertFalse(add.isEnabled());

        // Nothing has been picked, so confirming only raises a toast and the list stays open.
        list.findViewById(R.id.rl_top_right).performClick();
        assertEquals("你选择的公司不能为空!", ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing());
    }

    @Test
    public void anUnverifiedOwnCompanyOpensItsEdit() throws Exception {
        Backend backend = new Backend(server);
        String[] firm = Companies.firm(backend, "13920002004", "嘉兴东方拖车有限公司", "东方拖车");
        signIn(firm[0]);
        SPUtils.put("sp_comp_attestation", "0");
        CompanyListActivity list = Robolectric.buildActivity(CompanyListActivity.class,
                new Intent().putExtra("compid", "")).setup().get();
        waitFor("the company list", () -> texts(list).contains("嘉兴东方拖车有限公司"));
        Button add = list.findViewById(R.id.btn_add_comp);
        assertEquals("未认证", add.getText().toString());
        assertTrue(add.isEnabled());

        // For an unverified own company, the button opens the edit screen with activityid 1 and
        // that company's id.
        add.performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(1, edit.getIntExtra("activityid", 0));
        assertEquals(firm[1], edit.getStringExtra("compnameid"));
    }

    /**
     * Finds the row whose AddCompanyEntity name matches and clicks it, using a view the adapter
     * builds for that position. Fails the test if no row matches.
     */
    private static void click(CompanyListActivity list, String name) {
        ListView rows = list.findViewById(R.id.add_srl_view);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (name.equals(((AddCompanyEntity) rows.getAdapter().getItem(i)).getName())) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }
}
