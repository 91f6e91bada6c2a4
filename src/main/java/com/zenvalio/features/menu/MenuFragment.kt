/*
 * Builds the account menu screen: it inflates the layout, configures the app bar through the menu
 * view model, fills the header from the current user and wires each button to a navigation, web
 * view, browser, store or dialog action. The view model is shared state, serving as app bar
 * provider, user source and holder of the saved scroll position and the flag that decides whether
 * leaving publishes a back-navigation result. onCreateView must inflate the binding before any
 * helper runs, and onStop writes the scroll state that the next onCreateView restores. Several
 * actions zero a per-user timestamp in default shared preferences.
 */
package com.zenvalio.features.menu

import app.ui.actionbar.ActionBarHelper
import analytics.AnalyticsTracker
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.navArgs
import androidx.preference.PreferenceManager
import app.ui.fragments.BaseFragment
import com.zenvalio.core.util.SocialAppLinks
import com.zenvalio.features.goPremium.GoPremiumActivity
import com.zenvalio.features.webView.WebViewLauncher
import databinding.FragmentMenuBinding
import extensions.toScrollState
import menu.MenuFragmentArgs
import app.menu.MenuViewModel
import app.navigation.ResultListener
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import app.travel.TravelTracker

/**
 * Passing true to BaseFragment sets an option of the base class, which is shown only as a
 * superclass.
 */
class MenuFragment : BaseFragment(true) {

    /**
     * Assigned in onCreateView, so any use before that throws for an uninitialized lateinit
     * property.
     */
    lateinit var binding: FragmentMenuBinding

    /**
     * Read from the view model on first use and then cached for the fragment's lifetime. Callers
     * dereference it with !!, so a null user throws the first time the header is bound.
     */
    private val userInfo by lazy {
        viewModel.user
    }

    /**
     * The start argument from the navigation arguments is handed to Koin as the view model's
     * constructor parameter.
     */
    private val viewModel: MenuViewModel by viewModel {
        val args: MenuFragmentArgs by navArgs()
        parametersOf(args.startArgument)
    }

    companion object {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Every helper below reads binding, so inflation has to come first.
        binding = FragmentMenuBinding.inflate(inflater)
        showBackNavigationDialog()
        bindHeader()
        restoreScrollPosition()
        bindClickListeners()
        // The root returned is the main container, and every other view is reached through
        // binding.
        return binding.mainContainer
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, so returning to the menu from a web view or activity counts as a
        // new screen view.
        trackScreenView()
    }

    override fun onStop() {
        super.onStop()
        // Saves the current scroll offset into the view model, which outlives this view, so
        // restoreScrollPosition can reapply it when the view is created again.
        getAppBarProvider().setListState(binding.scrollView.toScrollState())
    }


    /**
     * All app bar, list state and flag calls in this class go through this method and reach the
     * same view model.
     */
    override fun getAppBarProvider(): MenuViewModel {
        return viewModel
    }

    override fun onEvent(requestType: Int, metaData: Bundle, message: String) {
        // Not used by this screen
    }

    override fun onNotification(requestType: Int, metaData: Bundle) {
        // Not used by this screen
    }

    /**
     * Configures the toolbar rather than showing a dialog: it merges an ActionBarHelper for this
     * toolbar into the view model, sets the title with the navigation icon hidden, and supplies
     * the back action.
     */
    private fun showBackNavigationDialog() {
        getAppBarProvider().mergeAppBarConfigurator(
            appBarConfigurator = ActionBarHelper(
                activity = mainActivity,
                toolbar = binding.menuActionBar.toolbar,
            )
        ).applyConfigDefaults(
            title = context?.resources?.getString(R.string.toolbar_back_navigation_button),
            navigationHidden = true,
        ) {
            // The flag is set only by refreshUserInfo. When it is true, an empty bundle is
            // published under this key before popping, so the previous screen can react; otherwise
            // it just pops.
            if (getAppBarProvider().state.value?.hasPlacesToolFragmentBeenOpened == true) {
                setFragmentResult("MENU_FRAGMENT_BACK_NAVIGATION_KEY", bundleOf())
            }
            navigator.popBackStack()
        }
    }

