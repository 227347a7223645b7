/*
 * Drives the service-setting screens reached from the studio tab under Robolectric, against a
 * BackendStub that serves an account from a JSON data file. Each test first calls studio(), which
 * starts the stub, logs in and opens the tab. It then taps a tile, edits values, and checks both
 * the screen and the stub's stored account through settings(). Free consultation and fixed-price
 * edits are checked after a reopen, so the values shown come back from the stub and not from the
 * screen's own state. Two tests change one field of the sample data and write it to a temp file,
 * so the stub starts from another account state.
 */
package com.pribelio.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pribelio.doctor.activity.ConsultFeeAndFreeSettingActivity;
import com.pribelio.doctor.activity.DoctorFixPriceActivity;
import com.pribelio.doctor.activity.FreeNumberSettingActivity;
import com.pribelio.doctor.activity.HomePageActivity;
import com.pribelio.doctor.view.dialog.MessageDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendStub;

/** Service settings: free consultation (义诊设置), the daily count (图文设置), fixed prices (自主定价). */
@RunWith(RobolectricTestRunner.class)
public class ServiceSettingsJobTest {
    /**
     * Set by studio() at the start of every test and stopped after it, so each test gets its own
     * stub on port 8080.
     */
    private BackendStub server;

    @After
    public void stopServer() throws Exception {
        // Releases the stub's port so the next test's stub can listen on the same one.
        server.stop();
    }

    /** Logs in and opens the studio tab (工作室). */
    private HomePageActivity studio(Path data) throws Exception {
        server = new BackendStub(data, 8080);
        HomePageActivity home = Screens.login("13800138000", "123456");
        // A plain performClick is enough for the tab; the setting tiles below go through tap() so
        // a non-clickable tile really ignores the touch.
        home.findViewById(R.id.tab_studio).performClick();
        // The await's result is not checked: if the studio never shows, the failure surfaces at
        // the first tile lookup instead.
        Screens.await(() -> home.findViewById(R.id.tv_free_setting) != null);
        return home;
    }

    /** Touches the view as a finger does: a tap reaches only a clickable view. */
    private static void tap(View view) {
        // Down and up share the same downTime, and the up comes 50 ms later, well under the
        // long-press timeout, so the view reads a single tap.
        long now = SystemClock.uptimeMillis();
        // The point (1,1) lies inside any laid-out view, so the touch lands on the view itself.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // A view performs its click from a message it posts on ACTION_UP, so the main looper must
        // be idled before the click's effects can be checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JsonObject settings() {
        // This is the stub's live account object for the login, so it reflects what the app has
        // just saved.
        return server.store.account("13800138000");
    }

