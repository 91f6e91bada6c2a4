/*
 * Singleton holding six fixed tour slides, each naming a zip asset and a string resource.
 * getAnimations returns the shared array itself, so any write to an element is seen by every
 * caller.
 */
package app.tour;

public final class HomeTourAnimations {
   public static final HomeTourAnimations INSTANCE = new HomeTourAnimations();
   private static final TourSlideData[] animations = new TourSlideData[]{new TourSlideData(-1, "home_tour_animation_welcome.zip", true, 2132018336, false), new TourSlideData(-1, "home_tour_animation_tracking.zip", false, 2132018337, false), new TourSlideData(-1, "home_tour_animation_tracking_footprint.zip", false, 2132018338, false), new TourSlideData(-1, "home_tour_animation_privacy.zip", false, 2132018339, false), new TourSlideData(-1, "home_tour_animation_offline.zip", false, 2132018340, false), new TourSlideData(-1, "home_tour_animation_logo.zip", false, 2132018342, true)};

   private HomeTourAnimations() {
   }

   public final TourSlideData[] getAnimations() {
      return animations;
   }
}
