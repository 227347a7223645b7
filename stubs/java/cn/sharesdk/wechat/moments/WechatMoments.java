// Stand-in for ShareSDK (not served here): the name of the WeChat Moments share target.
package cn.sharesdk.wechat.moments;

public class WechatMoments {

    public static final String NAME = "WechatMoments";
}
