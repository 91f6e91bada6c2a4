/*
 * Resolves a color resource to a "#RRGGBB" string, dropping alpha; e.g. 0xFF00A0FF becomes
 * "#00A0FF".
 */
package com.zenvalio.core.util

import android.content.Context
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

fun getHexColorString(context: Context, @ColorRes colorResId: Int): String {
    val color = ContextCompat.getColor(context, colorResId)
    return String.format("#%06X", 0xFFFFFF and color) // Use %06X to get leading zeros
}
