/*
 * Receives push messages, turns them into system notifications, and updates badges and in-app
 * state. onMessageReceived reads the category (default "news") and unread count; any other
 * category than news or direct is ignored. Both handled categories go through
 * showMessageNotification, which reads title, body, a sound flag and an optional image URL,
 * downloads the image, crops it to a circle and hands everything to sendNotification.
 * sendNotification picks channel, group, tap intent and summary id per category, posts the message
 * notification, then posts a group summary built from the same builder. Direct messages also
 * update SessionManager and post a MessageEvent; both categories post a BadgeUpdateEvent.
 */
package com.zenvalio.notification;

import session.SessionManager;

import event.MessageEvent;
import event.BadgeUpdateEvent;
import event.NewsEvent;

import bus.EventDispatcher;

import common.MessageData;
import common.PushTokens;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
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

import com.zenvalio.app.MainActivity;
import com.zenvalio.app.directChat.DirectChatFragment;
import com.zenvalio.datamodel.DirectMessage;
import com.zenvalio.util.AppSettings;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;

/**
 * Receives FCM messages and shows them as notifications.
 */
public class FcmMessagingService extends FirebaseMessagingService
{
    /**
     * Vibrates for 300 milliseconds; called only when a sound is set on the notification.
     */
    private void vibrateDevice()
    {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(300);
    }

