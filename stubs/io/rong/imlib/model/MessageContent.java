// Stand-in for the IM SDK's message content base: the sender info and extra text any content may carry.
package io.rong.imlib.model;

public abstract class MessageContent {
    protected UserInfo userInfo;
    protected String extra;

    public UserInfo getUserInfo() { return userInfo; }

    public String getExtra() { return extra; }

    public void setExtra(String extra) { this.extra = extra; }
}
