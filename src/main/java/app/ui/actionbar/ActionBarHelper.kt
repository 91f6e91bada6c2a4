/*
 * Gives menu items a word beside their icon, and drives a screen's top bar. The helper finds the
 * bar's views inside a given app bar layout and keeps each setting in a property whose setter
 * updates those views at once. It also applies a style config that sets colours, layout params and
 * system UI flags. applyActionBarConfig, or one of its shorter forms, sets everything on the first
 * call only; later calls just swap the navigation action, updateConfig restyles an already set-up
 * bar, and copy carries most of the state onto another app bar.
 */
package app.ui.actionbar

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toDrawable
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zenvalio.R
import com.zenvalio.core.util.LocationUtil
import com.zenvalio.core.util.setVisible
import com.zenvalio.ui.MainActivity
import com.google.android.material.appbar.AppBarLayout
import app.travel.TravelTracker
import app.ui.actionbar.config.DescriptionDialog
import app.ui.actionbar.config.Polyline
import appbar.AppBarStyleFunctionData
import kotlinx.coroutines.Dispatchers
import tracker.TrackerViewModelFactory
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Shows this menu item's word beside its icon in its action layout (`menu_action_word`), enabled as the
 * item is, and hands the layout's taps to [onTap]; called again after the icon changes.
 */
fun MenuItem.showWordBesideIcon(onTap: (MenuItem) -> Boolean) {
    (actionView as? TextView)?.apply {
        // Does nothing unless the item's action view is a TextView.
        text = title
        // The icon goes at the start edge at its own size, so it sits before the word in either
        // layout direction.
        setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null)
        // Mirrors the item's enabled state when called; a later change to the item needs another
        // call to show.
        isEnabled = this@showWordBesideIcon.isEnabled
        setOnClickListener { onTap(this@showWordBesideIcon) }
        // Once in the bar, the word takes the colour of the bar's title.
        post { (parent?.parent as? Toolbar)?.findViewById<TextView>(R.id.toolbar_title)?.let { setTextColor(it.currentTextColor) } }
    }
}

/**
 * Every view reference may be null when the app bar or the toolbar is missing, so each setter
 * below updates its views through safe calls and keeps the field value regardless.
 */
