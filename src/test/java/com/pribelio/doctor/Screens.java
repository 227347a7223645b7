/*
 * Helpers that run the app's screens in Robolectric the way a user would. await is the core: it
 * runs the paused main looper forward in simulated steps while real time passes for the worker
 * threads. next, login and row are built on it. next takes the activity intent that a screen
 * recorded and builds that activity, while login chains next with startServices, since Robolectric
 * only records service starts. row and scroll search and scroll the lists that are shown; shot
 * draws a screen to a PNG.
 */
package com.pribelio.doctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.pribelio.doctor.activity.HomePageActivity;
import com.pribelio.doctor.activity.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Drives the app's screens in Robolectric as a user would: waits, follows started screens, takes shots. */
public final class Screens {
    private Screens() {
    }

    /**
     * Lets the main looper and the app's worker threads run until done() holds (30 s at most: the
     * sync service answers a notice only between its 3 s reads, and a loaded machine is slow).
     */
    public static boolean await(BooleanSupplier done) {
        // The deadline is in real time and is checked only after each failed done() check.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // idleFor moves the main looper's simulated clock 100 ms ahead, running posted and
            // delayed tasks, and the sleep gives the worker threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of ending the wait early.
                throw new AssertionError(e);
            }
        }
        // Returns at once, without idling, when done() already holds.
        return true;
    }

    /** Waits for the screen that from starts, then creates and shows it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        final Intent[] started = new Intent[1];
        // Each poll takes the next recorded start, so an earlier start that was never consumed
        // would be taken first and fail the type check below.
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // A null here means the wait ran out with nothing started.
        if (started[0] == null || !expected.getName().equals(started[0].getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but got " + started[0]);
        }
        // Building from the recorded intent passes its extras in; setup() runs the activity
        // through create, start, resume and visible.
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /**
     * Logs in on the login screen as a user does and returns the home screen, with the services
     * that the login started (the sync and push service) running.
     */
    public static HomePageActivity login(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        HomePageActivity home = next(login, HomePageActivity.class);
        // Robolectric records service starts without running them, so the services the login asked
        // for are created here, after the home screen.
        startServices();
        return home;
    }

    /** Creates and starts each service that the app asked to start since the last call. */
    @SuppressWarnings("unchecked")
    public static void startServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                // The service class is loaded by the name in the intent's component.
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                // Each service gets onCreate and then one onStartCommand with flags 0 and start id
                // 1.
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until a shown list on the screen has a row showing text, scrolling the lists down
     * as a finger does while it is not in sight, and returns that row once the list has settled.
     */
    public static View row(Activity activity, String text) {
        final View[] row = new View[1];
        View screen = activity.getWindow().getDecorView();
        // Pending main-thread work runs first so freshly bound lists are searched.
        shadowOf(Looper.getMainLooper()).idle();
        // scroll always returns false, so it never ends the wait; because of the short-circuit, it
        // runs only on passes where no row matched, scrolling a third of a list per pass.
        if (!await(() -> (row[0] = row(screen, text)) != null || scroll(screen))) {
            throw new AssertionError("no row showing " + text + " on " + activity.getClass().getSimpleName());
        }
        // the list settles (a pull header that a screen opens over 1.1 s closes after the load),
        // then the row is found again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The list can rebind its children as it settles, so the row is looked up again; the
        // earlier match is used only if the new search finds nothing.
        View settled = row(screen, text);
        return settled != null ? settled : row[0];
    }

    private static View row(View view, String text) {
        // The isShown check keeps the search out of hidden containers, and the direct children of
        // an AbsListView are treated as its rows.
        for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            View found = view instanceof AbsListView ? (shows(child, text) ? child : null) : row(child, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Scrolls each shown list a third of its height down; false, to go on waiting. */
    private static boolean scroll(View view) {
        // A list with no height is scrolled by 0 and so does not move.
        if (view instanceof AbsListView && view.isShown()) {
            ((AbsListView) view).scrollListBy(view.getHeight() / 3);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            scroll(((ViewGroup) view).getChildAt(i));
        }
        return false;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            // Only TextViews that are shown count, so text in hidden rows or views does not match.
            return view.isShown() && ((TextView) view).getText().toString().contains(text);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The shown text of a view and its children, a line each. */
    public static String texts(View view) {
        StringBuilder text = new StringBuilder();
        // A TextView that is not shown adds nothing; ViewGroups are always walked, and their
        // children check their own visibility.
        if (view instanceof TextView && view.isShown()) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /**
     * Drops these process-wide singletons (each holds its own in a static "instance"), so this
     * test's app process starts without them, as a new process does.
     */
    public static void freshProcess(Class<?>... singletons) throws Exception {
        for (Class<?> singleton : singletons) {
            // getDeclaredField requires the field on that exact class, not a superclass, and
            // setting it on null works only for a static field.
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Waits for the latest toast to say text. */
    public static boolean toast(String text) {
        // The whole toast text must be equal to text, not merely contain it.
        return await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps a list's row as a finger does: the row's own listener if it has one, else the list's. */
    public static void tap(View row) {
        // The row must be a direct child of an AbsListView, otherwise this cast fails.
        AbsListView list = (AbsListView) row.getParent();
        if (row.hasOnClickListeners()) {
            row.performClick();
        } else {
            // getPositionForView maps the attached row view to its adapter position.
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }
    }

    /** Draws the screen into target/screens/NAME.png. */
    public static void shot(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects zero sizes, which a decor view that has not been laid out would
        // give, so each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The directory is relative to the working directory, and mkdirs' result is not checked.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + activity.getClass().getSimpleName() + " -> target/screens/" + name + ".png");
    }
}
