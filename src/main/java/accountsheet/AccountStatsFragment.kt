/*
 * Shows an account's travel statistics in a scrolling sheet inside the account screen. The stats
 * come from the resource state of an AccountMapViewModel that is shared with the enclosing
 * AccountFragment. Each change to that state runs refreshViews, which updates the offline refresh
 * button, binds the summary, then binds the full stats read by key from a JSONObject. Sheet flags
 * such as minimized, scrolled and tab are written back through updateProfileState. The scroll
 * offset is saved to and restored from the shared BottomViewModel across stop and resume.
 */
package accountsheet

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.account.map.AccountBottomTab
import app.account.map.AccountMapViewModel
import app.account.map.BottomViewModel
import app.extensions.toScrollState
import app.maps.model.MapCoordinatesModel
import app.navigation.MainNavigator
import app.ui.binding.StatsBinding
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.util.NetworkUtils
import com.zenvalio.core.util.isFragmentActive
import com.zenvalio.core.util.setClickAction
import com.zenvalio.core.util.setVisible
import com.zenvalio.features.account.AccountFragment
import com.zenvalio.features.account.AccountNavArgs
import com.zenvalio.ui.MainActivity
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import org.json.JSONObject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import java.util.Locale

class AccountStatsFragment : Fragment() {

    /**
     * Resolved on first use, so it must not be read before the fragment is attached under an
     * AccountFragment. Both view models use it as their owner, so they are shared with that parent
     * and its other children.
     */
    private val accountFragment: AccountFragment by lazy {
        resolveAccountParent()
    }

    private val mainActivity: MainActivity by lazy {
        requireActivity() as MainActivity
    }
    /**
     * Keyed by the "arg_id" string that newInstance stores. The !! throws when the fragment is
     * created without it.
     */
    private val accountViewModel: AccountMapViewModel by viewModel(
        ownerProducer = { accountFragment },
        parameters = { parametersOf(requireArguments().getString("arg_id")!!) }
    )

    private val bottomViewModel: BottomViewModel by viewModel(
        ownerProducer = { accountFragment }
    )

    /**
     * Taken from the activity's current fragment wrapper on first use. The !! throws if the
     * activity returns null at that moment.
     */
    val placesTool: MainNavigator by lazy {
        mainActivity.getCurrentFragmentWrapper()!!
    }

    /**
     * Assigned in onCreateView. The save and stop overrides check isInitialized before using it.
     */
    lateinit var binding: StatsBinding

    // Walks up the parent chain until the hosting AccountFragment is found.
    private fun resolveAccountParent(): AccountFragment {
        var parent: Fragment? = parentFragment
        while (parent != null) {
            if (parent is AccountFragment) {
                return parent
            }

            parent = parent.parentFragment
        }
        // Reached only when no ancestor is an AccountFragment, so the lazy accountFragment and
        // both view models fail on first access.
        throw NullPointerException()
    }

    /**
     * Returns null when the resource state has no data or the model has no stats. The data is cast
     * to a nullable MapCoordinatesModel. Each call builds a new JSONObject, so every
     * getStatsJson() below serializes and parses the stats again.
     */
    private fun getStatsJson(): JSONObject? {
        return (accountViewModel.resourceStateLiveData.value?.data as MapCoordinatesModel?)?.let {
            it.stats?.let { it.toJson()
            }
        }
    }

    private fun JsonElement.toJson(): JSONObject {
        // Goes through a string because the JSONObject constructor takes text. A stats element
        // that is not a JSON object, such as an array, makes that constructor throw.
        val jsonString = Json.encodeToString(JsonElement.serializer(), this)
        return JSONObject(jsonString)
    }

    private fun bindSummary() {
        // With no stats the safe call yields null and the text is cleared. "-" appears only when
        // stats exist but lack the key.
        binding.textCountries.text = getStatsJson()?.optString("countries", "-")
        binding.textOfTheWorldSeen.text = getStatsJson()?.optString("of_the_world_seen", "-")
        binding.buttonProfile.setOnClickListener {
            onProfileClick()
        }
        // Search and Edit places need no stats: they work before the stats arrive or when none do.
        binding.buttonPlaces.setOnClickListener {
            onPlacesClick()
        }
        binding.buttonCompletePlaces.setClickAction(::openPlacesTool)
    }

