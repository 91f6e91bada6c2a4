/*
 * Shows a bottom sheet where the user picks options for a video of a footprint or map, downloads
 * the video and then opens it. newInstance stores the settings args in a Koin scope keyed by their
 * id and puts only that id in the fragment's arguments; the view model is resolved with that id
 * and reads the args back. Clicks on the rows and switches write into the view model's options.
 * The save button starts a download flow, and its progress, completion and failure events drive a
 * VideoProgressController; on completion the sheet closes itself and navigates to the saved file.
 */
package app.sharevideo

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.lifecycleScope
import app.download.DownloadCompleted
import app.download.DownloadFailed
import app.download.DownloadProgress
import app.download.DownloadState
import app.navigation.MainNavigator
import app.ui.binding.SettingsBinding2
import app.video.VideoPageOrientation
import com.zenvalio.R
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.util.ConstrainedBottomSheet
import com.zenvalio.core.util.NetworkUtils
import com.zenvalio.core.util.SnackbarFactory
import com.zenvalio.core.util.isFragmentActive
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import di.shareCreateVideoScope
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope

class ShareVideoDialogFragment : ConstrainedBottomSheet() {

    /**
     * Assigned in onCreateView; every click handler and the lazy presenter read it, so none of
     * them may run before the view is created.
     */
    private lateinit var binding: SettingsBinding2

    /**
     * Built on first access from the id in the arguments, so the fragment needs the bundle that
     * newInstance sets; requireArguments throws if there are no arguments.
     */
    private val viewModel: ShareVideoViewModel by viewModel {
        buildScopeParams()
    }

    /**
     * Built on the first download rather than with the fragment, so it gets the options as they
     * stand at that moment and a binding that already exists.
     */
    private val presenter: VideoProgressController by lazy {
        createPresenter()
    }

    /**
     * Opens the sheet fully expanded but still draggable; the as? cast and the ?.let calls skip
     * everything if the dialog is not a BottomSheetDialog or has no sheet view.
     */
    private fun configureBottomSheet() {
        (dialog as? BottomSheetDialog)?.let { bottomSheetDialog ->
            val bottomSheet =
                bottomSheetDialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            bottomSheet?.let { sheet ->
                val behavior = BottomSheetBehavior.from(sheet)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                behavior.isDraggable = true
            }
        }
    }

    /**
     * dismiss() commits a fragment transaction, which throws once the state has been saved, so a
     * download that finishes while the app is in the background leaves the sheet open instead.
     */
    private fun dismissIfNotSaved() {
        if (!isStateSaved) dismiss()
    }

    /**
     * Hides the wifi row when the options built from the current settings report isRowShown as
     * false, and wires the profile name to the help page.
     */
    private fun setupViews() {
        val options = viewModel.getVideoOptions()
        if (!options.isRowShown) {
            binding.wifiRow.visibility = View.GONE
        }
        binding.profileName.setOnClickListener(::onSupportLinkClicked)
    }

    private fun initViews() {
        setupViews()
    }

    /**
     * Opens a fixed help article through MainNavigator; the clicked view is not used.
     */
    private fun onSupportLinkClicked(view: View) {
        val click: String =
            "https://help.example/hc/articles/16785210727196"
        MainNavigator(this).openUrl(
            click
        )
    }

    /**
     * Pairs the saved file's URI string with the args' footprint and trip, and navigates to the
     * result.
     */
    private fun openVideo(videoUrl: String) {
        val i = viewModel.videoFileFor(videoUrl)
        MainNavigator(this).openFollow(i)
    }

