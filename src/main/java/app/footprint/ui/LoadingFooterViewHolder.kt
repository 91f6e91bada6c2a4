/*
 * Creates the loading footer row by inflating FrameLayoutBinding; it has no data to bind.
 */
package app.footprint.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui.binding.FrameLayoutBinding
import com.zenvalio.core.util.ViewHolderBase

class LoadingFooterViewHolder private constructor(binding: FrameLayoutBinding) :
   ViewHolderBase(binding.root) {
   
   companion object {
      fun create(parent: ViewGroup): LoadingFooterViewHolder {
         // attachToRoot is false because the RecyclerView attaches the row itself.
         val binding = FrameLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
         return LoadingFooterViewHolder(binding)
      }
   }
}
