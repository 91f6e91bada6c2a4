/*
 * Shows one footprint row along with its upload state. bind stores the footprint in the base
 * class's footprint field, then redraws the text, spacing, divider, background, private icon and
 * status controls. The click listeners are set once in init and read that stored footprint when
 * tapped, so they act on the last bound footprint and do nothing before the first bind. The sync
 * status decides which of the progress, retry and error controls are shown, and the error listener
 * is removed or attached again to match.
 */
package com.zenvalio.features.feed

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.service.FootprintUploadService
import com.zenvalio.core.util.setVisible
import com.zenvalio.core.util.takeWrapperTaps
import app.ui.binding.ProgressOverlayBinding
import app.footprint.ui.FootprintViewHolder2

class FootprintViewHolder private constructor(
    private val binding: ProgressOverlayBinding,
    private val callbacks: Callbacks
) : FootprintViewHolder2(binding.root) {

    interface Callbacks {
        fun onOpen(footprint: Footprint)
        fun onRetry(footprint: Footprint)
        fun onErrorShown(message: String)
    }

    /**
     * A null footprint returns early, so the row keeps showing the footprint it was last bound to.
     */
    fun bind(footprint: Footprint?, isLast: Boolean) {
        binding.bind(footprint ?: return, isLast)
    }

    // Held so it can be attached again after another status removed it
    private val errorClickListener = View.OnClickListener {
        // Falls back to a generic message when no footprint is bound or the footprint has no
        // upload error text.
        callbacks.onErrorShown(footprint?.uploadError ?: resources.getString(R.string.unknown_error))
    }

    // The retry and error buttons each with its word below it: the pair shows and hides together,
    // and a tap on the word is the button's.
    private val retryWithWord = binding.footprintOfflineIcon.parent as View
    private val errorWithWord = binding.footprintErrorIcon.parent as View

    init {
        binding.footprintOfflineIcon.takeWrapperTaps()
        binding.footprintErrorIcon.takeWrapperTaps()
        binding.footprintOfflineIcon.setOnClickListener {
            footprint?.let {
                when (it.syncStatus) {
                    // Retry is passed on only for statuses 0 and 4, the two in which bind shows
                    // the retry pair; taps in any other status do nothing.
                    0, 4 -> callbacks.onRetry(it)
                }
            }
        }
        binding.footprintErrorIcon.setOnClickListener(errorClickListener)
        binding.root.setOnClickListener {
            footprint?.also(callbacks::onOpen)
        }
    }

    private fun ProgressOverlayBinding.bind(footprint: Footprint, isLast: Boolean) {
        // Stored first so the listeners from init act on the footprint being bound.
        this@FootprintViewHolder.footprint = footprint
        bindText(footprintListitemName)
        // For example, if list_spacing_small resolves to 16px, a last row in a collapsible list
        // gets 8px of bottom padding.
        val bottomPadding = if (isCollapseEnabled) {
            resources.getDimensionPixelSize(R.dimen.list_spacing_small) / 2
        } else {
            resources.getDimensionPixelSize(R.dimen.list_spacing_tiny)
        }
        // Padding is set for every row, not only the last, so a holder that was previously the
        // last row loses its extra padding when reused.
        itemView.setPadding(0, 0, 0, if (isLast) bottomPadding else 0)
        footprintListitemDivider.setVisible(!isLast)
        rowTwo.setBackgroundResource(if (isLast) R.drawable.list_item_bg_last else R.drawable.list_item_bg)
        footprintPrivateIcon.setVisible(footprint.isPrivateOrPlanned)
        when (footprint.syncStatus) {
            1, 2 -> {
                retryWithWord.setVisible(false)
                errorWithWord.setVisible(false)
                // The error listener is removed whenever the error pair is hidden and attached
                // again only in status 4, so a hidden icon never reports an error.
                footprintErrorIcon.setOnClickListener(null)
                footprintUploadProgress.setVisible(true)
                // Status 2 keeps the overlay but hides the bar and returns early, without reading
                // the upload progress.
                if (footprint.syncStatus != 1) {
                    footprintUploadProgressBar.setVisible(false)
                    return
                }
                // Read from the service's class-level property. This holder only updates the bar
                // when bind runs again.
                val uploadProgress = FootprintUploadService.progress
                // Values above 100 are shown as indeterminate progress
                if (uploadProgress > 100) {
                    footprintUploadProgressBar.isIndeterminate = true
                } else {
                    footprintUploadProgressBar.isIndeterminate = false
                    // The animated setProgress overload exists only from API 24; older devices
                    // jump straight to the new value.
                    if (Build.VERSION.SDK_INT >= 24) {
                        footprintUploadProgressBar.setProgress(uploadProgress, true)
                    } else {
                        footprintUploadProgressBar.progress = uploadProgress
                    }
                }
                footprintUploadProgressBar.setVisible(true)
            }
            4 -> {
                footprintUploadProgress.setVisible(false)
                footprintUploadProgressBar.setVisible(false)
                // The bar's value is cleared when the row leaves the upload states.
                footprintUploadProgressBar.progress = 0
                retryWithWord.setVisible(true)
                errorWithWord.setVisible(true)
                footprintErrorIcon.setOnClickListener(errorClickListener)
            }
            0 -> {
                footprintUploadProgress.setVisible(false)
                footprintUploadProgressBar.setVisible(false)
                footprintUploadProgressBar.progress = 0
                retryWithWord.setVisible(true)
                errorWithWord.setVisible(false)
                footprintErrorIcon.setOnClickListener(null)
            }
            else -> {
                // Any other status hides all the status controls, but unlike statuses 0 and 4 it
                // leaves the bar's progress value unchanged.
                footprintUploadProgress.setVisible(false)
                footprintUploadProgressBar.setVisible(false)
                retryWithWord.setVisible(false)
                errorWithWord.setVisible(false)
                footprintErrorIcon.setOnClickListener(null)
            }
        }
    }

    companion object {
        fun create(parent: ViewGroup, callbacks: Callbacks) = FootprintViewHolder(
            binding = ProgressOverlayBinding.inflate(LayoutInflater.from(parent.context), parent, false),
            callbacks = callbacks
        )
    }
}
