/*
 * Shows a bottom-sheet share dialog for one trip. newInstance stores the trip in the arguments.
 * onCreate copies it into TripShareViewModel, then builds a signed private link when
 * isPubliclyShareable holds. onCreateView inflates the card, logs a screen view and wires the
 * buttons. The copy-link, Facebook, WhatsApp and email buttons all go through makePlacesAction,
 * which shows the private-link dialog when a signed link exists and otherwise shares the plain
 * trip URL. Every getter that touches trip needs the argument to have been read first.
 */
package app.trip.share

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.viewModels
import app.data.repository.DatabaseManager
import app.share.ShareBaseActivity
import app.share.model.ReferrerAction
import app.share.model.ShareAction
import app.sharevideo.ShareVideoDialogFragment
import app.ui.binding.ItemCardBinding
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.util.HmacUtil
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.analytics.FirebaseAnalytics

class TripShareDialogFragment : ShareBaseActivity() {

    private var shareLink: String? = null

    private lateinit var binding: ItemCardBinding
    private val viewModel: TripShareViewModel by viewModels()

    /**
     * True only for a trip the user owns or shares that is not public or is archived; e.g. own,
     * privacy "friends", not archived gives true, while own, "public", not archived gives false.
     */
    private val isPubliclyShareable: Boolean get() = isOwnTrip && (!TextUtils.equals(trip.privacy, "public") || trip.archived)

    /**
     * Throws NullPointerException when no trip was set, so every property built on it depends on
     * readTripArgument having stored one.
     */
    private val trip: Map get() = tripViewModel.tripData.value!!

    /**
     * Built from the owner id and the trip id; the signed link appends a query parameter to this
     * same URL.
     */
    private val tripUrl get() = "https://tripshare.example/${trip.userId}/trip/${trip.id}"

    private val tripViewModel: TripShareViewModel get() = viewModel

    /**
     * With a signed link, the dialog gets that link, the plain URL, the trip name and the chosen
     * action; without one, the given direct share runs instead.
     */
    private fun makePlacesAction(shareAction: ShareAction, share: () -> Unit) {
        shareLink?.let {
            showPrivateLinkDialog(ReferrerAction.TRIP, it, tripUrl, trip.name, shareAction)
        } ?: kotlin.run {
            share()
        }
    }

    private fun setupLinkButton() {

        // Without a signed link, the link button and the divider keep the visibility set in the
        // layout.
        if (shareLink == null) {
            return
        }

        binding.name.visibility = View.VISIBLE
        binding.name.setOnClickListener { onShareLinkClicked(it) }
        binding.divider.visibility = View.VISIBLE
    }

    private fun onShareLinkClicked(view: View) {

        invalidateLink(shareLink)
    }

    private fun prepareShareLink() {

        // Runs in onCreate, so the link is ready before onCreateView decides whether to show the
        // link button.
        if (isPubliclyShareable) {
            shareLink = buildShareUrl()
        }
    }

    private fun setupVideoButtons() {

        // Users who neither own nor share the trip get the overlay and button row hidden and no
        // video listeners.
        if (!isOwnTrip) {

            binding.overlay.visibility = View.GONE
            binding.buttonRow.visibility = View.GONE
            return
        }

        binding.footer.setOnClickListener { onVideoPrimaryClicked(it) }
        binding.card.setOnClickListener { onVideoSecondaryClicked(it) }
    }

    private fun onVideoPrimaryClicked(view: View) {
        dismiss()
        showCreateVideoDialog()
    }

    private fun onVideoSecondaryClicked(view: View) {
        dismiss()
        showCreateVideoDialog()
    }

    /**
     * Asks the trip whether it is owned by, or shared with, the logged-in user id from the
     * database singleton.
     */
    private val isOwnTrip:Boolean get() = trip.isOwnedOrSharedWith(DatabaseManager.getInstance().getLoggedUserId())

    private fun logScreenView() {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(requireActivity())
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "share/trip")
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "ShareTripDialogFragment")
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }

    /**
     * Both video buttons dismiss this dialog first and then show this one on the parent fragment
     * manager.
     */
    private fun showCreateVideoDialog() {
        ShareVideoDialogFragment.newInstance(
            map = trip
        ).show(parentFragmentManager, "create_video_dialog")
    }

    /**
     * A null privateLinkSecret adds nothing to the second string passed to hmacSha1.
     */
    private fun buildShareUrl(): String {

        // The link is signed with the trip id and the trip's private-link secret.
        return "$tripUrl?s=${HmacUtil.hmacSha1(trip.id, "SHARE_LINK_SALT_PLACEHOLDER" + (trip.privateLinkSecret ?: ""))}"
    }

    private fun readTripArgument() {

        // A missing bundle or missing "arg_trip" leaves the view model empty, so later reads of
        // trip throw.
        val trip = getArguments()?.getParcelable<Map>("arg_trip")
        if (trip != null) {
            tripViewModel.setTrip(trip)
        }
    }

    override fun getContentView(): View = binding.root

    private fun setupShareButtons() {

        binding.reviews.setOnClickListener { onCopyLinkClicked(it) }

        binding.rating.setOnClickListener { onFacebookClicked(it) }

        binding.tagLabel.setOnClickListener { onWhatsAppClicked(it) }

        binding.price.setOnClickListener { onEmailClicked(it) }
    }

    private fun onEmailClicked(view: View) {
        makePlacesAction(ShareAction.SHARE_TO_EMAIL) { shareToEmail() }
    }

    private fun shareToEmail() {
        shareEmail(tripUrl, trip.name)
    }

    private fun onCopyLinkClicked(view: View) {
        makePlacesAction(ShareAction.SHARE_TO_LINK) { copyLink() }
    }

    private fun copyLink() {
        shareText(tripUrl, trip.name)
    }

    private fun onFacebookClicked(view: View) {
        makePlacesAction(ShareAction.SHARE_TO_FACEBOOK) { shareToFacebook() }
    }

    private fun shareToFacebook() {
        shareFacebook(tripUrl)
    }

    private fun onWhatsAppClicked(view: View) {
        makePlacesAction(ShareAction.SHARE_TO_WHATSAPP) { shareToWhatsApp() }
    }

    private fun shareToWhatsApp() {
        shareWhatsApp(tripUrl)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Must come before prepareShareLink, which reads the trip through isPubliclyShareable.
        readTripArgument()

        prepareShareLink()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Created before the setup calls, because each of them reads the binding.
        binding = ItemCardBinding.inflate(inflater, container, false)

        logScreenView()

        setupLinkButton()

        setupShareButtons()

        setupVideoButtons()

        return binding.root;
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Expands the sheet fully and skips the collapsed state; a NullPointerException, e.g. from
        // a missing sheet view, is swallowed and the default sheet behaviour stays.
        try {
            val dialog = dialog as BottomSheetDialog
            val bottomSheet =
                dialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
            val behavior = BottomSheetBehavior.from(bottomSheet!!)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.skipCollapsed = true
        } catch (ignored: NullPointerException) {
        }
    }

    companion object Factory {

        /**
         * Stores the trip under "arg_trip", the key readTripArgument reads.
         */
        fun newInstance(trip: Map) = TripShareDialogFragment().apply {
            arguments = Bundle().apply {
                putParcelable("arg_trip", trip)
            }
        }
    }
}
