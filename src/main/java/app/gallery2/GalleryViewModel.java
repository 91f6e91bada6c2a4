/*
 * ViewModel that keeps an ImageGalleryBridge across configuration changes; getGallery returns null
 * until setGallery has been called.
 */
package app.gallery2;

import androidx.lifecycle.ViewModel;

import com.zenvalio.features.imageGallery.ImageGalleryBridge;

public final class GalleryViewModel extends ViewModel {
   private ImageGalleryBridge gallery;

   public final ImageGalleryBridge getGallery() {
      return this.gallery;
   }

   public final void setGallery(ImageGalleryBridge gallery) {
      this.gallery = gallery;
   }
}
