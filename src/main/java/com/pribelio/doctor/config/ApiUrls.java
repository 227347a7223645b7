/*
 * Endpoint addresses for the app, each built by joining AppConfig.getBaseUrl() with a fixed path.
 * The join runs once, when the class is first initialized, so every constant keeps the base URL
 * returned at that moment. The addresses come in three forms. Some are complete and used as they
 * are. Some end in a query key and = and expect a value appended. Others are String.format
 * templates whose %s placeholders are filled in order.
 */
package com.pribelio.doctor.config;

import com.pribelio.doctor.utils.AppConfig;

/**
 * Because each value calls a method, none of them is a compile-time constant. Other classes read
 * them at run time, and the first read starts class initialization, which is when getBaseUrl is
 * called.
 */
public class ApiUrls {

    //常用接口
    public static final String billUrl = AppConfig.getBaseUrl()                          + "/p/webapp/doctor_bill.html";
    public static final String doctorIndexUrl = AppConfig.getBaseUrl()                          + "/p/webapp/doctor_index.html";
    public static final String assessDetailsUrl = AppConfig.getBaseUrl()                         + "/p/webapp/rules/doctor_assess_details.html";
    public static final String appealRuleUrl = AppConfig.getBaseUrl()                           + "/p/webapp/rules/appeal_rule.html";
    public static final String doctorStatisticUrl = AppConfig.getBaseUrl()                        + "/p/webapp/app_doctor/doctor_statistic.html";
    public static final String freeAssessDetailsUrl = AppConfig.getBaseUrl()                        + "/p/webapp/rules/doctor_assess_details_free.html";
    /**
     * Ends at doctor_id=, so the id is appended directly. For example, doctorQrcodeUrl + "42" ends
     * in get_doctor_qrcode?doctor_id=42. An id containing reserved URL characters must be
     * URL-encoded before it is appended.
     */
    public static final String doctorQrcodeUrl = AppConfig.getBaseUrl()                         + "/p/app_client/coupons/get_doctor_qrcode?doctor_id=";
    public static final String departmentListUrl = AppConfig.getBaseUrl()                         + "/p/app_doctor/doctor_info/get_department_list";//科室列表

    //文章
    public static final String          articleBannerUrl                 = AppConfig.getBaseUrl() + "/p/app_doctor/doctor_article/get_doctor_article_banner";//文章轮播图
    public static final String          articleClassifyUrl               = AppConfig.getBaseUrl() + "/p/app_doctor/doctor_article/get_doctor_article_classify";//文章标签
    public static final String          articleListUrl                   = AppConfig.getBaseUrl() + "/p/app_doctor/doctor_article/get_doctor_article_list";//文章列表
    public static final String          articlePraiseUrl                 = AppConfig.getBaseUrl() + "/p/app_doctor/doctor_article/get_doctor_article_praise";//文章点赞
    public static final String          setArticleCommentUrl             = AppConfig.getBaseUrl() + "/p/app_doctor/doctor_article/set_doctor_article_comment";//发文章评论
    public static final String          wonderfulCommentListUrl          = AppConfig.getBaseUrl() + "/p/app_doctor/doctor_article/get_doctor_article_wonderful_comment_list";//获得精彩评论
    /**
     * Template with four %s placeholders in the order article_id, user_id, comment_id, direction.
     * For example, String.format(articleCommentListUrl, "7", "3", "0", "1") yields
     * ...?article_id=7&user_id=3&comment_id=0&direction=1. Passing fewer than four arguments
     * throws MissingFormatArgumentException, and any extra arguments are ignored.
     */
    public static final String          articleCommentListUrl            = AppConfig.getBaseUrl() + "/p/app_doctor/doctor_article/get_doctor_article_comment_list?article_id=%s&user_id=%s&comment_id=%s&direction=%s";//文章评论列表
    /**
     * Three %s placeholders in the order comment_id, praise_value, session_key. They are filled
     * the same way, and each value is inserted as given with no encoding.
     */
    public static final String          commentPraiseUrl                 = AppConfig.getBaseUrl() + "/p/app_doctor/doctor_article/get_doctor_article_comment_praise?comment_id=%s&praise_value=%s&session_key=%s";//评论点赞

