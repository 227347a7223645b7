package com.pribelio.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.pribelio.doctor.activity.HomePageActivity;
import com.pribelio.doctor.activity.PatientActivity;
import com.pribelio.doctor.activity.ScanFriendActivity;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendStub;

/** Patients, tags and remarks; fans, the QR code and scanned users. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class PatientJobTest {
    private BackendStub server;

    @Before
    public void startServer() throws Exception {
        server = new BackendStub(Paths.get("stubs/server/sample-data.json"), 8080);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** The letters and names that the rows of a patient list show, as its adapter draws them. */
    private static List<String> rows(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.list_patient);
        List<String> texts = new ArrayList<>();
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            for (int id : new int[]{R.id.text_letter, R.id.text_patient_name}) {
                if (row.findViewById(id) != null) {
                    texts.add(((TextView) row.findViewById(id)).getText().toString());
                }
            }
        }
        return texts;
    }

    /** Back on a screen: it pauses and resumes, as when the screen above it closes. */
    private static void backTo(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
    }

    @Test
    public void aFollowedScannedUserAppearsUnderTheirPinyinLetter() throws Exception {
        HomePageActivity home = Screens.login("13800138000", "123456");
        home.findViewById(R.id.tab_patient).performClick();
        assertTrue(Screens.await(() -> rows(home).contains("王芳")));
        Screens.shot(home, "patients");
        System.out.println("ROWS " + rows(home));

        home.findViewById(R.id.btn_scan).performClick();
        ScanFriendActivity scan = Screens.next(home, ScanFriendActivity.class);
        ExpandableListView users = (ExpandableListView) scan.findViewById(android.R.id.list);
        assertTrue(Screens.await(() -> users.getExpandableListAdapter().getGroupCount() == 2));
        View group = users.getExpandableListAdapter().getGroupView(0, false, null, users);
        assertEquals("张伟", ((TextView) group.findViewById(R.id.name)).getText().toString());
        group.findViewById(R.id.patient_btn).performClick();
        assertTrue(Screens.await(() -> users.isGroupExpanded(0)));
        Screens.shot(scan, "scan");
        int child = users.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        users.performItemClick(null, child, 0);
        PatientActivity patient = Screens.next(scan, PatientActivity.class);
        TextView name = (TextView) patient.findViewById(R.id.patient_name);
        assertTrue(Screens.await(() -> name.getText().toString().contains("张伟")));
        Screens.shot(patient, "patient");
        patient.findViewById(R.id.focus_btn).findViewById(R.id.parent_layout).performClick();
        assertTrue(Screens.await(() -> "成功关注“张伟”".equals(ShadowToast.getTextOfLatestToast())));
        Screens.shot(patient, "patient-followed");

        backTo(home);
        assertTrue(Screens.await(() -> rows(home).containsAll(List.of("Z", "张伟"))));
        List<String> rows = rows(home);
        assertEquals(rows.indexOf("Z") + 1, rows.indexOf("张伟"));
        Screens.shot(home, "patients-followed");
    }
}
