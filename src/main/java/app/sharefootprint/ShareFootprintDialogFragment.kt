/*
 * Bottom-sheet share menu for one footprint. onCreate puts the footprint from the arguments into
 * ShareFootprintViewModel and, for an admin's footprint that is not public or is archived, builds
 * a private link carrying a signed token. onCreateView then shows the copy row when that link
 * exists, wires the share targets and hides the action row for non-admins. Each share target goes
 * through shareWith, which opens the private-link dialog while a private link exists and otherwise
 * shares the public URL directly.
 */
package app.sharefootprint

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.viewModels
import app.share.ShareBaseActivity
import app.share.model.ReferrerAction
import app.share.model.ShareAction
import app.sharevideo.ShareVideoDialogFragment
import app.ui.binding.ItemDetailBinding
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.util.HmacUtil
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.analytics.FirebaseAnalytics

class ShareFootprintDialogFragment : ShareBaseActivity() {

    private lateinit var binding: ItemDetailBinding

    private val viewModelDelegate: ShareFootprintViewModel by viewModels()
    private val viewModel get() = viewModelDelegate

    /**
     * Read through the view model on each access; the !! throws NullPointerException if the
     * fragment was created without a footprint argument, so every caller reading it depends on
     * newInstance having set one.
     */
    private val footprint get() = viewModel.getFootprintData().value!!

    /**
     * Set at most once, in onCreate, and never cleared; its presence both shows the copy row and
     * sends every share button to the private-link dialog.
     */
    private var shareLink: String? = null

    override fun getContentView(): View = binding.root

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The footprint must be in the view model before initShareLink runs, because that step
        // reads it.
        loadFootprintArg()
        initShareLink()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ItemDetailBinding.inflate(inflater, container, false)
        logScreenView()

        setupCopyLink()
        bindClickListeners()
        hideUnlessPublic()

        return binding.root
    }

    /**
     * Hides the action row and separator when admin is false or null, whatever the footprint's
     * privacy.
     */
    private fun hideUnlessPublic() {
        if (footprint.admin != true) {
            binding.apply {
                actionRow.visibility = View.GONE
                separator.visibility = View.GONE
            }
        }
    }

    private fun initShareLink() {
        if (isPubliclyShareable()) {
            shareLink = buildTokenUrl()
        }
    }

    private fun setupCopyLink() {
        if (shareLink == null) {
            return
        }

        binding.apply {
            title.visibility = View.VISIBLE
            title.setOnClickListener(::onCopyClicked)
            divider.visibility = View.VISIBLE
        }
    }

    private fun onCopyClicked(view: View) {
        invalidateLink(this.shareLink)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            val d = dialog as BottomSheetDialog?
            // open the bottom sheet fully expanded
            val behaviour = BottomSheetBehavior.from(d!!.findViewById<View>(R.id.design_bottom_sheet)!! as FrameLayout)
            // skipCollapsed makes a downward drag hide the sheet instead of stopping at the
            // collapsed height.
            behaviour.state = BottomSheetBehavior.STATE_EXPANDED
            behaviour.skipCollapsed = true
        } catch (e: NullPointerException) {
            // without a dialog or sheet view the sheet keeps its default state
        }
    }

    /**
     * True only for an admin: privacy "friends" gives true, privacy "public" gives true only when
     * archived, and a footprint whose admin is false or null always gives false.
     */
    private fun isPubliclyShareable(): Boolean = (footprint.admin == true
            && (!TextUtils.equals(footprint.privacy, "public") || footprint.archived))

    /**
     * The s query parameter is an HMAC-SHA1 of localId, keyed with a fixed prefix followed by
     * privateLinkSecret, appended to the public URL.
     */
    private fun buildTokenUrl(): String = "${buildShareUrl()}?s=${HmacUtil.hmacSha1(footprint.localId, "LINK_SECRET_PLACEHOLDER" + (footprint.privateLinkSecret ?: ""))}"

    private fun loadFootprintArg() {
        arguments?.getParcelable<Footprint>(ARG_FOOTPRINT)?.let {
            viewModel.setFootprint(it)
        }
    }

    private fun logScreenView() {
        val analytics = FirebaseAnalytics.getInstance(requireContext())
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "share/footprint")
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "NorbeToDialogFragment")
        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params)
    }

    private fun bindClickListeners() = binding.apply {
        status.setOnClickListener(::onWhatsappClicked)
        date.setOnClickListener(::onFacebookClicked)
        author.setOnClickListener(::onLinkClicked)
        subtitle.setOnClickListener(::onEmailClicked)

        footerRow.setOnClickListener(::onVideoButtonClicked)
        card.setOnClickListener(::onVideoLinkClicked)
    }

    /**
     * The card and the footer row do the same thing: close this sheet and open the video dialog
     * for the same footprint.
     */
    private fun onVideoLinkClicked(view: View) {
        dismiss()
        showVideoDialog()
    }

    private fun onVideoButtonClicked(view: View) {
        dismiss()
        showVideoDialog()
    }

    private fun showVideoDialog() {
        ShareVideoDialogFragment.newInstance(footprint)
            .show(parentFragmentManager, "create_video_dialog")
    }

    private fun onEmailClicked(view: View) = shareWith(ShareAction.SHARE_TO_EMAIL) {
        shareEmail(buildShareUrl(), footprint.name)
    }

    private fun onLinkClicked(view: View) = shareWith(ShareAction.SHARE_TO_LINK) {
        shareText(buildShareUrl(), footprint.name)
    }

    private fun onFacebookClicked(view: View) = shareWith(ShareAction.SHARE_TO_FACEBOOK) {
        shareFacebook(buildShareUrl())
    }

    private fun onWhatsappClicked(view: View) = shareWith(ShareAction.SHARE_TO_WHATSAPP) {
        shareWhatsApp(buildShareUrl())
    }

    /**
     * Rebuilt on each call from userId and localId; for example userId 7 and localId 42 end the
     * path in 7/footprint/42.
     */
    private fun buildShareUrl(): String {
        return "https://travel-share.example/${footprint.userId}/footprint/${footprint.localId}"
    }

    /**
     * Runs share only when no private link exists; otherwise the private-link dialog gets both
     * links, the title and the chosen action instead.
     */
    private fun shareWith(shareAction: ShareAction, share: () -> Unit) {
        shareLink?.let {
            showPrivateLinkDialog(
                referrer = ReferrerAction.FOOTPRINT,
                privateLink = it,
                publicLink = buildShareUrl(),
                title = footprint.name,
                action = shareAction,
            )
        } ?: run {
            share()
        }
    }

    companion object {
        private const val ARG_FOOTPRINT = "arg_footprint"

        /**
         * Stores the footprint as a Parcelable under ARG_FOOTPRINT, which loadFootprintArg reads
         * back in onCreate.
         */
        fun newInstance(footprint: Footprint): ShareFootprintDialogFragment = ShareFootprintDialogFragment().apply {
            arguments = Bundle().apply {
                putParcelable(ARG_FOOTPRINT, footprint)
            }
        }
    }
}