    //直播
    public static final String          eventStateUrl                    = AppConfig.getBaseUrl() + "/p/app_doctor/doctor_info/get_event_state";//获得活动状态
    /**
     * This path and the five after it share one third-party route prefix; only the last segment
     * differs.
     */
    public static final String          checkDoctorUrl                   = AppConfig.getBaseUrl() + "/p/third_party/huanxin/check_doctor";//检查医生
    public static final String          doctorCourseUrl                  = AppConfig.getBaseUrl() + "/p/third_party/huanxin/get_doctor_course";//获得直播课程
    public static final String          syncLiveDataUrl                  = AppConfig.getBaseUrl() + "/p/third_party/huanxin/syncLiveData";//同步直播消息
    public static final String          withdrawMessageUrl               = AppConfig.getBaseUrl() + "/p/third_party/huanxin/withdrawMessage";//撤回消息
    public static final String          recentlyLiveDataUrl              = AppConfig.getBaseUrl() + "/p/third_party/huanxin/getRecentlyLiveData";//获得最新的直播消息
    public static final String          recentlyLiveCommentDataUrl       = AppConfig.getBaseUrl() + "/p/third_party/huanxin/getRecentlyLiveCommentData";//获得最新的直播评论

        //其它
    public static final String          doctorDetailUrl                  = AppConfig.getBaseUrl() + "/p/app_doctor/doctor_info/get_doctor_detail";//获得医生详情
    public static final String          doctorSystemMsgUrl               = AppConfig.getBaseUrl() + "/p/app_doctor/doctor_info/getDoctorSystemMsg";//获得医生系统消息
    public static final String          checkDoctorSystemMsgUrl          = AppConfig.getBaseUrl() + "/p/app_doctor/doctor_info/checkDoctorSystemMsg";//检查医生系统消息
    public static final String          articleTopicListUrl              = AppConfig.getBaseUrl() + "/p/app_doctor/doctor_article/get_doctor_article_topic_list";//百科的主题榜单列表
    public static final String          redDotUrl                        = AppConfig.getBaseUrl() + "/p/app_doctor/doctor_article/is_red_dot";//是否显示红点
    public static final String          universityArticleTopicListUrl   = AppConfig.getBaseUrl() + "/p/app_client/article_topic/university_doctor_article_topic_list";//百科榜单列表
    /**
     * Ends at rank=, so the caller appends the value. For example, liveUrl + "2" ends in
     * live.html?rank=2.
     */
    public static final String          liveUrl                          = AppConfig.getBaseUrl() + "/p/webapp/app_doctor/live.html?rank=";//直播
    public static final String          reviewUrl                        = AppConfig.getBaseUrl() + "/p/webapp/app_doctor/review.html";//回放
    /**
     * Ends at doctor_type=; the doctor type is appended the same way as the rank in liveUrl.
     */
    public static final String          serviceIntroduceUrl              = AppConfig.getBaseUrl() + "/p/webapp/app_doctor/doctor_service_introduce.html?doctor_type=";//医生服务介绍
    /**
     * Ends at user_id=; the user id is appended directly, as with doctorQrcodeUrl.
     */
    public static final String          doctorCourseListUrl              = AppConfig.getBaseUrl() + "/p/third_party/huanxin/get_doctor_course_list?user_id=";//直播课程列表
    public static final String          yearendInventoryUrl              = AppConfig.getBaseUrl() + "/p/webapp/app_doctor/yearend_inventory.html";//年终盘点
    public static final String          scanPointsUrl                    = AppConfig.getBaseUrl() + "/p/webapp/app_doctor/scan_points.html";//扫码积分
    public static final String          scanPointsOrdersUrl              = AppConfig.getBaseUrl() + "/p/webapp/app_doctor/scan_points_orders.html";//积分订单
    /**
     * A complete address with no query, unlike the appended-value addresses just above.
     */
    public static final String          configUrl                    = AppConfig.getBaseUrl() + "/p/app_doctor/doctor_info/get_config";
    /**
     * The read endpoint is paired with the update endpoint below, and the two paths differ only in
     * the update_ prefix.
     */
    public static final String          askMaxCountUrl                    = AppConfig.getBaseUrl() + "/p/app_doctor/doctor_info/get_ask_max_count";//最大排期接口
    public static final String          updateAskMaxCountUrl                    = AppConfig.getBaseUrl() + "/p/app_doctor/doctor_info/update_ask_max_count";//更新最大排期
    public static final String          doctorListInDepUrl                    = AppConfig.getBaseUrl() + "/p/app_doctor/doctor_info/doctorListInDep";//科室下的医生列表

}
