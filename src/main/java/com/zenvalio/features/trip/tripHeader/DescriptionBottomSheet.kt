/*
 * Shows one description string as a label in a bottom sheet dialog; inflateContent must be called
 * before show to give the dialog its content.
 */
package com.zenvalio.features.trip.tripHeader

import android.content.Context
import android.view.LayoutInflater
import app.ui.binding.LabelRowBinding
import app.dialog.WideBottomSheetDialog

class DescriptionBottomSheet(context: Context, private val data: BottomSheetData) : WideBottomSheetDialog(context) {
    data class BottomSheetData(val description: String)

    fun inflateContent(layoutInflater: LayoutInflater) {
        LabelRowBinding.inflate(layoutInflater).apply {
            setContentView(root)
            label.text = data.description
        }
    }
}
