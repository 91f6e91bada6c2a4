/*
 * Binds a LinearLayout layout with an included search app bar and three buttons. Both inflate
 * overloads build the layout and pass it to bind. bind binds the app bar through
 * SearchAppBarBinding.bind, then finds the buttons in a fixed order and throws a
 * NullPointerException naming the first id it cannot find. contentLayout is not looked up; it is
 * the root itself.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ThreeButtonBarBinding implements ViewBinding {
   @NonNull
   public final SearchAppBarBinding appBar;

   @NonNull
   public final Button firstButton;

   @NonNull
   public final Button secondButton;

   @NonNull
   public final Button thirdButton;

   /**
    * Same view that getRoot() returns.
    */
   @NonNull
   public final LinearLayout contentLayout;

   @NonNull
   private final LinearLayout rootLayout;

   /**
    * Constructor order puts contentLayout before the buttons, matching the call in bind.
    */
   private ThreeButtonBarBinding(@NonNull LinearLayout rootParam, @NonNull SearchAppBarBinding appBarParam, @NonNull LinearLayout contentLayoutParam, @NonNull Button firstButtonParam, @NonNull Button secondButtonParam, @NonNull Button thirdButtonParam) {
      this.rootLayout = rootParam;
      this.appBar = appBarParam;
      this.contentLayout = contentLayoutParam;
      this.firstButton = firstButtonParam;
      this.secondButton = secondButtonParam;
      this.thirdButton = thirdButtonParam;
   }

   @NonNull
   @Override
   public LinearLayout getRoot() {
      return this.rootLayout;
   }

   /**
    * Inflated with the parent for layout params but not attached, then added by hand when
    * attachToParent is true, which requires a non-null parent.
    */
   @NonNull
   public static ThreeButtonBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      View root = inflater.inflate(2131558708, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   /**
    * Passes no parent and no attach, so no parent builds layout params for the root until the
    * caller adds it to one.
    */
   @NonNull
   public static ThreeButtonBarBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   @NonNull
   public static ThreeButtonBarBinding bind(@NonNull View rootView) {
      // Same app bar id that EditFormBinding uses; both resolve it with SearchAppBarBinding.bind.
      int id = 2131361925;
      View appBarView = ViewBindings.findChildViewById(rootView, id);
      if (appBarView != null) {
         SearchAppBarBinding appBarBinding = SearchAppBarBinding.bind(appBarView);
         // Cast before the button lookups, so a root that is not a LinearLayout throws
         // ClassCastException before any missing button is reported.
         LinearLayout contentLayout = (LinearLayout) rootView;
         id = 2131363157;
         Button firstButtonParam = (Button) ViewBindings.findChildViewById(rootView, id);
         if (firstButtonParam != null) {
            id = 2131363158;
            Button secondButtonParam = (Button) ViewBindings.findChildViewById(rootView, id);
            if (secondButtonParam != null) {
               id = 2131363159;
               Button thirdButtonParam = (Button) ViewBindings.findChildViewById(rootView, id);
               if (thirdButtonParam != null) {
                  // firstButton, secondButton and thirdButton follow the lookup order.
                  return new ThreeButtonBarBinding((LinearLayout) rootView, appBarBinding, contentLayout, firstButtonParam, secondButtonParam, thirdButtonParam);
               }
            }
         }
      }

      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
