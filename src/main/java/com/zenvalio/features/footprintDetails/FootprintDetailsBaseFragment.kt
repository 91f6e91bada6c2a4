/*
 * Base class for footprint detail screens. It keeps the current Footprint and reloads it from the
 * content provider through a CursorLoader. It also offers delete, edit and video-share actions to
 * subclasses. A subclass must set footprint before onViewCreated, because the loader's query reads
 * it. A server delete shows a loading dialog, which a later loader row or a local broadcast
 * carrying this footprint's localId then closes. navigateBack pops the screen at most once. The
 * receiver is registered only between onStart and onStop.
 */
package com.zenvalio.features.footprintDetails

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zenvalio.R
import com.zenvalio.core.contentprovider.ZenvaLioContentProvider
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.service.AttachmentProcessingService
import com.zenvalio.core.util.NetworkUtils
import com.zenvalio.core.util.SequenceCounter
import com.zenvalio.core.util.SnackbarHelper
import app.data.repository.DatabaseManager
import app.dialog.CancelableProgressDialogFragment
import app.ui.fragments.BaseFragment
import footprint.navigation.ExistingFootprintNavigator
import app.sharevideo.ShareVideoDialogFragment

abstract class FootprintDetailsBaseFragment : BaseFragment(true) {

    /**
     * Non-null only while a server delete is pending; onLoadFinished checks it to decide whether
     * the sync status should close the dialog.
     */
    protected var loadingDialog: DialogFragment? = null
        private set
    protected lateinit var footprint: Footprint
    /**
     * Set by the first navigateBack and never cleared, so the receiver and the loader cannot both
     * pop the back stack.
     */
    private var refreshRequested = false
    /**
     * Id of the loader started for the current view, kept so the next onViewCreated can destroy
     * it.
     */
    private var loaderId: Int? = null

    private val route = "footprint/details"
    override val screenName: String
        get() = route

    protected fun showCreateVideoDialog() {
        val dialogFragment = ShareVideoDialogFragment.newInstance(footprint)
        dialogFragment.show(childFragmentManager, "create_video_dialog")
    }

