/*
 * Switches the edit screen between a blocking loading state and normal editing. showLoading covers
 * the form with a clickable overlay, blocks scrolling, disables save and scrolls to the top.
 * hideLoading resets state, hides the overlay, restores scrolling and save, and clears the
 * window's no-touch flag. Both return at once when the fragment is not active.
 */
package app.footprint.edit

import android.view.View
import android.view.WindowManager
import app.ui.binding.NewEditFootprintBinding
import com.zenvalio.R
import com.zenvalio.core.util.isFragmentActive
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment

class EditFootprintProgress(private val binding: NewEditFootprintBinding, private val fragment: NewEditFootprintFragment) {

    fun hideLoading(){
        if (!fragment.isFragmentActive()) return
        // hideLoading resets the app-bar state here, whereas showLoading clears its edits.
        fragment.appBarProvider.resetState()
        binding.spinnerContainer.setVisibility(View.GONE)
        binding.overlayView.visibility = View.GONE
        binding.progressIndicator.progress = 0

        binding.overlayView.isClickable = false;
        binding.overlayView.isFocusable = false;
        binding.scrollView.setOnTouchListener(null);
        fragment.menuProvider.setSaveEnabled(true)
        fragment.requireActivity().runOnUiThread {
            // Posted through runOnUiThread, so the window flag is changed on the main thread.
            fragment.requireActivity().window
                .clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

     fun showLoading(){
        if (!fragment.isFragmentActive()) return
        fragment.appBarProvider.clearEdits()
        binding.spinnerContainer.setVisibility(View.VISIBLE)
        binding.progressIndicator.setIndeterminate(false);
        binding.progressIndicator.progress = 0
        binding.overlayView.visibility = View.VISIBLE

        // A clickable, focusable overlay takes the touches, so the form beneath cannot be used
        // while loading.
        binding.overlayView.isClickable = true;
        binding.overlayView.isFocusable = true;
        binding.scrollView.setOnTouchListener { view, motionEvent -> true};// Disable scrolling while loading
        fragment.requireActivity().currentFocus?.clearFocus()
        val nestedScrollView = binding.root.findViewById<View>(R.id.scroll_view)
        // Resets the scroll position, so the spinner and form start from the top while loading.
        nestedScrollView.scrollTo(0, 0)
        fragment.menuProvider.setSaveEnabled(false)
    }
}