class ActionBarHelper(
    val activity: MainActivity,
    val appBar: AppBarLayout?,
    val useBackArrow: Boolean = false,
) {
    /** For a toolbar inside an app bar layout: the helper works on that layout. */
    constructor(activity: MainActivity, toolbar: Toolbar) : this(activity, toolbar.parent as? AppBarLayout)

    /**
     * Held only briefly: the coroutine in init clears it 300 ms after construction, so a value
     * handed to copy lasts about that long.
     */
    private var pendingBadge: Int? = null

    // Runs before the views below are looked up.
    init {
        // Runs on the activity's lifecycle scope, so it is cancelled with the activity rather than
        // with this helper.
        activity.lifecycleScope.launch(Dispatchers.Main) {
            delay(300)
            pendingBadge = null
        }
        initSearchView()
    }

    private val toolbar: Toolbar? = appBar?.findViewById(R.id.app_toolbar)
    private val titleView: TextView? = toolbar?.findViewById(R.id.toolbar_title)
    private val menuButton: ImageButton? = toolbar?.findViewById(R.id.menu_button)
    private val menuButtonLabel: TextView? = toolbar?.findViewById(R.id.menu_button_label)
    private val navLabel: TextView? = toolbar?.findViewById(R.id.nav_label)
    val searchView: SearchView? = toolbar?.findViewById(R.id.search_view)
    val navIcon: ImageView? = toolbar?.findViewById(R.id.nav_icon)
    private val iconView: ImageView? = toolbar?.findViewById(R.id.icon_view)
    private val logoView: ImageView? = appBar?.findViewById(R.id.icon_view_title)
    private val window = activity.window
    /**
     * applyNavigation lets the config adjust this container's layout params, but only while they
     * are RelativeLayout.LayoutParams.
     */
    private val fragmentContainer: FragmentContainerView = activity.getNavHostContainer()
    private val menuHost: MenuHost = activity
    /**
     * Stays a Polyline until applyConfig replaces it; the system UI flags and layout params
     * applied in applyNavigation come from whichever config is current.
     */
    private var config: DescriptionDialog = Polyline()
    private var searchHint: CharSequence = activity.resources.getString(R.string.search_hint)
        set(value) {
            field = value
            searchView?.queryHint = value
        }
    /**
     * applyNavigation shows the support action bar while this is true and hides it otherwise.
     */
    private var showUpArrow = true

    private val appContext: Context
        get() = activity.applicationContext

    val isCustomConfig get() = this.config.isCustom()

    /** A custom config colors the bar itself; screens then use their white menu icons. */
    val isDarkOn get() = isCustomConfig
    /**
     * Zero when there is no app bar or it has not been laid out yet.
     */
    val appBarHeight get() = this.appBar?.height ?: 0
    private var menuButtonVisible = false
    set(value) {
        field = value
        // The icon follows the tracker state. When tracking is active with GPS on and permission
        // granted, it shows the stop icon before a start time exists and the car icon after. When
        // tracking is active but GPS is off or permission is missing, it shows the warning icon.
        // When tracking is inactive, it shows the filled car icon.
        menuButton?.apply {
            setVisible(value)
            if (value) {
                setImageResource(
                    if (TravelTracker.getInstance().isTrackerActive) {
                        if (!LocationUtil.isGpsDisabled(appContext) && !LocationUtil.isLocationPermissionMissing(appContext)) {
                            if (TravelTracker.getInstance().getStartingTime() == null)
                                R.drawable.baseline_stop_circle_24
                            else R.drawable.baseline_directions_car_24
                        } else R.drawable.baseline_warning_24
                    } else {
                        R.drawable.baseline_directions_car_filled_24
                    }
                )
            }
        }
        // The tracker button's word shows beside it and opens the tracker too.
        menuButtonLabel?.setVisible(value)
        // A listener is attached only if none exists yet, so setting this repeatedly never stacks
        // or replaces click handlers.
        menuButton?.takeIf { !it.hasOnClickListeners() }?.setOnClickListener { onMenuButtonClick(it) }
        menuButtonLabel?.takeIf { !it.hasOnClickListeners() }?.setOnClickListener { onMenuButtonClick(it) }
    }
    private var navigationHidden = false
    set(value) {
        field = value
        // This hides the drawable itself rather than removing it, so the toolbar keeps its
        // navigation slot; false means no animation restart.
        toolbar?.navigationIcon?.setVisible(!value, false)
        toolbar?.setNavigationContentDescription(appContext.getString(R.string.abc_action_bar_up_description))
    }
    private var navigationClickAction: (() -> Unit)? = null
    private var searchVisible = false
    set(value) {
        field = value
        // The search view and the title swap places, so exactly one of them is shown whenever both
        // exist.
        searchView?.visibility = if (value) View.VISIBLE else View.GONE
        titleView?.visibility = if (!value) View.VISIBLE else View.GONE
        // The text colours are reapplied on each set because the search field's own views are
        // restyled here rather than in the layout.
        searchView?.findViewById<EditText>(androidx.appcompat.R.id.search_src_text)?.apply {
            setTextColor(context.resources.getColor(R.color.textColorPrimary))
            setHintTextColor(context.resources.getColor(R.color.textColorSecondary))
        }
        searchView?.findViewById<ImageView>(androidx.appcompat.R.id.search_button)
            ?.setImageResource(R.drawable.baseline_search_24)
    }
    private var iconVisible = false
    set(value) {
        field = value
        navIcon?.setVisible(value)
    }
    private var logoVisible = false
    set(value) {
        field = value
        logoView?.visibility = if (value) View.VISIBLE else View.GONE
    }
    private var iconUrl: String? = null
    set(value) {
        field = value
        // Null or empty URLs, or a missing icon view, skip the load and hide the view.
        val isVisible = value != null && value.isNotEmpty() && iconView != null
        if (isVisible) {
            // The same broken-image drawable covers loading, failure and a null model, so the slot
            // never shows blank while Glide works.
            val requestOptions = RequestOptions()
                .error(R.drawable.baseline_broken_image_24)
                .placeholder(R.drawable.baseline_broken_image_24)
                .fallback(R.drawable.baseline_broken_image_24)
            Glide.with(appContext)
                .load(value)
                .apply(requestOptions)
                .into(iconView!!)
        }
        // Visibility is only touched when the toolbar exists; otherwise the icon view keeps its
        // current state.
        if (toolbar != null) iconView?.setVisible(isVisible)
    }
    /** Setting it shows the title, as [setTitle] does. */
    var title: String? = null
        /**
         * Renamed for the JVM because the generated setter setTitle(String) would clash with the
         * setTitle function below.
         */
        @JvmName("assignTitle")
        set(value) {
            titleView?.text = value
            field = value
        }
    private var titleColor: Int? = null
    private var backgroundColor: Int? = null

    private var backgroundRes: Int? = null
        set(value) {
            field = value
            // A null resource clears the toolbar background entirely.
            toolbar?.background = value?.let { ResourcesCompat.getDrawable(appContext.resources, it, null) }
        }

    private var elevated = false
        set(value) {
            field = value
            appBar?.apply {
                // A flat config drops the shadow: elevation is set to 0 with a tiny translationZ.
                // Otherwise the bar gets 1.5 dp rounded to whole pixels, for example 3 px at
                // density 2.0 or 2 px at density 1.5.
                if (value) {
                    elevation = 0f
                    translationZ = 0.1f
                } else {
                    elevation =
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            1.5f,
                            context.resources.displayMetrics
                        ).roundToInt().toFloat()
                    translationZ = 0f
                }
            }
        }
    private var configured = false

    private var lastConfig: DescriptionDialog? = null

    fun setTitle(title: String?) {
        titleView?.text = title
        this.title = title
    }

    private fun applyTitleColor(color: Int?) {
        titleColor = color
        // Null falls back to white on the bar's blue, or to the primary text colour over the content a see-through bar shows.
        val fallback = if (backgroundColor == Color.TRANSPARENT) R.color.textColorPrimary else R.color.white
        val textColor = color ?: appContext.getResources().getColor(fallback, null)
        // The title, the navigation word and the tracker word always share one colour.
        listOf(titleView, navLabel, menuButtonLabel).forEach { it?.setTextColor(textColor) }
    }

    private fun applyBackgroundColor(color: Int?, animate: Boolean = false) {
        // Returns early when the colour is unchanged; a null colour without animation is otherwise
        // ignored, leaving the current background.
        if (backgroundColor == color) return
        if (animate) {
            // The animation starts from the toolbar's current solid colour, or from the primary
            // colour when the background is not a ColorDrawable.
            val currentColor =
                (toolbar?.background as? ColorDrawable)?.color ?: ContextCompat.getColor(
                    appContext,
                    R.color.primary
                )
            val colorAnimator = ValueAnimator.ofObject(ArgbEvaluator(), currentColor, color)
            colorAnimator.duration = 150
            // Recorded before the animation runs, so a repeat call during the 150 ms sees the
            // target colour and returns early.
            backgroundColor = color
            colorAnimator.addUpdateListener { animator ->
                val animatedValue = animator.animatedValue as Int
                toolbar?.setBackgroundColor(animatedValue)
                appBar?.setBackgroundDrawable(animatedValue.toDrawable())
            }
            colorAnimator.start()
        } else if (color != null) {
            backgroundColor = color
            appBar?.setBackgroundDrawable(color.toDrawable())
            toolbar?.setBackgroundColor(color)
        }
    }

    fun applyConfig(actionBarConfig: DescriptionDialog, animate: Boolean = false) {
        config = actionBarConfig
        // The style reports its chosen colours through the two callbacks. applyTitleColor then
        // runs afterwards so the reported title colour, or the fallback for null, reaches all
        // three labels.
        actionBarConfig.applyStyle(
            AppBarStyleFunctionData(
                appContext,
                animated = animate,
                toolbar = toolbar,
                actionBar = appBar,
                toolbarBackgroundColor = backgroundColor,
                titleView = titleView,
                isBackButtonHidden = navigationHidden,
                onUpdateToolbarTextColor = { titleColor = it },
                onUpdateToolbarBackgroundColor = { backgroundColor = it }
            )
        )
        applyTitleColor(titleColor)
        // Navigation is reapplied last, so the new config's layout params and system UI flags take
        // effect.
        applyNavigation()
    }

    fun addMenuProvider(menuProvider: MenuProvider, owner: LifecycleOwner) {
        menuHost.apply {
            // Removing first keeps a provider from being registered twice when a screen calls this
            // again.
            removeMenuProvider(menuProvider)
            addMenuProvider(menuProvider, owner)
        }
    }

    fun applyActionBarConfig(
        config: DescriptionDialog = Polyline(),
        title: String? = null,
        navigationHidden: Boolean = false,
        menuButtonVisible: Boolean = false,
        logoVisible: Boolean = false,
        searchVisible: Boolean = false,
        iconVisible: Boolean = false,
        showUpArrow: Boolean = true,
        searchHint: CharSequence = activity.resources.getString(R.string.search_hint),
        iconUrl: String? = null,
        onNavigationClick: (() -> Unit)? = null
    ) {
        // The navigation action is replaced and applied on every call, even after the bar is
        // configured.
        navigationClickAction = onNavigationClick
        applyNavigation()
        // Everything below runs once per helper; copy also sets the flag, so a copied helper skips
        // this block too.
        if (configured) return
        // Must precede applyConfig, because applyNavigation shows or hides the activity's support
        // action bar.
        activity.setSupportActionBar(toolbar)
        elevated = config.isFlat()
        setTitle(title)
        this.logoVisible = logoVisible
        this.navigationHidden = navigationHidden
        this.menuButtonVisible = menuButtonVisible
        this.searchVisible = searchVisible
        this.searchHint = searchHint
        this.iconVisible = iconVisible
        this.iconUrl = iconUrl
        this.showUpArrow = showUpArrow
        applyConfig(config)
        configured = true
    }

    /** [applyActionBarConfig] in the form most screens call it. */
    fun applyConfigDefaults(
        config: DescriptionDialog = Polyline(),
        title: String? = null,
        navigationHidden: Boolean = false,
        showLogo: Boolean = false,
        onNavigationClick: (() -> Unit)? = null
    ) = applyActionBarConfig(
        config, title, navigationHidden, logoVisible = showLogo, onNavigationClick = onNavigationClick
    )

    /** [applyActionBarConfig] in the form the list and map screens call it. */
    fun configure(
        config: DescriptionDialog = Polyline(),
        title: String? = null,
        navigationHidden: Boolean = false,
        showMenu: Boolean = false,
        showTitle: Boolean = false,
        showSearchView: Boolean = false,
        isVisible: Boolean = true,
        avatarUrl: String? = null,
        onNavigationClick: (() -> Unit)? = null
    ) = applyActionBarConfig(
        config, title, navigationHidden, menuButtonVisible = showMenu, logoVisible = showTitle,
        searchVisible = showSearchView, showUpArrow = isVisible, iconUrl = avatarUrl,
        onNavigationClick = onNavigationClick
    )

    /** [applyActionBarConfig] in the form the editor screens call it. */
    fun setup(
        config: DescriptionDialog = Polyline(),
        title: String? = null,
        showLogo: Boolean = false,
        onBackClick: (() -> Unit)? = null
    ) = applyActionBarConfig(config, title, logoVisible = showLogo, onNavigationClick = onBackClick)

    fun copy(
        activity: MainActivity,
        appBar: AppBarLayout?,
        useBackArrow: Boolean,
        pendingBadge: Int?
    ) = ActionBarHelper(activity, appBar, useBackArrow).also {
        // The navigation click action is not carried over, so taps on the copy navigate up until
        // applyActionBarConfig sets an action.
        it.setTitle(title)
        it.logoVisible = logoVisible
        it.navigationHidden = navigationHidden
        it.menuButtonVisible = menuButtonVisible
        it.searchVisible = searchVisible
        it.iconVisible = iconVisible
        it.searchHint = searchHint
        it.iconUrl = iconUrl
        // The new helper starts with no background colour, so a null source colour returns early
        // and leaves the new bar as it is.
        it.applyBackgroundColor(backgroundColor)
        it.applyTitleColor(titleColor)
        it.elevated = elevated
        it.backgroundRes = backgroundRes
        // As in applyActionBarConfig, the bar and the up-arrow flag are set before the config
        // applies the navigation, so a hidden bar stays hidden.
        it.activity.setSupportActionBar(it.toolbar)
        it.showUpArrow = showUpArrow
        it.applyConfig(config)
        it.pendingBadge = pendingBadge
        it.configured = true
    }

    fun removeMenuProvider(menuProvider: MenuProvider) =
        menuHost.removeMenuProvider(menuProvider)

    fun updateConfig(config: DescriptionDialog?, animateUpdates: Boolean = false) {
        // Equality is checked against the last config passed here, not the one from
        // applyActionBarConfig; so the first update always applies, even when it matches the
        // starting config.
        if (config == null || (config == lastConfig)) return
        applyConfig(config, animateUpdates)
        elevated = config.isFlat()
        // Rebuilding the menu lets providers pick icons for the new config, for example through
        // isDarkOn.
        menuHost.invalidateMenu()
        lastConfig = config
    }

    fun invalidateMenu() = menuHost.invalidateMenu()
    private fun applySystemUiFlags() {
        val systemRequestsDecorHidden: Boolean = appContext.resources.getBoolean(R.bool.hide_system_decor)
        // The config turns the resource flag into the decor view's visibility bits.
        window.decorView.systemUiVisibility = config.getSystemUiVisibility(systemRequestsDecorHidden)
    }

    private fun applyNavigation() {
        activity.supportActionBar?.apply {
            if (showUpArrow) {
                show()
            } else hide()
        }
        toolbar?.setNavigationOnClickListener { onNavigationClick(it) }
        // The navigation icon's word shows beside it while the icon is set and does what it does.
        navLabel?.setVisible(toolbar?.navigationIcon != null)
        navLabel?.setOnClickListener { onNavigationClick(it) }
        (fragmentContainer.layoutParams as? RelativeLayout.LayoutParams)?.let { params -> config.applyLayoutParams(params) }
        if (config != this.config) {
            activity.setSupportActionBar(toolbar)
            androidx.core.app.ActivityCompat.invalidateOptionsMenu(activity)
        }
        // With useBackArrow set, the window's system UI flags are left untouched.
        if (!useBackArrow) applySystemUiFlags()
    }

    private fun onNavigationClick(view: View) {
        // The invoke result is Unit, never null, so navigateUp runs only when no action is set.
        navigationClickAction?.invoke() ?: run {
            toolbar!!.findNavController().navigateUp()
        }
    }

    private fun onMenuButtonClick(view: View) {
        // Does nothing when the activity has no current fragment wrapper; the callback passed is
        // empty.
        activity.getCurrentFragmentWrapper()?.deleteTripWithCallback(TrackerViewModelFactory.SharedArgs()) {}
    }

    private fun initSearchView(): SearchView? {
        return searchView?.apply {
            // Matches the colours the searchVisible setter applies, so the search field looks the
            // same before and after that setter first runs.
            findViewById<EditText>(androidx.appcompat.R.id.search_src_text).apply {
                setTextColor(ContextCompat.getColor(context, R.color.textColorPrimary))
                setHintTextColor(ContextCompat.getColor(context, R.color.textColorSecondary))
            }
            findViewById<ImageView>(androidx.appcompat.R.id.search_button)
                .setImageResource(R.drawable.baseline_search_24)

        }
    }
}
