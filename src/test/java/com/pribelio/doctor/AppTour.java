package com.pribelio.doctor;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.pribelio.doctor.activity.GuidancePageActivity;
import com.pribelio.doctor.activity.HomePageActivity;
import com.pribelio.doctor.activity.LoginActivity;
import com.pribelio.doctor.activity.WelcomeActivity;
import com.pribelio.doctor.db.PlanDao;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.BackendStub;

/**
 * The README's start: the app from its launcher with the backend stand-in and its sample data,
 * through the guide pages and the login as a user goes, a screenshot of each screen in
 * target/screens. Run with: mvn -B test -Dtest=AppTour
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTour {

    @Test
    public void tour() throws Exception {
        BackendStub server = new BackendStub(Paths.get("stubs/server/sample-data.json"), 8080);
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
            Screens.shot(welcome, "1-welcome");

            GuidancePageActivity guide = Screens.next(welcome, GuidancePageActivity.class);
            Screens.shot(guide, "2-guide-first");
            ((ViewPager) guide.findViewById(R.id.view_pager)).setCurrentItem(3, false);
            Screens.shot(guide, "3-guide-last");
            guide.getSupportFragmentManager().executePendingTransactions();
            guide.findViewById(R.id.guidance_btn).performClick();

            LoginActivity login = Screens.next(guide, LoginActivity.class);
            ((EditText) login.findViewById(R.id.username)).setText("13800138000");
            ((EditText) login.findViewById(R.id.password)).setText("123456");
            Screens.shot(login, "4-login");
            login.findViewById(R.id.login_btn).performClick();

            HomePageActivity home = Screens.next(login, HomePageActivity.class);
            Screens.startServices();
            // the sync fills the lists; the plan records come last
            Screens.await(() -> !PlanDao.queryPlanRecords(home, "13800138000", null).isEmpty());
            Screens.shot(home, "5-home");
        } finally {
            server.stop();
        }
    }
}
