package app.gallery2;

import kotlin.jvm.functions.Function1;


import java.util.function.Predicate;

/**
 * Wraps a stored filter as a java.util.function.Predicate; test hands the item to the filter.
 */
public final class GalleryFilterPredicate implements Predicate {
   public final Function1 filter;

   public GalleryFilterPredicate(Function1 filter) {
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
      return (Boolean) this.filter.invoke(item);
   }
}
