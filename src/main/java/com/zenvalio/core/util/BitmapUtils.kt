package com.zenvalio.core.util

import android.content.Context
import android.graphics.Bitmap
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.toBitmap

/**
 * Draws a drawable resource, vector or not, into a bitmap of its own size, e.g. for a map icon.
 */
object BitmapUtils {
    fun bitmapFromVector(context: Context, @DrawableRes resId: Int): Bitmap =
        AppCompatResources.getDrawable(context, resId)!!.toBitmap()
}
