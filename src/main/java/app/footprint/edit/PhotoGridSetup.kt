/*
 * Builds the edit screen's photo grid. It inflates the picker and duration content, sizes a
 * GridLayoutManager to the screen width, and adds spacing and swipe handling. It then installs a
 * FootprintAdapter on the fragment and loads the footprint's existing images into it.
 */
package app.footprint.edit

import android.util.TypedValue
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.follow.ui.SwipeCallback
import app.footprint.ui2.AttachmentListenerImpl
import app.ui.binding.NewEditFootprintBinding
import app.ui.footprint.FootprintAdapter
import com.zenvalio.R
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment
import com.zenvalio.core.util.GridSpacingItemDecoration

class PhotoGridSetup(private val fragment: NewEditFootprintFragment, private val binding: NewEditFootprintBinding) {

    /**
     * Holding the Lazy creates the attachment listener on first access and reuses it for later
     * setupPhotoGrid calls.
     */
    private val adapterLazy = lazy { createAdapterPresenter() }
    private val adapterPresenter by adapterLazy

    private fun createAdapterPresenter(): AttachmentListenerImpl {
        return AttachmentListenerImpl(fragment.appBarProvider, fragment, binding)
    }


    fun setupPhotoGrid(): Unit? {
        fragment.mediaPicker.inflateContent(fragment.layoutInflater)
        fragment.imagePicker.inflateContent(fragment.layoutInflater)
        fragment.durationController.setUpContent(fragment.layoutInflater)
        val recyclerView = binding.recyclerView

        val displayMetrics = fragment.resources.displayMetrics
        // The column count is the screen width divided by 85dp in whole pixels, floored. For
        // example, 1080 px at density 2.625 gives 223 px per cell, and 1080/223 = 4.84, so 4
        // columns.
        var spanCount = Math.floor(
            (displayMetrics.widthPixels.toFloat() /
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        85f,
                        displayMetrics
                    ).toInt()).toDouble()).toInt()

        // A screen narrower than one 85dp cell would give 0 columns, which GridLayoutManager
        // rejects, so 4 is used instead.
        if (spanCount == 0) spanCount = 4

        // The 3dp gap is converted to whole pixels for the decoration below.
        val spacing = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            3f,
            displayMetrics
        ).toInt()

        recyclerView.layoutManager = GridLayoutManager(
            fragment.requireContext(),
            spanCount
        )

        recyclerView.addItemDecoration(
            GridSpacingItemDecoration(
                spanCount, spacing, includeEdge = true
            )
        )

        recyclerView.setHasFixedSize(false)

        // userInfo is dereferenced with !!, so this throws when no user info is loaded. The
        // adapter is stored on the fragment, so other code there reaches the same instance.
        fragment.imageAdapter =
            FootprintAdapter(fragment.requireContext(), fragment.appBarProvider.userInfo!!, adapterPresenter)

        // Swipe gestures on grid items go to SwipeCallback, which works on the same adapter that
        // is installed below.
        ItemTouchHelper(
            SwipeCallback(fragment.imageAdapter)
        ).attachToRecyclerView(recyclerView)

        recyclerView.adapter = fragment.imageAdapter
        // Returns null when the footprint has no image list. Otherwise it returns the result of
        // replaceItems.
        return fragment.appBarProvider.footprintState.footprint.images?.let {
            fragment.imageAdapter?.replaceItems(
                it
            )
        }
    }
}
