package attachmentpreview

import androidx.lifecycle.ViewModel
import app.gallery.media.GalleryCallbacksHelper

/**
 * Keeps a gallery page's host callbacks across the page's recreation: the page factory hands
 * them to the new page only once, this view model hands them back after a configuration change.
 */
class CallbacksViewModel : ViewModel() {
    var callbacks: GalleryCallbacksHelper? = null
}
