/*
 * Bottom sheet offering tracker accuracy options 0, 1 and 2 with a check mark on the current one,
 * plus a link to an accuracy hint. On creation it reads the current option from the TravelTracker
 * instance; a tap passes the option to the parent TrackerFragment, moves the check mark at once
 * and dismisses shortly after. Both parent lookups cast requireParentFragment, so the sheet must
 * be shown from a TrackerFragment's child fragment manager or the cast throws.
 */
package app.dialog

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import app.ui.binding.PanelBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.zenvalio.core.util.ConstrainedBottomSheet
import app.travel.TravelTracker
import com.zenvalio.features.tracker.TrackerFragment

class TrackerSettingsDialogFragment : ConstrainedBottomSheet() {

    // The tracker screen shows this sheet in its child fragment manager, so it stays the parent
    // when the system re-creates both.
    private val updateTrackerModus: (Int) -> Unit get() = (requireParentFragment() as TrackerFragment)::updateTrackerModus
    /**
     * These getters look up the parent on each call, so they work only while the sheet is
     * attached.
     */
    private val openTrackerAccuracyHint: () -> Unit get() = (requireParentFragment() as TrackerFragment)::openTrackerAccuracyHint

    /**
     * Set in onCreateView; updateCheckMarks dereferences them with !!, so it must not run before
     * that.
     */
    private var checkMarkOption2: ImageView? = null
    private var checkMarkOption1: ImageView? = null
    private var checkMarkOption0: ImageView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View {
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireActivity())
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "tracker/settings")
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "TrackerSettingsDialogFragment")
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)

        val binding = PanelBinding.inflate(inflater, container, false)
        // Mapping: option 2 uses secondIcon, option 1 firstIcon, option 0 thirdIcon.
        checkMarkOption2 = binding.secondIcon
        checkMarkOption1 = binding.firstIcon
        checkMarkOption0 = binding.thirdIcon

        // A value other than 0, 1 or 2 leaves every check mark hidden.
        updateCheckMarks(TravelTracker.getInstance().accuracy)

        // Rows map to options as rowThree to 0, headerLayout to 1 and rowOne to 2, matching the
        // icons above.
        binding.rowThree.setOnClickListener { selectOption(0) }
        binding.headerLayout.setOnClickListener { selectOption(1) }
        binding.rowOne.setOnClickListener { selectOption(2) }
        binding.panelText.setOnClickListener { openTrackerAccuracyHint() }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Fully expand the sheet
        super.onViewCreated(view, savedInstanceState)
        try {
            val dialog = checkNotNull(dialog) as BottomSheetDialog
            // design_bottom_sheet is the container BottomSheetBehavior is attached to;
            // STATE_EXPANDED opens it to full height rather than the peek height.
            val bottomSheet = checkNotNull(dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)) as FrameLayout
            val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        } catch (e: NullPointerException) {
            // fail silently
        }
    }

    private fun selectOption(option: Int) {
        // The parent is told first, then the check mark moves, then the dismiss is queued.
        updateTrackerModus(option)
        updateCheckMarks(option)
        scheduleDismiss()
    }

    private fun scheduleDismiss() {
        // The new check mark stays visible for 200 ms before the sheet closes.
        Handler().postDelayed({
            dismiss()
        }, 200)
    }

    private fun updateCheckMarks(selectedOption: Int) {
        checkMarkOption1!!.visibility = if (selectedOption == 1) View.VISIBLE else View.INVISIBLE
        checkMarkOption2!!.visibility = if (selectedOption == 2) View.VISIBLE else View.INVISIBLE
        checkMarkOption0!!.visibility = if (selectedOption == 0) View.VISIBLE else View.INVISIBLE
    }

    companion object
}
