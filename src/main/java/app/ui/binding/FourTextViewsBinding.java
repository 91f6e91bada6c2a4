/*
 * Binds an already-inflated layout whose FrameLayout root holds a LinearLayout and four text
 * views. There is no inflate method, so the caller must inflate the layout and pass its root to
 * bind. bind looks up the LinearLayout first and then the four text views in a fixed order. It
 * throws a NullPointerException with the resource name of the first id it cannot find.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FourTextViewsBinding implements ViewBinding {
   /**
    * The four text fields receive the lookups in order: distanceText first, then altitudeText,
    * durationText and elevationGainText.
    */
   @NonNull
   public final TextView distanceText;

   @NonNull
   public final TextView altitudeText;

   @NonNull
   public final TextView durationText;

   @NonNull
   public final TextView elevationGainText;

   @NonNull
   public final LinearLayout headerLayout;

   @NonNull
   private final FrameLayout rootFrame;

   /**
    * Constructor parameter order differs from field order: the header layout comes second, before
    * the four text views.
    */
   private FourTextViewsBinding(@NonNull FrameLayout rootParam, @NonNull LinearLayout headerLayoutParam, @NonNull TextView firstTextParam, @NonNull TextView secondTextParam, @NonNull TextView thirdTextParam, @NonNull TextView fourthTextParam) {
      this.rootFrame = rootParam;
      this.headerLayout = headerLayoutParam;
      this.distanceText = firstTextParam;
      this.altitudeText = secondTextParam;
      this.durationText = thirdTextParam;
      this.elevationGainText = fourthTextParam;
   }

   @NonNull
   @Override
   public FrameLayout getRoot() {
      return this.rootFrame;
   }

   @NonNull
   public static FourTextViewsBinding bind(@NonNull View rootView) {
      // The header layout is checked first, so a layout lacking it fails on that id even if every
      // text view is present.
      int id = 2131362556;
      LinearLayout headerLayoutParam = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (headerLayoutParam != null) {
         id = 2131363234;
         TextView firstTextParam = (TextView) ViewBindings.findChildViewById(rootView, id);
         if (firstTextParam != null) {
            id = 2131363237;
            TextView secondTextParam = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (secondTextParam != null) {
               id = 2131363238;
               TextView thirdTextParam = (TextView) ViewBindings.findChildViewById(rootView, id);
               if (thirdTextParam != null) {
                  id = 2131363250;
                  TextView fourthTextParam = (TextView) ViewBindings.findChildViewById(rootView, id);
                  if (fourthTextParam != null) {
                     // The root must be a FrameLayout, or this cast throws ClassCastException
                     // after all five lookups have succeeded.
                     return new FourTextViewsBinding((FrameLayout) rootView, headerLayoutParam, firstTextParam, secondTextParam, thirdTextParam, fourthTextParam);
                  }
               }
            }
         }
      }

      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
