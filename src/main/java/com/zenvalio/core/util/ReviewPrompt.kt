/*
 * Decides whether to show the in-app review dialog and launches it through the Play review API.
 * Three checks run in order: the process-wide promptTriggered flag, a stored readiness flag, and a
 * minimum gap since the last recorded prompt. Requesting and launching the review are both
 * asynchronous, and the last-shown time is saved only after the launch flow completes.
 */
package com.zenvalio.core.util

import android.app.Activity
import android.content.Context
import androidx.preference.PreferenceManager
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import java.util.Calendar

object ReviewPrompt {
    private const val SHARED_PREF_LAST_RATING_SHOW_NEW =
        "com.zenvalio.app.SHARED_PREF_LAST_RATING_SHOW_NEW"
    private const val SHARED_PREF_RATING_READY = "com.zenvalio.app.SHARED_PREF_RATING_READY"

    private const val MINIMUM_DAYS_BETWEEN_REVIEW_REQUESTS = 60

    /**
     * This object only reads the flag, so it has to be set true from outside before any prompt can
     * happen.
     */
    var promptTriggered: Boolean = false

    /**
     * Requests the in-app review flow if rating is marked ready and at
     * least [MINIMUM_DAYS_BETWEEN_REVIEW_REQUESTS] days have passed since the last prompt.
     */
    fun maybeRequestReview(context: Context, activity: Activity) {
        // promptTriggered lives in the object, so it applies process-wide.
        if (!promptTriggered) return
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val ratingReady = prefs.getBoolean(SHARED_PREF_RATING_READY, false)
        if (!ratingReady) return

        val now = System.currentTimeMillis()
        val millisPerDay = 1000L * 60 * 60 * 24
        // With no stored time the default lands 60 - 7 = 53 days back, below the 60-day minimum,
        // so the call returns until a time has been stored.
        val defaultLastShow = now - millisPerDay * (MINIMUM_DAYS_BETWEEN_REVIEW_REQUESTS - 7)
        val lastRatingShowNew = prefs.getLong(SHARED_PREF_LAST_RATING_SHOW_NEW, defaultLastShow)
        // Integer division drops partial days, so 59.9 days counts as 59 and still blocks.
        val daysSinceLastRatingShow = (now - lastRatingShowNew) / millisPerDay

        if (daysSinceLastRatingShow < MINIMUM_DAYS_BETWEEN_REVIEW_REQUESTS) return

        val reviewManager = ReviewManagerFactory.create(context)
        val request = reviewManager.requestReviewFlow()
        // If the request fails or yields no ReviewInfo, nothing is launched and no time is stored,
        // so a later call tries again.
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val reviewInfo: ReviewInfo? = task.result
                val flow = reviewInfo?.let { reviewManager.launchReviewFlow(activity, it) }
                flow?.addOnCompleteListener {
                    // recorded whether or not the flow was actually shown
                    prefs.edit().putLong(SHARED_PREF_LAST_RATING_SHOW_NEW, Calendar.getInstance().timeInMillis).apply()
                }
            }
        }
    }
}
