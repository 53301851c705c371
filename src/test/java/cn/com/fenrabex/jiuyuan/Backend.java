package cn.com.fenrabex.jiuyuan;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import stubs.server.BackendServer;

/** Other users of the service, acting on the server replacement directly (not through the app). */
public final class Backend {
    private final BackendServer server;

    public Backend(BackendServer server) {
        this.server = server;
    }

    /** Posts key/value pairs to an API path and hands back the answer's data (failing on an error). */
    public Object call(String path, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        return post(path, "application/x-www-form-urlencoded", body.toString().getBytes("UTF-8"));
    }

    /** Uploads pictures of an item as the app does (upload/addSrc, multipart) and hands back the answer's data. */
    public Object upload(String userId, String type, String id, int pictures) throws Exception {
        String b = "xyzBoundary";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String[] fields = {"userId", userId, "type", type, "id", id};
        for (int i = 0; i < fields.length; i += 2) {
            body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n"
                    + fields[i + 1] + "\r\n").getBytes("UTF-8"));
        }
        for (int i = 0; i < pictures; i++) {
            body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p" + i
                    + ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
            body.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9, '\r', '\n'});
        }
        body.write(("--" + b + "--\r\n").getBytes("UTF-8"));
        return post("upload/addSrc", "multipart/form-data; boundary=" + b, body.toByteArray());
    }

    private Object post(String path, String contentType, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + "/drive-travel/api/" + path + ".json").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                answer.write(buf, 0, n);
            }
        }
        JSONObject response = new JSONObject(answer.toString("UTF-8"));
        if (response.getInt("code") != 200) {
            throw new AssertionError(path + ": " + response.getString("msg"));
        }
        return response.get("data");
    }

    /** Registers a user with the SMS code the server sent, and hands back the new user id. */
    public String register(String phone, String password, String nickname) throws Exception {
        call("userLogin/sms", "phone", phone, "type", "0");
        String userId = (String) call("userLogin/registFirst", "phone", phone, "validateCode", server.smsCode(phone),
                "password", password);
        call("userLogin/registSecond", "userId", userId, "nickName", nickname, "city", "310100");
        return userId;
    }

    /** The user creates a company and joins it; hands back the company id. */
    public String company(String userId, String name, String shortName) throws Exception {
        String company = (String) call("userLogin/addCompany", "userId", userId, "name", name, "shortName", shortName);
        call("user/updatePersoninfo", "userId", userId, "companyId", company);
        return company;
    }

    /** Publishes a post of a kind ("1" business, "2" tow) and hands back its id. */
    public String publish(String userId, String type, String startCity, String endCity) throws Exception {
        JSONObject post = (JSONObject) call("businessCar/createBusinessCar", "userId", userId, "type", type,
                "startCity", startCity, "endCity", endCity, "phone", "13800000000", "name", "王师傅",
                "startTime", "2026-12-20 08:00", "content", "板车一辆");
        return post.getString("id");
    }
}
