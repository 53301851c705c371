/*
 * Stand-in for the RongCloud IM lib SDK (io.rong.imlib.model.UserInfo), which can't be had here: a chat
 * user's id, name and portrait.
 */
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {

    private String userId;
    private String name;
    private Uri portraitUri;

    public UserInfo(String userId, String name, Uri portraitUri) {
        this.userId = userId;
        this.name = name;
        this.portraitUri = portraitUri;
    }
}
