package cn.com.fenrabex.jiuyuan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import cn.com.fenrabex.jiuyuan.ui.activity.rescue.MainRescueActivity;

/**
 * The app's start (README): with the server replacement running and a firm's posts on it, the app opens
 * as a phone would (MyApplication, then the launcher), prints what the home screen shows and saves a
 * picture of it to target/start.png. Run with: mvn test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart extends ServerTest {

    @Test
    public void start() throws Exception {
        Backend backend = new Backend(server);
        String firm = backend.register("13900000009", "123456", "沪通拖车");
        backend.publish(firm, "2", "上海市", "杭州市");
        backend.publish(firm, "2", "上海市", "南京市");
        backend.publish(firm, "2", "苏州市", "上海市");
        setLocation(31.23, 121.47);

        MainRescueActivity home = Robolectric.buildActivity(MainRescueActivity.class).setup().get();
        waitFor("the home list", () -> texts(home).contains("南京市"));

        System.out.println("== the home screen shows:\n" + texts(home));
        View screen = home.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved target/start.png");
    }
}
