package com.zenvalio.features.tripCalendar.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.zenvalio.R
import app.ui.binding.StatsGridBinding
import app.ui.binding.TextCellBinding
import app.calendarscreen.FootprintCellType as CalendarItemType

class FootprintCellView(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatTextView(context, attrs) {

    /**
     * Container for the measured heights and margins of the day number and footprint items.
     * Used to calculate the positioning of footprint views.
     */
    data class ItemHeight(
        val dayNumberHeight: Int,
        val dayNumberTopMargin: Int,
        val dayNumberBottomMargin: Int,
        val footprintItemHeight: Int,
        val footprintItemTopMargin: Int,
        val footprintItemBottomMargin: Int,
        val footprintItemTopPadding: Int,
        val footprintItemBottomPadding: Int,
    ) {
        /**
         * Total height of the day number item including margins.
         */
        val dayNumberTotalHeight: Int
            get() = dayNumberHeight + dayNumberTopMargin + dayNumberBottomMargin

        /**
         * Total height of a footprint item including margins.
         */
        val footprintTotalHeight: Int
            get() = footprintItemHeight + footprintItemTopMargin + footprintItemBottomMargin

        /**
         * With every field at zero, every vertical offset computed from it is 0.
         */
        companion object {
            /**
             * Creates an empty ItemHeight with all fields set to zero.
             */
            fun empty() = ItemHeight(0, 0, 0, 0, 0, 0, 0, 0)
        }
    }

    /**
     * createFootprintView configures and returns this one root view, so each FootprintCellView
     * backs a single footprint view.
     */
    private var binding = TextCellBinding.inflate(LayoutInflater.from(context))

    /**
     * Adds [view] to the row and constrains it horizontally between the two anchors and
     * vertically below the day number, shifted down by [offset] footprint rows.
     */
    private fun constrainFootprintView(
        view: TextView,
        holder: StatsGridBinding,
        topConstraint: Int,
        bottomConstraint: Int,
        offset: Int,
        itemHeight: ItemHeight
    ) {
        // ConstraintSet connects views by id, so a view without an id cannot be constrained.
        if (view.id == View.NO_ID) view.id = View.generateViewId()
        // MATCH_CONSTRAINT width makes the view span from the start anchor to the end anchor.
        view.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // The view must be a child before clone, or the ConstraintSet would hold no entry for it.
        holder.gridLayout.addView(view)

        // Example: day number 20 + 4 + 4 = 28, footprint 18 + 2 + 2 = 22, offset 2 gives 28 + 44 =
        // 72 px below the start anchor's top. Padding fields are not used here.
        val verticalOffset = ((itemHeight.dayNumberTotalHeight)) +
                ((itemHeight.footprintTotalHeight) * offset)

        ConstraintSet().apply {
            // Cloning keeps the constraints the layout already has, so applyTo does not drop those
            // of the other children.
            clone(holder.gridLayout)

            connect(
                view.id, ConstraintSet.START, topConstraint, ConstraintSet.START
            )

            // Only the end side has a margin, which leaves a gap before the next footprint's
            // start.
            connect(
                view.id,
                ConstraintSet.END,
                bottomConstraint,
                ConstraintSet.END,
                context.resources.getDimension(R.dimen.trip_calendar_footprint_item_margin).toInt()
            )
            // The top is measured from the start anchor, so views in the same row line up whatever
            // the end column.
            connect(
                view.id,
                ConstraintSet.TOP,
                topConstraint,
                ConstraintSet.TOP,
                verticalOffset,
            )
        }.applyTo(holder.gridLayout)
    }

    /**
     * Returns the view ids of the day cells the footprint view starts and ends at.
     * The end index falls back to the last day when it is out of range.
     */
    private fun resolveAnchorIds(
        holder: StatsGridBinding,
        weekDayIndex: Int,
        weekIndex: Int,
    ): Pair<Int, Int> {
        // Index 0 is the week's first day column, in the order TripCalendarViewHolder lays out its
        // day cells. weekDayIndex must be in 0..6 and weekIndex must not be negative, or the
        // lookup throws IndexOutOfBoundsException.
        val dayBindings = listOf(
            holder.statTwo,
            holder.statFour,
            holder.statSeven,
            holder.statThree,
            holder.statOne,
            holder.statSix,
            holder.statFive
        )

        val selectedColumn =
            if (dayBindings.size > weekIndex) dayBindings[weekIndex] else dayBindings.last()

        val endAnchorId = selectedColumn.root.id
        val startAnchorId = dayBindings[weekDayIndex].root.id

        return Pair(startAnchorId, endAnchorId)
    }

    /**
     * Creates and configures a TextView based on [type] and adds it with layout constraints to [holder].
     * @param holder The binding of the row that holds the day cells.
     * @param description Tag set on the created view.
     * @param footprintText Text shown in the view; ignored when empty.
     * @param type Item view type template indicated which type of footprint view to construct.
     * @param weekDayIndex The index of the day cell the view starts at.
     * @param weekIndex The index of the day cell the view ends at; the last day is used when it is out of range.
     * @param offset Number of footprint rows above this view in the same day, used for its vertical offset.
     * @param isSelectedFootprint Whether to style as a selected footprint
     * @param onClickListener The click handler for the created TextView.
     * @param itemHeight Constants for view sizes and margin dimensions, used to calculate offsets.
     * @return The created and constrained TextView.
     */
    fun createFootprintView(
        holder: StatsGridBinding,
        description: String,
        footprintText: String,
        type: CalendarItemType,
        weekDayIndex: Int,
        weekIndex: Int,
        offset: Int,
        isSelectedFootprint: Boolean,
        onClickListener: View.OnClickListener,
        itemHeight: ItemHeight
    ): TextView {
        val view = binding.root.apply {
            id = View.generateViewId()
            tag = description
            val res = resources
            // As an expression, this when must cover every CalendarItemType.
            background = when (type) {
                CalendarItemType.FOOTPRINT_PLANNED -> {
                    ResourcesCompat.getDrawable(
                        res, R.drawable.bg_trip_calendar_footprint_planned_item, null
                    )
                }

                CalendarItemType.FOOTPRINT_NORMAL -> {
                    ResourcesCompat.getDrawable(
                        res, R.drawable.bg_trip_calendar_footprint_item, null
                    )
                }

                CalendarItemType.FOOTPRINT_MORE -> {
                    ResourcesCompat.getDrawable(
                        res,
                        R.drawable.bg_trip_calendar_footprint_item_extra,
                        null
                    )
                }
            }
        }

        // An empty text leaves the view's current text unchanged.
        if (footprintText.isNotEmpty()) {
            binding.text.text = footprintText
        }
        val (startAnchorId, endAnchorId) = resolveAnchorIds(holder, weekDayIndex, weekIndex)
        constrainFootprintView(view, holder, startAnchorId, endAnchorId, offset, itemHeight)

        if (isSelectedFootprint) {
            binding.text.setTextColor(
                ContextCompat.getColor(
                    view.context,
                    R.color.secondaryAccent
                )
            )
            binding.text.textAlignment = TEXT_ALIGNMENT_CENTER
            // Vertical padding is kept and horizontal padding dropped, so the centred text uses
            // the full width.
            binding.text.setPadding(0, binding.text.paddingTop, 0, binding.text.paddingBottom)
        }
        view.isClickable = true
        view.isFocusable = true
        view.setOnClickListener(onClickListener)
        // The view was already added in constrainFootprintView. Adding a view that has a parent
        // throws IllegalStateException, hence the check.
        if (view.parent == null) {
            holder.gridLayout.addView(view)
        }
        return view
    }
}
