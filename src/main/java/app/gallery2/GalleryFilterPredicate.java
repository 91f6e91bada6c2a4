package app.gallery2;

import Oc.l_2;

import com.zenvalio.features.imageGallery.ImageGalleryViewModel;


import java.util.function.Predicate;

/**
 * Wraps a stored filter as a java.util.function.Predicate; test hands the filter and the item to
 * ImageGalleryViewModel.testPredicate.
 */
public final class GalleryFilterPredicate implements Predicate {
   public final l_2 filter;

   public GalleryFilterPredicate(l_2 filter) {
      this.filter = filter;
   }

   /**
    * and, negate and or go through the Predicate defaults, which give the standard combinator
    * behaviour.
    */
   public Predicate and(Predicate other) {
      return Predicate.super.and(other);
   }

   public Predicate negate() {
      return Predicate.super.negate();
   }

   public Predicate or(Predicate other) {
      return Predicate.super.or(other);
   }

   @Override
   public final boolean test(Object item) {
      return ImageGalleryViewModel.testPredicate(this.filter, item);
   }
}