    /**
     * When no state was saved, nothing happens and the view stays at the top.
     */
    private fun restoreScrollPosition() {
        getAppBarProvider().listState?.also {
            // Posted so the offset is applied after the scroll view has been laid out. For
            // example, a saved scrollViewTop of 480 scrolls back to 480 px, and a null value
            // scrolls to 0.
            binding.scrollView.post {
                binding.scrollView.scrollY = it.scrollViewTop ?: 0
            }
        }
    }

    private fun bindHeader() {
        // The version text is a fixed literal, not read from the package.
        binding.menuSubtitle3.text = StringBuilder()
            .append("Version ")
            .append("9.0.2")
            .toString()

        // The premium button is hidden, so its click listener cannot fire while the view stays
        // gone.
        binding.menuButtonPremium.visibility = View.GONE
        // Picks the title by the user's premium flag: premium true gives signin_title_premium,
        // false gives signin_title.
        binding.menuTitleUser.text = requireContext().getString(
            if (userInfo!!.premium) {
                R.string.signin_title_premium
            } else {
                R.string.signin_title
            }
        )
    }

    /**
     * Each button maps to one private action. Most actions build a WebViewLauncher for a fixed
     * page and differ only in the extra web view data they pass.
     */
    private fun bindClickListeners() {
        binding.menuButtonBack.setOnClickListener {
            navigateUp()
        }

        binding.menuButtonLogout.setOnClickListener {
            confirmLogout()
        }

        binding.menuButtonLegal.setOnClickListener {
            openLegalNotice()
        }

        binding.menuButtonPrivacy.setOnClickListener {
            openPrivacyPolicy()
        }

        binding.menuButtonHelp.setOnClickListener {
            openSupport()
        }

        binding.menuButtonRate.setOnClickListener {
            rateApp()
        }

        binding.menuButtonFacebook.setOnClickListener {
            shareApp()
        }

        binding.menuButtonInstagram.setOnClickListener {
            shareAppOnSocial()
        }

        binding.menuButtonTerms.setOnClickListener {
            openTerms()
        }

        binding.menuButtonPremium.setOnClickListener {
            openGoPremium()
        }

        binding.menuButtonAccounts.setOnClickListener {
            openOrders()
        }

        binding.menuButtonDashboard.setOnClickListener {
            openTravelbook()
        }

        binding.menuButtonInvite.setOnClickListener {
            openInviteFriends()
        }

        binding.menuButtonFriends.setOnClickListener {
            openCloseFriends()
        }

        binding.menuButtonList.setOnClickListener {
            openBucketList()
        }

        binding.menuButtonRefresh.setOnClickListener {
            refreshUserInfo()
        }

        binding.menuButtonSettings.setOnClickListener {
            openAccountSettings()
        }

        binding.menuButtonPrivacySettings.setOnClickListener {
            openPrivacySettings()
        }

        binding.menuButtonPassword.setOnClickListener {
            openPasswordSettings()
        }

        binding.menuButtonNotifications.setOnClickListener {
            openNotifications()
        }

    }

    private fun navigateUp() {
        navigator.navigateUp()
    }

    /**
     * Opens the app's social profile through SocialAppLinks with a fixed handle.
     */
    private fun shareApp() {
        SocialAppLinks.openFacebookProfile(requireContext(), "travelapp")
    }

    /**
     * Passes the cached user info as an extra and starts the activity for a result with request
     * code 1122.
     */
    private fun openGoPremium() {
        (Intent(
            requireActivity(),
            GoPremiumActivity::class.java
        ))
            .putExtra("com.zenvalio.app.EXTRA_USER_INFO", userInfo)
            .let {
                startActivityForResult(it, 1122)
            }
    }

    /**
     * The javascriptBackButton flag is set only here.
     */
    private fun openBucketList() {
        val view = WebViewLauncher(
            mainActivity = mainActivity,
            baseUrl = "https://travelapp.example/bucket-list",
        )
        // Bucket list is the only web view here whose page handles the back button.
        view.openInWebView(
            WebViewLauncher.AdditionalWebViewData.AdditionalWebViewDataFactory.create(
                getString(R.string.toolbar_bucket_list),
                javascriptBackButton = true,
            )
        )

    }

