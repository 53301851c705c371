/*
 * Sends the app's POST requests through one shared AsyncHttpClient and unpacks the server's reply
 * envelope. httpPost sends form fields, while uploadPost and httpPostFile force multipart, and
 * every address passes through getUrl first. Response callbacks hand the JSON to getStrings,
 * getJsonObject or getJsonArray. These return "data" for code 200 and otherwise show the server's
 * msg or the caller's text.
 */
package cn.com.fenrabex.jiuyuan.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.Map;
import java.util.regex.Matcher;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网络请求
 * 服务器回复: {"code":200,"msg":"...","data":...}, code 200 为成功
 */
public class HttpUtils {

    /**
     * One static client serves the whole process. The static block below sets its timeout and
     * retry settings once.
     */
    private static AsyncHttpClient client = new AsyncHttpClient() {
        /**
         * 库的 HttpContext 所有请求共用, 同时进行的请求会用到另一个请求已释放的连接
         * (Connection has been shut down); 每个请求在共用的上面加一层自己的
         */
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                                                       String contentType, ResponseHandlerInterface responseHandler, Context context) {
            // Wrapping with the shared context as parent means reads still fall back to it, while
            // attributes set during this request stay in the child.
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };

    static {
        // Connection and response timeouts are 15 seconds.
        client.setTimeout(15 * 1000);
        // A failed request is retried once, after a 1000 ms pause.
        client.setMaxRetriesAndTimeout(1, 1000);
    }

    /**
     * 系统属性 jiuyuan.server 指定服务器时, 替换地址中的协议和主机
     */
    public static String getUrl(String url) {
        // The property is read on every call, so setting or clearing it takes effect for the next
        // request. Without it, URLs pass through unchanged.
        String server = System.getProperty("jiuyuan.server");
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        return url.replaceFirst("^https?://[^/]+", Matcher.quoteReplacement(server));
    }

    /**
     * 表单 POST
     */
    public static RequestHandle httpPost(String url, Map<String, String> params, JsonHttpResponseHandler handler) {
        // 值为 null 的键不发送
        return client.post(getUrl(url), new RequestParams(params), handler);
    }

    /**
     * 上传图片 (multipart)
     */
    public static RequestHandle uploadPost(String url, RequestParams params, JsonHttpResponseHandler handler) {
        // Forces the multipart content type even when no file was added to the params.
        params.setForceMultipartEntityContentType(true);
        return client.post(getUrl(url), params, handler);
    }

    /**
     * 表单和文件一起提交 (multipart), 同 uploadPost
     */
    public static RequestHandle httpPostFile(String url, RequestParams params, JsonHttpResponseHandler handler) {
        // Behaves exactly like uploadPost.
        return uploadPost(url, params, handler);
    }

    private static boolean isSuccess(JSONObject response) {
        // A missing code becomes -1 and counts as failure. optInt also accepts the string "200".
        return response != null && response.optInt("code", -1) == 200;
    }

    private static void showFail(Context context, JSONObject response, String failMsg) {
        // 成功但 data 类型不对时只提示 failMsg
        String msg = response == null || isSuccess(response) ? "" : response.optString("msg", "");
        if (TextUtils.isEmpty(msg)) {
            msg = failMsg;
        }
        // Without a context, or when both messages are empty, nothing is shown.
        if (context != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 成功时返回 data 字符串, 失败时提示并返回 ""
     */
    public static String getStrings(Context context, JSONObject response, String failMsg) {
        if (isSuccess(response)) {
            Object data = response.opt("data");
            // An object or array comes back as its JSON text, and a number as its digits. A
            // code-200 reply with missing or null data returns "" without a toast.
            if (data != null && data != JSONObject.NULL) {
                return data.toString();
            }
            return "";
        }
        showFail(context, response, failMsg);
        return "";
    }

    /**
     * 成功时返回 data 对象, 失败时提示并返回 null
     */
    public static JSONObject getJsonObject(Context context, JSONObject response, String failMsg) {
        if (isSuccess(response)) {
            // optJSONObject gives null when data is an array, string or missing. A code-200 reply
            // of that kind still reaches showFail and shows failMsg.
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                return data;
            }
        }
        showFail(context, response, failMsg);
        return null;
    }

    /**
     * 成功时返回 data 数组, 失败时提示并返回 null
     */
    public static JSONArray getJsonArray(Context context, JSONObject response, String failMsg) {
        if (isSuccess(response)) {
            // The same rule applies in reverse: data that is an object or a string returns null
            // after showing failMsg.
            JSONArray data = response.optJSONArray("data");
            if (data != null) {
                return data;
            }
        }
        showFail(context, response, failMsg);
        return null;
    }
}
