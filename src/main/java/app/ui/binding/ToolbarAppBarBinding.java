/*
 * Binds an app bar whose AppBarLayout root holds a Toolbar; other bindings call bind with an
 * included view. Only one id is looked up, so a missing Toolbar throws a NullPointerException
 * naming it. A root that is not an AppBarLayout fails the cast after the lookup has succeeded.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

public final class ToolbarAppBarBinding implements ViewBinding {
   @NonNull
   public final Toolbar toolbar;

   @NonNull
   private final AppBarLayout rootLayout;

   private ToolbarAppBarBinding(@NonNull AppBarLayout rootParam, @NonNull Toolbar toolbarParam) {
      this.rootLayout = rootParam;
      this.toolbar = toolbarParam;
   }

   @NonNull
   @Override
   public AppBarLayout getRoot() {
      return this.rootLayout;
   }

   @NonNull
   public static ToolbarAppBarBinding bind(@NonNull View rootView) {
      int id = 2131363364;
      Toolbar toolbarParam = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      // With a single lookup, an if-else replaces the nested chain, and the missing-view message
      // is built inside the null branch.
      if (toolbarParam == null) {
         String missingId = rootView.getResources().getResourceName(id);
         throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      } else {
         return new ToolbarAppBarBinding((AppBarLayout) rootView, toolbarParam);
      }
   }
}
