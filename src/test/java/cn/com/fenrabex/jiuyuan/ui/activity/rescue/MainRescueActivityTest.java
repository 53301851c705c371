package cn.com.fenrabex.jiuyuan.ui.activity.rescue;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.com.fenrabex.jiuyuan.Backend;
import cn.com.fenrabex.jiuyuan.ServerTest;

import static org.junit.Assert.assertFalse;

public class MainRescueActivityTest extends ServerTest {

    @Test
    public void homeListsTheServersPosts() throws Exception {
        Backend backend = new Backend(server);
        String firm = backend.register("13900000001", "123456", "张师傅");
        backend.publish(firm, "2", "上海市", "杭州市");
        setLocation(31.23, 121.47);

        MainRescueActivity home = Robolectric.buildActivity(MainRescueActivity.class).setup().get();

        waitFor("the server's post", () -> texts(home).contains("杭州市"));
        assertFalse(texts(home).contains("加载数据失败"));
    }
}