    private fun onProfileClick() {
        accountViewModel.updateProfileState {
            it.copy(
                tab = AccountBottomTab.PROFILE,
                minimized = true,
                state = 6
            )
        }
    }

    private fun updateRefreshVisibility() {
        val isOffline = !NetworkUtils.isOnline(requireContext())
        // The refresh button takes the content's place only when the device is offline and there
        // are no stats. Online without stats keeps the content visible, and bindStats returns
        // early. Offline with stats already loaded still shows them.
        val needsRefresh = isOffline && getStatsJson() == null
        binding.statisticsRefresh.setVisible(needsRefresh)
        binding.statsContent.visibility = if (needsRefresh) View.INVISIBLE else View.VISIBLE
        binding.restContainer.visibility = if (needsRefresh) View.INVISIBLE else View.VISIBLE
        // Tapping asks the view model for a refresh. Any change to resourceStateLiveData then
        // rebinds through observeStats.
        binding.statisticsRefresh.setOnClickListener {
            accountViewModel.requestAccountRefresh(true)
        }
    }

    private fun openPlacesTool() {
        // The callback handed to the places tool requests an account refresh when the tool invokes
        // it.
        placesTool.openPlacesTool {
            accountViewModel.requestAccountRefresh(true)
        }
    }

    private fun refreshViews() {
        // The order matters. The visibility pass can hide restContainer, and bindStats then makes
        // it visible again once stats exist.
        updateRefreshVisibility()
        bindSummary()
        bindStats()
    }

