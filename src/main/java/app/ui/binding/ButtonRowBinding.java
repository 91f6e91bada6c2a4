/*
 * Binds a layout whose RelativeLayout root holds an included search app bar and one button.
 * inflate builds the layout and calls bind, which first resolves the app bar through
 * SearchAppBarBinding.bind and then finds the button; the first id not found is named in the
 * NullPointerException that is thrown.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ButtonRowBinding implements ViewBinding {
   @NonNull
   public final SearchAppBarBinding appBar;

   @NonNull
   public final Button actionButton;

   @NonNull
   private final RelativeLayout rootLayout;

   private ButtonRowBinding(@NonNull RelativeLayout rootParam, @NonNull SearchAppBarBinding appBarParam, @NonNull Button actionButtonParam) {
      this.rootLayout = rootParam;
      this.appBar = appBarParam;
      this.actionButton = actionButtonParam;
   }

   @NonNull
   @Override
   public RelativeLayout getRoot() {
      return this.rootLayout;
   }

   @NonNull
   public static ButtonRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      View root = inflater.inflate(2131558542, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   @NonNull
   public static ButtonRowBinding bind(@NonNull View rootView) {
      int id = 2131361928;
      // The app bar is found as a plain View and then bound as a nested binding, so a missing
      // inner view fails inside SearchAppBarBinding.bind with that view's id.
      View appBarView = ViewBindings.findChildViewById(rootView, id);
      if (appBarView != null) {
         SearchAppBarBinding appBarBinding = SearchAppBarBinding.bind(appBarView);
         id = 2131362148;
         Button actionButtonParam = (Button) ViewBindings.findChildViewById(rootView, id);
         if (actionButtonParam != null) {
            return new ButtonRowBinding((RelativeLayout) rootView, appBarBinding, actionButtonParam);
         }
      }

      // id still holds whichever of the two lookups returned null.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
