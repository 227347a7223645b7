// Stand-in for ShareSDK (not served here): the error of a WeChat share when no WeChat client is installed.
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Exception {
}
