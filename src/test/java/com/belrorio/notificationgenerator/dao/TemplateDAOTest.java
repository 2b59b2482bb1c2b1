/*
 * Runs TemplateDAO against Robolectric's database and AlarmManager shadow. It checks stored
 * templates read back and updated, the listing order, the lookup helpers, and which templates get
 * alarms. Each test opens its own DAO and closes it afterwards, with rows stored through
 * TestTemplates.store.
 */
package com.belrorio.notificationgenerator.dao;

import static com.belrorio.notificationgenerator.TestTemplates.HOUR;
import static com.belrorio.notificationgenerator.TestTemplates.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.belrorio.notificationgenerator.model.Template;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TemplateDAOTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private TemplateDAO dao;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        dao = new TemplateDAO(context);
        alarms = shadowOf(context.getSystemService(AlarmManager.class));
    }

    @After
    public void tearDown() {
        dao.close();
    }

    @Test
    public void storesReadsAndUpdatesTemplates() {
        Template created = store(dao, "A", 0, 5 * HOUR, 0, 0, 1);
        assertTrue(created.getId() > 0);
        Template read = dao.getTemplate(created.getId());
        assertEquals(created.getId(), read.getId());
        assertEquals("A text", read.getNotificationText());
        assertEquals(5 * HOUR, read.getSchedulingDateStart());
        // The next id is unused, so the lookup returns null rather than throwing.
        assertNull(dao.getTemplate(created.getId() + 1));

        // The full update returns the count of changed rows: 1 for an existing id and 0 for a
        // missing one, as the call after it shows.
        assertEquals(1, dao.updateTemplate("B", "About B", 1, "com.example.other", "B", "",
                "B text", "B sub", "B ticker", null, null, 7, 0, 1, 6 * HOUR, 9 * HOUR, 1, 3,
                HOUR, 0, 2, created.getId()));
        read = dao.getTemplate(created.getId());
        assertEquals("B text", read.getNotificationText());
        assertEquals(9 * HOUR, read.getSchedulingDateEnd());
        assertEquals(2, read.getSchedulingId());
        assertEquals(0, dao.updateTemplate("C", null, 1, null, null, null, null, null, null,
                null, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, created.getId() + 1));

        // The short form sets one column, named as in the table, to a number.
        dao.updateTemplate(0, created.getId(), "scheduling_status");
        dao.updateTemplate(8 * HOUR, created.getId(), "scheduling_date_start");
        read = dao.getTemplate(created.getId());
        assertEquals(0, read.getSchedulingStatus());
        assertEquals(8 * HOUR, read.getSchedulingDateStart());
    }

    @Test
    public void listsScheduledTemplatesFirstThenByStartDate() {
        // Only status 1 lists first, ordered by start, so Early at 2 h comes before Late at 3 h.
        // Off follows, although its start of 1 h is the earliest.
        store(dao, "Off", 0, HOUR, 0, 0, 1);
        store(dao, "Late", 1, 3 * HOUR, 0, 0, 2);
        store(dao, "Early", 1, 2 * HOUR, 0, 0, 3);

        List<Template> templates = dao.getAllTemplates();
        assertEquals(3, templates.size());
        assertEquals("Early", templates.get(0).getNotificationTitle());
        assertEquals("Late", templates.get(1).getNotificationTitle());
        assertEquals("Off", templates.get(2).getNotificationTitle());
    }

    @Test
    public void looksUpTemplatesByNamePackageAndColumn() {
        Template first = store(dao, "A", 0, HOUR, 0, 0, 4);
        store(dao, "B", 0, HOUR, 0, 0, 0);
        store(dao, "C", 0, HOUR, 0, 0, -1);

        assertEquals(first.getId(), dao.templateExists("Template A"));
        assertEquals(-1, dao.templateExists("Template D"));
        assertTrue(dao.appExists("com.example.app"));
        assertFalse(dao.appExists("com.example.none"));
        // Notification ids are 100 plus the scheduling id, so scheduling ids 4, 0 and -1 give 104,
        // 100 and 99, in insertion order.
        assertEquals(Arrays.asList(104, 100, 99), dao.getIds("notification_id"));
        // The scheduling ids leave out 0 and -1, so only 4 remains.
        assertEquals(Arrays.asList(4), dao.getSchedulingIds());
    }

    @Test
    public void armsOnlyScheduledTemplatesAndCancelsAlarmsWhenDeleting() {
        // Statuses are 1, 0, 2 and 1, so only Repeating and Once are expected to get alarms.
        Template repeating = store(dao, "Repeating", 1, 2 * HOUR, 0, 1, 1);
        store(dao, "Off", 0, 3 * HOUR, 0, 0, 2);
        store(dao, "Paused", 2, 3 * HOUR, 0, 0, 3);
        store(dao, "Once", 1, 4 * HOUR, 0, 0, 4);

        dao.setAlarms(context);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // The trigger is the stored start as it is, 2 h after the epoch. The 2 h period is 2 ×
        // HOUR, and the one-shot Once has interval 0.
        assertEquals(2 * HOUR, scheduled.get(0).getTriggerAtMs());
        assertEquals(2 * HOUR, scheduled.get(0).getIntervalMs());
        assertEquals(4 * HOUR, scheduled.get(1).getTriggerAtMs());
        assertEquals(0, scheduled.get(1).getIntervalMs());

        // Clears every alarm but leaves the rows scheduled, so setAlarms below can arm them again.
        dao.cancelAlarms(context);
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        dao.setAlarms(context);
        // Deleting Repeating also cancels its alarm, leaving only Once at 4 h.
        dao.deleteTemplate(repeating);
        assertNull(dao.getTemplate(repeating.getId()));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(4 * HOUR, alarms.getScheduledAlarms().get(0).getTriggerAtMs());

        // Deleting everything removes the rows and every remaining alarm.
        dao.deleteAllTemplates();
        assertTrue(dao.getAllTemplates().isEmpty());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
