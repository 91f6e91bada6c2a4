package com.zenvalio.features.placesSearch

import app.ui.actionbar.ActionBarHelper
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.SearchView
import androidx.core.os.bundleOf
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.setFragmentResult
import app.ui.fragments.BaseFragment
import app.ui.binding.FramedListBinding
import com.zenvalio.R
import com.zenvalio.core.util.hideKeyboardFragment
import com.zenvalio.core.util.isConnectedToInternet
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.mapbox.geojson.Point
import org.koin.androidx.viewmodel.ext.android.viewModel
import placesearch.PlaceSearchAdapter
import placesearch.PlaceSearchViewModel
import app.api.Resource
import app.maps.model.AutocompletePlaceModel

/**
 * Place search screen. The selected place is returned to the caller as a fragment result.
 */
class PlaceSearchFragment : BaseFragment(true) {

    private lateinit var binding: FramedListBinding
    private var adapter: PlaceSearchAdapter? = null
    override val appBarProvider: PlaceSearchViewModel by viewModel()

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs once per fragment instance, not each time the view is recreated.
        appBarProvider.initialize()
    }

    /**
     * Inflates a framed list layout and wires search UI, results, and focus behavior.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FramedListBinding.inflate(inflater, container, false)
        setupSearchBar()
        // The observer is registered before the adapter exists. This works because updates are
        // delivered only once the view lifecycle is started, after onCreateView has returned.
        observeState()
        setupResultList()
        registerBackCallback()
        return binding.root
    }

    /**
     * Logs the screen view.
     */
    override fun onResume() {
        super.onResume()
        val analytics = FirebaseAnalytics.getInstance(requireContext())
        val bundle = Bundle()
        bundle.putString("screen_name", "place_search")
        bundle.putString("screen_class", "PlaceSearchActivity")
        analytics.logEvent("screen_view", bundle)
    }

    /**
     * Sets up the action bar and the search view in the toolbar.
     */
    private fun setupSearchBar() {
        appBarProvider.attachActionBar(ActionBarHelper(mainActivity, binding.headerBinding.appBarLayout))
            .applyActionBarConfig(searchVisible = true, searchHint = getString(R.string.map_search_place),
                onNavigationClick = { dismissWithoutResult() })
        binding.headerBinding.toolbar.findViewById<SearchView>(R.id.search_view).let {
            it.isFocusable = true
            // Open at once: the field shows its hint beside the magnifier (not a lone button).
            it.setIconifiedByDefault(false)
            // Posting defers the focus and keyboard request until the view is attached to the
            // window.
            it.post { showKeyboard(it) }
            it.findViewById<ImageView>(androidx.appcompat.R.id.search_mag_icon).setImageResource(R.drawable.ic_travel)
            it.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextChange(query: String): Boolean {
                    // Typing passes false and submit passes true for sendImmediately.
                    searchPlaces(query, false)
                    return true
                }

                override fun onQueryTextSubmit(query: String): Boolean {
                    this@PlaceSearchFragment.hideKeyboardFragment()
                    searchPlaces(query, true)
                    return true
                }
            })
        }
    }

    /**
     * Observes the search state and renders each update.
     */
    private fun observeState() {
        appBarProvider.searchResults.observe(viewLifecycleOwner) { state -> renderState(state) }
    }

    /**
     * Applies the current search state to the rendered list and loading UI.
     */
    private fun renderState(state: Resource<List<AutocompletePlaceModel>>?) {
        val state = appBarProvider.searchResults.value!!

        if (state.isLoading) {
            binding.frameContainer.visibility = View.VISIBLE
            binding.listView.visibility = View.GONE
            binding.rowContainer.visibility = View.GONE
        }else if (state.isSuccess) {
            binding.frameContainer.visibility = View.GONE
            binding.listView.visibility = View.VISIBLE
            binding.rowContainer.visibility = View.GONE
            val geoFuturePlaceResponse = state.data
            // Requires setupResultList to have run. The old rows are cleared first, so a success
            // with null data leaves the list empty rather than stale.
            adapter!!.apply {
                clear()
                if (state.data != null) { addAll(geoFuturePlaceResponse!!) }
                notifyDataSetChanged()
            }
        } else if (state.isError) {
            binding.frameContainer.visibility = View.GONE
            binding.listView.visibility = View.GONE
            // On error the list, the loading frame and the row container are all hidden.
            binding.rowContainer.visibility = View.GONE
            //if it is not the warning unable to geocode
            //log this error to crashlytics
            val errorMessage = state.errorMessage

            // The "Unable to geocode" response and null messages are not reported; every other
            // error message is recorded as a non-fatal exception.
            if (!TextUtils.equals(errorMessage, "{\"error\":\"Unable to geocode\"}") && errorMessage != null){
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("Reason", errorMessage)
                    recordException(Exception(errorMessage))
                }
            }
        }
    }

    /**
     * Sets up the results adapter and list item clicks.
     */
    private fun setupResultList() {
        adapter = PlaceSearchAdapter(requireContext())
        binding.listView.adapter = adapter

        binding.listView.setOnItemClickListener(this@PlaceSearchFragment::onResultClicked)
    }

    /**
     * Returns the place stored in the clicked item's tags.
     */
    private fun onResultClicked(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        // Each row view must carry a Point under tag_placeLocation, or this cast throws. A missing
        // address tag becomes the text "null".
        val selectedPoint = view.getTag(R.id.tag_placeLocation) as Point
        val name = (view.getTag(R.id.tag_address)).toString()
        returnPlace(selectedPoint, name)
    }

    /**
     * Closes the screen without a result when back is pressed.
     */
    private fun registerBackCallback() {
        // Bound to the view lifecycle, so the callback is removed when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object :
            OnBackPressedCallback(true){ override fun handleOnBackPressed() {dismissWithoutResult()} })
    }

    /**
     * Closes the fragment without selecting a location.
     */
    private fun dismissWithoutResult() {
        // Uses the same key as returnPlace with an empty bundle, so the listener receives a result
        // without the coordinate and name extras.
        setFragmentResult(
            "PLACES_SEARCH_FRAGMENT_LISTENER_KEY",
            bundleOf()
        )
        navigator.navigateBack()
    }

    /**
     * Focuses this SearchView and opens the keyboard.
     */
    private fun showKeyboard(view: SearchView) {
        view.requestFocus()
        WindowCompat.getInsetsController(
            /* window = */ requireActivity().window,
            /* view   = */ view
        ).show(WindowInsetsCompat.Type.ime())
    }

    /**
     * Hides the results and shows the row container when there is no internet connection.
     */
    private fun showLocationPrompt() {
        binding.listView.visibility = View.GONE
        binding.rowContainer.visibility = View.VISIBLE
    }

    /**
     * Searches when online and the trimmed query has at least three characters,
     * otherwise hides the results.
     */
    private fun searchPlaces(query: String?, sendImmediately: Boolean) {

        // The trimmed query is searched. Characters up to a space, control characters included,
        // count as whitespace, so "  ab " trims to "ab", which has two characters, becomes null
        // and hides the list.
        val trimmedQuery = query?.trim { it <= ' ' }?.takeIf { q -> q.length >= 3 }

        // The connection check comes before the length check, so offline the prompt shows even for
        // a short or empty query.
        if (requireContext().isConnectedToInternet){
            binding.rowContainer.visibility = View.GONE
            if (trimmedQuery == null) {
                binding.listView.visibility = View.GONE
                return
            } else appBarProvider.search(trimmedQuery, sendImmediately)
        }else showLocationPrompt()
    }

    /**
     * Publishes the selected location as a fragment result and closes the fragment.
     *
     * @param selectedPoint Selected map point.
     * @param name Label associated with the selection.
     */
    fun returnPlace(selectedPoint: Point, name: String) {
        // These keys must match the ones the caller's fragment result listener reads.
        setFragmentResult(
            "PLACES_SEARCH_FRAGMENT_LISTENER_KEY",
            bundleOf(
                "com.zenvalio.app.EXTRA_LAT" to selectedPoint.latitude(),
                "com.zenvalio.app.EXTRA_LNG" to selectedPoint.longitude(),
                "com.zenvalio.app.EXTRA_NAME" to name
            )
        )
        navigator.navigateBack()
    }
}