    private fun bindStats() {
        val binding = binding
        if (!isFragmentActive()) {
            return
        }
        if (getStatsJson() == null) {
            return
        }
        // Undoes an INVISIBLE that updateRefreshVisibility may have set in this pass or an earlier
        // one.
        binding.restContainer.setVisible(true)
        binding.textFootprints.text = getStatsJson()?.optString("footprints", "-")
        binding.textDays.text = getStatsJson()?.optString("days", "-")
        binding.textLikes.text = getStatsJson()?.optString("likes", "-")
        binding.textViews.text = getStatsJson()?.optString("views", "-")
        binding.textPhotos.text = getStatsJson()?.optString("photos", "-")
        binding.textVideos.text = getStatsJson()?.optString("videos", "-")
        getStatsJson()?.optJSONArray("list_of_countries")?.let {
            binding.countryList.setCountries(it)
        }
        getStatsJson()?.let { statsObj ->
            val continents = statsObj.optJSONArray("continents")?: return@let
            for (i in 0 until continents.length()) {
                // Entries for which optString returns null are skipped. An empty or missing array
                // leaves every continent view as it was.
                val id = continents.optString(i, null)?: continue
                // Example: code "EU" becomes "eu", giving the ids stats_continents_eu and
                // text_continents_eu. A code with no matching resource makes getIdentifier return
                // 0, and the ?. skips the view when none is found.
                val continentId = id.lowercase(Locale.getDefault())
                // Continent views are looked up by resource name built from the continent code.
                binding.root.findViewById<View>(
                    resources.getIdentifier(
                        "stats_continents_$continentId",
                        "id",
                        requireActivity().packageName
                    ))?.setVisible(true)
                binding.root.findViewById<TextView>(
                    resources.getIdentifier(
                        "text_continents_$continentId",
                        "id",
                        requireActivity().packageName
                    ))?.apply {
                    setTextColor(ContextCompat.getColor(requireContext(), 2131099804))
                    var drawable: Drawable
                    // The codes na, oc and sa put the icon at the start, which is index 0 of
                    // compoundDrawables. Every other code puts it at the end, index 2. The
                    // drawable is read back after it is set so it can be tinted in the same color
                    // as the text.
                    if (TextUtils.equals(continentId, "na") ||
                        TextUtils.equals(continentId, "oc") ||
                        TextUtils.equals(continentId, "sa")) {
                        setCompoundDrawablesWithIntrinsicBounds(2131231234, 0, 0, 0)
                        drawable = compoundDrawables[0]
                    } else {
                        setCompoundDrawablesWithIntrinsicBounds(0, 0, 2131231234, 0)
                        drawable = compoundDrawables[2]
                    }
                    drawable.setTint(ContextCompat.getColor(requireContext(), 2131099804))
                }
            }
        }
        getStatsJson()?.optJSONObject("highest")?.let { obj: JSONObject ->
            binding.textHighest.apply {
                text = obj.optString("value", "-")
                // Measuring with unspecified specs fills measuredWidth and measuredHeight for the
                // new text before layout. The gradient then runs diagonally across the text, and
                // CLAMP extends the end colors past it.
                measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                paint.shader = LinearGradient(
                    0f,
                    0f,
                    measuredWidth.toFloat(),
                    measuredHeight.toFloat(),
                    Color.parseColor("#549b31"),
                    Color.parseColor("#e0fc50"),
                    Shader.TileMode.CLAMP
                )
            }
            // The listener captures this record's JSON object, so a later rebind replaces it with
            // the newer record.
            binding.containerHighest.setOnClickListener {
                onHighestClick(obj, it)
            }
        }
        // Same steps as the highest record, with a different gradient. If the key is absent, the
        // text and listener from an earlier bind remain.
        getStatsJson()?.optJSONObject("hottest")?.let { obj: JSONObject ->
            binding.textHottest.apply {
                text = obj.optString("value", "-")
                measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                paint.shader = LinearGradient(
                    0f,
                    0f,
                    measuredWidth.toFloat(),
                    measuredHeight.toFloat(),
                    Color.parseColor("#ed682d"),
                    Color.parseColor("#f8dc4a"),
                    Shader.TileMode.CLAMP
                )
            }
            binding.containerHottest.setOnClickListener {
                onHottestClick(obj, it)
            }
        }
        getStatsJson()?.optJSONObject("coldest")?.let { obj: JSONObject ->
            binding.textColdest.apply {
                text = obj.optString("value", "-")
                measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                paint.shader = LinearGradient(
                    0f,
                    0f,
                    measuredWidth.toFloat(),
                    measuredHeight.toFloat(),
                    Color.parseColor("#469bf8"),
                    Color.parseColor("#71f1fc"),
                    Shader.TileMode.CLAMP
                )
            }
            binding.containerColdest.setOnClickListener {
                onColdestClick(obj, it)
            }
        }
        getStatsJson()?.optJSONObject("furthest")?.let { obj: JSONObject ->
            binding.textFurthest.apply {
                text = obj.optString("value", "-")
                measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                paint.shader = LinearGradient(
                    0f,
                    0f,
                    measuredWidth.toFloat(),
                    measuredHeight.toFloat(),
                    Color.parseColor("#ae4a9f"),
                    Color.parseColor("#E734CC"),
                    Shader.TileMode.CLAMP
                )
            }
            binding.containerFurthest.setOnClickListener {
                onFurthestClick(obj, it)
            }
        }
        // Defaults to "0" rather than "-", because the unit label is always set beside it.
        binding.textDistance.text = getStatsJson()?.optString("distance", "0")
        val distanceUnit = getStatsJson()?.optString("distance_unit", "km")
        // "mi" and "nm" each map to their own string resource. "km", a missing key and any other
        // value all fall to the else branch.
        binding.textDistanceUnit.setText(
            when (distanceUnit) {
                "mi" -> 2132018292
                "nm" -> 2132018294
                else -> 2132018287
            }
        )
        binding.textToTheMoon.text = getStatsJson()?.optString("to_the_moon", "-")
        binding.textTimesAroundEarth.text = getStatsJson()?.optString("times_around_earth", "-")
        // With no transport object, the elvis hides the pager. No code in this class shows it
        // again.
        getStatsJson()?.optJSONObject("transport")?.let { obj: JSONObject ->
            binding.transportPagerView.setTransportData(obj)
        } ?: hideTransportView(binding)
    }

