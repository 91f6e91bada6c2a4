package com.zenvalio.features.tour

import androidx.fragment.app.Fragment
import app.talravan.RandomIdBase
import app.talravan.SharedArgsViewModel
import app.tour.HomeTourAnimations
import app.tour.TourSharedStore
import app.ui.binding.LottieButtonBinding
import app.ui.binding.PagerBinding
import com.zenvalio.R
import com.zenvalio.testing.AppTestBase
import di.tourScope
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import org.robolectric.shadows.ShadowLooper
import tour.TourFragmentArgs

/** J10: the product tour pages through its slides and its last slide's button closes it. */
class TourJobTest : AppTestBase() {
    /** Crashlytics ends the JVM on a library thread's exception when no runtime handler stands behind it. */
    @Before
    fun keepJvmOnLibraryThreadErrors() = Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }

    @Test
    fun tourPagesToTheEndAndFinishes() {
        val user = signIn("tour@example.com")
        launchMain()
        val args = TourSharedStore.TourSharedArgs(user)
        GlobalContext.get().getOrCreateScope(args.getId(), tourScope)
            .get<SharedArgsViewModel<RandomIdBase>>(TourSharedStore::class) { parametersOf(args.getId()) }
            .setArgs(args)
        navController.navigate(R.id.tour, TourFragmentArgs(args.getId()).toBundle())
        ShadowLooper.idleMainLooper()

        val pager = PagerBinding.bind(shown().requireView()).pager
        val pages = HomeTourAnimations.INSTANCE.animations.size
        assertEquals(pages, pager.adapter!!.count)
        pager.currentItem = pages - 1
        ShadowLooper.idleMainLooper()

        val last = pager.adapter!!.instantiateItem(pager, pages - 1) as Fragment
        LottieButtonBinding.bind(last.requireView()).button.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.community, navController.currentDestination?.id)
    }
}
