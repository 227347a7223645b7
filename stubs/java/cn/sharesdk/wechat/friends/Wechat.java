// Stand-in for ShareSDK (not served here): the name of the WeChat share target.
package cn.sharesdk.wechat.friends;

public class Wechat {

    public static final String NAME = "Wechat";
}
