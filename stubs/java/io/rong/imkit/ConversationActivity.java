/*
 * Stand-in for the chat screens that the RongCloud IM kit SDK shows (the conversation list and a private
 * conversation), which can't be had here. The app declares it for the SDK's rong://<package>/conversationlist
 * and rong://<package>/conversation/private intents; there is no chat server, so it shows only the title
 * (the list's, or the conversation's from the URI) and that there are no messages.
 */
package io.rong.imkit;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ConversationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        String title = "/conversationlist".equals(uri.getPath()) ? "会话列表" : uri.getQueryParameter("title");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(text(title, 18));
        layout.addView(text("暂无消息", 15));
        setContentView(layout);
    }

    private TextView text(String text, int sp) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(sp);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, 0);
        return view;
    }
}
