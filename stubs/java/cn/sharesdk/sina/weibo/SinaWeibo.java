// Stand-in for ShareSDK (not served here): the name of the Sina Weibo share target.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {

    public static final String NAME = "SinaWeibo";
}
