/*
 * Builds an Android notification from the object's fields and posts it, and can cancel a posted
 * notification by id. The constructors only fill the fields. show() then creates a high-importance
 * channel on API 26 and later, looks up the small icon by name and wraps the optional intent in a
 * PendingIntent. It also turns the optional large icon drawable into a bitmap before posting under
 * id. The fields sound, autoCancel and ongoing keep their defaults, because neither constructor
 * sets them.
 */
package com.belrorio.notificationgenerator.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.belrorio.notificationgenerator.R;

public class SystemNotification {
    Intent intent;
    /**
     * The shorter constructor leaves subText, ticker and smallIcon at these defaults. smallIcon
     * holds a mipmap resource name, not a resource id.
     */
    String title, text, subText = "", ticker = "Notification", smallIcon = "ic_sms_failed_white_18dp";
    boolean sound = true, autoCancel = false, ongoing = false;
    Context context;
    /**
     * id serves both as the notification id and as the PendingIntent request code, so showing
     * again with the same id replaces the earlier notification.
     */
    int id = -1;
    Drawable largeIcon;

    public SystemNotification(int id, String title, String text, String subText, String ticker, Intent intent, String smallIcon, Drawable largeIcon, Context context) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.subText = subText;
        this.ticker = ticker;
        this.intent = intent;
        this.smallIcon = smallIcon;
        this.largeIcon = largeIcon;
        this.context = context;
    }

    /**
     * Keeps the field defaults, for example subText "" and ticker "Notification", and sets no
     * large icon.
     */
    public SystemNotification(String title, String text, Context context, int id, Intent intent) {
        this.title = title;
        this.text = text;
        this.context = context;
        this.id = id;
        this.intent = intent;
    }

    public void show() {
        NotificationManager mNotificationManager;
        try {
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel;
                // Create the NotificationChannel, but only on API 26+ because
                // the NotificationChannel class is new and not in the support library
                int importance = NotificationManager.IMPORTANCE_HIGH;

                // This channel id must match the id given to NotificationCompat.Builder below.
                // Recreating a channel that already exists leaves its importance and vibration
                // settings as the user or the first creation left them.
                mChannel = new NotificationChannel("NotificationChannel",
                        "Notification Channel", importance);

                mChannel.setDescription("Notification Channel");
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.BLUE);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mChannel.setShowBadge(false);

                mNotificationManager.createNotificationChannel(mChannel);
            }

            // Resolve the small icon by name from the app's mipmap resources
            int smallIconId = context.getResources().getIdentifier("com.belrorio.notificationgenerator:mipmap/" + smallIcon, null, null);

            long when = System.currentTimeMillis();
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // Prepare intent which is triggered if the
            // notification is selected
            PendingIntent pIntent = null;
            if (intent != null) {
                // FLAG_UPDATE_CURRENT with the same request code id makes a later show() overwrite
                // the extras of the earlier pending intent.
                pIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // An unusable title is replaced by the localized notification string. Because the
            // field itself is overwritten, later show() calls reuse it.
            if (!Globals.isValidValue(title)) {
                title = Globals.getStringFromResources(R.string.notification, context);
            }

            Bitmap largeIconBitmap = null;
            // A failed drawable conversion is ignored, so the notification is still posted, just
            // without a large icon.
            try {
                if (largeIcon != null) {
                    largeIconBitmap = ImageHelper.drawableToBitmap(largeIcon);
                }
            } catch (Exception ignored) {
            }

            // build notification
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "NotificationChannel")
                    .setSmallIcon(smallIconId)
                    .setWhen(when)
                    .setAutoCancel(autoCancel)
                    .setOngoing(ongoing)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setSubText(subText)
                    .setTicker(ticker)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(text));

            if (pIntent != null) {
                builder.setContentIntent(pIntent);
            }

            if (largeIconBitmap != null) {
                builder.setLargeIcon(largeIconBitmap);
            }

            // On API 26 and later the channel's settings decide the sound, so this flag only
            // matters on older versions.
            if (sound) {
                builder.setSound(alarmSound);
            }


            Notification notification = builder.build();

            // Posting under an id that is already showing updates that notification in place
            // rather than adding a second one.
            mNotificationManager.notify(id, notification);
        } catch (Exception e) {
            // Any failure, such as a null context, is only printed, so callers cannot tell whether
            // the notification was posted.
            e.printStackTrace();
        }
    }

    /**
     * Static, so it needs no instance, only the same id used by show(). Failures are silently
     * ignored.
     */
    public static void cancelNotification(Context c, int id) {
        NotificationManager mNotificationManager;
        try {
            mNotificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(id);
        } catch (Exception ignored) {
        }
    }
}
