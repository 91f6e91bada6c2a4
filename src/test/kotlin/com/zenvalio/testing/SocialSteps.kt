package com.zenvalio.testing

import android.app.Dialog
import android.view.MotionEvent
import android.view.View
import com.zenvalio.R
import androidx.fragment.app.Fragment
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** Another traveller with an account on the stand-in server, acting from their own phone. */
data class Traveller(val id: String, val token: String, val name: String)

/** Signs [firstName] up on the server as another client would. */
fun AppTestBase.traveller(email: String, firstName: String): Traveller {
    val session = JSONObject(postForm("signup", "email=$email&password=secret12&firstname=$firstName&lastname=Berg"))
    return Traveller(session.getString("id"), session.getString("access_token"), session.getString("name"))
}

/** Like [AppTestBase.awaitTrue], but moves the looper clock on so delayed posts and frames run too. */
fun settleUntil(condition: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + 60_000
    while (System.currentTimeMillis() < end) {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        if (condition()) return true
        Thread.sleep(20)
    }
    return condition()
}

/** Runs [navigate] and waits until the nav host shows the new screen with its view; returns that view. */
fun AppTestBase.newScreen(navigate: () -> Unit): View {
    val before = runCatching { shown() }.getOrNull()
    navigate()
    settleUntil { runCatching { shown() }.getOrNull().let { it != null && it !== before && it.view != null } }
    return shown().requireView()
}

/** The shown texts of this view and its children. */
fun View.texts(): List<String> = when {
    this is TextView -> listOf(text.toString())
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/** The first view of type [T] in this tree. */
inline fun <reified T : View> View.first(): T? = all<T>().firstOrNull()

/** Every view of type [T] in this tree. */
inline fun <reified T : View> View.all(): List<T> = allOf(this, T::class.java)

fun <T : View> allOf(view: View, type: Class<T>): List<T> {
    val own = if (type.isInstance(view)) listOf(type.cast(view)!!) else emptyList()
    return own + if (view is ViewGroup) (0 until view.childCount).flatMap { allOf(view.getChildAt(it), type) } else emptyList()
}

/** The rows a list view's adapter binds now. */
fun ListView.rows(): List<View> = adapter?.let { a -> (0 until a.count).map { a.getView(it, null, this) } } ?: emptyList()

/** The rows a recycler view's adapter binds now. */
@Suppress("UNCHECKED_CAST")
fun RecyclerView.rows(): List<View> {
    val a = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>? ?: return emptyList()
    return (0 until a.itemCount).map { i -> a.createViewHolder(this, a.getItemViewType(i)).also { a.bindViewHolder(it, i) }.itemView }
}

/** Ana's trip and footprint on the server, made as her phone would; returns the footprint JSON. */
fun AppTestBase.ownFootprint(token: String, trip: String = "Lisbon", name: String = "Tram"): JSONObject {
    val map = JSONObject(postForm("map/new", "name=$trip", token)).getJSONObject("map")
    return JSONObject(postForm("footprint/new", "map=${map.getString("id")}&name=$name", token)).getJSONObject("footprint")
}

/** The dialog shown last. */
/** The profile header row the account screen's bottom sheet shows now, or null. */
fun AppTestBase.profileHeader(): View? =
    shown().view?.all<RecyclerView>()?.flatMap { it.rows() }?.firstOrNull { it.findViewById<View>(R.id.section_three_text) != null }

/** This fragment and all fragments below it. */
fun Fragment.withChildren(): List<Fragment> = listOf(this) + childFragmentManager.fragments.flatMap { it.withChildren() }

fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

/** Taps this view as a user can: once it is shown and laid out with a size. */
fun View.tapShown() {
    val tappable = { isShown && width > 0 && height > 0 }
    org.junit.Assert.assertTrue("not shown with a size: $this", settleUntil(tappable))
    performClick()
}

/** Scrolls to the word [word] (of a view of [type]) shown in this view and taps it where it lies, as a finger does: a word that takes no taps hands them to the view around it. */
fun View.tapWord(word: String, type: Class<out TextView> = TextView::class.java) {
    val shownWord = { allOf(this, type).firstOrNull { it.text.toString() == word && it.isShown && it.width > 0 } }
    org.junit.Assert.assertTrue("word not shown: $word", settleUntil { shownWord() != null })
    val label = shownWord()!!
    label.requestRectangleOnScreen(android.graphics.Rect(0, 0, label.width, label.height), true)
    ShadowLooper.idleMainLooper()
    val at = IntArray(2).also { label.getLocationInWindow(it) }
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
        label.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + label.width / 2f, at[1] + label.height / 2f, 0))
    ShadowLooper.idleMainLooper()
}

/** The laid-out row of this list that shows [text], or null. */
fun ViewGroup.shownRow(text: String): View? =
    (0 until childCount).map { getChildAt(it) }.firstOrNull { row -> row.texts().any { text in it } }

/** The message of the dialog shown last. */
fun latestDialogMessage(): String? = latestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

/** The text of the snackbar shown now, or null. */
fun AppTestBase.snackbarText(): String? =
    activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

/** Sends a small picture as one chunk, as the upload service does; returns its server name. */
fun AppTestBase.uploadPhoto(token: String): String {
    val image = android.graphics.Bitmap.createBitmap(4, 3, android.graphics.Bitmap.Config.ARGB_8888)
    val png = java.io.ByteArrayOutputStream().also { image.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    val boundary = "photo-boundary"
    val body = java.io.ByteArrayOutputStream()
    fun field(key: String, value: String) =
        body.write("--$boundary\r\nContent-Disposition: form-data; name=\"$key\"\r\n\r\n$value\r\n".toByteArray())
    field("type", "photo"); field("chunk", "1"); field("EOF", "1"); field("access_token", token)
    body.write("--$boundary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"view.png\"\r\nContent-Type: image/png\r\n\r\n".toByteArray())
    body.write(png)
    body.write("\r\n--$boundary--\r\n".toByteArray())
    val connection = java.net.URL(server.baseUrl() + "footprint/image/upload/chunked").openConnection() as java.net.HttpURLConnection
    connection.requestMethod = "POST"
    connection.doOutput = true
    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
    connection.outputStream.use { it.write(body.toByteArray()) }
    return JSONObject(connection.inputStream.bufferedReader().readText()).getString("temp_filename")
}
