/*
 * Shows the details of one footprint and keeps the in-memory copy in step with the content
 * provider through a cursor loader started in onViewCreated. Each row the loader delivers rebuilds
 * footprint and calls initFootprintData so subclasses can redraw. A missing or empty cursor leaves
 * the screen unless ignoreCursorResult is set. Editing launches FootprintActivity and takes back
 * the returned footprint. Deleting either removes an offline copy locally or starts a remote
 * delete behind a loading dialog, which a later cursor row with syncStatus 0 or 4 dismisses.
 * Subclasses must set footprint before onViewCreated, because onCreateLoader reads its id and
 * offline flag.
 */
package com.zenvalio.app.footprintDetails

import android.app.Activity
import android.app.DialogFragment
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.zenvalio.R
import com.zenvalio.app.BaseFragment
import com.zenvalio.app.footprintActivity.FootprintActivity
import com.zenvalio.contentprovider.ZenvaLioContentProvider
import com.zenvalio.datamodel.Footprint
import com.zenvalio.service.AttachmentProcessingService
import com.zenvalio.service.FootprintUploadService
import com.zenvalio.util.LoaderIds
import com.zenvalio.util.isConnected
import com.zenvalio.util.show
import dialogs.ProgressDialogFactory
import repository.FootprintRepository

/**
 * Fragment to allow users to view details of a single Footprint.
 */
abstract class FootprintDetailsFragment : BaseFragment(true) {
    /**
     * Must be assigned before the loader is created, and is replaced on every loader row and on
     * every edit result that carries a footprint.
     */
    protected lateinit var footprint: Footprint
    /**
     * Non-null only while a remote delete started from createDialog is waiting, and onLoadFinished
     * uses its presence to decide whether syncStatus matters.
     */
    protected var loadingDialog: DialogFragment? = null

    override val analyticsScreenID: String = "footprint/details"

    private val editFootprintActivityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult

