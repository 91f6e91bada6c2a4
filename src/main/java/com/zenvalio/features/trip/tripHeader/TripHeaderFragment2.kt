/*
 * Renders the trip stats card: name, date range, a description with a read-more link, a countdown
 * or "currently" badge, stats flags, a privacy icon and overlapping user avatars. bindViewState
 * stores the trip and then runs each bind step against the binding, so onCreateView must already
 * have inflated it. Tapping the avatars calls callbacks.onExtraPressed, while the flags and the
 * read-more link open bottom sheets built from the stored trip.
 */
package com.zenvalio.features.trip.tripHeader

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenvalio.R
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.util.applyReadMore
import com.zenvalio.core.util.isNotEmpty
import com.zenvalio.core.util.pick
import com.zenvalio.core.util.setTagsText
import com.zenvalio.core.util.showUserAvatars
import com.zenvalio.core.util.setVisible
import com.zenvalio.features.trip.TripViewModel
import app.ui.binding.StatsCardBinding
import org.json.JSONArray
import kotlin.math.roundToInt

class TripHeaderFragment2(
    onFragmentInstantiated: () -> Unit = {}
) : BaseTripHeaderFragment(onFragmentInstantiated) {

    // Assigned in onCreateView; because it is lateinit, any bind call made before that throws.
    private lateinit var binding: StatsCardBinding

    private var trip: Map? = null
    private var descriptionShown: Boolean = false

    // The trip is stored first because every bind step below reads the field rather than the
    // parameter.
    override fun bindViewState(tripViewState: TripViewModel.TripViewState, callbacks: TripHeaderViewHolder.TripHeaderCallbacks) {
        super.bindViewState(tripViewState, callbacks)
        trip = tripViewState.trip
        bindTripName()
        bindSubtitle()
        bindDescription()
        bindLikesCount()
        bindStatsFlags()
        bindPrivacy(tripViewState.isTripOwner)
        bindUserIcons(tripViewState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = StatsCardBinding.inflate(inflater, container, false)

        binding.tripUserIconContainer.setOnClickListener(::onRootClick)

        return binding.root
    }

    private fun onRootClick(view: View) {
        callbacks?.onExtraPressed()
    }

    private fun bindLikesCount() {
        // Future trips show a day countdown capped at 999, and the text style depends on whether
        // the count is above 99; for example 1200 days shows 999 in the style for large counts,
        // while 0 or null days hides the card.
        if (trip?.isFuture == true) {
            val daysUntilTrip = trip?.daysUntilStart
            if (daysUntilTrip != null && daysUntilTrip > 0) {
                binding.stats.root.setVisible(true)
                binding.stats.value.text = daysUntilTrip.coerceAtMost(999L).toString()
                binding.stats.value.setTextAppearance(
                    (daysUntilTrip > 99).pick(
                        R.style.TextAppearance_ZenvaLio_HeaderMedium,
                        R.style.TextAppearance_ZenvaLio_HeaderLight
                    )
                )
            } else {
                binding.stats.root.setVisible(false)
            }
        } else if (trip?.current == true) {
            binding.stats.root.setVisible(false)
            binding.currently.setVisible(true)
            return
        } else {
            binding.stats.root.setVisible(false)
        }
        binding.currently.setVisible(false)
    }

    private fun bindSubtitle() {
        binding.title.text = trip?.dateRange
        binding.subTitleContainer.visibility =
            if (trip?.dateRange != null)
                View.VISIBLE
            else
                View.GONE
    }

    private fun bindDescription() {
        binding.description.text = pickTitle()
        // INVISIBLE rather than GONE keeps the description's space in the layout when there is no
        // text.
        binding.description.visibility =
            (!binding.description.text.isNullOrEmpty()).pick(View.VISIBLE, View.INVISIBLE)
        bindDescriptionLink()
    }

    private fun pickTitle(): String? {
        // Falls back from the trip's own description to the default description, then to the date
        // range, and returns null when all three are empty.
        return when {
            trip?.description.isNotEmpty() -> trip?.description
            trip?.descriptionDefault.isNotEmpty() -> trip?.descriptionDefault
            trip?.dateRange.isNotEmpty() -> trip?.dateRange
            else -> null
        }
    }

    private fun bindDescriptionLink() {
        if (descriptionShown) {
            return
        }

        // The two-line read-more link is added only for the trip's own description and not for the
        // fallbacks, since the dialog shows only that text.
        if (trip?.description.isNotEmpty()) {
            binding.description.applyReadMore(
                maxLines = 2,
                readMoreText = getString(R.string.read_more),
                color = -1,
                alpha = 0.7f,
                onReadMoreClick = ::openDescriptionDialog
            )
        }
    }

    private fun openDescriptionDialog() {
        showDescriptionDialog()
    }

    private fun bindStatsFlags() {
        val flags = trip?.statsFlags
        with(binding.statsFlags) {
            if (flags != null) {
                setTagsText(flags, 7, ::onStatsFlagsClicked)
            } else {
                text = null
            }
        }
    }

    private fun onStatsFlagsClicked() {
        showStatsDialog(trip!!)
    }

    private fun bindTripName() {
        binding.caption.text = trip?.name
    }

    private fun bindPrivacy(isTripOwner: Boolean) {
        // The icon is shown only to the trip owner.
        binding.tripPrivacyIcon.setVisible(isTripOwner)
        // The checks run in order: a private or archived trip gets the lock, and any privacy value
        // not matched here gets the public icon.
        binding.tripPrivacyIcon.setImageResource(
            if (trip?.privacy == "private")
                R.drawable.ic_lock
            else if (trip?.archived == true)
                R.drawable.ic_lock
            else if (trip?.privacy == "followers")
                R.drawable.ic_followers_only
            else if (trip?.privacy == "close_friends")
                R.drawable.ic_close_friends
            else
                R.drawable.ic_public
        )
    }

    private fun showStatsDialog(trip: Map) {
        // A null country list gives an empty array; a string that is not a valid JSON array makes
        // the JSONArray constructor throw.
        val countryListJson = trip.statsCountryList?.let { JSONArray(it) } ?: JSONArray()

        CountryListBottomSheet(
            requireContext(),
            CountryListBottomSheet.BottomSheetData(countryListJson)
        ).apply {
            inflateContent(this@TripHeaderFragment2.layoutInflater)
        }.show()
    }

    private fun showDescriptionDialog() {
        // Does nothing when there is no trip or no description.
        val desc = trip?.description ?: return

        DescriptionBottomSheet(
            requireContext(),
            DescriptionBottomSheet.BottomSheetData(desc)
        ).apply {
            inflateContent(this@TripHeaderFragment2.layoutInflater)
        }.show()
    }

    private fun bindUserIcons(viewState: TripViewModel.TripViewState) {
        binding.tripUserIconContainer.setVisible(trip?.dateRange != null)
        // At most 10 avatars are drawn, and each one's overlap comes from computeIconOffset.
        showUserAvatars(
            binding.tripUserIconContainer,
            users = viewState.tripUsers,
            maxCount = 10,
            overlap = { index, width, total -> computeIconOffset(index, width, total) }
        )
    }

    companion object {
        // Overlap offset between user icons, depending on how many icons there are
        private fun computeIconOffset(index: Int, width: Float, total: Int): Int {
            // Dividing by a negative factor makes the offset negative, and the divisor shrinks as
            // total grows; for index 1, width 10 and total 3, the offset 21 divided by -2.0 is
            // -10.5, which roundToInt turns into -10.
            val offset = 2 * width + index

            return (offset / when {
                total > 5 -> -1.75f
                total > 2 -> -2.0f
                else -> -4.0f
            }).roundToInt()
        }
    }
}
