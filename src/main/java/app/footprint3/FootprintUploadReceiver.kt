/*
 * Listens for local broadcasts about attachment and upload state while a footprint is being
 * edited, and reflects them in the edit screen. register and unregister attach the receiver to the
 * fragment's LocalBroadcastManager, and onReceive routes each action to a handler. An upload-state
 * broadcast is ignored if its footprint has a different local id from the footprint held by the
 * fragment's app bar provider. Otherwise it updates that provider, then shows an error, moves the
 * progress bar or finishes the screen with the footprint as the result.
 */
package app.footprint3

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.common.Optional as OptionalValue
import app.footprint.ui2.AttachmentRetryHandler
import app.footprint5.ExistingFootprintState
import app.ui.binding.NewEditFootprintBinding
import com.zenvalio.R
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment
import com.google.firebase.crashlytics.FirebaseCrashlytics

class FootprintUploadReceiver(
    private val binding: NewEditFootprintBinding,
    private val fragment: NewEditFootprintFragment
) : BroadcastReceiver() {

    /**
     * Hands the provider's current footprint back under the footprint extra and finishes the
     * fragment with result code "-1".
     */
    private fun sendFootprintResult() {
        val data = Bundle()
        data.putParcelable(
            "com.zenvalio.datamodel.EXTRA_FOOTPRINT",
            fragment.appBarProvider.footprintState.footprint
        )
        fragment.finishWithResult("-1", data)
    }

    /**
     * A mismatch is reported to Crashlytics only while an existing footprint is being edited, and
     * the report records both footprints' local ids and names and whether each has a server id;
     * otherwise nothing is logged.
     */
    private fun logMismatchedFootprint(footprint: Footprint) {
        if (fragment.appBarProvider.stateFlow.value is ExistingFootprintState) {
            FirebaseCrashlytics.getInstance().run {
                setCustomKey(
                    "broadcasted footprint.id/name",
                    "${footprint.localId}/${footprint.name}"
                )
                setCustomKey(
                    "mFootprint.id/name",
                    "${fragment.appBarProvider.footprintState.footprint.localId}/${fragment.appBarProvider.footprintState.footprint.name}"
                )
                setCustomKey("broadcasted footprint uploaded", footprint.hasServerId())
                setCustomKey(
                    "mFootprint.uploaded",
                    fragment.appBarProvider.footprintState.footprint.hasServerId()
                )
                recordException(Exception("Upload state editing online footprint cancelled due to none matching footprint ids"))
            }
        }
    }

    private fun handleAttachmentState(intent: Bundle?) {
        // Retrying is handed to AttachmentRetryHandler along with the raw extras, which may be
        // null.
        AttachmentRetryHandler(fragment.appBarProvider, fragment, intent).retryAttachment()
    }

    private fun handleUploadState(intent: Bundle?) {
        // Broadcasts without extras are ignored.
        if (intent == null) return
        val uploadState = intent.getInt("com.zenvalio.service.EXTRA_UPLOAD_STATE")
        val footprint = intent.getParcelable<Footprint>("com.zenvalio.app.EXTRA_FOOTPRINT")
        // A null footprint skips the id check and reaches updateFootprint as an empty Optional.
        if (footprint != null && !TextUtils.equals(
                footprint.localId,
                fragment.appBarProvider.footprintState.footprint.localId
            )
        ) {
            logMismatchedFootprint(footprint)
            return
        }
        fragment.appBarProvider.updateFootprint(footprint = OptionalValue.ofNullable(footprint))
        // Code 1 finishes with the result, 2 shows the error and 3 updates progress; any other
        // code, including a missing one read as 0, is reported as invalid.
        when (uploadState) {
            2 -> handleUploadError(intent)
            3 -> handleUploadProgress(intent)
            1 -> sendFootprintResult()
            else -> reportInvalidUploadState()
        }
    }

    private fun reportInvalidUploadState() {
        FirebaseCrashlytics.getInstance().recordException(Exception("Invalid upload edit footprint state"))
    }

    private fun handleUploadError(intent: Bundle) {
        // Falls back to the generic oops text when the message extra is absent.
        val errorMessage =
            intent.getString(
                "com.zenvalio.service.EXTRA_UPLOAD_ERROR_MESSAGE",
                fragment.getString(R.string.err_oops)
            )
        fragment.loaderController.hideLoading()
        fragment.createInfoDialog().show(errorMessage)
    }

    private fun handleUploadProgress(extras: Bundle) {
        val progress = extras.getInt("com.zenvalio.service.EXTRA_UPLOAD_PROGRESS")
        setUploadProgress(progress)
    }

    private fun setUploadProgress(progress: Int) {
        // Values above 100 switch the bar to indeterminate; for example, 40 shows 40 (animated on
        // API 24 and later), while 150 shows an indeterminate bar.
        if (progress > 100) {
            binding.progressIndicator.isIndeterminate = true
        } else {
            binding.progressIndicator.isIndeterminate = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                binding.progressIndicator.setProgress(progress, true)
            } else {
                binding.progressIndicator.progress = progress
            }
        }
    }

    fun register() {
        val filter = IntentFilter()
        filter.addAction("com.zenvalio.service.BROADCAST_ATTACHMENT_STATE")
        filter.addAction("com.zenvalio.service.BROADCAST_UPLOAD_STATE")
        filter.addAction("com.zenvalio.service.STOP_UPLOAD")
        filter.priority = 3
        try {
            // requireContext throws when the fragment is not attached, so any failure here is
            // reported instead of crashing.
            LocalBroadcastManager.getInstance(fragment.requireContext()).registerReceiver(this, filter)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    fun unregister() {
        try {
            LocalBroadcastManager.getInstance(fragment.requireContext()).unregisterReceiver(this)
        } catch (e: IllegalArgumentException) {
            // Just ignore it.
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Intents without an action are dropped, and actions not listed in the when are left
        // unhandled.
        val action = intent.action ?: return
        val extras = intent.extras
        when (action) {
            "com.zenvalio.service.BROADCAST_ATTACHMENT_STATE" -> handleAttachmentState(extras)
            "com.zenvalio.service.BROADCAST_UPLOAD_STATE" -> handleUploadState(extras)
            "com.zenvalio.service.STOP_UPLOAD" -> fragment.loaderController.hideLoading()
        }
    }
}
