/*
 * Posts two notifications through SystemNotification's two constructors under Robolectric and
 * reads them back by id from the shadowed NotificationManager to check title, text, subtext and
 * ticker. It then cancels one and checks that only the other remains.
 */
package com.belrorio.notificationgenerator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class SystemNotificationTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void postsNotificationsAndCancelsThem() {
        // The shadow keeps every posted notification keyed by id, so the test can read back what
        // show() built.
        ShadowNotificationManager notifications =
                shadowOf(context.getSystemService(NotificationManager.class));

        new SystemNotification(3, "Title", "Text", "Sub", "Ticker", null,
                "ic_sms_failed_white_18dp", null, context).show();
        // Posted under id 4, its expected title below is the app's notification string, not either
        // string passed here.
        new SystemNotification("", "Untitled", context, 4, null).show();

        Notification shown = notifications.getNotification(3);
        assertEquals("Title", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Text", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Sub", shown.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        assertEquals("Ticker", shown.tickerText.toString());
        assertEquals(context.getString(com.belrorio.notificationgenerator.R.string.notification),
                notifications.getNotification(4).extras.getCharSequence(Notification.EXTRA_TITLE)
                        .toString());

        // Cancelling id 3 must leave id 4 in place, hence a remaining count of 1.
        SystemNotification.cancelNotification(context, 3);
        assertNull(notifications.getNotification(3));
        assertEquals(1, notifications.size());
    }
}