    @Test
    public void freeConsultIsSwitchedOnWithFiveADayAndReopensWithFive() throws Exception {
        HomePageActivity home = studio(Paths.get("stubs/server/sample-data.json"));
        tap(home.findViewById(R.id.tv_free_setting));
        ConsultFeeAndFreeSettingActivity free = Screens.next(home, ConsultFeeAndFreeSettingActivity.class);
        TextView count = (TextView) free.findViewById(R.id.tv_free_number_result);
        // The sample account starts at 3 a day, inside the 1 to 10 range that the next line
        // checks.
        assertTrue(Screens.await(() -> "3".equals(count.getText().toString())));
        assertEquals("不得少于1单，不得超过10单", ((TextView) free.findViewById(R.id.tv_count_between)).getText().toString());

        free.findViewById(R.id.toggle_button_free).performClick();
        // Switching free consultation on asks for confirmation first; the status label changes
        // only after the positive button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positivebutton).performClick();
        assertTrue(Screens.await(() -> "明天开启义诊".equals(((TextView) free.findViewById(R.id.text_status_label)).getText().toString())));
        free.findViewById(R.id.tv_number_modify).performClick();
        // a cleared count is refused with the toast, and the screen stays open for another try
        ((EditText) free.findViewById(R.id.et_free_number)).setText("");
        free.findViewById(R.id.tv_number_modify).performClick();
        // Checked right after the click without waiting, so the empty count is refused on the
        // screen itself before any request.
        assertEquals("不得少于1单", ShadowToast.getTextOfLatestToast());
        assertFalse(free.isFinishing());
        ((EditText) free.findViewById(R.id.et_free_number)).setText("5");
        free.findViewById(R.id.tv_number_modify).performClick();
        // A valid count goes to the stub, so the toast is awaited rather than read at once.
        assertTrue(Screens.await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast())));
        // The key is spelled as the stub stores it; 5 here proves the typed value reached the
        // server.
        assertEquals(5, settings().getAsJsonObject("free_consult").get("seted_count").getAsInt());

        // Finishing and opening the tile again makes a new screen load the count and toggle state
        // from the stub.
        free.finish();
        tap(home.findViewById(R.id.tv_free_setting));
        ConsultFeeAndFreeSettingActivity again = Screens.next(home, ConsultFeeAndFreeSettingActivity.class);
        TextView countAgain = (TextView) again.findViewById(R.id.tv_free_number_result);
        assertTrue(Screens.await(() -> "5".equals(countAgain.getText().toString())));
        assertTrue(((ToggleButton) again.findViewById(R.id.toggle_button_free)).isChecked());
    }

    @Test
    public void aDailyCountBelowTheMinimumIsRefusedWithTheDialog() throws Exception {
        HomePageActivity home = studio(Paths.get("stubs/server/sample-data.json"));
        tap(home.findViewById(R.id.tv_free));
        FreeNumberSettingActivity number = Screens.next(home, FreeNumberSettingActivity.class);
        TextView shown = (TextView) number.findViewById(R.id.tv_show_result);
        // The sample daily count is 20; the screen fills it in only after its request returns.
        assertTrue(Screens.await(() -> "20".equals(shown.getText().toString())));

        number.findViewById(R.id.btn_modify).performClick();
        ((EditText) number.findViewById(R.id.et_free_number)).setText("3");
        // With 3 typed, the minimum of 5 is enforced by a MessageDialog rather than a toast.
        number.findViewById(R.id.btn_modify).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MessageDialog);
        assertEquals("不得少于5单，请重新输入", ((TextView) dialog.findViewById(R.id.dialog_desc)).getText().toString());
    }

    @Test
    public void pickedPricesAreSavedAndShownInYuan() throws Exception {
        HomePageActivity home = studio(Paths.get("stubs/server/sample-data.json"));
        tap(home.findViewById(R.id.tv_self_price));
        DoctorFixPriceActivity price = Screens.next(home, DoctorFixPriceActivity.class);
        ViewGroup leave = (ViewGroup) price.findViewById(R.id.leave_price_flowlayout);
        ViewGroup quick = (ViewGroup) price.findViewById(R.id.quick_price_flowlayout);
        // Three children in the quick list means the price lists have arrived; only then are the
        // chips safe to click.
        assertTrue(Screens.await(() -> quick.getChildCount() == 3));
        // Prices are held in hundredths of a yuan and shown with two decimals, so a stored 1000
        // would show as 10.00.
        assertEquals("10.00", ((TextView) price.findViewById(R.id.tv_free_price_show)).getText().toString());

        // The third leave chip and the second quick chip are the ones that reappear below as 30.00
        // and 29.90.
        leave.getChildAt(2).performClick();
        quick.getChildAt(1).performClick();
        price.findViewById(R.id.titlebar_right_layout).performClick();
        assertTrue(Screens.await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast())));
        // A successful save closes the screen.
        assertTrue(price.isFinishing());

        tap(home.findViewById(R.id.tv_self_price));
        DoctorFixPriceActivity again = Screens.next(home, DoctorFixPriceActivity.class);
        ViewGroup quickAgain = (ViewGroup) again.findViewById(R.id.quick_price_flowlayout);
        assertTrue(Screens.await(() -> quickAgain.getChildCount() == 3));
        // The reopened screen shows the saved values, and the quick chip's label carries the 元
        // suffix.
        assertEquals("30.00", ((TextView) again.findViewById(R.id.tv_free_price_show)).getText().toString());
        assertEquals("29.90", ((TextView) again.findViewById(R.id.tv_price_show)).getText().toString());
        assertEquals("29.90元", ((TextView) quickAgain.getChildAt(1)).getText().toString());
    }

    @Test
    public void aCurrentPriceInNeitherListCanStillBeSavedWithoutACrash() throws Exception {
        // The sample file is parsed into a mutable tree so one field can be changed before the
        // stub loads it.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/sample-data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        // 1500 hundredths shows as 15.00, a price that none of the leave chips offers.
        data.getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonObject("fix_price").addProperty("leave_select_price", 1500);
        // A temp copy leaves the shared sample file untouched for the other tests.
        Path file = Files.createTempFile("price-in-no-list", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        HomePageActivity home = studio(file);
        tap(home.findViewById(R.id.tv_self_price));
        DoctorFixPriceActivity price = Screens.next(home, DoctorFixPriceActivity.class);
        ViewGroup quick = (ViewGroup) price.findViewById(R.id.quick_price_flowlayout);
        assertTrue(Screens.await(() -> quick.getChildCount() == 3));
        assertEquals("15.00", ((TextView) price.findViewById(R.id.tv_free_price_show)).getText().toString());

        // no leave label is chosen: the save keeps the current 15.00, which the server refuses
        quick.getChildAt(1).performClick();
        price.findViewById(R.id.titlebar_right_layout).performClick();
        // Screens.toast waits for the server's refusal, which arrives after the request rather
        // than on the click.
        assertTrue(Screens.toast("价格不在可选范围内"));
        // A refused save keeps the screen open, so the doctor can pick again.
        assertFalse(price.isFinishing());
    }

    @Test
    public void aDoctorWhoMayNotFixPricesCannotOpenThePriceScreen() throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/sample-data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        // Turns off fixed pricing for the sample doctor before the stub starts.
        data.getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonObject("doctor").addProperty("is_can_fix_price", 0);
        Path file = Files.createTempFile("no-fix-price", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        HomePageActivity home = studio(file);

        View tile = home.findViewById(R.id.tv_self_price);
        // The tile is not clickable, so the dispatched touch in tap() is dropped and no click
        // runs.
        assertFalse(tile.isClickable());
        tap(tile);
        // getNextStartedActivity gives null when nothing was started, so the price screen never
        // opened.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
