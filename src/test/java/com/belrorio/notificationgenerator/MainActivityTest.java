/*
 * Drives MainActivity with two stored templates, presses the scheduling button in the rows, and
 * after each press checks the database, the AlarmManager shadow, the latest toast and the row
 * order. Each press is followed by idling the main looper, so queued work such as the status
 * broadcast and the list's reload runs before the next row lookup.
 */
package com.belrorio.notificationgenerator;

import static com.belrorio.notificationgenerator.TestTemplates.HOUR;
import static com.belrorio.notificationgenerator.TestTemplates.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrorio.notificationgenerator.dao.TemplateDAO;
import com.belrorio.notificationgenerator.model.Template;
import com.belrorio.notificationgenerator.util.DateHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private TemplateDAO dao;
    private ActivityController<MainActivity> controller;
    private ListView list;

    @Before
    public void setUp() {
        dao = new TemplateDAO(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Taking the activity to destroy unregisters its receiver and closes its own DAO. The
        // test's separate DAO instance is closed after that.
        controller.pause().stop().destroy();
        dao.close();
    }

    private View row(int position) {
        // Idles first, so a pending reload and relayout finish before the row is taken.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position);
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private void pressScheduling(int position) {
        row(position).findViewById(R.id.bScheduling).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTemplatesAndTogglesTheirScheduling() {
        long now = DateHelper.getCurrentDate();
        // Once has a one-shot start a day back. Repeating repeats every 2 hours from half an hour
        // back, with scheduling id 2. Both start switched off.
        Template once = store(dao, "Once", 0, now - 24 * HOUR, 0, 0, 1);
        Template repeating = store(dao, "Repeating", 0, now - HOUR / 2, 0, 1, 2);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        list = (ListView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        ShadowAlarmManager alarms = shadowOf(controller.get().getSystemService(AlarmManager.class));

        assertEquals(2, list.getCount());
        assertEquals("Once", text(0, R.id.tTitle));
        assertEquals("Once ticker", text(0, R.id.tTickerText));
        assertEquals(View.GONE, row(0).findViewById(R.id.lInterval).getVisibility());
        assertEquals("Repeating", text(1, R.id.tTitle));
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.lInterval).getVisibility());
        assertEquals("2 hours", text(1, R.id.tInterval));

        // The repeating start has passed: it moves on by one interval, and its row comes first.
        pressScheduling(1);
        // getFutureDate with a 2 h step: now minus start is half an hour, divided by 2 h gives 0,
        // plus 1, so the start moves one step to now + 1.5 h. The little time that passes before
        // the press leaves the quotient unchanged.
        long nextStart = now - HOUR / 2 + 2 * HOUR;
        assertEquals(1, dao.getTemplate(repeating.getId()).getSchedulingStatus());
        assertEquals(nextStart, dao.getTemplate(repeating.getId()).getSchedulingDateStart());
        assertEquals(nextStart, alarms.getScheduledAlarms().get(0).getTriggerAtMs());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.scheduling_on),
                ShadowToast.getTextOfLatestToast());
        // Now scheduled, Repeating sorts above the unscheduled Once.
        assertEquals("Repeating", text(0, R.id.tTitle));
        int pink = RuntimeEnvironment.getApplication().getColor(R.color.pink_500);
        assertEquals(pink, ((GradientDrawable) row(0).findViewById(R.id.bScheduling).getBackground())
                .getColor().getDefaultColor());

        // Pressing the scheduled row turns it off and cancels its alarm.
        pressScheduling(0);
        assertEquals(0, dao.getTemplate(repeating.getId()).getSchedulingStatus());
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // With both off, row 0 is expected to hold Once, whose one-shot start lies a day back. The
        // press is expected to be refused with the invalid_date toast and to arm nothing.
        pressScheduling(0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invalid_date),
                ShadowToast.getTextOfLatestToast());
        assertEquals(0, dao.getTemplate(once.getId()).getSchedulingStatus());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
