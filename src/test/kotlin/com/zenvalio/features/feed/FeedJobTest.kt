package com.zenvalio.features.feed

import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.ColorUtils
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.data.repository.DatabaseManager
import app.likes.LikesSheetFragment
import app.ui.binding.PenguinListBinding
import com.zenvalio.R
import com.zenvalio.core.contentprovider.ZenvaLioContentProvider
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.service.FootprintUploadService
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.all
import com.zenvalio.testing.ownFootprint
import com.zenvalio.testing.settleUntil
import com.zenvalio.testing.shownRow
import com.zenvalio.testing.snackbarText
import com.zenvalio.testing.tapWord
import com.zenvalio.testing.texts
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu

/**
 * The feed tab shows the footprints of followed travellers from the server (their current trips in
 * the strip beside the tracker card) and the user's own offline ones (a draft's refused upload shows the server's message), and its app-bar items open the
 * inbox and the news; a footprint card's buttons open
 * the likes sheet, the comments and the author's profile; paging: a page of
 * fewer than ten footprints ends the feed, a fuller one asks for more behind a loading row.
 */
class FeedJobTest : AppTestBase() {
    /** Crashlytics ends the JVM on a library thread's exception when no runtime handler stands behind it. */
    @Before
    fun keepJvmOnLibraryThreadErrors() = Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }

    /** A followed traveller with [count] footprints in one trip; the signed-in user follows them. Returns Bo's token. */
    private fun followTraveller(count: Int): String {
        val bo = JSONObject(postForm("signup", "email=bo@example.com&password=secret12&firstname=Bo&lastname=Berg"))
        val token = bo.getString("access_token")
        val trip = JSONObject(postForm("map/new", "name=Lakes", token)).getJSONObject("map").getString("id")
        for (i in 1..count) postForm("footprint/new", "map=$trip&text=Lake+day+$i", token)
        signIn()
        postForm("user/follow", "user=${bo.getString("id")}", DatabaseManager.getInstance().accessToken)
        return token
    }

    private fun openFeed(): FeedFragment {
        launchMain()
        activity.findViewById<View>(R.id.tab_feed).performClick()
        ShadowLooper.idleMainLooper()
        return shown() as FeedFragment
    }

    private fun adapter() = PenguinListBinding.bind(shown().requireView()).recyclerView.adapter as FootprintAdapter

    private fun onlineTexts(): List<String?> {
        val adapter = adapter()
        return (adapter.getPrefixItemCount() until adapter.itemCount).mapNotNull { adapter.getFootprint(it)?.text }
    }

    /**
     * Waits until [rows] feed footprints (or rows [where] picks) are stored, then tells the feed's
     * loaders: the app notifies the feed URI, which on Android also reaches the observers of the per-user URIs below it;
     * Robolectric only reaches the URI's own observers and those of the URIs above it.
     */
    private fun awaitStoredFeed(rows: Int, where: String = "fp_in_feed IS NOT NULL"): Boolean {
        val stored = awaitTrue {
            activity.contentResolver.query(ZenvaLioContentProvider.FOOTPRINTS_URI, null, where, null, null)
                .use { it!!.count } == rows
        }
        val uri = Uri.parse("${ZenvaLioContentProvider.FOOTPRINTS_FEED_URI}/${DatabaseManager.getInstance().loggedUserId}")
        activity.contentResolver.notifyChange(uri, null)
        return stored
    }

    @Test
    fun feedShowsFollowedAndOfflineFootprints() {
        val boToken = followTraveller(2)
        val me = DatabaseManager.getInstance().loggedUserId
        // Bo follows back and writes: one unread news and one unread message for the app bar's counts.
        postForm("user/follow", "user=$me", boToken)
        postForm("direct/send", "chat=$me&text=Hi+Ana", boToken)
        val token = DatabaseManager.getInstance().accessToken
        fun draft(tripName: String, text: String, day: Int): String {
            val draft = Footprint.createOffline(PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()))
            draft.mapId = JSONObject(postForm("map/new", "name=$tripName", token)).getJSONObject("map").getString("id")
            draft.text = text
            draft.name = text
            draft.dateString = "2026-06-0$day 10:00:00"
            draft.dateLocal = draft.dateString
            draft.dateUtc = draft.dateString
            DatabaseManager.getInstance().insertFootprintNow(draft)
            return draft.mapId
        }
        val ownTrip = draft("Coast", "Draft by the sea", 2)
        draft("Hills", "Draft in the hills", 1) // the first row

        val feed = openFeed()
        assertTrue(awaitStoredFeed(2))
        assertTrue(awaitTrue { onlineTexts().toSet() == setOf("Lake day 1", "Lake day 2") })
        assertTrue(awaitTrue { feed.viewModel.footprintsLiveData.value?.map { it.text }?.toSet() == setOf("Draft by the sea", "Draft in the hills") })
        assertFalse(feed.viewModel.hasMore)
        // The trips strip: the tracker card with its word, and beside it Bo's current trip.
        val strip = feed.requireView().findViewById<RecyclerView>(R.id.list)
        assertTrue(awaitTrue { strip.childCount > 1 && strip.texts().containsAll(listOf("Tracker", "Lakes")) })
        assertTrue(strip.getChildAt(1).right <= strip.width)
        // On first use the draft dismisses the feed hint; the list stays shown (the drafts stand in it).
        val list = PenguinListBinding.bind(feed.requireView()).recyclerView
        assertEquals(View.VISIBLE, list.visibility)

        // Every row the list gains or loses must be announced, or RecyclerView finds an "Inconsistency".
        val adapter = adapter()
        var announced = adapter.itemCount
        var unannounced = false
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { announced = adapter.itemCount }
            override fun onItemRangeInserted(start: Int, count: Int) { announced += count; onItemRangeChanged(start, 0) }
            override fun onItemRangeRemoved(start: Int, count: Int) { announced -= count; onItemRangeChanged(start, 0) }
            override fun onItemRangeChanged(start: Int, count: Int) { unannounced = unannounced || announced != adapter.itemCount }
        })
        val retry = activity.getString(R.string.feed_draft_retry)
        val app = RuntimeEnvironment.getApplication()
        fun runUpload() {
            val upload = generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == FootprintUploadService::class.java.name }
            Robolectric.buildService(FootprintUploadService::class.java, upload).create().startCommand(0, 1)
        }
        // The hills draft is uploaded from its row: one draft row fewer, announced.
        assertTrue(awaitTrue { list.shownRow("Draft in the hills") != null })
        list.shownRow("Draft in the hills")!!.tapWord(retry)
        runUpload()
        assertTrue(awaitStoredFeed(1, "fp_offline = 1"))
        assertTrue(awaitTrue { feed.viewModel.footprintsLiveData.value?.map { it.text } == listOf("Draft by the sea") })
        assertFalse(unannounced)
        // Its snackbar names the footprint by the date the feed passes.
        assertTrue(snackbarText(), awaitTrue { snackbarText() == "The footprint of 2026-06-01 10:00:00 was uploaded." })
        // The other draft's trip was deleted on the web meanwhile: the upload from its row is refused, and the
        // feed shows the server's message.
        postForm("map/delete", "map=$ownTrip", token)
        assertTrue(settleUntil { snackbarText() == null }) // the upload's snackbar lies over the row's words
        list.tapWord(retry)
        runUpload()
        assertTrue(snackbarText(), awaitTrue { snackbarText() == "Trip not found" })
        assertTrue(awaitStoredFeed(1, "fp_offline = 1 AND fp_sync_status = 4"))
        // The refused row: its name and both words readable on its blue, the two words apart.
        val row = list.shownRow("Draft by the sea")!!
        val words = listOf("Draft by the sea", retry, activity.getString(R.string.feed_draft_error)).map { w -> row.all<TextView>().first { it.text.toString() == w } }
        assertTrue(awaitTrue { words.all { it.isShown } })
        val blue = (row.findViewById<View>(R.id.overlay_row_two).background as GradientDrawable).color!!.defaultColor
        words.forEach { assertTrue(it.text.toString(), ColorUtils.calculateContrast(it.currentTextColor, blue) >= 4.5) }
        val (retryAt, errorAt) = words.drop(1).map { w -> IntArray(2).also { w.getLocationInWindow(it) }[0] }
        assertTrue(errorAt - (retryAt + words[1].width) >= 4 * activity.resources.displayMetrics.density)
        // The unread counts beside "Inbox" and "News": shown, readable on the bar, News's off the screen's edge.
        val bar = shown().requireView().findViewById<Toolbar>(R.id.app_toolbar)
        val counts = listOf(R.id.badge, R.id.upload_badge).map { bar.findViewById<TextView>(it) }
        assertTrue(awaitTrue { counts.all { it.isShown && it.text.toString() == "1" } })
        counts.forEach { assertTrue(ColorUtils.calculateContrast(it.currentTextColor, activity.getColor(R.color.colorPrimary)) >= 4.5) }
        val newsRight = IntArray(2).also { counts[1].getLocationInWindow(it) }[0] + counts[1].width
        assertTrue(activity.window.decorView.width - newsRight >= 16 * activity.resources.displayMetrics.density)

        // The app bar's two items open the inbox and the news.
        fun tapAppBarItem(id: Int) {
            shown().requireView().findViewById<Toolbar>(R.id.app_toolbar).menu.findItem(id).actionView!!.performClick()
            ShadowLooper.idleMainLooper()
        }
        tapAppBarItem(R.id.show_drafts)
        assertEquals(R.id.directInbox, navController.currentDestination?.id)
        navController.popBackStack()
        ShadowLooper.idleMainLooper()
        tapAppBarItem(R.id.sync_footprints)
        assertEquals(R.id.notifications, navController.currentDestination?.id)
    }

    @Test
    fun cardButtonsOpenLikesAndComments() {
        followTraveller(1)
        ownFootprint(DatabaseManager.getInstance().accessToken, trip = "Coast", name = "Harbour")
        openFeed()
        assertTrue(awaitStoredFeed(2))
        assertTrue(awaitTrue { adapter().itemCount - adapter().getPrefixItemCount() == 2 })

        val me = DatabaseManager.getInstance().loggedUserId
        fun card(own: Boolean = false): View {
            val list = PenguinListBinding.bind(shown().requireView()).recyclerView
            val adapter = adapter()
            val position = (adapter.getPrefixItemCount() until adapter.itemCount).first { (adapter.getFootprint(it)?.userId == me) == own }
            val card = adapter.onCreateViewHolder(list, adapter.getItemViewType(position))
            adapter.onBindViewHolder(card, position)
            return card.itemView
        }
        fun tap(id: Int, own: Boolean = false) {
            card(own).findViewById<View>(id).performClick()
            ShadowLooper.idleMainLooper()
        }
        fun menuTitles(own: Boolean): List<String> {
            tap(R.id.footprint_menu, own)
            val menu = ShadowPopupMenu.getLatestPopupMenu().menu
            return (0 until menu.size()).map { menu.getItem(it).title.toString() }.also { ShadowPopupMenu.getLatestPopupMenu().dismiss() }
        }
        // Bo's card: his name on the author row, translate offered, no seen-by or delete (not one's own,
        // which the server refuses); one's own card offers delete.
        assertEquals("Bo Berg", card().findViewById<TextView>(R.id.footprint_user_name).text.toString())
        assertEquals(View.GONE, card().findViewById<View>(R.id.footprint_seen).visibility)
        val titles = menuTitles(own = false)
        assertTrue(activity.getString(R.string.footprint_translate) in titles)
        assertFalse(activity.getString(R.string.delete) in titles)
        assertTrue(activity.getString(R.string.delete) in menuTitles(own = true))

        tap(R.id.footprint_likes)
        assertTrue(shown().childFragmentManager.findFragmentByTag(LikesSheetFragment::class.java.simpleName) != null)
        tap(R.id.footprint_comments)
        assertEquals(R.id.comments, navController.currentDestination?.id)
        navController.popBackStack()
        ShadowLooper.idleMainLooper()
        tap(R.id.footprint_user_row)
        assertEquals(R.id.account, navController.currentDestination?.id)
    }

    @Test
    fun fullFirstPageAsksForMore() {
        followTraveller(12)
        val feed = openFeed()
        assertTrue(awaitStoredFeed(12))
        assertTrue(awaitTrue { onlineTexts().size == 12 })
        assertTrue(feed.viewModel.hasMore)
        assertTrue(awaitTrue { adapter().itemCount == adapter().getPrefixItemCount() + 13 })
    }
}
