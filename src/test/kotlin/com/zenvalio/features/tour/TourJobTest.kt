package com.zenvalio.features.tour

import android.view.View
import androidx.fragment.app.Fragment
import app.tour.HomeTourAnimations
import app.tour.TourSharedStore
import app.ui.binding.LottieButtonBinding
import app.ui.binding.PagerBinding
import com.zenvalio.R
import com.zenvalio.testing.AppTestBase
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowLooper

/** The product tour, opened for its user, pages through its slides and its last slide's button returns to the tabs. */
class TourJobTest : AppTestBase() {
    /** Crashlytics ends the JVM on a library thread's exception when no runtime handler stands behind it. */
    @Before
    fun keepJvmOnLibraryThreadErrors() = Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }

    @Test
    fun tourPagesToTheEndAndFinishes() {
        val user = signIn("tour@example.com")
        launchMain()
        navigator().openTour(user)
        ShadowLooper.idleMainLooper()
        assertEquals(user.id, ((shown() as TourFragment).viewModel.getViewModel() as TourSharedStore.TourSharedArgs).user?.id)

        val pager = PagerBinding.bind(shown().requireView()).pager
        val pages = HomeTourAnimations.INSTANCE.animations.size
        assertEquals(pages, pager.adapter!!.count)
        // Only the last slide shows its button.
        val first = pager.adapter!!.instantiateItem(pager, 0) as Fragment
        assertEquals(View.GONE, LottieButtonBinding.bind(first.requireView()).button.visibility)
        pager.currentItem = pages - 1
        ShadowLooper.idleMainLooper()

        val last = pager.adapter!!.instantiateItem(pager, pages - 1) as Fragment
        LottieButtonBinding.bind(last.requireView()).button.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.community, navController.currentDestination?.id)
    }
}
