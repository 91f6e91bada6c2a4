package com.zenvalio.features.directInbox

import android.widget.ListView
import android.widget.TextView
import app.data.repository.DatabaseManager
import app.dialog.ItemPickerDialogFragment
import com.zenvalio.R
import com.zenvalio.core.contentprovider.ZenvaLioContentProvider
import com.zenvalio.features.directChat.DirectChatFragment
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.first
import com.zenvalio.testing.newScreen
import com.zenvalio.testing.rows
import com.zenvalio.testing.settleUntil
import com.zenvalio.testing.shownRow
import com.zenvalio.testing.snackbarText
import com.zenvalio.testing.texts
import com.zenvalio.testing.traveller
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The inbox, titled Messages, lists the conversations from the server; a tap opens the chat, and so does a long
 * press's "Write a message", which keeps the conversation on the server.
 */
class DirectInboxJobTest : AppTestBase() {
    @Test
    fun conversationIsListedAndOpensTheChat() {
        val ana = signIn()
        val bob = traveller("bob@example.com", "Bob")
        postForm("direct/send", "chat=${ana.id}&text=Hi Ana", bob.token)
        launchMain()
        val inboxView = newScreen { navController.navigate(R.id.directInbox) }
        assertEquals("Messages", inboxView.findViewById<TextView>(R.id.toolbar_title).text.toString())
        val list = inboxView.first<ListView>()!!
        // Notifications are off (not granted): the inbox's hint speaks of messages.
        assertTrue(settleUntil { snackbarText() == "Turn on notifications to hear about new messages." })
        // The app notifies direct_messages, which on Android reaches the inbox URI's observers below it;
        // Robolectric only reaches observers of that URI and the ones above, so the test tells the inbox.
        val resolver = activity.contentResolver
        assertTrue(settleUntil { resolver.query(ZenvaLioContentProvider.DIRECT_MESSAGES_INBOX_URI, null, null, null, null)!!.use { it.count } > 0 })
        resolver.notifyChange(ZenvaLioContentProvider.DIRECT_MESSAGES_INBOX_URI, null)
        assertTrue(settleUntil { list.rows().any { row -> row.texts().containsAll(listOf(bob.name, "Hi Ana")) } })

        list.performItemClick(list.rows()[0], 0, 0)
        assertTrue(settleUntil { shown() is DirectChatFragment })

        navController.popBackStack()
        assertTrue(settleUntil { shown() is DirectInboxFragment && shown().view != null })
        val inboxList = shown().requireView().first<ListView>()!!
        resolver.notifyChange(ZenvaLioContentProvider.DIRECT_MESSAGES_INBOX_URI, null)
        assertTrue(settleUntil { inboxList.shownRow(bob.name) != null })
        inboxList.onItemLongClickListener.onItemLongClick(inboxList, inboxList.shownRow(bob.name), 0, 0)
        settleUntil { shown().parentFragmentManager.findFragmentByTag("direct_inbox_menu") != null }
        val menu = (shown().parentFragmentManager.findFragmentByTag("direct_inbox_menu") as ItemPickerDialogFragment).dialog!!.findViewById<ListView>(R.id.dialog_listview)
        settleUntil { menu.shownRow("Write a message") != null }
        menu.performItemClick(menu.shownRow("Write a message")!!, menu.indexOfChild(menu.shownRow("Write a message")!!) + menu.firstVisiblePosition, 0)
        assertTrue(settleUntil { shown() is DirectChatFragment && DirectChatFragment.activeChatUser == bob.id })
        val inbox = JSONObject(postForm("direct", "action=inbox", DatabaseManager.getInstance().accessToken)).getJSONArray("inbox")
        assertEquals(1, inbox.length())
    }
}
