/*
 * Shows a bottom sheet of options for one gallery attachment and routes its taps to
 * AttachmentPreviewCallbacks. The dialog is created lazily. inflateContent must run first to load
 * the layout and wire the rows, and only then can showImage fill in details and show the sheet.
 * showImage can run again for each image: it resets the detail rows, re-shows those the metadata
 * supports and rebinds the privacy switch. The close text notifies the callbacks before
 * dismissing, while dismiss on its own does not.
 */
package app.gallery

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.attachmentpreview.AttachmentPreviewCallbacks
import binding.AttachmentOptionsBinding
import com.zenvalio.R
import com.zenvalio.core.datamodel.ImageMetaData
import com.zenvalio.core.util.setVisible
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.dialog.WideBottomSheetDialog

class AttachmentOptionsSheet(private val activity: Activity, private val callbacks: AttachmentPreviewCallbacks) {
    
    /**
     * Created on first use, and every method works on this one dialog.
     */
    private val sheet: WideBottomSheetDialog by lazy { createSheet() }

    /**
     * Five rows map one-to-one onto onOptionOne through onOptionFive, and the footer text is the
     * close action.
     */
    private fun bindListeners(binding: AttachmentOptionsBinding) {
        binding.footerContainer.setOnClickListener { view -> this.onOptionOneClicked(view) }
        binding.switchRow.setOnClickListener { view -> this.onOptionTwoClicked(view) }
        binding.container.setOnClickListener { view -> this.onOptionThreeClicked(view) }
        binding.firstRow.setOnClickListener { view -> this.onOptionFourClicked(view) }
        binding.secondRow.setOnClickListener { view -> this.onOptionFiveClicked(view) }
        binding.footerText.setOnClickListener { view -> this.onCloseClicked(view) }
    }

    private fun onOptionOneClicked(view: View) {
        callbacks.onOptionOne()
    }

    private fun onOptionTwoClicked(view: View) {
        callbacks.onOptionTwo()
    }

    private fun onOptionThreeClicked(view: View) {
        callbacks.onOptionThree()
    }

    private fun onOptionFourClicked(view: View) {
        callbacks.onOptionFour()
    }

    private fun onOptionFiveClicked(view: View) {
        callbacks.onOptionFive()
    }

    private fun onCloseClicked(view: View) {
        dismissAndNotify()
    }

    private fun getSheet(): BottomSheetDialog = sheet

    private fun createSheet(): WideBottomSheetDialog = WideBottomSheetDialog(this.activity)

    private fun onPrivacySwitchChanged(onSwitchPrivacy: (Boolean) -> Unit, button: CompoundButton, isChecked: Boolean) {
        onSwitchPrivacy(isChecked)
    }

    /**
     * The callback runs before dismiss is called on the dialog.
     */
    private fun dismissAndNotify() {
        this.callbacks.onSheetDismissed()
        dismiss()
    }

    fun dismiss() {
        getSheet().dismiss()
    }

    fun inflateContent(layoutInflater: LayoutInflater) {
        var binding = AttachmentOptionsBinding.inflate(layoutInflater)
        bindListeners(binding)
        getSheet().setContentView(binding.getRoot())
    }

    /**
     * Each view fetched with !! must exist in the inflated layout, so calling this before
     * inflateContent throws.
     */
    fun showImage(selectedImage: ImageMetaData, showHeader: Boolean, showPrivacy: Boolean, onSwitchPrivacy: (Boolean) -> Unit) {
        getSheet().findViewById<View>(R.id.sheet_header)!!.let {
            it.visibility = if (showHeader) View.VISIBLE else View.GONE
        }

        // Both detail rows start hidden, so values from a previously shown image do not linger,
        // and the checks below turn them back on.
        getSheet().findViewById<View>(R.id.detail_location_row)!!.let {
            it.visibility = View.GONE
        }

        getSheet().findViewById<View>(R.id.detail_time_row)!!.let {
            it.visibility = View.GONE
        }

        getSheet().findViewById<View>(R.id.privacy_row)!!.let {
            it.visibility = if (showPrivacy) View.VISIBLE else View.GONE
        }

        getSheet().findViewById<View>(R.id.privacy_label)!!.let {
            it.visibility = if (showPrivacy) View.VISIBLE else View.GONE
        }

        getSheet().findViewById<View>(R.id.privacy_separator)!!.let {
            it.visibility = if (showPrivacy) View.VISIBLE else View.GONE
        }

        // The location row appears only when lat and lng are both set. The label prefers video
        // wording, then GPX, then photo.
        if (!(selectedImage.lat == null || selectedImage.lng == null)) {
            getSheet().findViewById<TextView>(R.id.detail_location_text)!!.let {
                it.text = activity.getString(if (selectedImage.isVideo()) R.string.video_location else if (selectedImage.isGpx()) R.string.gpx_location else R.string.photo_location)
                getSheet().findViewById<View>(R.id.detail_location_row)!!.visibility = View.VISIBLE
            }
        }
        if (!(selectedImage.timestamp == null)) {
            getSheet().findViewById<TextView>(R.id.detail_time_text)!!.let {
                it.text = activity.getString(if (selectedImage.isVideo()) R.string.video_time else if (selectedImage.isGpx()) R.string.gpx_time else R.string.photo_time)
                getSheet().findViewById<View>(R.id.detail_time_row)!!.visibility = View.VISIBLE
            }
        }
        val captionView = getSheet().findViewById<TextView>(R.id.caption)
        if (captionView != null) {
            // A null or empty caption hides the view, and any other caption is shown as is.
            if (selectedImage.caption != null && !TextUtils.isEmpty(selectedImage.caption)) {
                captionView.text = selectedImage.caption
                setVisible(captionView, true)
            } else {
                setVisible(captionView, false)
            }
        }
        val privacySwitch = getSheet().findViewById<SwitchCompat>(R.id.switch_private)
        if (privacySwitch != null) {
            // The listener is attached before isChecked is set. If the switch's current state
            // differs from the image's, the assignment below therefore also calls onSwitchPrivacy
            // with that stored value.
            privacySwitch.setOnCheckedChangeListener { button, isChecked ->
                onPrivacySwitchChanged(onSwitchPrivacy, button, isChecked)
            }
            // A null isPrivate counts as not private.
            privacySwitch.isChecked = selectedImage.isPrivate == true
        }
        // Clears focus from the activity's focused view before the sheet opens.
        activity.currentFocus?.clearFocus()
        getSheet().show()
    }
}