    private fun openInviteFriends() {
        val view = WebViewLauncher(
            mainActivity = mainActivity,
            baseUrl = "https://travelapp.example/find-friends/invite",
        )
        view.openInWebView(
            WebViewLauncher.AdditionalWebViewData.AdditionalWebViewDataFactory.create(
                getString(R.string.drawer_button_invite),
            )
        )
    }

    private fun openCloseFriends() {

        val view = WebViewLauncher(
            mainActivity = mainActivity,
            baseUrl = "https://travelapp.example/account/close-friends",
        )
        view.openInWebView(
            WebViewLauncher.AdditionalWebViewData.AdditionalWebViewDataFactory.create(
                getString(R.string.toolbar_settings_friends),
            )
        )
    }

    /**
     * This page and account settings request a checkmark in the web view data and add no-button=1
     * to the URL.
     */
    private fun openPasswordSettings() {

        val view = WebViewLauncher(
            mainActivity = mainActivity,
            baseUrl = "https://travelapp.example/account/password?no-button=1",
        )
        view.openInWebView(
            WebViewLauncher.AdditionalWebViewData.AdditionalWebViewDataFactory.create(
                getString(R.string.toolbar_settings_password),
                withCheckmark = true,
            )
        )
    }

    private fun openPrivacySettings() {

        val view = WebViewLauncher(
            mainActivity = mainActivity,
            baseUrl = "https://travelapp.example/account/privacy",
        )
        view.openInWebView(
            WebViewLauncher.AdditionalWebViewData.AdditionalWebViewDataFactory.create(
                getString(R.string.toolbar_settings_privacy),
            )
        )
    }

    /**
     * The block given to afterLoad zeroes the stored request time and sets the flag that makes the
     * toolbar back action publish the back-navigation result.
     */
    private fun refreshUserInfo() {
        navigator.afterLoad {
            resetLastUserRequestTime()
            getAppBarProvider().updateState {
                it.copy(hasPlacesToolFragmentBeenOpened = true)
            }
        }
    }

    /**
     * The ResultListener registered under REQUEST_CODE_ACCOUNT_SETTINGS zeroes the stored request
     * time when its result arrives, ignoring both callback arguments.
     */
    private fun openAccountSettings() {
        val view = WebViewLauncher(
            mainActivity = mainActivity,
            baseUrl = "https://travelapp.example/account?no-button=1",
        )
        view.openInWebView(
            WebViewLauncher.AdditionalWebViewData.AdditionalWebViewDataFactory.create(
                getString(R.string.toolbar_settings),
                withCheckmark = true,
                backNavigationKey = ResultListener("REQUEST_CODE_ACCOUNT_SETTINGS") { _, _ ->
                    resetLastUserRequestTime()
                },
            )
        )
    }

    private fun openNotifications() {
        val view = WebViewLauncher(
            mainActivity = mainActivity,
            baseUrl = "https://travelapp.example/account/notifications",
        )
        view.openInWebView(
            WebViewLauncher.AdditionalWebViewData.AdditionalWebViewDataFactory.create(
                getString(R.string.user_notifications),
            )
        )
    }

    private fun openOrders() {
        val view = WebViewLauncher(
            mainActivity = mainActivity,
            baseUrl = "https://travelapp.example/account/orders",
        )
        view.openInWebView(
            WebViewLauncher.AdditionalWebViewData.AdditionalWebViewDataFactory.create(
                getString(R.string.toolbar_shopping),
            )
        )

    }

    /**
     * Support is the only page sent to an external browser instead of an in-app web view.
     */
    private fun openSupport() {
        val url = "https://support.travelapp.example"
        WebViewLauncher(
            mainActivity = mainActivity,
            baseUrl = url,
        ).openInBrowser(coreUtil)
    }

