/*
 * Handles two kinds of broadcast. Boot completion goes straight to TemplateDAO.setAlarms. An
 * alarm's own firing loads the template named in its extras and posts that template's
 * notification, unless the end date has passed. setAlarm and cancelAlarms build their
 * PendingIntent the same way, keyed by the scheduling id, so one can cancel what the other armed.
 * getFutureDate moves a start that has passed onto the interval grid.
 */
package com.belrorio.notificationgenerator.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.belrorio.notificationgenerator.dao.TemplateDAO;
import com.belrorio.notificationgenerator.model.Template;
import com.belrorio.notificationgenerator.util.DateHelper;
import com.belrorio.notificationgenerator.util.SystemNotification;

/**
 * Posts a template's notification when its alarm fires, and re-arms the scheduled templates after
 * a reboot, which clears all alarms.
 */
public class AlarmReceiver extends BroadcastReceiver {

    public static final String EXTRA_TEMPLATE_ID = "TEMPLATE_ID";
    public static final String EXTRA_DATE_END = "DATE_END";
    public static final String EXTRA_AUTO_TASK = "AUTO_TASK";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A new DAO for each broadcast, closed in the finally block so every early return releases
        // it too.
        TemplateDAO templateDao = new TemplateDAO(context);
        try {
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                templateDao.setAlarms(context);
                return;
            }
            // A missing extra reads as -1, which matches no autoincremented row, so such a
            // broadcast posts nothing.
            Template template = templateDao.getTemplate(intent.getLongExtra(EXTRA_TEMPLATE_ID, -1));
            if (template == null) {
                return;
            }
            long dateEnd = intent.getLongExtra(EXTRA_DATE_END, 0);
            // 0 means the template has no end. Example: an end an hour back is below now, so the
            // alarm under the scheduling id is cancelled and a repeating template stops firing.
            if (dateEnd > 0 && dateEnd < DateHelper.getCurrentDate()) {
                cancelAlarms(context, template.getSchedulingId());
                return;
            }
            // The large icon is the named app's icon, when that app is installed.
            Drawable largeIcon = null;
            // getApplicationIcon throws for a package that is not installed. The catch leaves
            // largeIcon null, and the notification is still posted.
            try {
                largeIcon = context.getPackageManager()
                        .getApplicationIcon(template.getNotificationPackageName());
            } catch (Exception ignored) {
            }
            new SystemNotification(template.getNotificationId(), template.getNotificationTitle(),
                    template.getNotificationText(), template.getNotificationSubText(),
                    template.getNotificationTickerText(), null, "ic_sms_failed_white_18dp",
                    largeIcon, context).show();
        } finally {
            templateDao.close();
        }
    }

    /**
     * Arms an alarm at dateStart that repeats every interval x intervalMultiplier ms when repeat
     * is 1. The scheduling id is the request code, so cancelAlarms with it finds this alarm, and a
     * later call with the same id replaces it.
     */
    public static void setAlarm(Context context, long dateStart, long dateEnd, int interval,
                                long intervalMultiplier, int autoTask, int repeat,
                                int schedulingId, long templateId) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(EXTRA_TEMPLATE_ID, templateId);
        // FLAG_UPDATE_CURRENT writes these extras over those of an existing PendingIntent with the
        // same scheduling id, so a re-armed alarm carries the new end date.
        intent.putExtra(EXTRA_DATE_END, dateEnd);
        intent.putExtra(EXTRA_AUTO_TASK, autoTask);
        PendingIntent pendingIntent = getPendingIntent(context, schedulingId, intent);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (repeat == 1) {
            // RTC_WAKEUP reads dateStart as wall-clock ms and wakes the device. Example: interval
            // 2 with multiplier 3,600,000 repeats every 7,200,000 ms.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, dateStart,
                    interval * intervalMultiplier, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, dateStart, pendingIntent);
        }
    }

    public static void cancelAlarms(Context context, int schedulingId) {
        // Extras take no part in PendingIntent matching, so an intent without them, for the same
        // receiver and request code, finds the alarm that setAlarm armed.
        PendingIntent pendingIntent = getPendingIntent(context, schedulingId,
                new Intent(context, AlarmReceiver.class));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // Cancelling the PendingIntent as well drops it from the system, so a later getBroadcast
        // creates a fresh one.
        pendingIntent.cancel();
    }

    /**
     * Moves dateStart forward by whole intervals to the first time after now. A start still ahead
     * of now is returned as it is.
     */
    public static long getFutureDate(long now, long dateStart, int interval,
                                     long intervalMultiplier) {
        if (dateStart > now) {
            return dateStart;
        }
        // Example with a 2 h step: start 1 h and now 10 h give 9 h / 2 h = 4, plus 1, so 1 h + 10
        // h = 11 h. A now exactly on the grid, 5 h, gives 1 h + 6 h = 7 h, so the result is
        // strictly after now.
        long step = interval * intervalMultiplier;
        return dateStart + ((now - dateStart) / step + 1) * step;
    }

    private static PendingIntent getPendingIntent(Context context, int schedulingId, Intent intent) {
        // FLAG_IMMUTABLE states the mutability that Android 12 and later require for every
        // PendingIntent.
        return PendingIntent.getBroadcast(context, schedulingId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
