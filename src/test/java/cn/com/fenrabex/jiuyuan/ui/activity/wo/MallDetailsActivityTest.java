package cn.com.fenrabex.jiuyuan.ui.activity.wo;

import android.content.Intent;
import android.widget.GridView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.com.fenrabex.jiuyuan.Backend;
import cn.com.fenrabex.jiuyuan.R;
import cn.com.fenrabex.jiuyuan.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MallDetailsActivityTest extends ServerTest {

    @Test
    public void showsTheItemWithItsPictures() throws Exception {
        Backend backend = new Backend(server);
        String seller = backend.register("13900000031", "123456", "吴师傅");
        String id = ((JSONObject) backend.call("mall/createMall", "userId", seller, "type", "1", "title", "二手平板拖车",
                "content", "九成新, 手续齐全", "money", "80000", "phone", "13900000031", "name", "吴师傅")).getString("id");
        JSONArray pics = addPictures(seller, id, 2);

        MallDetailsActivity details = Robolectric.buildActivity(MallDetailsActivity.class,
                new Intent().putExtra("mallId", id).putExtra("type", "1")).setup().get();

        waitFor("the item", () -> texts(details).contains("二手平板拖车"));
        String shown = texts(details);
        for (String text : new String[]{"价格: 80000", "类型: 二手拖车", "九成新, 手续齐全", "联系人: 吴师傅", "联系电话: 13900000031"}) {
            assertTrue(text, shown.contains(text));
        }
        GridView grid = (GridView) details.findViewById(R.id.gv_mall_details_pic);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(pics.getString(0), grid.getAdapter().getItem(0));
        assertEquals(pics.getString(1), grid.getAdapter().getItem(1));
        grid.getChildAt(1).findViewById(R.id.item_grida_image).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anUnknownItemSaysSo() {
        MallDetailsActivity details = Robolectric.buildActivity(MallDetailsActivity.class,
                new Intent().putExtra("mallId", "999999").putExtra("type", "1")).setup().get();

        waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("商品不存在", ShadowToast.getTextOfLatestToast());
    }

    /** Uploads pictures of a mall item as the app does (upload/addSrc, type "7") and hands back their URLs. */
    private static JSONArray addPictures(String userId, String mallId, int count) throws Exception {
        String boundary = "mall" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String[] fields = {"userId", userId, "type", "7", "id", mallId};
        for (int i = 0; i < fields.length; i += 2) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n"
                    + fields[i + 1] + "\r\n").getBytes("UTF-8"));
        }
        for (int i = 0; i < count; i++) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p" + i
                    + ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
            body.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
            body.write("\r\n".getBytes("UTF-8"));
        }
        body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + "/drive-travel/api/upload/addSrc.json").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toByteArray());
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                answer.write(buf, 0, n);
            }
        }
        return new JSONObject(answer.toString("UTF-8")).getJSONArray("data");
    }
}
