/*
 * Shows a bottom sheet the user cannot cancel, where they share a private or a public link through
 * the channel the caller chose, or open a support article in a web view. newInstance packs the
 * referrer, both links, the title and the action into the arguments bundle. Lazy properties read
 * these values back on first use, so the arguments must be set before the view is built.
 * onCreateView inflates the layout, logs a screen view, sets the title and wires three click
 * listeners. onViewCreated then tries to expand the sheet.
 */
package app.share

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.ui.binding.DialogBinding
import com.zenvalio.R
import app.share.model.ReferrerAction
import app.share.model.ShareAction
import com.zenvalio.features.webView.WebViewLauncher
import com.zenvalio.ui.MainActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.analytics.FirebaseAnalytics

class SharePrivateLinkDialog : ShareBaseActivity() {

    /**
     * Assigned in onCreateView; getContentView called before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: DialogBinding

    /**
     * Read once on first access; the arguments must hold a ReferrerAction under the referrer key,
     * or the cast to a non-null type throws.
     */
    private val referrer: ReferrerAction by lazy { readReferrer() }

    private val privateLink: String? by lazy { readPrivateLink() }

    private val publicLink: String? by lazy { readPublicLink() }

    private val title: String? by lazy { readTitle() }

    private val action: ShareAction by lazy { readAction() }

    override fun getContentView(): View = binding.root

    override fun isSheetCancelable(): Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ) = DialogBinding.inflate(inflater, container, false).apply {
        // Stored first because bindReferrer and setupClickListeners read the binding field rather
        // than this receiver.
        binding = this

        logScreenView()
        bindReferrer()
        setupClickListeners()
    }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            val d = checkNotNull(dialog as BottomSheetDialog?)
            val bottomSheet =
                checkNotNull(d.findViewById<FrameLayout>(R.id.design_bottom_sheet))
            val behavior = BottomSheetBehavior.from(bottomSheet)
            // Opens the sheet fully, so the content is not cut to a peek height.
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        } catch (e: NullPointerException) {
            // The sheet keeps its default state
        }
    }

    private fun readPrivateLink() = arguments?.getString("arg_private_link")

    private fun readPublicLink() = arguments?.getString("arg_public_link")

    private fun readReferrer() =
        arguments?.getSerializable("arg_referrer") as ReferrerAction

    /**
     * Same rule as readReferrer: a missing action makes the non-null cast throw.
     */
    private fun readAction() = arguments?.getSerializable("arg_action") as ShareAction

    private fun readTitle() = arguments?.getString("arg_title")

    /**
     * Logs the standard screen_view event with a fixed screen name and class, once per view
     * creation.
     */
    private fun logScreenView() {
        val bundle =
            Bundle().apply {
                putString(FirebaseAnalytics.Param.SCREEN_NAME, "share/private_link")
                putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SharePrivateLinkDialogFragment")
            }
        FirebaseAnalytics
            .getInstance(requireActivity())
            .logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }

    private fun bindReferrer() {
        // The title comes from the referrer passed to newInstance, not from the title argument.
        binding.titleView.setText(referrer.title)
    }

    private fun setupClickListeners() {
        // The confirm button shares the private link, the footer shares the public link, and the
        // message opens the help article.
        binding.confirmButton.setOnClickListener { handlePrivateLinkClick(it) }
        binding.footerView.setOnClickListener { handlePublicLinkClick(it) }
        binding.messageView.setOnClickListener { openSupportArticle(it) }
    }

    /**
     * The email channel needs both the link and the title to be non-null, or the !! operator
     * throws. WhatsApp needs the link, while Facebook and the default text share accept nulls.
     */
    private fun handlePrivateLinkClick(v: View) {
        when (action) {
            ShareAction.SHARE_TO_EMAIL -> shareEmail(privateLink!!, title!!)

            ShareAction.SHARE_TO_WHATSAPP -> shareWhatsApp(privateLink!!)

            ShareAction.SHARE_TO_FACEBOOK -> shareFacebook(privateLink)

            else -> {
                shareText(privateLink, title)
            }
        }
    }

    /**
     * This mirrors handlePrivateLinkClick with the public link and the same null rules for each
     * channel.
     */
    private fun handlePublicLinkClick(v: View) {
        when (action) {
            ShareAction.SHARE_TO_EMAIL -> shareEmail(publicLink!!, title!!)
            ShareAction.SHARE_TO_WHATSAPP -> shareWhatsApp(publicLink!!)

            ShareAction.SHARE_TO_FACEBOOK -> shareFacebook(publicLink)

            else -> {
                shareText(publicLink, title)
            }
        }
    }

    private fun openSupportArticle(v: View) {
        val data = WebViewLauncher.AdditionalWebViewData()

        // The host activity must be a MainActivity, or the cast throws ClassCastException; the web
        // view opens with default extra data.
        WebViewLauncher(
            mainActivity = requireActivity() as MainActivity,
            baseUrl = "https://support.example/hc/articles/360013804994",
        ).openInWebView(data)
    }

    companion object {
        /**
         * The keys written here must match the ones the read functions use, since a mismatch
         * leaves the values null.
         */
        fun newInstance(
            referrer: ReferrerAction,
            privateLink: String?,
            publicLink: String?,
            title: String?,
            action: ShareAction,
        ) = SharePrivateLinkDialog().apply {
            arguments =
                Bundle().apply {
                    putSerializable("arg_referrer", referrer)
                    putString("arg_private_link", privateLink)
                    putString("arg_public_link", publicLink)
                    putString("arg_title", title)
                    putSerializable("arg_action", action)
                }
        }
    }
}
