/*
 * Creates the no-connection footer row by inflating FrameTitleBinding; it has no data to bind.
 */
package app.footprint.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui.binding.FrameTitleBinding
import com.zenvalio.core.util.ViewHolderBase

class NoConnectionViewHolder private constructor(binding: FrameTitleBinding) :
   ViewHolderBase(binding.root) {
   
   companion object {
      fun create(parent: ViewGroup): NoConnectionViewHolder {
         // attachToRoot is false because the RecyclerView adds the view itself.
         val binding = FrameTitleBinding.inflate(LayoutInflater.from(parent.context), parent, false)
         return NoConnectionViewHolder(binding)
      }
   }
}
