/*
 * Custom linear layout that shows a trip's four stats, footprints, days, images and likes, as
 * icon-and-text rows, each with an optional tap callback. setStats removes the rows it added
 * before and builds four new ones in that order, so repeated calls replace rather than stack them.
 */
package com.zenvalio.features.trip.tripHeader

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.zenvalio.R
import app.ui.binding.ImageTextBinding

class TripHeaderGeneralStatsView @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attributeSet, defStyleAttr) {

    /**
     * Tracks only the rows added by addStat, so clearing them leaves any other children of the
     * layout in place.
     */
    private val statViews = mutableListOf<View>()

    data class Stats constructor(
            val footprintsCount: String,
            val dayCount: String,
            val imageCount: String,
            val likesCount: String)

    private fun addStat(iconResId: Int, statsNumber: String, statsLabel: String, callback: (() -> Unit)?) {
        // Inflated with this as parent for layout params but not attached; addView below attaches
        // it.
        val binding = ImageTextBinding.inflate(LayoutInflater.from(context), this, false).apply {
            iconImage.setImageResource(iconResId)
            secondaryText.text = statsNumber
            primaryText.text = statsLabel
            // A listener is set even when callback is null; the tap then does nothing.
            root.setOnClickListener { callback?.invoke() }
        }
        statViews.add(binding.root)
        addView(binding.root)
    }

    private fun clearStats() {
        statViews.forEach { removeView(it) }
        statViews.clear()
    }

    data class StatsCallbacks(
            val footprintCallback: (() -> Unit)?,
            val dayCallback: (() -> Unit)?,
            val imageCallback: (() -> Unit)?,
            val likesCallback: (() -> Unit)?
    )

    fun setStats(stats: Stats, callbacks: StatsCallbacks?) {
        clearStats()
        addStat(R.drawable.icon_location_marker, stats.footprintsCount, context.getString(R.string.stat_footprints), callbacks?.footprintCallback)
        addStat(R.drawable.icon_day, stats.dayCount, context.getString(R.string.stat_days), callbacks?.dayCallback)
        addStat(R.drawable.icon_image, stats.imageCount, context.getString(R.string.stat_images), callbacks?.imageCallback)
        // The likes stat uses the likes callback.
        addStat(R.drawable.icon_heart, stats.likesCount, context.getString(R.string.stat_likes), callbacks?.likesCallback)
    }
}
