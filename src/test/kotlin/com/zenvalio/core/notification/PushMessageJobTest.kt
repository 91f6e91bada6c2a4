/*
 * Feeds FCM data messages straight into a freshly created FcmMessagingService, then inspects the
 * posted notifications, the stored counts and the provider. Each message's notification is picked
 * out by its body text, with group summaries skipped, and its channel and content-intent action
 * are checked. Notifications pile up across the three pushes in one test, so each lookup must
 * match only its own message.
 */
package com.zenvalio.core.notification

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import com.zenvalio.core.contentprovider.ZenvaLioContentProvider
import com.zenvalio.core.util.NewsCountStore
import com.zenvalio.testing.AppTestBase
import notify.DeepLinkHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Push messages of category news, direct and reminder post their notifications; a direct message is stored. */
class PushMessageJobTest : AppTestBase() {
    /**
     * A getter, so every use reads the current application context.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    private fun push(vararg data: Pair<String, String>) {
        // A new service instance per message; onMessageReceived is called directly, with no
        // Firebase delivery in between.
        val service = Robolectric.buildService(FcmMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("sender@fcm").setData(mapOf(*data)).build())
    }

    @Test
    fun newsDirectAndReminderMessagesArePostedOnTheirChannels() {
        signIn()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

        push("category" to "news", "title" to "Bo", "body" to "Bo likes your footprint", "unread" to "3")
        // single fails on zero or several matches; dropping group summaries leaves only the
        // message's own notification.
        val news = notifications.allNotifications.single { it.flags and Notification.FLAG_GROUP_SUMMARY == 0 && it.extras.getString("android.text") == "Bo likes your footprint" }
        assertEquals("channel_news", news.channelId)
        assertEquals(DeepLinkHandler.ACTION_OPEN_NEWS, shadowOf(news.contentIntent).savedIntent.action)
        // The stored news count comes from the message's "unread" value, "3".
        assertEquals(3, NewsCountStore.getNewsCount(app))

        push("category" to "direct", "title" to "Bo", "body" to "See you in Reykjavik", "unread" to "1",
            "direct" to """{"user":"bo-1","id":77,"timestamp":1750000000}""")
        val direct = notifications.allNotifications.single { it.flags and Notification.FLAG_GROUP_SUMMARY == 0 && it.extras.getString("android.text") == "See you in Reykjavik" }
        assertEquals("direct", direct.channelId)
        assertEquals(DeepLinkHandler.ACTION_OPEN_DIRECT, shadowOf(direct.contentIntent).savedIntent.action)
        // The unread chat count comes from this message's "unread" value, "1".
        assertEquals(1, NewsCountStore.getUnreadChats(app))
        app.contentResolver.query(Uri.withAppendedPath(ZenvaLioContentProvider.DIRECT_MESSAGES_CHAT_URI, "bo-1"), arrayOf("dm_text"), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("See you in Reykjavik", it.getString(0))
        }

        push("category" to "reminder", "title" to "Lisbon", "body" to "Add today's footprint")
        val reminder = notifications.allNotifications.single { it.flags and Notification.FLAG_GROUP_SUMMARY == 0 && it.extras.getString("android.text") == "Add today's footprint" }
        // The reminder needs only its channel checked; it carries no "unread" value and no content
        // intent is asserted.
        assertEquals("channel_reminder", reminder.channelId)
    }
}
