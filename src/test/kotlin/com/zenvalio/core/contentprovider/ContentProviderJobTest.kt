package com.zenvalio.core.contentprovider

import android.net.Uri
import com.zenvalio.core.contentprovider.ZenvaLioContentProvider as P
import com.zenvalio.core.datamodel.Comment
import com.zenvalio.core.datamodel.DirectMessage
import com.zenvalio.core.datamodel.FollowUser
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.FootprintCoordinate
import com.zenvalio.core.datamodel.ImageMetaData
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.datamodel.Notification
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.testing.AppTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/**
 * J66: the provider the manifest registers (not exported) answers another component's
 * ContentResolver for each URI the screens load, with the projections and selections they use.
 */
class ContentProviderJobTest : AppTestBase() {
    private fun uri(base: Uri, id: String) = Uri.parse("$base/$id")

    @Test
    fun providerAnswersEveryUriTheScreensLoad() {
        val app = RuntimeEnvironment.getApplication()
        val info = app.packageManager.resolveContentProvider("com.zenvalio.contentprovider", 0)
        assertEquals(P::class.java.name, info?.name)
        assertFalse(info!!.exported)

        val queries = listOf(
            Triple(P.SEEN_URI, UserInfo.USER_PROJECTION, "ui_user_id = ?"),
            Triple(P.SESSION_URI, UserInfo.PROJECTION, "ui_user_id=?"),
            Triple(P.MAPS_URI, Map.MAP_PROJECTION, "um_id_api = ?"),
            Triple(uri(P.FOOTPRINTS_MAPS_URI, "t1"), Map.MAP_FOOTPRINT_PROJECTION, null),
            Triple(uri(P.FOOTPRINTS_FEED_URI, "u1"), Footprint.projection, "fp_offline = ?"),
            Triple(uri(P.FOOTPRINTS_PROFILE_URI, "u1"), Footprint.PROJECTION, null),
            Triple(P.FOOTPRINTS_URI, Footprint.PROJECTION, "fp_id_api = ?"),
            Triple(P.COMMENTS_URI, Comment.PROJECTION, "c.c_fp_id = ?"),
            Triple(P.NEWS_URI, Notification.PROJECTION, null),
            Triple(P.FOLLOWING_URI, FollowUser.PROJECTION, "type=?"),
            Triple(P.FOLLOWERS_URI, FollowUser.PROJECTION, "type=?"),
            Triple(P.CONTACTS_URI, FollowUser.PROJECTION, "type=?"),
            Triple(uri(P.PHOTOS_URI, "t1"), ImageMetaData.COLUMNS, null),
            Triple(P.FOOTPRINT_COORDINATES_URI, FootprintCoordinate.PROJECTION, "map_id = ?"),
            Triple(P.DIRECT_MESSAGES_INBOX_URI, DirectMessage.PROJECTION_WITH_USER, null),
            Triple(uri(P.DIRECT_MESSAGES_CHAT_URI, "u1"), DirectMessage.PROJECTION, null),
            Triple(P.LIKES_URI, null, null),
            Triple(P.SUGGESTED_USERS_URI, null, null),
            Triple(P.TRACKER_URI, null, null),
        )
        val client = app.contentResolver.acquireContentProviderClient("com.zenvalio.contentprovider")!!
        for ((target, projection, where) in queries) {
            val args = if (where == null) null else arrayOf("x")
            client.query(target, projection, where, args, null).use { assertNotNull("$target", it) }
        }
        client.close()
    }
}
