package com.zenvalio.core.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources

/**
 * Draws drawables, vector ones included, into bitmaps for the map's style images.
 */
object BitmapUtils {

    /** The drawable [resId] at its intrinsic size (1 px when it has none). */
    @JvmStatic
    fun bitmapFromVector(context: Context, @DrawableRes resId: Int): Bitmap {
        val drawable = AppCompatResources.getDrawable(context, resId)
            ?: throw IllegalArgumentException("No drawable $resId")
        val width = drawable.intrinsicWidth.coerceAtLeast(1)
        val height = drawable.intrinsicHeight.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(Canvas(bitmap))
        return bitmap
    }
}