    /**
     * Each of the two rows sets one orientation, and each of the four switches sets one option
     * flag: wifi hides footprints, sound preloads the map, notify hides the intro and dark hides
     * the logo.
     */
    private fun setupOrientationButtons() {
        binding.headerRow.setOnClickListener(::onPortraitClicked)
        binding.profileRow.setOnClickListener(::onLandscapeClicked)
        binding.wifiSwitch.setOnClickListener(::onFirstToggleClicked)
        binding.soundSwitch.setOnClickListener(::onSecondToggleClicked)
        binding.notifySwitch.setOnClickListener(::onThirdToggleClicked)
        binding.darkSwitch.setOnClickListener(::onFourthToggleClicked)
        binding.saveButton.setOnClickListener(::onDownloadClicked)
    }

    private fun onPortraitClicked(view: View) {
        val i = VideoPageOrientation.PORTRAIT
        setOrientation(i)
    }

    private fun onLandscapeClicked(view: View) {
        val i = VideoPageOrientation.LANDSCAPE
        setOrientation(i)
    }

    /**
     * isChecked is read after the click has toggled the switch, so the new state is stored; this
     * flag alone changes, and the other options keep their values.
     */
    private fun onFirstToggleClicked(view: View) {
        viewModel.updateOptions(
            isHideFootprintsEnabled = binding.wifiSwitch.isChecked
        )
    }

    private fun onSecondToggleClicked(view: View) {
        viewModel.updateOptions(
            isPreloadMapEnabled = binding.soundSwitch.isChecked
        )
    }

    private fun onThirdToggleClicked(view: View) {
        viewModel.updateOptions(
            isHideIntroEnabled = binding.notifySwitch.isChecked
        )
    }

    private fun onFourthToggleClicked(view: View) {
        viewModel.updateOptions(
            isHideLogoEnabled = binding.darkSwitch.isChecked
        )
    }

    private fun onDownloadClicked(view: View) {
        downloadVideo()
    }

    /**
     * initialData is a snapshot of the options at creation, so option changes made later are not
     * passed to the controller; the four callbacks let it check network and fragment state and
     * show snackbars.
     */
    private fun createPresenter(): VideoProgressController {
        val options = viewModel.getVideoOptions()
        val ctx = requireContext()

        return VideoProgressController(
            binding = binding,
            initialData = options,
            context = ctx,
            isNetworkAvailable = this::checkPermissions,
            isPresent = this::isStorageAvailable,
            displayMessage = this::onMessageIdReceived,
            displayMessageWithString = this::onMessageReceived
        )
    }

    /**
     * Reports network connectivity through NetworkUtils; it is handed to the controller as
     * isNetworkAvailable.
     */
    private fun checkPermissions(): Boolean {
        return NetworkUtils.isNetworkConnected(this)
    }

    private fun isStorageAvailable(): Boolean {
        return isFragmentActive()
    }

    private fun onMessageIdReceived(
        messageId: Int,
    ) {
        showMessageById(messageId)
    }

    private fun onMessageReceived(
        message: String,
    ) {
        showMessage(message)
    }

    /**
     * Stores the orientation, then mirrors the two rows: portrait gives headerRow corner_topleft2
     * with the landscape icon and profileRow corner_topleft with the portrait avatar, and
     * landscape swaps each pair.
     */
    private fun setOrientation(selectedVideoPageOrientation: VideoPageOrientation) {
        viewModel.updateOptions(
            selectedVideoPageOrientation = selectedVideoPageOrientation,
        )
        when (selectedVideoPageOrientation) {
            VideoPageOrientation.PORTRAIT -> {
                binding.headerRow.background = AppCompatResources.getDrawable(requireContext(), R.drawable.corner_topleft2)
                binding.icon.setImageResource(R.drawable.landscape)
                binding.profileRow.background = AppCompatResources.getDrawable(requireContext(), R.drawable.corner_topleft)
                binding.avatar.setImageResource(R.drawable.portrait)
            }
            VideoPageOrientation.LANDSCAPE -> {
                binding.headerRow.background = AppCompatResources.getDrawable(requireContext(), R.drawable.corner_topleft)
                binding.icon.setImageResource(R.drawable.portrait)
                binding.profileRow.background = AppCompatResources.getDrawable(requireContext(), R.drawable.corner_topleft2)
                binding.avatar.setImageResource(R.drawable.landscape)
            }
        }
    }

