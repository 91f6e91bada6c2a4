/*
 * Footer row of the trip list: a single button whose click is forwarded to the FooterListener
 * given at creation.
 */
package app.trip.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.ButtonLayoutBinding
import com.zenvalio.core.util.ViewHolderBase

class FooterViewHolder private constructor(
    private val binding: ButtonLayoutBinding,
    private val listener: FooterListener
) : ViewHolderBase(binding.root) {
    interface FooterListener {
        fun onFooterClick()
    }

    companion object {
        fun create(parent: ViewGroup, interactionListener: FooterListener): FooterViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // attachToRoot is false because the RecyclerView adds the row itself; parent only
            // supplies the layout parameters.
            val binding = ButtonLayoutBinding.inflate(inflater, parent, false)
            return FooterViewHolder(binding, interactionListener)
        }
    }

    init {
        // Set once per holder, so rebinding never adds more listeners.
        binding.button.setOnClickListener {
            handleFooterClick(it)
        }
    }

    private fun handleFooterClick(view: View) {
        listener.onFooterClick()
    }
}