        // A returned footprint replaces the shown one. No footprint means the screen leaves and
        // the home tab opens.
        val updatedFootprint = result.data?.getParcelableExtra<Footprint>("com.zenvalio.datamodel.EXTRA_FOOTPRINT")
        if (updatedFootprint != null) {
            footprint = updatedFootprint
            initFootprintData()
        }
        if (updatedFootprint == null) {
            navigationService.navigateUp()
            mainActivity.openHomeTab(immediate = true)
        }
        // Handled separately from the edit result, so a returned upload request starts even when
        // the screen has just navigated up.
        val footprintForUpload = result.data?.getParcelableExtra<Footprint>("com.zenvalio.app.EXTRA_FOOTPRINT_UPLOAD")
        if (footprintForUpload != null) {
            if (requireContext().isConnected) {
                FootprintUploadService.startUpload(requireContext().applicationContext, footprintForUpload)
            } else {
                messageDisplayer.showNetworkError()
            }
        }
    }

    /*
     * Field containing an instance of {@link LoaderCallbacks} to be used with the
     * {@link LoaderManager} to retrieve details of a given Footprint.
     */
    protected val loaderCallbacks: LoaderManager.LoaderCallbacks<Cursor> =
        object : LoaderManager.LoaderCallbacks<Cursor> {
            override fun onCreateLoader(
                id: Int,
                args: Bundle?,
            ): Loader<Cursor> =
                CursorLoader(
                    requireContext(),
                    Uri.parse("${ZenvaLioContentProvider.FOOTPRINTS_CONTENT_URI}/${footprint.id}"),
                    Footprint.PROJECTION,
                    if (footprint.offline) "fp_offline = 1" else null,
                    null,
                    null,
                )

            override fun onLoadFinished(
                loader: Loader<Cursor>,
                data: Cursor?,
            ) {
                // A null or closed cursor is treated as the footprint no longer being available.
                if (data == null || data.isClosed) {
                    navigationService.navigateUp()
                } else {
                    data.moveToFirst()
                    // No row after moveToFirst, for example after a delete. Subclasses that set
                    // ignoreCursorResult stay on screen instead of navigating up.
                    if (data.isAfterLast) {
                        if (!ignoreCursorResult) {
                            navigationService.navigateUp()
                        }
                    } else {
                        footprint = Footprint(data)
                        // syncStatus is checked only while the loading dialog is up. 4 shows the
                        // concurrent-update message and closes the dialog, 0 just closes it, and
                        // any other value keeps it waiting for a later row.
                        if (loadingDialog != null) {
                            when (footprint.syncStatus) {
                                4 -> {
                                    messageDisplayer.show(R.string.footprint_update_concurrent_update_message)
                                    dismissLoadingDialog()
                                }
                                0 -> dismissLoadingDialog()
                            }
                        }
                        initFootprintData()
                    }
                }
            }

            override fun onLoaderReset(loader: Loader<Cursor>) {}
        }

    /**
     * Chooses whether an empty cursor is ignored rather than closing the screen.
     */
    abstract val ignoreCursorResult: Boolean

    /**
     * Hook that runs after each loaded row and after an edit result, once footprint holds the new
     * data.
     */
    protected open fun initFootprintData() {
        // Do nothing by default.
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The loader starts only here, after the subclass's onCreateView has set footprint.
        loaderManager.initLoader(LoaderIds.footprintDetails, null, loaderCallbacks)
    }

    override fun onStop() {
        super.onStop()
        // Closes any pending loading dialog when the fragment stops. The state-loss variant avoids
        // failing after state has been saved.
        dismissLoadingDialog()
    }

    private fun createDialog(dialogId: Int) {
        if (dialogId == LOADING_DIALOG) {
            // LOADING_DIALOG is the only id acted on. The dialog is shown on the activity's
            // framework fragment manager with tag "dialog".
            loadingDialog = ProgressDialogFactory.create(-1, resources.getString(R.string.no_network_message))
            loadingDialog!!.show(mainActivity.fragmentManager, "dialog")
        }
    }

    private fun dismissLoadingDialog() {
        loadingDialog?.dismissAllowingStateLoss()
        loadingDialog = null
    }

    protected fun deleteFootprint() {
        // The offline message applies only to an offline copy of a footprint that was already
        // uploaded.
        val messageId =
            if (footprint.offline && footprint.wasUploaded()) {
                R.string.footprint_details_offline_delete_dialog_title
            } else {
                R.string.footprint_details_delete_dialog_title
            }
        val dialog = AlertDialog.Builder(requireContext()).create()
        dialog.setMessage(resources.getString(messageId))
        dialog.setButton(
            DialogInterface.BUTTON_POSITIVE,
            resources.getString(R.string.footprint_details_delete_dialog_confirm),
        ) { dialog, which ->
            if (footprint.offline) {
                // The offline delete is done locally with no network check, then attachment
                // garbage collection runs for the current user.
                FootprintRepository.instance.deleteOffline(footprint.id, removeUriReferences = true)
                AttachmentProcessingService.startGarbageCollection(requireContext(), FootprintRepository.instance.currentUser)
            } else {
                if (requireContext().isConnected) {
                    // The dialog is shown before the remote delete, so onLoadFinished finds it
                    // non-null when the updated syncStatus arrives.
                    createDialog(LOADING_DIALOG)
                    networkManager.deleteRemote(footprint)
                } else {
                    messageDisplayer.showNetworkError()
                }
            }
        }
        dialog.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            resources.getString(R.string.footprint_details_delete_dialog_cancel),
        ) { dialog, _ -> dialog.dismiss() }
        // Styling is applied on show, because the dialog's buttons are only available once it is
        // shown.
        dialog.setOnShowListener {
            val button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            button.background = ContextCompat.getDrawable(requireContext(), R.drawable.ccc_rect_outline_magenta)
            val drawable =
                ContextCompat
                    .getDrawable(
                        requireContext(),
                        R.drawable.ic_delete_black_24dp,
                    )!!
            drawable.setTint(ContextCompat.getColor(requireContext(), R.color.magenta))
            button.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
            button.setTypeface(button.typeface, Typeface.BOLD)
        }
        dialog.show()
    }

    protected fun editFootprint() {
        val intent = Intent(requireContext(), FootprintActivity::class.java)
        // Check if we have a draft for this Footprint.
        val offlineFootprint = FootprintRepository.instance.getOfflineFootprint(footprint.id, true)
        // An existing draft is reopened as-is (new draft false). Otherwise the shown footprint is
        // sent as a new draft.
        if (offlineFootprint != null) {
            intent.putExtra("com.zenvalio.app.EXTRA_NEW_DRAFT", false)
            intent.putExtra("com.zenvalio.app.EXTRA_FOOTPRINT", offlineFootprint)
        } else {
            intent.putExtra("com.zenvalio.app.EXTRA_FOOTPRINT", footprint)
            intent.putExtra("com.zenvalio.app.EXTRA_NEW_DRAFT", true)
        }
        editFootprintActivityResultLauncher.launch(intent)
        // Replaces the default transition with the slide-up animation, called right after launch.
        requireActivity().overridePendingTransition(R.anim.hold, R.anim.footprint_activity_up)
    }

    companion object {
        /**
         * The only dialog id createDialog recognises.
         */
        private const val LOADING_DIALOG = 2
    }
}
