package cn.com.fenrabex.jiuyuan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import cn.com.fenrabex.jiuyuan.ui.activity.rescue.MainRescueActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.wo.CompanyListActivity;
import cn.com.fenrabex.jiuyuan.ui.activity.wo.MyActivity;
import cn.com.fenrabex.jiuyuan.ui.fragment.BusinessFragment;
import cn.com.fenrabex.jiuyuan.utils.HttpUtils;
import cn.com.fenrabex.jiuyuan.utils.ImageUtils;
import cn.com.fenrabex.jiuyuan.utils.SPUtils;
import stubs.server.BackendServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the tests that run the app against the server replacement on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected static BackendServer server;

    @BeforeClass
    public static void startServer() {
        server = BackendServer.start(0);
        System.setProperty("jiuyuan.server", server.getUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("jiuyuan.server");
    }

    /**
     * Statics outlive a test: FileProvider's cache of the first test's app folders, the picked pictures
     * and the screens' reload flags. Each test starts without them, whatever ran before.
     */
    @Before
    public void forgetStatics() {
        // the calls that the last test left running answer now, not in the middle of this one
        answerAllCalls();
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(android.support.v4.content.FileProvider.class, "sCache").clear();
        ImageUtils.selectBitmap.clear();
        MainRescueActivity.isRefresh = false;
        MainRescueActivity.isRefreshType = "";
        CompanyListActivity.isRefresh = false;
        BusinessFragment.isRefresh = false;
        MyActivity.isRefresh = false;
        System.setProperty("jiuyuan.server", server.getUrl());
    }

    /** Waits until no call of the app is running, and runs the answers that they posted. */
    protected static void answerAllCalls() {
        ThreadPoolExecutor calls = (ThreadPoolExecutor) ReflectionHelpers.<AsyncHttpClient>getStaticField(HttpUtils.class, "client").getThreadPool();
        waitFor("the running calls", () -> calls.getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes the device's network away, as the screens' own check sees it. */
    protected static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Points the app at a port where no server answers: each call then fails with no body. */
    protected static void serverDown() {
        BackendServer dead = BackendServer.start(0);
        dead.stop();
        System.setProperty("jiuyuan.server", dead.getUrl());
    }

    /** Stores a signed-in user as the app keeps one (the keys other screens read). */
    protected static void signIn(String userId) {
        SPUtils.put(cn.com.fenrabex.jiuyuan.constant.SPConstant.SP_IS_LOGIN, true);
        SPUtils.put(cn.com.fenrabex.jiuyuan.constant.SPConstant.SP_USER_ID, userId);
    }

    /** A signed-in user of a company, with the phone and nickname that the posting screens fill in. */
    protected static void signIn(String userId, String phone, String nickname, String companyId) {
        signIn(userId);
        SPUtils.put("sp_my_account", phone);
        SPUtils.put("sp_my_nickname", nickname);
        SPUtils.put("sp_comp_name_id", companyId);
    }

    /** Types into the login screen and taps its button. */
    protected static void logIn(Activity login, String phone, String password) {
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.login_button).performClick();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Lets the screens read pictures: storage permission and a mounted card. */
    protected static void allowPictures() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Writes a small JPEG there, as a camera or the gallery would. */
    protected static File picture(File file) throws IOException {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** Taps 拍照 in the photo popup, lets the camera take a picture, and hands back the request code. */
    protected static int takePhoto(Activity screen) throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_popup_photo_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        picture(new File(ImageUtils.imagePathFromCamera));
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        return camera.requestCode;
    }

    /** Makes WeChat's package installed, so that the share stand-in shares. */
    protected static void installWechat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** Gives the device a location fix (the location stand-in reads the last known location). */
    protected static void setLocation(double lat, double lon) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);
    }

    /**
     * Starts the home with a location fix and waits until its own first page is in (its progress
     * view goes), not on the static load flag, which a home left by an earlier test also sets.
     */
    protected static MainRescueActivity startHome() {
        setLocation(31.23, 121.47);
        MainRescueActivity home = Robolectric.buildActivity(MainRescueActivity.class).setup().get();
        View progress = home.findViewById(R.id.ProgressBar);
        waitFor("the home's first page", () -> progress.getVisibility() == View.GONE);
        texts(home);
        return home;
    }

    /** The texts of the shown text views under a view, after a layout pass, joined by newlines. */
    protected static String texts(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    protected static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Opens the screen that the app declares for an implicit intent (the chat's), and hands back its texts. */
    @SuppressWarnings("unchecked")
    protected static String openedBy(Intent intent) {
        ResolveInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no screen for " + intent, screen);
        return texts(Robolectric.buildActivity((Class<Activity>) ReflectionHelpers.loadClass(ServerTest.class.getClassLoader(), screen.activityInfo.name), intent).setup().get());
    }

    /** Runs the main looper until the condition holds (the app's HTTP answers arrive on it). */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }
}
