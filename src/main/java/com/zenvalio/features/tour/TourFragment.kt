/*
 * Shows a paged tour whose slides play their animation only while they are selected, with a dot
 * indicator and a title that ends the tour. onCreateView builds the pager and then the indicator.
 * The page listener needs that indicator, so its first call is posted to run after the view is set
 * up. The fragment sets a black status bar and the system UI flags in onCreate and clears the
 * status bar in onDestroy. It logs a screen_view analytics event on every resume.
 */
package com.zenvalio.features.tour

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.zenvalio.R
import com.zenvalio.core.util.SystemUiFlags
import androidx.navigation.NavArgsLazy
import app.common.AnalyticsTracker
import app.ui.binding.PagerBinding
import app.ui.fragments.BaseFragment
import app.tour.HomeTourAnimations
import app.tour.PageIndicator
import tour.TourFragmentArgs
import app.tour.SeenNavArgs
import app.tour.TourCallback
import app.tour.TourPagerAdapter
import app.tour.TourSlideFragment
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class TourFragment() : BaseFragment(true), TourCallback
{
    private val args by NavArgsLazy(TourFragmentArgs::class) {
        // The navigation args are read lazily from the fragment arguments and throw if none were
        // passed.
        arguments ?: throw IllegalStateException("Fragment $this has null arguments")
    }

    val viewModel: SeenNavArgs by viewModel { parametersOf(args.argument) }
    private lateinit var binding: PagerBinding
    private var pagerAdapter: TourPagerAdapter? = null
    private var indicator: PageIndicator? = null

    // Index of the slide whose animation is playing, so it can be stopped when another page is
    // selected.
    private var currentPage = 0

    override fun onDone() { navigator.finish() }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        barController.setStatusBarColor2(resources.getColor(R.color.colorBlack, null))
        mainActivity.window.decorView.systemUiVisibility = SystemUiFlags()
            .getStableFlags(resources.getBoolean(R.bool.hasAppBar))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
    {
        binding = PagerBinding.inflate(inflater)
        setupPager()
        setupIndicator()
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        barController.clearStatusBar()
    }

    override fun onResume()
    {
        super.onResume()
        trackScreenView()
    }

    private fun setupPager()
    {
        pagerAdapter = TourPagerAdapter(childFragmentManager)
        binding.pager.adapter = pagerAdapter

        val pageChangeListener = object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // For example, going from page 0 to 2 selects dot 2, plays slide 2, stops slide 0
                // and sets currentPage to 2.
                try {
                    indicator!!.selectPage(position)
                    (pagerAdapter!!.getFragmentAt(position) as TourSlideFragment)
                        .playAnimation()
                    // Reselecting the current page, as the first posted call does with page 0,
                    // plays that slide again without stopping it.
                    if (currentPage >= 0 && currentPage != position) {
                        (pagerAdapter!!.getFragmentAt(currentPage) as TourSlideFragment)
                            .stopAnimation()
                    }
                    currentPage = position
                } catch (e: NullPointerException) {
                }
            }
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }
            override fun onPageScrollStateChanged(state: Int) {

            }
        }
        binding.pager.addOnPageChangeListener(pageChangeListener)
        // Posting delays the first selection until after setupIndicator has run, so the starting
        // slide plays and its dot is marked.
        binding.pager.post {
            try {
                pageChangeListener.onPageSelected(binding.pager.currentItem)
            } catch (e: NullPointerException) {
            }
        }
    }

    private fun setupIndicator()
    {
        indicator = PageIndicator()
        binding.frame.addView(indicator!!.inflate(requireContext()))
        // There is one dot for each entry in HomeTourAnimations' animation list.
        indicator!!.setDotCount(HomeTourAnimations.INSTANCE.animations.size)
        binding.titleView.setOnClickListener { onDone() }
    }

    private fun trackScreenView() {
        val analytics = get<AnalyticsTracker>()
        analytics.logEvent(
            "screen_view",
            mapOf(
                "screen_name" to "tour",
                "screen_class" to "TourActivity"
            )
        )
    }
}