    private fun openLegalNotice() {
        WebViewLauncher(
            mainActivity = mainActivity,
            baseUrl = "https://travelapp.example/legal-notice",
        ).openInWebView(
            WebViewLauncher.AdditionalWebViewData.AdditionalWebViewDataFactory.createDefault()
        )
    }

    /**
     * Privacy policy and terms build AdditionalWebViewData directly with only a title, while the
     * other pages go through the factory.
     */
    private fun openPrivacyPolicy() {
        WebViewLauncher(
            mainActivity = mainActivity,
            baseUrl = "https://travelapp.example/privacy",
        ).openInWebView(
            WebViewLauncher.AdditionalWebViewData(
                title = getString(R.string.toolbar_privacy_policy)
            )
        )
    }

    private fun openTerms() {
        WebViewLauncher(
            mainActivity = mainActivity,
            baseUrl = "https://travelapp.example/terms",
        ).openInWebView(
            WebViewLauncher.AdditionalWebViewData(
                title = getString(R.string.toolbar_terms)
            )
        )

    }

    private fun openTravelbook() {


        WebViewLauncher(
            mainActivity = mainActivity,
            baseUrl = "https://travelapp.example/travelbook",
        ).openInWebView(
            WebViewLauncher.AdditionalWebViewData.AdditionalWebViewDataFactory.create(
                getString(R.string.toolbar_travelbook),
            )
        )
    }

    private fun shareAppOnSocial() {

        SocialAppLinks.openInstagramProfile(requireActivity(), "travelapp_official")
    }

    /**
     * With an active travel tracker, refreshAccount runs only after the user confirms. Otherwise
     * it runs at once. The No button only dismisses.
     */
    private fun confirmLogout() {

        val isActive = TravelTracker.getInstance().isTrackerActive()

        if (isActive) {
            val dlg = AlertDialog.Builder(requireActivity()).create()
            dlg.setMessage(getString(R.string.travel_logout_confirm_content))

            dlg.setButton(
                AlertDialog.BUTTON_POSITIVE, getString(R.string.general_yes)
            ) { dialog, _ ->
                dialog.dismiss()
                refreshAccount()
            }
            dlg.setButton(
                AlertDialog.BUTTON_NEGATIVE, getString(R.string.general_no)
            ) { dialog, _ ->
                dialog.dismiss()
            }
            // The dialog's buttons can be looked up only once it is shown, so the positive button
            // is styled in the show listener rather than before show().
            dlg.setOnShowListener {
                // Make positive button bold and add background
                dlg.getButton(AlertDialog.BUTTON_POSITIVE).let { button ->
                    button.setTypeface(button.typeface, Typeface.BOLD)
                    button.background =
                        ContextCompat.getDrawable(
                            requireActivity(),
                            R.drawable.dialog_button_background
                        )
                }
            }
            dlg.show()

        } else {
            refreshAccount()
        }
    }

    private fun rateApp() {
        // Tries the store app's market URI first. If no app handles it, ActivityNotFoundException
        // is thrown and the same package id is opened as a web store page.
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + requireContext().packageName)
                )
            )
        } catch (anfe: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + requireContext().packageName)
                )
            )
        }
    }

    /**
     * Writes 0 under a key ending in "." plus the user id, so only the current user's value
     * changes. For example, id 42 writes to "...SHARED_PREF_LAST_USER_REQUEST.42". apply() saves
     * asynchronously without blocking the UI thread.
     */
    private fun resetLastUserRequestTime() {
        val preferences: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(requireActivity())
        val editor: SharedPreferences.Editor = preferences.edit()

        editor.putLong(
            "com.zenvalio.app.DrawerFragment.SHARED_PREF_LAST_USER_REQUEST" + "." + userInfo!!.id,
            0
        )
        editor.apply()
    }

    /**
     * Resolves the tracker from Koin on each call and logs a screen_view event with fixed screen
     * name and class parameters.
     */
    private fun trackScreenView() {
        get<AnalyticsTracker>()
            .logEvent(
                name = "screen_view",
                params = mapOf(
                    "screen_name" to "menu",
                    "screen_class" to "MenuActivity"
                )
            )
    }


}
