/*
 * Checks the home screen against stub backends built from sample-data.json, some of them changed
 * per test by data, which writes an edited copy to a temp file. One test adds a second account
 * with a different permission value and compares which consult sub-tabs each doctor sees. Another
 * opens the studio tab and follows the ranking tile to its page. The last serves a fresh article
 * for the encyclopedia dot, then starts a new server-side session so the app's next request gets
 * the expired-login message. Each test creates its own server, and stopServer stops it.
 */
package com.pribelio.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pribelio.doctor.activity.ConsultFeeAndFreeSettingActivity;
import com.pribelio.doctor.activity.HomePageActivity;
import com.pribelio.doctor.activity.LoginActivity;
import com.pribelio.doctor.activity.MyMarkWebActivity;
import com.pribelio.doctor.fragment.ConsultFreeFragment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendStub;

/** The home job: the consult sub-tabs by permission, the studio with its server data, the HTTP error path. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeJobTest {
    private static final Path SAMPLE = Paths.get("stubs/server/sample-data.json");
    private BackendStub server;

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** The sample data as changed by change. */
    private static Path data(Consumer<JsonObject> change) throws Exception {
        // Read as UTF-8 because the sample data holds Chinese text.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(SAMPLE), StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(data);
        Path file = Files.createTempFile("home", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static int visibility(HomePageActivity home, int id) {
        // The id is searched inside the consult tab strip only.
        return home.findViewById(R.id.consult_tab_view).findViewById(id).getVisibility();
    }

    @Test
    public void eachDoctorSeesTheConsultSubTabsOfHisPermissions() throws Exception {
        server = new BackendStub(data(data -> {
            // a second doctor, 13900139000, who has only the free consultation
            JsonObject other = data.getAsJsonArray("accounts").get(0).getAsJsonObject().deepCopy();
            other.addProperty("user_id", "13900139000");
            other.addProperty("uin", 10002);
            other.getAsJsonObject("doctor").addProperty("doctor_id", 10002);
            // The checks below expect this value to leave only the free and plan sub-tabs visible.
            other.getAsJsonObject("doctor").addProperty("server_permission", 2);
            data.getAsJsonArray("accounts").add(other);
        }), 8080);
        HomePageActivity home = Screens.login("13800138000", "123456");
        for (int id : new int[]{R.id.consult_quick_click_view, R.id.consult_free_click_view, R.id.consult_tel_click_view, R.id.consult_plan_click_view}) {
            assertEquals(View.VISIBLE, visibility(home, id));
        }
        Screens.shot(home, "home");

        // The second login runs in the same process, against the same server as the first.
        HomePageActivity other = Screens.login("13900139000", "123456");
        assertEquals(View.GONE, visibility(other, R.id.consult_quick_click_view));
        assertEquals(View.VISIBLE, visibility(other, R.id.consult_free_click_view));
        assertEquals(View.GONE, visibility(other, R.id.consult_tel_click_view));
        assertEquals(View.VISIBLE, visibility(other, R.id.consult_plan_click_view));
        // With the quick sub-tab hidden, the home container opens on the free consultation
        // fragment.
        assertTrue(other.getSupportFragmentManager().findFragmentById(R.id.home_container) instanceof ConsultFreeFragment);
        other.findViewById(R.id.consult_setting_btn).performClick();
        Screens.next(other, ConsultFeeAndFreeSettingActivity.class);
    }

    @Test
    public void theStudioShowsTheServersDataAndTheRankingTileOpensItsPage() throws Exception {
        server = new BackendStub(SAMPLE, 8080);
        HomePageActivity home = Screens.login("13800138000", "123456");
        home.findViewById(R.id.tab_studio).performClick();
        // Waits until every studio part filled from server data is visible, not just until the
        // layout exists.
        assertTrue(Screens.await(() -> home.findViewById(R.id.tv_my_mark) != null
                && home.findViewById(R.id.tv_my_mark).getVisibility() == View.VISIBLE
                && home.findViewById(R.id.iv_system_red_point).getVisibility() == View.VISIBLE
                && home.findViewById(R.id.iv_evaluation_red_point).getVisibility() == View.VISIBLE
                && home.findViewById(R.id.layout_university_banner).getVisibility() == View.VISIBLE));
        TextView ranking = home.findViewById(R.id.tv_my_mark);
        assertEquals("我的排名", ranking.getText().toString());
        Screens.shot(home, "home-studio");

        ranking.performClick();
        MyMarkWebActivity page = Screens.next(home, MyMarkWebActivity.class);
        // The page must be opened with exactly the URL held in the studio config.
        assertEquals(server.store.section("studio").getAsJsonObject("config").get("pandian_url").getAsString(),
                page.getIntent().getStringExtra("url"));
    }

    @Test
    public void theEncyclopediaDotShowsANewArticleAndAStaleSessionGetsTheServersMessage() throws Exception {
        // The encyclopedia section is replaced by a single article that has only a create time.
        server = new BackendStub(data(data -> data.add("encyclopedia",
                JsonParser.parseString("{\"articles\": [{\"create_time\": \"2024-03-06 11:00:00\"}]}"))), 8080);
        // Logs in by hand instead of through Screens.login so the home controller is kept for
        // pause and resume.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("13800138000");
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        Intent[] started = new Intent[1];
        assertTrue(Screens.await(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null));
        ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class, started[0]).setup();
        TextView encyclopedia = home.get().findViewById(R.id.tab_encyclopedia);
        // Index 2 is the right-hand compound drawable, where the new-article dot appears.
        assertTrue(Screens.await(() -> encyclopedia.getCompoundDrawables()[2] != null));
        home.pause();

        // The server's session changes while home is paused, so the request made on resume carries
        // the old session.
        server.store.newSession(10001);
        home.resume();
        assertTrue(Screens.await(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast())));
    }
}
