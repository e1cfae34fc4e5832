package com.android.dingtalk.share.ddsharemodule.message;

/** Stand-in for the DingTalk share SDK (not served): a message sent to a chat. */
public class SendMessageToDD {

    public static class Req {
        public DDMediaMessage mMediaMessage;
    }
}
