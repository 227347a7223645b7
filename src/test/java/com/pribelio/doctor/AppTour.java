/*
 * Walks the app as a user would against a BackendStub server loaded with the sample data, from the
 * launcher intent through the guide pages and login to the home screen, then through each tab and
 * the studio tiles, saving a screenshot of every screen under a numbered name that keeps the files
 * in tour order. Each step follows one pattern: act, obtain the next activity with Screens.next,
 * look up an expected row or wait on a condition, then call Screens.shot.
 */
package com.pribelio.doctor;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.pribelio.doctor.activity.AppointSettingActivity;
import com.pribelio.doctor.activity.ArticleDetailsActivity;
import com.pribelio.doctor.activity.ComplainRecordActivity;
import com.pribelio.doctor.activity.ConsultFeeAndFreeSettingActivity;
import com.pribelio.doctor.activity.ConsultHistoryActivity;
import com.pribelio.doctor.activity.DoctorFixPriceActivity;
import com.pribelio.doctor.activity.FreeNumberSettingActivity;
import com.pribelio.doctor.activity.GuidancePageActivity;
import com.pribelio.doctor.activity.HomePageActivity;
import com.pribelio.doctor.activity.LiveRoomActivity;
import com.pribelio.doctor.activity.LoginActivity;
import com.pribelio.doctor.activity.MyEvaluationActivity;
import com.pribelio.doctor.activity.OnlineSettingsActivity;
import com.pribelio.doctor.activity.PatientActivity;
import com.pribelio.doctor.activity.QrCodeActivity;
import com.pribelio.doctor.activity.SettingsActivity;
import com.pribelio.doctor.activity.ShortCutReplyManagerActivity;
import com.pribelio.doctor.activity.TagGroupingActivity;
import com.pribelio.doctor.activity.WelcomeActivity;
import com.pribelio.doctor.activity.im.ChatFreeActivity;
import com.pribelio.doctor.activity.im.ChatPlanActivity;
import com.pribelio.doctor.activity.im.ChatQuickActivity;
import com.pribelio.doctor.activity.im.ChatTelActivity;
import com.pribelio.doctor.db.PlanDao;
import com.pribelio.doctor.hx.activity.HXFeedbackActivity;
import com.pribelio.doctor.hxchat.activity.EaseChatRoomActivity;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.BackendStub;

