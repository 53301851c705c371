package cn.com.fenrabex.jiuyuan.ui.activity.wo;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.PopupWindow;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import cn.com.fenrabex.jiuyuan.Backend;
import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.rongyun.ui.activity.UpdateNameActivity;
import cn.com.fenrabex.jiuyuan.utils.ImageUtils;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;

import static org.robolectric.Shadows.shadowOf;

/** What the company tests share: a firm with its company, the login's company keys, the photo popup, the edit screen. */
final class Companies {

    private Companies() {
    }

    /** Registers a firm's owner and creates its company; hands back {userId, companyId}. */
    static String[] firm(Backend backend, String phone, String name, String shortName) throws Exception {
        String owner = backend.register(phone, "123456", "老板" + phone.substring(7));
        String company = (String) backend.call("userLogin/addCompany", "userId", owner, "name", name, "shortName", shortName);
        backend.call("user/updatePersoninfo", "userId", owner, "companyId", company);
        return new String[]{owner, company};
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

    /** Lets the screens read pictures: storage permission and a mounted card. */
    static void allowPictures() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Picks 拍照 in the open photo popup, lets the camera write a picture and hands its result back. */
    static void takePhoto(Activity screen) throws Exception {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_popup_photo_camera).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(ImageUtils.imagePathFromCamera));
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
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
