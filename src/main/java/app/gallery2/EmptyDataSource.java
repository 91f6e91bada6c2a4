package app.gallery2;

import Bc.s_2;

import app.gallery.media.GalleryCallbacksHelper;
import app.gallery.media.PagerItemStateViewModel;

/**
 * A source with no items: size is always 0 and isEnabled is always false.
 */
public final class EmptyDataSource implements GalleryCallbacksHelper {
   @Override
   public void applyFlags(Boolean first, Boolean second) {
      throw new s_2("An operation is not implemented: Not yet implemented");
   }

   @Override
   public PagerItemStateViewModel createSnapshot() {
      return new PagerItemStateViewModel();
   }

   @Override
   public boolean isEnabled() {
      return false;
   }

   @Override
   public int size() {
      return 0;
   }
}