    private fun onPlacesClick() {
        // Passes the current user, or null when the account state has no value yet.
        placesTool.openFilteredList(accountViewModel.accountStateLiveData.value?.user)
    }

    private fun onHighestClick(highestFootprint: JSONObject, view: View) {
        // Only localId is set on a fresh Footprint. A missing or JSON-null "footprint" key makes
        // the tap do nothing.
        val footprinte = Footprint()
        if (!highestFootprint.isNull("footprint")) {
            footprinte.localId = highestFootprint.optString("footprint")
            placesTool.showFootprint(footprinte)
        }
    }

    /**
     * Same as onHighestClick. The coldest and furthest handlers below follow the same rule.
     */
    private fun onHottestClick(hottestFootprint: JSONObject, view: View) {
        val footprinte = Footprint()
        if (!hottestFootprint.isNull("footprint")) {
            footprinte.localId = hottestFootprint.optString("footprint")
            placesTool.showFootprint(footprinte)
        }
    }

    private fun onColdestClick(coldestFootprint: JSONObject, view: View) {
        val footprinte = Footprint()
        if (!coldestFootprint.isNull("footprint")) {
            footprinte.localId = coldestFootprint.optString("footprint")
            placesTool.showFootprint(footprinte)
        }
    }

    private fun onFurthestClick(furthestFootprint: JSONObject, view: View) {
        val footprinte = Footprint()
        if (!furthestFootprint.isNull("footprint")) {
            footprinte.localId = furthestFootprint.optString("footprint")
            placesTool.showFootprint(footprinte)
        }
    }

    private fun hideTransportView(binding: StatsBinding) {
        binding.transportPagerView.setVisible(false)
    }

    private fun updateBottomState() {
        // The !! requires profileView to hold a value by the time the view is created. A minimized
        // sheet has its BottomViewModel bundle cleared and is then expanded. A sheet that is
        // already expanded is left unchanged.
        val currentState = accountViewModel.profileView.value!!
        if(currentState.minimized){
            bottomViewModel.clearBundle()
            accountViewModel.updateProfileState {
                it.copy(
                    minimized = false
                )
            }
        }
    }

    private fun setupScrollListener() {
        binding.statsScrollview.setOnScrollChangeListener(
            View.OnScrollChangeListener { _, _, scrollY, _, _ ->
                val isScrolled = scrollY > 0
                accountViewModel.updateProfileState {
                    it.copy(
                        isScrolled = isScrolled
                    )
                }
            })
    }

    private fun restoreScroll(i: Int) {
        binding.statsScrollview.scrollTo(0, i)
    }

    private fun observeStats() {
        accountViewModel.resourceStateLiveData.observe(viewLifecycleOwner) {
            refreshViews()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val stats = StatsBinding.inflate(inflater, container, false)
        binding = stats
        // Binds right away with whatever the view model holds. Once the view lifecycle starts, the
        // observer gets the current value and binds again.
        refreshViews()
        observeStats()
        updateBottomState()
        // Posted, so the listener is attached only when the queued message runs, not during
        // inflation.
        binding.statsScrollview.post { setupScrollListener() }
        return stats.root
    }

    override fun onResume() {
        super.onResume()
        // Posted so the scroll runs after pending view work. Nothing happens when no list state or
        // offset was saved.
        bottomViewModel.listState?.scrollViewTop?.toInt()?.let {
            binding.statsScrollview.post {
                restoreScroll(it)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (this::binding.isInitialized) {
            // Saved both here and in onStop, so the offset is stored whichever of the two runs
            // last.
            bottomViewModel.setListState(binding.statsScrollview.toScrollState())
        }
    }

    override fun onStop() {
        super.onStop()
        if (this::binding.isInitialized) {
            bottomViewModel.setListState(binding.statsScrollview.toScrollState())
        }
    }

    companion object {
        /**
         * The only shown place that sets "arg_id", which accountViewModel requires.
         */
        fun newInstance(navArgs: AccountNavArgs) = AccountStatsFragment().apply {
            arguments = Bundle().apply {
                putString("arg_id", navArgs.navArg)
            }
        }
    }
}
