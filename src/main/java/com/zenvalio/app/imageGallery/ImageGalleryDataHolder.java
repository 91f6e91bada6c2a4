package com.zenvalio.app.imageGallery;

import com.zenvalio.datamodel.ImageMetaData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Holds the gallery images through a weak reference, so that keeping them here does not
 * prevent them from being garbage collected.
 **/
public class ImageGalleryDataHolder {

  private static final ImageGalleryDataHolder holder = new ImageGalleryDataHolder();

  public static ImageGalleryDataHolder getInstance() {
    return holder;
  }

  private WeakReference<ArrayList<ImageMetaData>> weakImages = null;

  public ArrayList<ImageMetaData> retrieve() {
    final ArrayList<ImageMetaData> images;
    if (weakImages == null) {
      images = null;
    } else {
      images = weakImages.get();
    }
    return images;
  }

  public void save(final ArrayList<ImageMetaData> images) {
    this.weakImages = new WeakReference<>(images);
  }
}