    protected fun deleteFootprint() {
        // The server-specific title is used only for an offline footprint that already has a
        // server id.
        val titleRes = if (footprint.offline && footprint.hasServerId()) {
            R.string.delete_this_footprint_on_server
        } else {
            R.string.delete_this_footprint
        }

        val dialog: AlertDialog = AlertDialog.Builder(requireContext()).create()
        dialog.setTitle(resources.getString(titleRes))
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, resources.getString(R.string.delete)) { _, _ ->
            if (footprint.offline) {
                DatabaseManager.getInstance().deleteMapFootprintsAsync(footprint.localId, true)
                AttachmentProcessingService.startGarbageCollection(requireContext(), DatabaseManager.getInstance().currentUser)
            } else {
                val context = requireContext()
                if (NetworkUtils.isConnected(context)) {
                    // The dialog is shown before the request so that onLoadFinished or
                    // deleteReceiver has something to close when the outcome arrives.
                    showLoadingDialog()
                    storage.deleteFootprint(footprint)
                } else {
                    coreUtil.showNoConnectionError()
                }
            }
        }
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, resources.getString(R.string.cancel)) { dialogInterface: DialogInterface, _: Int ->
            onDialogCancelled(dialogInterface)
        }
        // Styling waits for the show listener because AlertDialog buttons exist only once the
        // dialog is shown; the positive button gets a red background, a tinted clear icon and bold
        // text.
        dialog.setOnShowListener {
            val buttonPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            buttonPositive.background = ContextCompat.getDrawable(requireContext(), R.drawable.red_button)
            val ex = ContextCompat.getDrawable(requireContext(), R.drawable.ic_clear_white)
            ex!!.setTint(ContextCompat.getColor(requireContext(), R.color.white))
            buttonPositive.setCompoundDrawablesRelativeWithIntrinsicBounds(ex, null, null, null)
            buttonPositive.setTypeface(buttonPositive.typeface, Typeface.BOLD)
        }
        dialog.show()
    }

    protected fun editFootprint() {
        // The navigator's callback writes the edited footprint back into this fragment's field.
        val navigator = ExistingFootprintNavigator(footprint) { value -> footprint = value }
        this.navigator.navigateWithHandler(navigator)
    }

    /**
     * Hook called after each loaded row has replaced footprint; the default does nothing.
     */
    protected open fun onFootprintLoaded() { }
    /**
     * Returning true keeps the screen open when the loader finds no row; false makes an empty
     * result pop back.
     */
    abstract fun shouldFinishOnEmpty(): Boolean

    /**
     * The server confirmed the delete of this footprint (ZenvaLioApi, request 90): the details
     * close, also when the list that opened them asked to ignore an empty row.
     */
    private val deleteReceiver = object : BroadcastReceiver() {
        // Acts only when the broadcast's EXTRA_FOOTPRINT_ID equals this footprint's localId; a
        // null intent or another id is ignored.
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.getStringExtra("com.zenvalio.app.EXTRA_FOOTPRINT_ID") == footprint.localId) {
                dismissDialog()
                navigateBack()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(deleteReceiver, IntentFilter("com.zenvalio.app.BROADCAST_FOOTPRINT_DELETED"))
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(deleteReceiver)
        dismissDialog()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A recreated view destroys the previous loader and starts one under a fresh
        // SequenceCounter id, so the query is rebuilt from the current footprint.
        loaderId?.let { loaderManager.destroyLoader(it) }
        val newLoaderId = SequenceCounter.next()
        loaderId = newLoaderId
        loaderManager.initLoader(newLoaderId, null, loaderCallbacks)
    }

    private val loaderCallbacks: LoaderManager.LoaderCallbacks<Cursor?> = object : LoaderManager.LoaderCallbacks<Cursor?> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor?> {
            val context = requireContext()
            // Targets a single row: for localId 42 the URI is FOOTPRINTS_URI followed by /42.
            val uri = Uri.parse(ZenvaLioContentProvider.FOOTPRINTS_URI.toString() + "/" + footprint.localId)
            val projection = Footprint.projection
            // Online footprints are queried with no selection.
            val selection: String? = if (footprint.offline) {
                "fp_offline = 1" // Select only offline footprints
            } else {
                null
            }
            return CursorLoader(context, uri, projection, selection, null, null)
        }

        override fun onLoadFinished(loader: Loader<Cursor?>, cursor: Cursor?) {
            // A null or closed cursor is handled like a removed footprint: close any dialog and
            // leave.
            if (cursor == null || cursor.isClosed) {
                dismissDialog()
                navigateBack()
                return
            }
            // Only the first row is read; isAfterLast right after moveToFirst means the cursor is
            // empty.
            cursor.moveToFirst()
            if (!cursor.isAfterLast) {
                footprint = Footprint(cursor)

                // While a delete is pending, syncStatus 4 shows the operation_server_failed
                // message and closes the dialog, and 0 just closes it. Null or any other value
                // leaves it open.
                if (loadingDialog != null) {
                    if (footprint.syncStatus != null && footprint.syncStatus == 4) {
                        SnackbarHelper.showMessage(coreUtil, R.string.operation_server_failed)
                        dismissDialog()
                    } else if (footprint.syncStatus != null && footprint.syncStatus == 0) {
                        dismissDialog()
                    }
                }

                onFootprintLoaded()
            } else if (!shouldFinishOnEmpty()) {
                navigateBack()
            }
        }

        override fun onLoaderReset(loader: Loader<Cursor?>) {}
    }

    private fun showLoadingDialog() {
        loadingDialog = CancelableProgressDialogFragment.newInstance(-1, resources.getString(R.string.please_wait))
        loadingDialog!!.show(childFragmentManager, "dialog")
    }

    private fun dismissDialog() {
        // Dismissing allows state loss so it can run from onStop or a broadcast. Any exception is
        // caught and not rethrown, and loadingDialog then keeps its value.
        try {
            if (loadingDialog != null) {
                loadingDialog!!.dismissAllowingStateLoss()
                loadingDialog = null
            }
        } catch (e: Exception) {
            e.toString()
        }
    }

    private fun navigateBack() {
        if (!refreshRequested) {
            refreshRequested = true
            navigator.popBackStack()
        }
    }

    private fun onDialogCancelled(dialog: DialogInterface) {
        dialog.dismiss()
    }
}