/**
 * The README's start: the app from its launcher with the backend stand-in and its sample data,
 * through the guide pages and the login, then from home through the taps a user makes to the main
 * screen of each job, a screenshot of each screen in target/screens. Run with: mvn -B test -Dtest=AppTour
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppTour {

    @Test
    public void tour() throws Exception {
        // One server serves the whole tour and is stopped in finally, even when a step throws.
        BackendStub server = new BackendStub(Paths.get("stubs/server/sample-data.json"), 8080);
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            // Built from the same MAIN and LAUNCHER intent a launcher would send, and taken
            // through create, start and resume by setup before the first shot.
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
            Screens.shot(welcome, "01-welcome");

            // No tap comes first: the guide must be what welcome opens by itself.
            GuidancePageActivity guide = Screens.next(welcome, GuidancePageActivity.class);
            Screens.shot(guide, "02-guide-first");
            ((ViewPager) guide.findViewById(R.id.view_pager)).setCurrentItem(3, false);
            // The pager jumps straight to page index 3 without animation, so this shot shows the
            // last page.
            Screens.shot(guide, "03-guide-last");
            // Pending fragment transactions run first, so the click meets the pager's settled
            // pages.
            guide.getSupportFragmentManager().executePendingTransactions();
            guide.findViewById(R.id.guidance_btn).performClick();

            LoginActivity login = Screens.next(guide, LoginActivity.class);
            ((EditText) login.findViewById(R.id.username)).setText("13800138000");
            ((EditText) login.findViewById(R.id.password)).setText("123456");
            // Credentials are typed before the shot, so the login screen is captured filled in.
            Screens.shot(login, "04-login");
            login.findViewById(R.id.login_btn).performClick();

            HomePageActivity home = Screens.next(login, HomePageActivity.class);
            Screens.startServices();
            // the sync fills the lists; the plan records come last
            Screens.await(() -> !PlanDao.queryPlanRecords(home, "13800138000", null).isEmpty());

            // 咨询: each sub-tab, and from its list the chat of a patient (back after each)
            View row = Screens.row(home, "王芳");
            // Each consult sub-tab repeats one pattern: switch the tab, find the patient row, shot
            // the list, tap the row, shot the chat it opens, then finish the chat.
            Screens.shot(home, "05-consult-quick");
            Screens.tap(row);
            ChatQuickActivity quick = Screens.next(home, ChatQuickActivity.class);
            Screens.shot(quick, "06-chat-quick");
            // Finishing the chat leaves home on top, whose sub-tab views are clicked next.
            quick.finish();

            home.findViewById(R.id.consult_free_click_view).performClick();
            row = Screens.row(home, "李强");
            Screens.shot(home, "07-consult-free");
            Screens.tap(row);
            ChatFreeActivity free = Screens.next(home, ChatFreeActivity.class);
            Screens.shot(free, "08-chat-free");
            free.finish();

            home.findViewById(R.id.consult_tel_click_view).performClick();
            row = Screens.row(home, "陈静");
            Screens.shot(home, "09-consult-tel");
            Screens.tap(row);
            ChatTelActivity tel = Screens.next(home, ChatTelActivity.class);
            Screens.shot(tel, "10-chat-tel");
            tel.finish();

            home.findViewById(R.id.consult_plan_click_view).performClick();
            row = Screens.row(home, "刘洋");
            Screens.shot(home, "11-consult-plan");
            Screens.tap(row);
            ChatPlanActivity plan = Screens.next(home, ChatPlanActivity.class);
            Screens.shot(plan, "12-chat-plan");
            plan.finish();

            // 患者: the followed patients, a patient's page, the tag groups
            home.findViewById(R.id.tab_patient).performClick();
            row = Screens.row(home, "陈静");
            Screens.shot(home, "13-patients");
            Screens.tap(row);
            PatientActivity patient = Screens.next(home, PatientActivity.class);
            Screens.shot(patient, "14-patient");
            patient.finish();
            // The tag groups open from home's patient tab after the patient page has closed.
            home.findViewById(R.id.tag_layout).performClick();
            TagGroupingActivity tags = Screens.next(home, TagGroupingActivity.class);
            Screens.shot(tags, "15-tag-groups");
            tags.finish();

            // 百科: the articles, an article, the hotspots
            home.findViewById(R.id.tab_encyclopedia).performClick();
            row = Screens.row(home, "宝宝发烧了怎么办");
            Screens.shot(home, "16-articles");
            Screens.tap(row);
            ArticleDetailsActivity article = Screens.next(home, ArticleDetailsActivity.class);
            Screens.shot(article, "17-article");
            article.finish();
            ((ViewGroup) home.findViewById(R.id.tab_view)).getChildAt(1).performClick();
            // The hotspots sub-tab is the second child of the tab strip; the row lookup's result
            // is unused, it only has to succeed before the shot.
            Screens.row(home, "两岁宝宝不爱吃蔬菜怎么办");
            Screens.shot(home, "18-hotspots");

            // 工作室 and its tiles
            home.findViewById(R.id.tab_studio).performClick();
            // The studio tiles are looked up on home, so the tour waits until the reply tile
            // exists before the shot.
            Screens.await(() -> home.findViewById(R.id.tv_reply) != null);
            Screens.shot(home, "19-studio");
            // From here the tiles are clicked on home while the previous screen stays open; each
            // Screens.next is still expected to yield the newly opened activity.
            home.findViewById(R.id.tv_reply).performClick();
            ShortCutReplyManagerActivity replies = Screens.next(home, ShortCutReplyManagerActivity.class);
            // Shortcut replies count as loaded once one expected reply row is present.
            Screens.row(replies, "请问现在体温多少度");
            Screens.shot(replies, "20-shortcut-replies");
            home.findViewById(R.id.tv_fast_online).performClick();
            Screens.shot(Screens.next(home, OnlineSettingsActivity.class), "21-online-settings");
            home.findViewById(R.id.tv_phone_appoint).performClick();
            AppointSettingActivity appoint = Screens.next(home, AppointSettingActivity.class);
            // Screens without rows wait on their own sign of loaded data: a non-empty time list,
            // result text or price layout.
            Screens.await(() -> ((ViewGroup) appoint.findViewById(R.id.time_list)).getChildCount() > 0);
            Screens.shot(appoint, "22-appoint-settings");
            home.findViewById(R.id.tv_free_setting).performClick();
            ConsultFeeAndFreeSettingActivity freeConsult = Screens.next(home, ConsultFeeAndFreeSettingActivity.class);
            Screens.await(() -> ((TextView) freeConsult.findViewById(R.id.tv_free_number_result)).length() > 0);
            Screens.shot(freeConsult, "23-free-consult-settings");
            home.findViewById(R.id.tv_self_price).performClick();
            DoctorFixPriceActivity price = Screens.next(home, DoctorFixPriceActivity.class);
            Screens.await(() -> ((ViewGroup) price.findViewById(R.id.leave_price_flowlayout)).getChildCount() > 0);
            Screens.shot(price, "24-fix-price");
            home.findViewById(R.id.tv_free).performClick();
            FreeNumberSettingActivity askCount = Screens.next(home, FreeNumberSettingActivity.class);
            Screens.await(() -> ((TextView) askCount.findViewById(R.id.tv_show_result)).length() > 0);
            Screens.shot(askCount, "25-free-number");
            home.findViewById(R.id.tv_evaluation).performClick();
            MyEvaluationActivity evaluations = Screens.next(home, MyEvaluationActivity.class);
            Screens.row(evaluations, "张伟");
            Screens.shot(evaluations, "26-evaluations");
            // Appeals open from the evaluations title bar, not from home.
            evaluations.findViewById(R.id.titlebar_right_layout).performClick();
            ComplainRecordActivity appeals = Screens.next(evaluations, ComplainRecordActivity.class);
            Screens.row(appeals, "张伟");
            Screens.shot(appeals, "27-appeals");
            home.findViewById(R.id.tv_history).performClick();
            ConsultHistoryActivity history = Screens.next(home, ConsultHistoryActivity.class);
            // The history list is switched with the same view id as home's free consult tab before
            // its row is awaited.
            history.findViewById(R.id.consult_free_click_view).performClick();
            Screens.row(history, "睡眠");
            Screens.shot(history, "28-consult-history");
            // Settings and feedback get only a shot, with nothing to wait for.
            home.findViewById(R.id.iv_setting).performClick();
            Screens.shot(Screens.next(home, SettingsActivity.class), "29-settings");
            home.findViewById(R.id.tv_live).performClick();
            LiveRoomActivity live = Screens.next(home, LiveRoomActivity.class);
            row = Screens.row(live, "秋季腹泻的家庭护理");
            Screens.shot(live, "30-live-rooms");
            // The live-room row opens the chat room, whose message row must appear before the
            // shot.
            Screens.tap(row);
            EaseChatRoomActivity room = Screens.next(live, EaseChatRoomActivity.class);
            Screens.row(room, "口服补液盐怎么配");
            Screens.shot(room, "31-live-room");
            home.findViewById(R.id.tv_message_all).performClick();
            Screens.shot(Screens.next(home, HXFeedbackActivity.class), "32-feedback");
            home.findViewById(R.id.tv_qr).performClick();
            QrCodeActivity qr = Screens.next(home, QrCodeActivity.class);
            // The QR image counts as loaded only when the view's drawable is a GlideDrawable.
            Screens.await(() -> ((ImageView) qr.findViewById(R.id.own_qrcode_img)).getDrawable() instanceof GlideDrawable);
            Screens.shot(qr, "33-qr-code");
        } finally {
            server.stop();
        }
    }
}
