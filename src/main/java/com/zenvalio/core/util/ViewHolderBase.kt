/*
 * Base view holder that looks up the item view's context and resources once, when the holder is
 * created.
 */
package com.zenvalio.core.util

import android.content.Context
import android.content.res.Resources
import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class ViewHolderBase(itemView: View) : RecyclerView.ViewHolder(itemView) {
    protected val context: Context = itemView.context
    protected val resources: Resources = context.resources
}
