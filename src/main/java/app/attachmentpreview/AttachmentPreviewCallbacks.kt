package app.attachmentpreview

/**
 * What the attachment options sheet reports to its host (the attachment preview or the footprint
 * editor) about the selected attachment. The sheet's rows, in order: one deletes the attachment,
 * two opens it in the preview, three edits it (its caption), four takes over its location, five
 * takes over its time; closing the sheet reports onSheetDismissed. setPrivate carries the privacy
 * switch.
 */
interface AttachmentPreviewCallbacks {
    fun onOptionOne()

    fun onOptionTwo()

    fun onOptionThree()

    fun onOptionFour()

    fun onOptionFive()

    fun onSheetDismissed()

    fun setPrivate(isPrivate: Boolean)
}
