/*
 * Bo signs up and follows the signed-in Ana, then NewsCheckJobService's onStartJob runs; one
 * unread news item should then be stored for Ana.
 */
package com.zenvalio.core.service

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.zenvalio.core.util.NewsCountStore
import com.zenvalio.testing.AppTestBase
import org.json.JSONObject
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** The background news check stores the server's unread news count. */
class NewsCheckJobTest : AppTestBase() {
    @Test
    fun newsCheckJobStoresUnreadCount() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val ana = signIn()
        val bo = JSONObject(postForm("signup", "email=bo@example.com&password=secret12&firstname=Bo&lastname=Berg"))
        postForm("user/follow", "user=${ana.id}", bo.getString("access_token"))

        val job = Robolectric.buildService(NewsCheckJobService::class.java).create().get()
        // onStartJob returns false, yet the count is only stored afterward, so the check below
        // polls for it.
        assertFalse(job.onStartJob(null))

        assertTrue(awaitTrue { NewsCountStore.getNewsCount(app) == 1 })
    }
}
