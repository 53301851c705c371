/*
 * Stand-in for the Getui push SDK (com.igexin.sdk.PushConsts), which can't be had here: the key and the
 * command values of the broadcasts the push stand-in sends to the app's receiver.
 */
package com.igexin.sdk;

public class PushConsts {

    public static final String CMD_ACTION = "action";
    public static final int GET_MSG_DATA = 10001;
    public static final int GET_CLIENTID = 10002;
}
