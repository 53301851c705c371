package cn.com.fenrabex.jiuyuan.ui.activity.wo;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import cn.com.fenrabex.jiuyuan.Backend;
import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.rongyun.ui.activity.UpdateNameActivity;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;

import static org.robolectric.Shadows.shadowOf;

/** What the company tests share: a firm with its company, the login's company keys, the edit screen. */
final class Companies {

    private Companies() {
    }

    /** Registers a firm's owner and creates its company; hands back {userId, companyId}. */
    static String[] firm(Backend backend, String phone, String name, String shortName) throws Exception {
        String owner = backend.register(phone, "123456", "老板" + phone.substring(7));
        return new String[]{owner, backend.company(owner, name, shortName)};
    }

    /** The company keys the login stores for the signed-in user's company (as getCompanyList lists it). */
    static void useCompany(JSONObject c) throws Exception {
        SPUtils.put("sp_comp_name_id", c.getString("id"));
        SPUtils.put("sp_comp_name", c.getString("name"));
        SPUtils.put("sp_comp_shortname", c.getString("shortName"));
        SPUtils.put("sp_comp_who_attestation", c.getString("attestation"));
        SPUtils.put("sp_comp_who_userid", c.getString("userId"));
        SPUtils.put("sp_comp_address", c.getString("address"));
        SPUtils.put("sp_comp_tel", c.getString("phone"));
        SPUtils.put("sp_comp_carcount", c.getString("count"));
        SPUtils.put("sp_comp_signature", c.getString("content"));
        SPUtils.put("sp_company_type", c.getString("work"));
    }

    /** The company as userLogin/getCompanyList lists it to this user. */
    static JSONObject listed(Backend backend, String userId, String companyId) throws Exception {
        JSONArray list = (JSONArray) backend.call("userLogin/getCompanyList", "userId", userId, "city", "");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("id").equals(companyId)) {
                return list.getJSONObject(i);
            }
        }
        throw new AssertionError("company " + companyId + " not listed");
    }

    /** Fills the UpdateNameActivity the screen just opened and hands its answer back. */
    static void edit(Activity screen, String text) {
        Intent request = shadowOf(screen).getNextStartedActivity();
        UpdateNameActivity edit = Robolectric.buildActivity(UpdateNameActivity.class, request).setup().get();
        ((EditText) edit.findViewById(R.id.update_name)).setText(text);
        edit.findViewById(R.id.rl_top_right).performClick();
        shadowOf(screen).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }
}
