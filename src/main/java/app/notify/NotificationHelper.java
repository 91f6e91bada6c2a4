/*
 * Posts and cancels the app's status-bar notifications and sends a badge-count broadcast to the
 * launcher. One shared instance holds the application context and a NotificationManagerCompat, and
 * setContext sets both before the instance methods can use them. The static initialize only
 * cancels every notification and resets the badge to 0; it does not set them. Upload notifications
 * share id 600 on channel "upload" and travel notifications share id 601 on channel
 * "travel_tracker". A new post therefore replaces the previous one with the same id, and the clear
 * methods remove them by that id.
 */
package app.notify;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.util.List;

public class NotificationHelper {
    /**
     * Created eagerly. Its two fields stay null until setContext is called on it.
     */
    private static final NotificationHelper instance = new NotificationHelper();
    private NotificationManagerCompat notificationManager;
    private Context appContext;

    private NotificationHelper() {
    }

    /**
     * Static and separate from the instance: it cancels every notification this app has posted and
     * sets the launcher badge to 0. It stores no context, so setContext is still needed before the
     * show or clear methods.
     */
    public static void initialize(Context context) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancelAll();
        sendBadgeCount(context, 0);
    }

    /**
     * setContext is what makes appContext non-null. Only showQuantityNotification calls this
     * guard.
     */
    private void checkInitialized() {
        if (appContext == null) {
            throw new IllegalStateException("init(Context) not called.");
        }
    }

    public static NotificationHelper getInstance() {
        return instance;
    }

    /**
     * Asks the package manager for activities of this package that answer MAIN with category
     * LAUNCHER. It returns the class name of the first match, or an empty string when none
     * resolve. The result fills the class-name extra of the badge broadcast.
     */
    private static String getLauncherActivityName(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        if (!resolveInfos.isEmpty()) {
            return resolveInfos.get(0).activityInfo.name;
        }
        return "";
    }

    /**
     * Reports whether a notification on channelId would be shown. On API 33 and up, a missing
     * POST_NOTIFICATIONS grant returns false before anything else. Below API 26 there are no
     * channels, so channelId is ignored and the app-wide enabled switch decides.
     */
    public static boolean canNotify(Context context, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        // From API 26 on, an empty channel id or a channel not yet created gives false. Otherwise
        // the channel's importance decides, so a channel the user muted blocks posting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (TextUtils.isEmpty(channelId)) {
                return false;
            }
            NotificationChannel channel = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .getNotificationChannel(channelId);
            return channel != null && channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        } else {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
    }

    /**
     * Broadcasts a badge-count update naming this package and its launcher activity. A count of 0
     * clears the badge, which is how initialize uses it. Any exception while building or sending
     * the intent is swallowed, so a caller never sees a failure here.
     */
    public static void sendBadgeCount(Context context, int count) {
        try {
            Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            badgeIntent.putExtra("badge_count", count);
            badgeIntent.putExtra("badge_count_package_name", context.getPackageName());
            badgeIntent.putExtra("badge_count_class_name", getLauncherActivityName(context));
            context.sendBroadcast(badgeIntent);
        }
        catch (Exception e) {
            // Badge updates are best-effort
        }
    }

    /**
     * Removes whichever upload notification showNotification or showQuantityNotification last
     * posted under id 600.
     */
    public void clearUploadNotification() {
        notificationManager.cancel(600);
    }

    /**
     * Removes whichever travel notification showTravelAlert or showTravelReminder last posted
     * under id 601.
     */
    public void clearAlertNotification() {
        notificationManager.cancel(601);
    }

    /**
     * Keeps the application context rather than the one passed in, so the long-lived singleton
     * does not hold on to an Activity. The notification manager is built from that same context.
     */
    public void setContext(Context appContext) {
        this.appContext = appContext.getApplicationContext();
        this.notificationManager = NotificationManagerCompat.from(this.appContext);
    }

    /**
     * Posts message as an auto-cancelling upload notification: tapping it opens the activity built
     * by TripCardActions and dismisses it. BigTextStyle lets long text show in full when expanded.
     * Returns silently when POST_NOTIFICATIONS is not granted.
     */
    public void showNotification(String message) {
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The vibration pattern {0, 300} means no delay, then vibrate for 300 ms.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, "upload")
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_push)
                .setColor(ContextCompat.getColor(appContext, R.color.green))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentTitle(appContext.getResources().getText(R.string.app_name))
                .setColor(ContextCompat.getColor(appContext, R.color.green))
                .setVibrate(new long[] { 0, 300 });

        // Creates an explicit intent for an Activity in the app
        Intent contentIntent = TripCardActions.Companion.createIntent(appContext);
        // The upload methods use request code 0 and the travel methods request code 1 with the
        // same intent, so each notification id has its own PendingIntent. FLAG_ONE_SHOT lets it
        // fire only once. API 31+ requires an explicit mutability flag.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(appContext, 0, contentIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        builder.setContentIntent(resultPendingIntent);
        android.app.Notification notification = builder.build();
        // Id 600 is shared with showQuantityNotification, so whichever of the two runs last is the
        // one shown.
        notificationManager.notify(600, notification);
    }

    /**
     * Shows a notification with the number of completed uploads.
     */
    public void showQuantityNotification(int successes) {
        // Throws IllegalStateException when setContext has not run yet.
        checkInitialized();

        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Unlike showNotification, this notification stays after it is tapped because auto-cancel
        // is off. The plural string is chosen by successes and also formatted with it; for
        // example, 3 selects the plural form for 3 and inserts 3.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, "upload")
                .setAutoCancel(false)
                .setSmallIcon(R.drawable.ic_push)
                .setContentText(appContext.getResources().getQuantityString(R.plurals.uploaded_videos_quantity, successes, successes))
                .setColor(ContextCompat.getColor(appContext, R.color.green))
                .setContentTitle(appContext.getResources().getText(R.string.upload_finished_title))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(appContext.getResources().getQuantityString(R.plurals.uploaded_videos_quantity, successes, successes)));

        builder.setColor(ContextCompat.getColor(appContext, R.color.green));
        builder.setVibrate(new long[]{0, 300});

        // On API 26 and up, the channel's own sound setting takes the place of this one.
        builder.setSound(android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_NOTIFICATION));

        // Creates an explicit intent for an Activity in the app
        Intent contentIntent = TripCardActions.Companion.createIntent(appContext);
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(appContext, 0, contentIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        builder.setContentIntent(resultPendingIntent);

        Notification notification = builder.build();

        notificationManager.notify(600, notification);
    }

    /**
     * Posts a persistent, high-priority travel alert with the location-off title and the alert
     * message. The priority matters below API 26, where channels do not set importance. Returns
     * silently without POST_NOTIFICATIONS.
     */
    public void showTravelAlert() {
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        final CharSequence text = appContext.getResources().getText(R.string.movement_alerts_message);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, "travel_tracker")
                .setContentTitle(appContext.getResources().getText(R.string.location_off_alert_title))
                .setTicker(text)
                .setContentText(text)
                .setAutoCancel(false)
                .setColor(ContextCompat.getColor(appContext, R.color.red))
                .setSmallIcon(R.drawable.ic_travel_alert)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        Intent contentIntent = TripCardActions.Companion.createIntent(appContext);
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(appContext, 1, contentIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        builder.setContentIntent(resultPendingIntent);
        Notification notification = builder.build();
        // Shares id 601 with showTravelReminder, so an alert and a reminder replace each other.
        notificationManager.notify(601, notification);
    }

    /**
     * Builds the same kind of persistent, high-priority travel notification as showTravelAlert,
     * with the same request code and id, but it carries the reminder text.
     */
    public void showTravelReminder() {
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        final CharSequence text = appContext.getResources().getText(R.string.movement_reminders_notification);
        // Reminders show the reminder text under the movement title (the alert has its own title).
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, "travel_tracker")
                .setContentTitle(appContext.getResources().getText(R.string.movement_alerts_title))
                .setTicker(text)
                .setContentText(text)
                .setAutoCancel(false)
                .setColor(ContextCompat.getColor(appContext, R.color.red))
                .setSmallIcon(R.drawable.ic_travel_alert)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        Intent contentIntent = TripCardActions.Companion.createIntent(appContext);
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(appContext, 1, contentIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        builder.setContentIntent(resultPendingIntent);
        Notification notification = builder.build();
        notificationManager.notify(601, notification);
    }
}
