/*
 * Shows a home screen with a four-page tour in a ViewPager that pages forward on its own, plus
 * login and signup buttons. onCreateView inflates the binding and, under MainActivity, sets a
 * transparent title-less app bar. onViewCreated installs the page adapter and a listener that
 * tells tour pages when they gain or lose selection. onResume starts auto-scrolling and sends
 * logged-out users to login, and onPause stops the scrolling. Auto-scroll runs as a self-reposting
 * Runnable on a main-thread Handler that ends on the last page, when the user drags, or when the
 * fragment is no longer active.
 */
package com.zenvalio.app.home

import session.SessionManager
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentPagerAdapter
import androidx.fragment.app.viewModels
import androidx.viewpager.widget.ViewPager
import com.zenvalio.R
import com.zenvalio.app.BaseFragment
import com.zenvalio.app.MainActivity
import com.zenvalio.app.SignupChooserActivity
import databinding.HomeFragmentBinding
import com.zenvalio.util.AppBarConfigurator
import com.zenvalio.util.isFragmentActive
import com.zenvalio.view.ListStateViewModel

class HomeFragment : BaseFragment(true) {
    override val analyticsScreenID = "home"

    companion object {
        const val AUTO_SCROLL_DELAY: Long = 7500
        const val AUTO_SCROLL_PAGE_TIME: Long = 4000
        const val NEXT_PAGE_NUMBER: Int = 3
    }

    private lateinit var binding: HomeFragmentBinding
    private val viewModel by viewModels<ListStateViewModel>()
    /**
     * Bound to the main looper so the posted runnable can touch the pager's views on the UI
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun getViewModel(): ListStateViewModel = viewModel

    /**
     * Set only by startAutoScroll, so stopAutoScroll must not run before the first onResume or
     * this lateinit access throws.
     */
    private lateinit var pagerRunnable: Runnable

    private fun startAutoScroll() {
        // A new runnable is built on each onResume, so scrolling resumes from whatever page is
        // current.
        pagerRunnable =
            object : Runnable {
                override fun run() {
                    // The runnable may fire after the fragment is no longer active; this check
                    // stops it before it reaches the binding.
                    if (!isFragmentActive()) {
                        stopAutoScroll()
                        return
                    }
                    // From page 0: after 7500 ms it moves to page 1, then every 4000 ms to pages 2
                    // and 3, and 4000 ms later it sees page 3 (the last of the four) and stops
                    // posting, about 19.5 s in all.
                    if (binding.viewPager.currentItem == NEXT_PAGE_NUMBER) {
                        handler.removeCallbacks(this)
                    } else {
                        binding.viewPager.setCurrentItem(binding.viewPager.currentItem + 1)
                        handler.postDelayed(this, AUTO_SCROLL_PAGE_TIME)
                    }
                }
            }
        handler.postDelayed(pagerRunnable, AUTO_SCROLL_DELAY)
    }

    private fun stopAutoScroll() {
        handler.removeCallbacks(pagerRunnable)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflate the layout for this fragment
        binding = HomeFragmentBinding.inflate(inflater, container, false)
        binding.loginButton.setOnClickListener {
            val intent =
                Intent(
                    requireContext(),
                    SignupChooserActivity::class.java,
                )
            startActivity(intent)
        }

        // The app bar is set up only when the host is MainActivity.
        if (activity is MainActivity) {
            val configurator =
                AppBarConfigurator(
                    mainActivity,
                    null,
                )
            configurator.configure(
                AppBarConfigurator.Style.TRANSPARENT_NO_TITLE,
                showBackButton = false,
            )
            viewModel.bind(configurator)
        }

        return binding.root
    }

    override fun onPause() {
        super.onPause()
        stopAutoScroll()
    }

    override fun onResume() {
        super.onResume()
        startAutoScroll()

        // Checked on every resume, so a session that ends while the fragment sits in the
        // background is caught on return.
        if (!SessionManager.getInstance().isLoggedIn()) {
            navigationService.navigateToLogin()
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        binding.viewPager.adapter =
            object : FragmentPagerAdapter(childFragmentManager) {
                // Four pages, indexes 0 to 3, which puts NEXT_PAGE_NUMBER on the last page.
                override fun getCount(): Int = 4

                override fun getItem(position: Int): HomeTourFragment = HomeTourFragment.newInstance(position)
            }

        binding.viewPager.addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                // Starts at 0 to match the first page, which is marked selected by the post below.
                private var lastPosition = 0

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int,
                ) {
                    // No operation needed here for simple onSelected/onDeselected logic.
                }

                // onSelected is called before the activity check, so the new page is notified even
                // if the rest is skipped.
                override fun onPageSelected(position: Int) {
                    (
                        binding.viewPager.adapter
                            ?.instantiateItem(binding.viewPager, position) as HomeTourFragment
                    ).onSelected()

                    if (!isFragmentActive()) {
                        return
                    }

                    // Reselecting the current page would otherwise deselect the page that was just
                    // selected.
                    if (lastPosition == position) {
                        return
                    }

                    (
                        binding.viewPager.adapter
                            ?.instantiateItem(binding.viewPager, lastPosition) as HomeTourFragment
                    ).onDeselected()
                    lastPosition = position
                }

                override fun onPageScrollStateChanged(state: Int) {
                    // Once the user drags, auto-scroll stays off until the next onResume starts it
                    // again.
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        stopAutoScroll()
                    }
                }
            },
        )
        // Deferred until after layout because the first page never gets an onPageSelected call on
        // its own.
        binding.viewPager.post {
            (
                binding.viewPager.adapter
                    ?.instantiateItem(binding.viewPager, 0) as HomeTourFragment
            ).onSelected()
        }

        binding.signupButton.setOnClickListener {
            navigationService.navigateToHome()
        }
    }

    /**
     * Ignores both arguments and always sets a white navigation bar with the light flag on.
     */
    override fun setNavigationBarColor(
        color: Int,
        isLight: Boolean,
    ) {
        super.setNavigationBarColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.white,
            ),
            true,
        )
    }
}
