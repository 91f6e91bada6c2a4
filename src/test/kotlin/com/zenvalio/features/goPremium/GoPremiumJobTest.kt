package com.zenvalio.features.goPremium

import android.app.Activity
import android.view.View
import androidx.preference.PreferenceManager
import app.api2.ZenvaLioApi
import app.data.repository.DatabaseManager
import com.android.billingclient.api.Purchase
import com.zenvalio.R
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.testing.AppTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** A user who has not paid stays non-premium through the premium screen and its server check. */
class GoPremiumJobTest : AppTestBase() {
    @Test
    fun unpaidUserStaysNonPremium() {
        signIn()
        launchMain()
        // As a news item of link type 9 opens it.
        navigator().openPremiumActivity()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(GoPremiumActivity::class.java.name, started.component?.className)
        val premium = Robolectric.buildActivity(GoPremiumActivity::class.java, started).setup().get()

        // Billing answers that nothing can be sold here, so no plan is offered.
        assertTrue(awaitTrue { premium.findViewById<View>(R.id.billingUnavailable).visibility == View.VISIBLE })
        assertEquals(View.GONE, premium.findViewById<View>(R.id.goPremiumSuccessHolder).visibility)

        // A purchase token the server can't vouch for is answered with the account as it is.
        val prefs = PreferenceManager.getDefaultSharedPreferences(premium)
        prefs.edit().putLong("com.zenvalio.app.NewsFragment.SHARED_PREF_LAST_RUN", 5L).commit()
        val purchase = Purchase("""{"orderId":"GPA.1","packageName":"com.zenvalio","productId":"premium_monthly","purchaseTime":1,"purchaseState":0,"purchaseToken":"token-1","acknowledged":true}""", "")
        ZenvaLioApi(premium, premium).submitPurchase(purchase)
        assertTrue(awaitTrue { prefs.getLong("com.zenvalio.app.NewsFragment.SHARED_PREF_LAST_RUN", 5L) == -1L })

        premium.onBackPressed()
        val result = shadowOf(premium).resultIntent.getParcelableExtra<UserInfo>("com.zenvalio.app.EXTRA_USER_INFO")!!
        assertEquals(Activity.RESULT_OK, shadowOf(premium).resultCode)
        assertFalse(result.premium)
        assertFalse(DatabaseManager.getInstance().currentUser.premium)
    }
}
