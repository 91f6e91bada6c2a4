package com.zenvalio.core.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.zenvalio.core.datamodel.DirectMessage;
import com.zenvalio.core.util.NewsCountStore;
import com.zenvalio.features.directChat.DirectChatFragment;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.greenrobot.event.EventBus;

import app.data.repository.DatabaseManager;

import events.DirectMessageReceivedEvent;
import events.NewsReceivedEvent;
import app.events.UnreadCountEvent;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.notify.MessageDataReader;
import app.notify.NotificationHelper;
import app.notify.PushTokenStore;
import app.notify.TripCardActions;

import org.json.JSONException;

/**
 * Handles push messages of category "news", "direct" and "reminder". Other categories are dropped
 * without notice.
 */
public class FcmMessagingService extends FirebaseMessagingService {
    private void vibrate() {
        ((Vibrator) getSystemService("vibrator")).vibrate(300L);
    }

    /**
     * Draws an oval, then SRC_IN keeps the source pixels only where the oval was painted, which
     * gives a round avatar. The input bitmap is recycled, so callers must not use it afterwards.
     */
    private Bitmap toCircleBitmap(Bitmap bitmap) {
        Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(-65536);
        canvas.drawOval(rectF, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        bitmap.recycle();
        return createBitmap;
    }

    private void showMessageNotification(RemoteMessage remoteMessage, String category, int unreadCount) {
        String imageUrl = MessageDataReader.getString("imageUrl", remoteMessage, null);
        String title = MessageDataReader.getString("title", remoteMessage, "Wayfarer");
        String body = MessageDataReader.getString("body", remoteMessage, "");
        Uri uri = MessageDataReader.getBoolean("sound", remoteMessage, false) ? RingtoneManager.getDefaultUri(2) : null;
        if (imageUrl != null) {
            try {
                // downloadBitmap yields null on failure. The notification is then posted without a
                // large icon.
                Bitmap bitmap = downloadBitmap(imageUrl);
                postNotification(title, body, bitmap != null ? toCircleBitmap(bitmap) : null, uri, category, unreadCount);
                return;
            } catch (Exception unused) {
                // Falls back to a notification without image.
            }
        }
        postNotification(title, body, null, uri, category, unreadCount);
    }

    private void postNotification(String title, String body, Bitmap bitmap, Uri uri, String category, int unreadCount) {
        // Without the notification permission nothing is posted, not even the group summary.
        if (ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != 0) {
            return;
        }
        Intent createIntent = TripCardActions.Companion.createIntent(this);
        String channelId;
        boolean autoCancel;
        int summaryId;
        String group;
        if (TextUtils.equals(category, "reminder")) {
            channelId = "channel_reminder";
            autoCancel = false;
            summaryId = 0;
            group = "GR";
        } else if (TextUtils.equals(category, "direct")) {
            // Before API 26, direct messages are grouped per title rather than in one shared
            // group.
            group = Build.VERSION.SDK_INT >= 26 ? "GD" : "GD-" + title;
            createIntent.setAction("com.zenvalio.notification.ACTION_OPEN_DIRECT");
            channelId = "direct";
            autoCancel = true;
            summaryId = 1;
        } else {
            createIntent.setAction("com.zenvalio.notification.ACTION_OPEN_NEWS");
            group = "GN";
            channelId = "channel_news";
            autoCancel = true;
            summaryId = 2;
        }
        PendingIntent activity = PendingIntent.getActivity(this, 0, createIntent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId).setSmallIcon(2131231433).setPriority(1).setGroup(group).setAutoCancel(autoCancel)
                .setColor(ContextCompat.getColor(getApplicationContext(), 2131099847)).setContentIntent(activity);
        int sdkInt = Build.VERSION.SDK_INT;
        // On API 26 and later, a message carrying only the default title shows its body as the
        // title and has no text line.
        if (sdkInt < 26 || !TextUtils.equals(title, "Wayfarer")) {
            builder.setContentTitle(title);
            builder.setContentText(body);
        } else {
            builder.setContentTitle(body);
        }
        // Reminders get expandable text. Direct and news notifications carry the unread count as a
        // badge, but only on API 26 and later.
        if (TextUtils.equals(category, "reminder")) {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(body));
        } else if (TextUtils.equals(channelId, "direct") && sdkInt >= 26) {
            builder.setNumber(unreadCount);
            NotificationHelper.sendBadgeCount(this, unreadCount);
        } else if (TextUtils.equals(channelId, "channel_news") && sdkInt >= 26) {
            builder.setNumber(unreadCount);
            NotificationHelper.sendBadgeCount(this, unreadCount);
        }
        if (uri != null) {
            builder.setSound(uri);
            vibrate();
        }
        if (bitmap != null) {
            builder.setLargeIcon(bitmap);
        }
        Notification notification = builder.build();
        // Shifts small IDs away from the group summary IDs.
        int hashCode = body.hashCode();
        // Summaries use ids 0, 1 and 2, and any hash below 5 is raised by 5, so 1 becomes 6.
        // Identical bodies share an id, so a later notification replaces an earlier one.
        int notificationId = hashCode < 5 ? hashCode + 5 : hashCode;
        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        manager.notify(notificationId, notification);
        // The same builder is reused for the group summary. Sound is cleared first so the summary
        // does not ring a second time. Each category keeps one summary under its fixed id.
        builder.setSound(null);
        builder.setGroupSummary(true);
        builder.setGroupAlertBehavior(2);
        manager.notify(summaryId, builder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String openChatUserId;
        // A message without a category is treated as news.
        String category = MessageDataReader.getString("category", remoteMessage, "news");
        int unreadCount = MessageDataReader.getInteger("unread", remoteMessage, 0);
        if (TextUtils.equals(category, "news")) {
            // Any exception is swallowed. A failure while notifying also skips the count update
            // and the events.
            try {
                showMessageNotification(remoteMessage, category, unreadCount);
                NewsCountStore.setNewsCount(this, unreadCount);
                EventBus.getDefault().post(new UnreadCountEvent(unreadCount, category));
                EventBus.getDefault().post(new NewsReceivedEvent());
            } catch (Exception unused) {
            }
        } else if (TextUtils.equals(category, "direct")) {
            DirectMessage directMessage = null;
            try {
                // If parsing fails, directMessage stays null. A notification is still shown, but
                // nothing is stored.
                directMessage = new DirectMessage(MessageDataReader.getString("direct", remoteMessage, null), MessageDataReader.getString("body", remoteMessage, null));
            } catch (JSONException unused2) {
            }
            try {
                // No notification for messages of the chat that is currently open.
                if (directMessage == null || (openChatUserId = DirectChatFragment.activeChatUser) == null || !TextUtils.equals(directMessage.userInfo.id, openChatUserId)) {
                    showMessageNotification(remoteMessage, category, unreadCount);
                }
                if (directMessage != null) {
                    DatabaseManager.getInstance().markMessagesRead(directMessage.userInfo.id, true);
                    DatabaseManager.getInstance().insertDirectMessage(directMessage);
                    EventBus.getDefault().post(new DirectMessageReceivedEvent());
                }
                NewsCountStore.setUnreadChats(this, unreadCount);
                EventBus.getDefault().post(new UnreadCountEvent(unreadCount, category));
            } catch (Exception unused3) {
            }
        } else if (TextUtils.equals(category, "reminder")) {
            try {
                showMessageNotification(remoteMessage, category, unreadCount);
            } catch (Exception unused4) {
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        PushTokenStore.saveToken(this, token);
    }

    public Bitmap downloadBitmap(String url) {
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.connect();
            try (InputStream input = httpURLConnection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }
}
