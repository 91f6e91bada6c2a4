package com.zenvalio.features.directChat

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.net.Uri
import android.widget.ListView
import app.data.repository.DatabaseManager
import com.zenvalio.R
import com.zenvalio.core.contentprovider.ZenvaLioContentProvider
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.newScreen
import com.zenvalio.testing.first
import com.zenvalio.testing.rows
import com.zenvalio.testing.settleUntil
import com.zenvalio.testing.shownRow
import com.zenvalio.testing.tapWord
import com.zenvalio.testing.texts
import com.zenvalio.testing.traveller
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The chat shows the conversation; a sent message shows and reaches the other traveller. A new
 * conversation (nothing written yet) opens without a failure in the background and its first message
 * is sent with the send button, tapped by its word; one's own messages lie at the right.
 */
class DirectChatJobTest : AppTestBase() {
    @Test
    fun sentMessageShowsAndReachesTheServer() {
        val ana = signIn()
        val bob = traveller("bob@example.com", "Bob")
        postForm("direct/send", "chat=${ana.id}&text=Hi Ana", bob.token)
        val bobInfo = UserInfo(JSONObject(postForm("user", "user=${bob.id}", DatabaseManager.getInstance().accessToken)).getJSONObject("user"))
        launchMain()
        val view = newScreen { navigator().openDirectChat(bobInfo) }
        val list = view.first<ListView>()!!
        // The app notifies direct_messages, which on Android reaches the chat URI's observers below it;
        // Robolectric only reaches observers of that URI and the ones above, so the test tells the chat.
        val chatUri = Uri.parse("${ZenvaLioContentProvider.DIRECT_MESSAGES_CHAT_URI}/${bob.id}")
        val shownTexts = { activity.contentResolver.notifyChange(chatUri, null); list.rows().flatMap { it.texts() } }
        assertTrue("rows: " + shownTexts(), settleUntil { "Hi Ana" in shownTexts() })

        view.findViewById<EditText>(R.id.edit_text_text).apply { setText("Hello Bob") }.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertTrue(settleUntil { "Hello Bob" in shownTexts() })
        // One's own message lies at the right, the other's at the left.
        assertTrue(settleUntil { list.shownRow("Hello Bob") != null && list.shownRow("Hi Ana") != null })
        val own = list.shownRow("Hello Bob")!!.findViewById<View>(R.id.outbox)
        assertTrue(own.right == list.width && own.left > list.width / 2)
        assertEquals(0, list.shownRow("Hi Ana")!!.findViewById<View>(R.id.inbox).left)
        val chat = { JSONObject(postForm("direct", "action=chat&chat=${ana.id}", bob.token)).getJSONArray("inbox").getJSONObject(0).getJSONArray("messages") }
        assertTrue(settleUntil { chat().length() == 2 })
        assertEquals("Hello Bob", chat().getJSONObject(0).getString("text"))

        val failures = mutableListOf<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace(); failures += e }
        val cleo = traveller("cleo@example.com", "Cleo")
        val cleoInfo = UserInfo(JSONObject(postForm("user", "user=${cleo.id}", DatabaseManager.getInstance().accessToken)).getJSONObject("user"))
        val newChat = newScreen { navigator().openDirectChat(cleoInfo) }
        newChat.findViewById<EditText>(R.id.edit_text_text).setText("Hello Cleo")
        newChat.tapWord("Send")
        val cleoChat = { JSONObject(postForm("direct", "action=chat&chat=${ana.id}", cleo.token)).getJSONArray("inbox").getJSONObject(0).getJSONArray("messages") }
        assertTrue(settleUntil { cleoChat().length() == 1 })
        assertEquals(listOf<String>(), failures.filter { e -> e.stackTrace.any { it.className.startsWith("app.data") } }.map { it.toString() })
    }
}
