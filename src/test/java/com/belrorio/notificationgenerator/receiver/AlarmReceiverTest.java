/*
 * Sends broadcasts to AlarmReceiver the way the system would. A boot broadcast arms the stored
 * template, and firing that alarm through the AlarmManager shadow delivers the alarm intent. The
 * checks then read the posted notifications and the alarms still armed.
 */
package com.belrorio.notificationgenerator.receiver;

import static com.belrorio.notificationgenerator.TestTemplates.HOUR;
import static com.belrorio.notificationgenerator.TestTemplates.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belrorio.notificationgenerator.dao.TemplateDAO;
import com.belrorio.notificationgenerator.util.DateHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private TemplateDAO dao;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        dao = new TemplateDAO(context);
        alarms = shadowOf(context.getSystemService(AlarmManager.class));
        notifications = shadowOf(context.getSystemService(NotificationManager.class));
    }

    @After
    public void tearDown() {
        dao.close();
    }

    /** After a reboot the app re-arms its scheduled templates through TemplateDAO.setAlarms. */
    private ShadowAlarmManager.ScheduledAlarm armAfterBoot() {
        // A boot broadcast carries no template extras, and AlarmReceiver answers it only by
        // re-arming.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Each test stores exactly one template with status 1, so exactly one alarm is expected.
        assertEquals(1, alarms.getScheduledAlarms().size());
        return alarms.getScheduledAlarms().get(0);
    }

    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        alarms.fireAlarm(alarm);
        // Firing queues the broadcast, and idling the main looper delivers it to onReceive.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firedAlarmPostsTheTemplatesNotificationAndRepeats() {
        // Scheduling id 5 gives notification id 105, which is read back below.
        store(dao, "Water", 1, DateHelper.getCurrentDate() + HOUR, 0, 1, 5);

        fire(armAfterBoot());

        Notification posted = notifications.getNotification(105);
        assertEquals("Water", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Water text", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A repeating alarm stays armed after it fires, so one alarm remains.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void postsNothingForAPassedEndDateOrAMissingTemplate() {
        long now = DateHelper.getCurrentDate();
        // Starts 2 h ago and ended 1 h ago, repeating, with scheduling id 6.
        store(dao, "Ended", 1, now - 2 * HOUR, now - HOUR, 1, 6);

        fire(armAfterBoot());

        // The end lies before now, so the firing cancels the alarm under scheduling id 6 instead
        // of posting.
        assertEquals(0, notifications.size());
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // An explicit broadcast with an id that no row has, so getTemplate returns null and
        // onReceive returns before posting.
        context.sendBroadcast(new Intent(context, AlarmReceiver.class)
                .putExtra(AlarmReceiver.EXTRA_TEMPLATE_ID, 999L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());
    }
}
