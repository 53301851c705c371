/*
 * Exercises the account screen's edits and then reads the profile back from the server. The avatar
 * is set through the camera and a crop, the nickname through a name screen's result, and the
 * birthday through a date picker. The sex is chosen from a list dialog and the city through a city
 * screen's result. Results are injected with receiveResult, and each change is checked in SPUtils,
 * on screen, and finally in the server's profile. The second test covers refusals: with no SD card
 * the camera does not start, an unknown city code keeps the old city, and with the server down a
 * sex change leaves nothing stored.
 */
package cn.com.fenrabex.jiuyuan.ui.activity.wo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.DatePicker;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.com.fenrabex.jiuyuan.Backend;
import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ServerTest;
import cn.com.fenrabex.jiuyuan.utils.ImageUtils;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;
import cn.com.fenrabex.jiuyuan.utils.TimeUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyAccountActivityTest extends ServerTest {

    @Test
    public void changesAvatarNicknameBirthdaySexAndCity() throws Exception {
        Backend backend = new Backend(server);
        String me = backend.register("13900000201", "123456", "王师傅");
        signIn(me);
        // The nickname is seeded in preferences, and the next assertion expects the screen to show
        // it.
        SPUtils.put("sp_my_nickname", "王师傅");
        allowPictures();
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        assertTrue(texts(account).contains("王师傅"));

        // avatar: a cancelled crop uploads nothing; the camera, then the crop, then the upload
        account.findViewById(R.id.rl_my_portrait).performClick();
        takePhoto(account);
        ShadowActivity.IntentForResult cancelled = shadowOf(account).getNextStartedActivityForResult();
        // The first crop is cancelled; the single toast counted after the upload proves that this
        // crop uploaded nothing.
        shadowOf(account).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null);
        account.findViewById(R.id.rl_my_portrait).performClick();
        // The camera is started with request code 10, and the crop that follows it with 12.
        assertEquals(10, takePhoto(account));
        ShadowActivity.IntentForResult crop = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(12, crop.requestCode);
        // The cropped picture is written at the crop's output path before the OK result arrives,
        // so the upload has a file to send.
        picture(new File(ImageUtils.cropImageUri.getPath()));
        shadowOf(account).receiveResult(crop.intent, Activity.RESULT_OK, null);
        waitFor("the avatar upload", () -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, ShadowToast.shownToastCount());

        // nickname, from the name screen
        account.findViewById(R.id.rl_my_username).performClick();
        Intent name = shadowOf(account).getNextStartedActivity();
        assertEquals("王师傅", name.getStringExtra("name"));
        // The name screen answers with result code 1 and the new name in "name".
        shadowOf(account).receiveResult(name, 1, new Intent().putExtra("name", "王大锤"));
        waitFor("the new nickname", () -> texts(account).contains("王大锤"));

        // birthday, from the date picker
        account.findViewById(R.id.rl_my_age).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) ((ViewGroup) shadowOf(picker).getView()).getChildAt(0)).updateDate(1990, 4, 12);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The age is worked out with the same helper as the screen, so the expected text follows
        // the current date.
        String age = "" + TimeUtils.getCurrentAgeByBirthdate("1990-05-12");
        waitFor("the age", () -> "1990-05-12".equals(SPUtils.get("sp_my_age", "")) && texts(account).contains(age));

        // sex, from the list
        account.findViewById(R.id.rl_my_sex).performClick();
        // Item 1 of the sex list is 女.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor("the sex", () -> "女".equals(SPUtils.get("sp_my_sex", "")));

        // city, from the city list
        account.findViewById(R.id.rl_my_city).performClick();
        Intent city = shadowOf(account).getNextStartedActivity();
        assertEquals("1", city.getStringExtra("type"));
        shadowOf(account).receiveResult(city, 1, new Intent().putExtra("cityName", "杭州市").putExtra("cityCode", "330100"));
        waitFor("the city", () -> texts(account).contains("杭州市"));

        JSONObject profile = (JSONObject) backend.call("user/FriendDetail", "friendId", me);
        assertEquals("王大锤", profile.getString("name"));
        assertEquals("1990-05-12", profile.getString("age"));
        assertEquals("女", profile.getString("sex"));
        assertEquals("杭州市", profile.getString("city"));
        assertEquals(SPUtils.get("sp_user_face", ""), profile.getString("face"));
        // The stored face is a URL under the test server's /files/ path.
        assertTrue(profile.getString("face").startsWith(server.getUrl() + "/files/"));
    }

    @Test
    public void noSdCardAndRefusedChangesLeaveTheProfile() throws Exception {
        String me = new Backend(server).register("13900000202", "123456", "赵师傅");
        signIn(me);
        SPUtils.put("sp_my_city", "上海市");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Storage permission is granted, so only the removed storage state can stop the camera.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();

        account.findViewById(R.id.rl_my_portrait).performClick();
        assertEquals("没有SD卡", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(account).getNextStartedActivity());

        account.findViewById(R.id.rl_my_city).performClick();
        Intent city = shadowOf(account).getNextStartedActivity();
        // The server rejects the unknown code 999999 with 城市不存在, and the old city 上海市 stays in
        // preferences and on screen.
        shadowOf(account).receiveResult(city, 1, new Intent().putExtra("cityName", "某市").putExtra("cityCode", "999999"));
        waitFor("the refusal", () -> ShadowToast.showedToast("城市不存在"));
        assertEquals("上海市", SPUtils.get("sp_my_city", ""));
        assertTrue(texts(account).contains("上海市"));
        assertFalse(texts(account).contains("某市"));

        serverDown();
        account.findViewById(R.id.rl_my_sex).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor("the dialog to close", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && !ShadowDialog.getLatestDialog().isShowing());
        // The empty default shows that no sex was ever stored.
        assertEquals("", SPUtils.get("sp_my_sex", ""));
    }
}
