/*
 * Gives all adapter subclasses one shared counter, whose allocateId returns 0, 1, 2 and so on
 * across successive calls.
 */
package com.zenvalio.core.util

import androidx.recyclerview.widget.RecyclerView

abstract class FragmentBaseAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private var idCounter = 0

        @JvmStatic
        protected fun allocateId(): Int = idCounter++
    }
}