    /**
     * Passes the stored id as the single Koin parameter; getString returns null if the key is
     * absent.
     */
    private fun buildScopeParams(): ParametersHolder {
        return parametersOf(
            requireArguments().getString(
                SHARE_VIDEO_DIALOG_FRAGMENT_ID,
            ))
    }

    /**
     * Runs only when presenter.checkNetwork() returns non-null, and otherwise the click does
     * nothing. Collection runs in the fragment's lifecycleScope, so it stops when the fragment is
     * destroyed.
     */
    private fun downloadVideo() {
        val networkAvailable: Boolean = presenter.checkNetwork() != null
        if (networkAvailable) {
            presenter.start()
            lifecycleScope.launch {
                viewModel.download().collect { event: DownloadState ->
                    when (event) {
                        is DownloadProgress -> {
                            presenter.setProgress(event.progress)
                        }

                        is DownloadCompleted -> {
                            // Hides the progress, closes the sheet when the state allows it, then
                            // opens the saved file by its URI string.
                            presenter.hide()
                            dismissIfNotSaved()
                            openVideo(event.uri.toString())
                        }

                        is DownloadFailed -> {
                            // On failure the sheet stays open with an error message, and the error
                            // is written to the log.
                            presenter.showErrorMessage()
                            Log.e("FileDownloadError", event.error.toString())
                        }

                    }
                }
            }
        }
    }

    /**
     * Resolves the string resource and shows it through showMessage.
     */
    fun showMessageById(stringResource: Int) {
        val message = getString(stringResource)
        showMessage(message)
    }

    /**
     * Shows the message in a snackbar built against the sheet's root view.
     */
    fun showMessage(message: String) {
        SnackbarFactory.makeSnackbar(
            requireContext(),
            0,
            binding.root,
            message,
            0,
        )
            .show()
    }

    /**
     * Inflates the binding before any setup, because initViews reads both the binding and the view
     * model.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = SettingsBinding2.inflate(inflater, container, false)
        initViews()
        setupOrientationButtons()
        return binding.root
    }

    /**
     * Runs in onStart because the dialog exists by then, so its sheet view can be found and
     * configured.
     */
    override fun onStart() {
        super.onStart()
        configureBottomSheet()
    }

    companion object Factory {

        const val SHARE_VIDEO_DIALOG_FRAGMENT_ID: String = "shareCreateVideoDialogFragmentId"

        /**
         * Puts the args into the Koin scope for their id, creating that scope if needed, through
         * the ShareVideoViewModelFactory found there; the view model later reads them back under
         * the same id and qualifier.
         */
        private fun saveInitialData(
            initialData: ShareVideoSettingsArgs,
        ) {
            val scopeActual: Scope =
                GlobalContext.get().getOrCreateScope(
                    scopeId = initialData.getId(),
                    qualifier = shareCreateVideoScope,
                )

            scopeActual
                .get<ShareVideoViewModelFactory> { parametersOf(initialData.getId()) }
                .setArgs(args = initialData)
        }

        /** The dialog for one footprint's video. */
        fun create(footprint: Footprint): ShareVideoDialogFragment = newInstance(footprint = footprint)

        /**
         * Both inputs may be null. The args are registered before the fragment is returned, and
         * the bundle carries only their getId() value.
         */
        fun newInstance(
            footprint: Footprint? = null,
            map: Map? = null,
        ): ShareVideoDialogFragment {
            val initialData =
                ShareVideoSettingsArgs(
                    footprint = footprint,
                    trip = map,
                )
            saveInitialData(initialData)

            val fragment = ShareVideoDialogFragment()
            val args = Bundle()
            args.putString(SHARE_VIDEO_DIALOG_FRAGMENT_ID, initialData.getId())
            fragment.arguments = args
            return fragment
        }
    }
}