    /**
     * An opaque oval fills the bitmap's bounds, then SRC_IN keeps source pixels only inside it, so
     * corners become transparent; a non-square image gives an ellipse rather than a circle.
     */
    private Bitmap makeCircular(Bitmap bitmap)
    {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.RED);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        // The input bitmap is recycled, so callers must use only the returned bitmap.
        bitmap.recycle();
        return output;
    }

    private void showMessageNotification(RemoteMessage remoteMessage, String category, int unread)
    {
        Uri soundUri = null;
        String imageUrlStr;
        String titleStr;
        String bodyStr;
        Bitmap imageBitmap = null;

        // With no image URL the download is skipped; a missing title and body fall back to the
        // default app title and an empty string.
        imageUrlStr = MessageData.getString("imageUrl", remoteMessage, null);
        titleStr = MessageData.getString("title", remoteMessage, "ZenvaLio");
        bodyStr = MessageData.getString("body", remoteMessage, "");
        if(MessageData.getBoolean("sound", remoteMessage, false) == true)
            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION); //sound

        if(imageUrlStr != null)
        {
            try
            {
                // downloadBitmap returns null on any failure, in which case the notification is
                // sent without a large icon.
                imageBitmap = downloadBitmap(imageUrlStr);
                if(imageBitmap != null)
                    imageBitmap = makeCircular(imageBitmap);
                sendNotification(titleStr, bodyStr, imageBitmap, soundUri, category, unread);
                return;
            }
            catch(Exception e)
            {
                // fall back to a notification without image
            }
        }
        sendNotification(titleStr, bodyStr, null, soundUri, category, unread);
    }

    /**
     * Calls the superclass t, then passes the token string to PushTokens.update with this service
     * as context.
     */
    @Override
    public void t(String token)
    {
        super.t(token);
        PushTokens.update(this, token);
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        int unread;
        String category;

        // A message without a category is handled as news, and a missing unread count becomes 0.
        category = MessageData.getString("category", remoteMessage, "news");
        unread = MessageData.getInt("unread", remoteMessage, 0);
        if(TextUtils.equals(category, "news")) {
            // Any exception stops the remaining steps silently; for example, if showing the
            // notification throws, the badge and events are not updated.
            try {
                showMessageNotification(remoteMessage, category, unread);
                AppSettings.updateNewsBadge(this, unread);
                EventDispatcher.getDefault().post(new BadgeUpdateEvent(unread, category));
                EventDispatcher.getDefault().post(new NewsEvent());

            } catch (Exception E) {
                return;
            }
        }
        else if(TextUtils.equals(category, "direct")) {
            // Stays null if the payload cannot be parsed as JSON; the notification and badge
            // update still happen, but the session and MessageEvent are skipped.
            DirectMessage directMessage = null;
            try {
                directMessage = new DirectMessage(MessageData.getString("direct", remoteMessage, null),MessageData.getString("body", remoteMessage, null));
            } catch (JSONException E) {
                // If this happens DirectMessage is null
            }
            try {  /*
                    * no notification for messages of the user whose chat is currently open
                    */
                if ( ( directMessage == null) || DirectChatFragment.openChatUserId == null || ! TextUtils.equals(directMessage.userInfo.userId, DirectChatFragment.openChatUserId) )
                    showMessageNotification(remoteMessage, category, unread);

                // The chat is marked unread before the message is stored and listeners are told
                // through MessageEvent.
                if ( directMessage != null) {
                    SessionManager.getInstance().setChatUnread(directMessage.userInfo.userId, true);
                    SessionManager.getInstance().addDirectMessage(directMessage);
                    EventDispatcher.getDefault().post(new MessageEvent());
                }
                // The badge is updated even when the message could not be parsed.
                AppSettings.updateDirectBadge(this, unread);
                EventDispatcher.getDefault().post(new BadgeUpdateEvent(unread, category));

            } catch (Exception E) {
                return;
            }
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageTitle   Title for notification.
     * @param messageBody    Body of notification.
     * @param imageBitmap    Image of notification
     * @param soundUri       Sound of notification
     * @param category       Category
     * @param unread         Number of unread items
     */

    private void sendNotification(String messageTitle, String messageBody, Bitmap imageBitmap, Uri soundUri, String category, int unread)
    {
        // Without notification permission nothing is posted, neither the message nor the group
        // summary.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        Intent intent;

        PendingIntent pendingIntent;
        String groupName;
        String ChannelId;
        boolean ChannelAutoCancel;
        int ChannelNotificationId;

        // Reminders are not auto-cancelled, use summary id 0 and open MainActivity directly rather
        // than going through NotificationActivity.
        if( TextUtils.equals(category, "reminder"))
        {
            ChannelId = "channel_reminder";
            ChannelAutoCancel = false;
            ChannelNotificationId = 0;
            intent = new Intent(this, MainActivity.class);
            groupName = "GR";
        }
        else if( TextUtils.equals(category, "direct"))
        {
            String category2;
            ChannelId = "direct";
            ChannelAutoCancel = true;
            ChannelNotificationId = 1;

            // Below Android O the group name includes the title, so a title "Chat" groups under
            // "GD-Chat" apart from other titles; from O on all direct messages share "GD".
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            {
                // group direct messages per title on devices without channels
                category2 = "GD-" + messageTitle;
            }
            else
                category2 = "GD";

            // News and direct taps go through NotificationActivity, whose action is turned into a
            // preference flag there.
            intent = new Intent(this, NotificationActivity.class);
            intent.setAction("com.zenvalio.notification.ACTION_OPEN_DIRECT");
            groupName = category2;
        }
        else // NEWS
        {
            ChannelId = "channel_news";
            ChannelAutoCancel = true;
            ChannelNotificationId = 2;
            intent = new Intent(this, NotificationActivity.class);
            intent.setAction("com.zenvalio.notification.ACTION_OPEN_NEWS");
            groupName = "GN";
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // opened when the user taps the notification
        pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);


        // BUILDER
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, ChannelId)
                        .C(2131231424)
                        .z(1)
                        .q(groupName)
                        .f(ChannelAutoCancel)
                        .i(ContextCompat.getColor(getApplicationContext(), 2131099847))
                        .j(pendingIntent)
        ;

        // On O and later, a title equal to the default app title is not passed: the body goes to l
        // alone; otherwise the title goes to l and the body to k.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && android.text.TextUtils.equals(messageTitle,"ZenvaLio"))
            builder.l(messageBody); //title
        else
        {
            builder.l(messageTitle); //title
            builder.k(messageBody);
        }


        //----------------------LABELING----------------------//
        if(TextUtils.equals(category, "reminder"))
            builder.setStyle(new NotificationCompat.c_2().h(messageBody));
        else if(TextUtils.equals(ChannelId, "direct") && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            builder.w(unread);
        }
        else if(TextUtils.equals(ChannelId, "channel_news") && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            builder.w(unread);
        }
        //------------------------------------------------------//


        if(soundUri != null)
        {
            // Sound and vibration go together and happen only when the message's sound flag was
            // true.
            builder.setSound(soundUri);
            vibrateDevice();
        }

        if(imageBitmap != null)
            builder.setLargeIcon(imageBitmap);

        Notification notification = builder.c();

        // The id comes from the body text, so a message with the same body replaces the earlier
        // one. Ids below 5 are shifted by 5 to stay clear of the summary ids 0, 1 and 2: an empty
        // body (hash 0) gives 5, a hash of -10 gives -5.
        int notificationId = messageBody.hashCode();

        if(notificationId < 5)
            notificationId = notificationId + 5; //because of summary notification

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(notificationId, notification);

        // The builder is reused for the summary, so the sound is cleared to keep it from playing
        // twice.
        builder.setSound(null); // only once per summary notification
        builder.s(true);

        builder.r(2);

        // group summary notification
        Notification summaryNotification = builder.c();
        // One summary per category (0 reminder, 1 direct, 2 news), replaced on each new message.
        notificationManager.notify(ChannelNotificationId, summaryNotification);
    }

    /**
     * Download the bitmap from given URL.
     *
     * @param urlStrArg Argument for URL.
     * @return bitmap
     */
    public Bitmap downloadBitmap(String urlStrArg)
    {
        // Any failure, whether a bad URL, a network error or an exception while reading, gives
        // null, and BitmapFactory also returns null for data it cannot decode; the connection is
        // disconnected in every case.
        HttpURLConnection connection = null;
        try
        {
            java.net.URL urlVar = new URL(urlStrArg);
            connection = (HttpURLConnection) urlVar.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream())
            {
                return BitmapFactory.decodeStream(input);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            if (connection != null)
                connection.disconnect();
        }
    }
}
