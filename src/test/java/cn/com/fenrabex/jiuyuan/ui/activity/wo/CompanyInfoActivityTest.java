package cn.com.fenrabex.jiuyuan.ui.activity.wo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.fenrabex.jiuyuan.Backend;
import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ServerTest;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CompanyInfoActivityTest extends ServerTest {

    @Test
    public void ownerEditsTheProfileAndSavesOnlyWhatChanged() throws Exception {
        Backend backend = new Backend(server);
        String[] firm = Companies.firm(backend, "13910001001", "上海速达拖车服务有限公司", "速达拖车");
        backend.call("user/updateCompnayinfo", "userId", firm[0], "id", firm[1], "count", "3", "content", "二十年老店");
        signIn(firm[0]);
        Companies.useCompany(Companies.listed(backend, firm[0], firm[1]));
        // Location permission is granted before the address row opens the map.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);

        CompanyInfoActivity info = Robolectric.buildActivity(CompanyInfoActivity.class).setup().get();
        assertTrue(texts(info).contains("上海速达拖车服务有限公司"));
        assertTrue(texts(info).contains("二十年老店"));

        info.findViewById(R.id.rl_my_company_short_name).performClick();
        // Companies.edit reads the next started activity, so it must follow the row's click
        // directly.
        Companies.edit(info, "速达救援");
        info.findViewById(R.id.rl_my_tel).performClick();
        Companies.edit(info, "4008001234");
        info.findViewById(R.id.rl_my_companyaddress).performClick();
        Intent map = shadowOf(info).getNextStartedActivity();
        assertEquals("5", map.getStringExtra("type"));
        // The stored address comes from the snippet extra, not the name, and lon from its own
        // extra.
        shadowOf(info).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("name", "张江")
                .putExtra("snippet", "浦东新区张江路1号").putExtra("lat", "31.2").putExtra("lon", "121.6"));
        info.findViewById(R.id.rl_my_company_type).performClick();
        AlertDialog types = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Picking 拖车/救援 and 现场抢修 saves as work "2,3".
        types.findViewById(R.id.rl_company_type_jiuyuan).performClick();
        types.findViewById(R.id.rl_company_type_qiangxiu).performClick();
        types.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's button posts its work; idling runs it before the label is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(info).contains("拖车/救援,现场抢修"));

        info.findViewById(R.id.rl_top_right).performClick();
        waitFor("the save", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject saved = Companies.listed(backend, firm[0], firm[1]);
        assertEquals("速达救援", saved.getString("shortName"));
        assertEquals("4008001234", saved.getString("phone"));
        assertEquals("浦东新区张江路1号", saved.getString("address"));
        assertEquals("121.6", saved.getString("lon"));
        assertEquals("2,3", saved.getString("work"));
        assertEquals("3", saved.getString("count"));
        assertEquals("二十年老店", saved.getString("content"));
        // A successful save also updates the local keys the screen was built from.
        assertEquals("4008001234", SPUtils.get("sp_comp_tel", ""));
        assertEquals("2,3", SPUtils.get("sp_company_type", ""));
    }

    @Test
    public void licenceGoesUpAsTheLicenceAndLaterPhotosAsPhotos() throws Exception {
        Backend backend = new Backend(server);
        String[] firm = Companies.firm(backend, "13910001002", "杭州顺风救援有限公司", "顺风救援");
        signIn(firm[0]);
        Companies.useCompany(Companies.listed(backend, firm[0], firm[1]));
        allowPictures();
        CompanyInfoActivity info = Robolectric.buildActivity(CompanyInfoActivity.class).setup().get();
        // A fresh company is unverified.
        assertTrue(texts(info).contains("未认证"));

        // The card row's photo uploads as the licence and sets attestation to "2".
        info.findViewById(R.id.rl_my_company_card).performClick();
        takePhoto(info);
        waitFor("the licence upload", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", Companies.listed(backend, firm[0], firm[1]).getString("attestation"));
        assertEquals("2", SPUtils.get("sp_comp_who_attestation", ""));

        texts(info);
        ViewGroup grid = info.findViewById(R.id.gv_my_add_photo);
        // The grid's add tile takes later photos, which go to imagesList instead of the licence.
        grid.getChildAt(0).findViewById(R.id.item_grida_image).performClick();
        takePhoto(info);
        waitFor("the photo upload", () -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, Companies.listed(backend, firm[0], firm[1]).getJSONArray("imagesList").length());
        assertEquals(1, SPUtils.read(info).size());
    }

    @Test
    public void aLicencePopupClosedUnusedLeavesTheNextPhotoAPhoto() throws Exception {
        Backend backend = new Backend(server);
        String[] firm = Companies.firm(backend, "13910001009", "苏州平安拖车有限公司", "平安拖车");
        signIn(firm[0]);
        Companies.useCompany(Companies.listed(backend, firm[0], firm[1]));
        allowPictures();
        CompanyInfoActivity info = Robolectric.buildActivity(CompanyInfoActivity.class).setup().get();

        info.findViewById(R.id.rl_my_company_card).performClick();
        // Cancelling the licence popup must clear the licence choice: the next grid photo is kept
        // as a photo and attestation stays "0".
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_popup_photo_cancel).performClick();
        texts(info);
        ((ViewGroup) info.findViewById(R.id.gv_my_add_photo)).getChildAt(0).findViewById(R.id.item_grida_image).performClick();
        takePhoto(info);
        waitFor("the photo upload", () -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, Companies.listed(backend, firm[0], firm[1]).getJSONArray("imagesList").length());
        assertEquals("0", Companies.listed(backend, firm[0], firm[1]).getString("attestation"));
    }

    @Test
    public void individualOwnerSendsTheIdCard() throws Exception {
        Backend backend = new Backend(server);
        String driver = backend.register("13910001003", "123456", "赵师傅");
        // Joined to company "1", the screen shows the individual labels, hides btn_company_show
        // and keeps the photo grid.
        backend.call("user/updatePersoninfo", "userId", driver, "companyId", "1");
        signIn(driver);
        Companies.useCompany(Companies.listed(backend, driver, "1"));
        allowPictures();
        CompanyInfoActivity info = Robolectric.buildActivity(CompanyInfoActivity.class).setup().get();

        String shown = texts(info);
        assertTrue(shown.contains("真实姓名") && shown.contains("身份证上传") && shown.contains("个体简介"));
        assertEquals(View.GONE, info.findViewById(R.id.btn_company_show).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_gv).getVisibility());

        // For an individual the card row takes the ID card, which still sets attestation "2".
        info.findViewById(R.id.rl_my_company_card).performClick();
        takePhoto(info);
        waitFor("the ID card upload", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", Companies.listed(backend, driver, "1").getString("attestation"));
    }

    @Test
    public void anotherFirmsCompanyIsReadOnlyAndNoCompanyAsksForOne() throws Exception {
        Backend backend = new Backend(server);
        String[] firm = Companies.firm(backend, "13910001004", "南京安达拖车有限公司", "安达拖车");
        String driver = backend.register("13910001005", "123456", "钱师傅");
        // The driver is a member but not the owner, so the grid is hidden and every edit row is
        // disabled.
        backend.call("user/updatePersoninfo", "userId", driver, "companyId", firm[1]);
        signIn(driver);
        Companies.useCompany(Companies.listed(backend, driver, firm[1]));
        CompanyInfoActivity info = Robolectric.buildActivity(CompanyInfoActivity.class).setup().get();
        assertTrue(texts(info).contains("南京安达拖车有限公司"));
        assertEquals(View.GONE, info.findViewById(R.id.ll_gv).getVisibility());
        for (int id : new int[]{R.id.rl_my_signature, R.id.rl_my_companyaddress, R.id.rl_my_tel, R.id.rl_my_nember,
                R.id.rl_my_company_type, R.id.rl_my_company_card, R.id.rl_my_company_short_name}) {
            assertFalse(info.findViewById(id).isEnabled());
        }

        // Empty name and id mean no company: rows ask the user to create one, the show button
        // toasts and nothing is started.
        SPUtils.put("sp_comp_name", "");
        SPUtils.put("sp_comp_name_id", "");
        info = Robolectric.buildActivity(CompanyInfoActivity.class).setup().get();
        info.findViewById(R.id.rl_my_tel).performClick();
        assertEquals("请创建公司", ShadowToast.getTextOfLatestToast());
        info.findViewById(R.id.btn_company_show).performClick();
        assertEquals("您还没有公司!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(info).getNextStartedActivity());
    }

    @Test
    public void businessTypesAreOneOrTwo() throws Exception {
        Backend backend = new Backend(server);
        String[] firm = Companies.firm(backend, "13910001006", "苏州大通物流有限公司", "大通物流");
        // Work "1,2" shows as "大板物流,拖车/救援".
        backend.call("user/updateCompnayinfo", "userId", firm[0], "id", firm[1], "work", "1,2");
        signIn(firm[0]);
        Companies.useCompany(Companies.listed(backend, firm[0], firm[1]));
        CompanyInfoActivity info = Robolectric.buildActivity(CompanyInfoActivity.class).setup().get();
        assertTrue(texts(info).contains("大板物流,拖车/救援"));

        info.findViewById(R.id.rl_my_company_type).performClick();
        AlertDialog types = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // With two types already chosen, a third tap is refused with a toast.
        types.findViewById(R.id.rl_company_type_other).performClick();
        assertEquals("最多只能选择两种", ShadowToast.getTextOfLatestToast());
        // Tapping both chosen types clears them, so confirming is refused and the label keeps the
        // old types.
        types.findViewById(R.id.rl_company_type_daban).performClick();
        types.findViewById(R.id.rl_company_type_jiuyuan).performClick();
        types.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您的选择不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(info).contains("大板物流,拖车/救援"));
    }
}
