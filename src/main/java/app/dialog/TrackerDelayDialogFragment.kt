package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.SwitchCompat
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.util.ConstrainedBottomSheet
import com.zenvalio.features.tracker.TrackerFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Bottom sheet for choosing the tracker delay of one trip (0, 1, 3 or 7 days) and the "no delay
 * cf" flag. Changes go to activity.setTrackerDelay. The sheet never edits trip itself, except
 * through updateTrip.
 */
class TrackerDelayDialogFragment : ConstrainedBottomSheet() {

    // The tracker screen shows this sheet in its child fragment manager, so it stays the parent
    // when the system re-creates both; the trip comes from the arguments newInstance sets.
    private val activity: TrackerFragment get() = requireParentFragment() as TrackerFragment
    private val trip: Map by lazy { requireArguments().getParcelable<Map>(ARG_TRIP)!! }

    private lateinit var checkMarkNonImageView: ImageView
    private lateinit var checkMark1DayImageView: ImageView
    private lateinit var checkMark3DaysImageView: ImageView
    private lateinit var checkMark7DaysImageView: ImageView
    private lateinit var cfSwitch: SwitchCompat

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireActivity())
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "tracker/delay")
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "TrackerDelayDialogFragment")
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)

        val rootView = inflater.inflate(R.layout.dialog_fragment_tracker_item_delay, container, false)
        checkMarkNonImageView = rootView.findViewById(R.id.checkmark_none)
        checkMark1DayImageView = rootView.findViewById(R.id.checkmark_1_day)
        checkMark3DaysImageView = rootView.findViewById(R.id.checkmark_3_days)
        checkMark7DaysImageView = rootView.findViewById(R.id.checkmark_7_days)
        cfSwitch = rootView.findViewById(R.id.dialog_tracker_item_delay_cf_no_delay)

        // The switch state is set before its listener is attached, so building the view submits
        // nothing.
        updateCheckMarks()
        setCfSwitchChecked()

        rootView.findViewById<View>(R.id.dialog_tracker_item_delay_none_row).setOnClickListener { onNoDelayClick(it) }
        rootView.findViewById<View>(R.id.dialog_tracker_item_delay_1day_row).setOnClickListener { onOneDayClick(it) }
        rootView.findViewById<View>(R.id.dialog_tracker_item_delay_3days_row).setOnClickListener { onThreeDaysClick(it) }
        rootView.findViewById<View>(R.id.dialog_tracker_item_delay_7days_row).setOnClickListener { onSevenDaysClick(it) }

        cfSwitch.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean -> onCfSwitchChanged(isChecked) }

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Fully expand the sheet
        super.onViewCreated(view, savedInstanceState)
        try {
            val dialog = checkNotNull(dialog) as BottomSheetDialog
            // BottomSheetBehavior.from needs the dialog's design_bottom_sheet container, which
            // carries the behavior, not rootView.
            val bottomSheet = checkNotNull(dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)) as FrameLayout
            val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        } catch (e: NullPointerException) {
            // fail silently
        }
    }

    /**
     * Copies the two delay fields into the Map given to newInstance, which is the caller's
     * object until the system re-creates the sheet, then refreshes the UI. If trackerNoDelayCf
     * differs from the switch, setting it fires the change listener, which submits again.
     */
    fun updateTrip(updatedTrip: Map) {
        trip.run {
            trackerDelayDays = updatedTrip.trackerDelayDays
            trackerNoDelayCf = updatedTrip.trackerNoDelayCf
        }
        updateCheckMarks()
        setCfSwitchChecked()
    }

    private fun onNoDelayClick(@Suppress("UNUSED_PARAMETER") view: View) {
        // The checkmark follows the click at once. trip.trackerDelayDays stays old until updateTrip
        // arrives.
        updateCheckMarks(0)
        applyDelay(0)
    }

    private fun onOneDayClick(@Suppress("UNUSED_PARAMETER") view: View) {
        updateCheckMarks(1)
        applyDelay(1)
    }

    private fun onThreeDaysClick(@Suppress("UNUSED_PARAMETER") view: View) {
        updateCheckMarks(3)
        applyDelay(3)
    }

    private fun onSevenDaysClick(@Suppress("UNUSED_PARAMETER") view: View) {
        updateCheckMarks(7)
        applyDelay(7)
    }

    private fun onCfSwitchChanged(isChecked: Boolean) {
        setCfSwitchChecked(isChecked)
        // Keeps trip's current delay. With trackerDelayDays = 3 and the switch turned on, this submits
        // (trip, 3, true).
        applyDelay(noDelayCf = isChecked)
    }


    /**
     * Any argument left out falls back to the trip's stored value, so a delay click resends the
     * stored cf flag unchanged.
     */
    private fun applyDelay(newDelay: Int = trip.trackerDelayDays, noDelayCf: Boolean = trip.trackerNoDelayCf) {
        activity.setTrackerDelay(trip, newDelay, noDelayCf)
    }

    /**
     * Only 0, 1, 3 and 7 have a checkmark. Any other delay leaves all four hidden.
     */
    private fun updateCheckMarks(newDelay: Int = trip.trackerDelayDays) {
        checkMarkNonImageView.visibility = if (newDelay == 0) View.VISIBLE else View.INVISIBLE
        checkMark1DayImageView.visibility = if (newDelay == 1) View.VISIBLE else View.INVISIBLE
        checkMark3DaysImageView.visibility = if (newDelay == 3) View.VISIBLE else View.INVISIBLE
        checkMark7DaysImageView.visibility = if (newDelay == 7) View.VISIBLE else View.INVISIBLE
    }

    private fun setCfSwitchChecked(newChecked: Boolean = trip.trackerNoDelayCf) {
        cfSwitch.isChecked = newChecked
    }

    companion object {
        private const val ARG_TRIP = "com.zenvalio.app.EXTRA_MAP"

        fun newInstance(trip: Map): TrackerDelayDialogFragment {
            val fragment = TrackerDelayDialogFragment()
            fragment.arguments = Bundle().apply { putParcelable(ARG_TRIP, trip) }
            return fragment
        }
    }
}
