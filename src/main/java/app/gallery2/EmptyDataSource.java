/*
 * GalleryCallbacksHelper for a gallery with no items. It reports not ready and position 0, and its
 * getters return a fresh pager view model or fresh LiveData that holds no value, except the
 * metadata state, which holds false.
 */
package app.gallery2;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import kotlin.NotImplementedError;

import app.gallery.media.GalleryCallbacksHelper;
import app.gallery.media.PagerItemStateViewModel;
import com.zenvalio.core.datamodel.ImageMetaData;

public final class EmptyDataSource implements GalleryCallbacksHelper {
   @Override
   public void setPlaybackState(Boolean first, Boolean second) {
      throw new NotImplementedError("An operation is not implemented: Not yet implemented");
   }

   @Override
   public PagerItemStateViewModel pagerViewModel() {
      // A new PagerItemStateViewModel on each call, so state set on one is not seen through the
      // next.
      return new PagerItemStateViewModel();
   }

   @Override
   public boolean isReady() {
      return false;
   }

   @Override
   public int getCurrentPosition() {
      return 0;
   }

   /** With no items nothing is selected, no caption is read and no edit is asked for. */
   @Override
   public LiveData<Integer> getSelectedIndex() {
      return new MutableLiveData<>();
   }

   @Override
   public LiveData<String> getPathAt(int i) {
      // Holds no value for any index, so an observer's callback is never triggered.
      return new MutableLiveData<>();
   }

   @Override
   public LiveData<Boolean> getMetadataState() {
      // Starts at false and, like the other getters, is a new object on each call.
      return new MutableLiveData<>(false);
   }

   @Override
   public void reload() {
   }

   @Override
   public void updateItem(ImageMetaData updatedItem) {
      throw new NotImplementedError("An operation is not implemented: Not yet implemented");
   }
}
