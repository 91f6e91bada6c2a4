/*
 * Binds an app bar layout whose AppBarLayout root holds a logo image, a SearchView, a back image,
 * a title text, a Toolbar, an image button and a rounded profile image. Other bindings use it for
 * an included app bar: they find the included root and pass it to bind. bind casts that root to
 * AppBarLayout and looks up the seven children in a fixed order. A missing child raises a
 * NullPointerException with that id's resource name. There is no inflate method, so the view must
 * already exist.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.makeramen.roundedimageview.RoundedImageView;

public final class SearchAppBarBinding implements ViewBinding {
   @NonNull
   public final ImageView logoImage;

   @NonNull
   public final SearchView searchView;

   @NonNull
   public final ImageView backImage;

   @NonNull
   public final TextView titleText;

   @NonNull
   public final Toolbar toolbar;

   @NonNull
   public final ImageButton menuButton;

   @NonNull
   public final RoundedImageView profileImage;

   /**
    * Receives the root view that bind passes in, not a looked-up child.
    */
   @NonNull
   public final AppBarLayout toolbarLayout;

   @NonNull
   public final AppBarLayout appBarLayout;

   @NonNull
   public final AppBarLayout appBar;

   @NonNull
   private final AppBarLayout rootLayout;

   /**
    * Parameters follow bind's call order, with the root first and again second as
    * toolbarLayoutParam.
    */
   private SearchAppBarBinding(@NonNull AppBarLayout rootParam, @NonNull AppBarLayout toolbarLayoutParam, @NonNull ImageView logoImageParam, @NonNull SearchView searchViewParam, @NonNull ImageView backImageParam, @NonNull TextView titleTextParam, @NonNull Toolbar toolbarParam, @NonNull ImageButton menuButtonParam, @NonNull RoundedImageView profileImageParam) {
      this.rootLayout = rootParam;
      this.toolbarLayout = toolbarLayoutParam;
      this.logoImage = logoImageParam;
      this.searchView = searchViewParam;
      this.backImage = backImageParam;
      this.titleText = titleTextParam;
      this.toolbar = toolbarParam;
      this.menuButton = menuButtonParam;
      this.profileImage = profileImageParam;
      // appBarLayout and appBar repeat rootParam, so together with toolbarLayout and the private
      // root, four fields refer to the same AppBarLayout.
      this.appBarLayout = rootParam;
      this.appBar = rootParam;
   }

   @NonNull
   @Override
   public AppBarLayout getRoot() {
      return this.rootLayout;
   }

   @NonNull
   public static SearchAppBarBinding bind(@NonNull View rootView) {
      // The cast happens before any lookup, so a root that is not an AppBarLayout fails with
      // ClassCastException rather than with the missing-view message.
      AppBarLayout root = (AppBarLayout) rootView;
      int id = 2131362713;
      ImageView logoImageParam = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (logoImageParam != null) {
         id = 2131363034;
         SearchView searchViewParam = (SearchView) ViewBindings.findChildViewById(rootView, id);
         if (searchViewParam != null) {
            id = 2131363047;
            ImageView backImageParam = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (backImageParam != null) {
               id = 2131363359;
               TextView titleTextParam = (TextView) ViewBindings.findChildViewById(rootView, id);
               if (titleTextParam != null) {
                  id = 2131363364;
                  Toolbar toolbarParam = (Toolbar) ViewBindings.findChildViewById(rootView, id);
                  if (toolbarParam != null) {
                     id = 2131363378;
                     ImageButton menuButtonParam = (ImageButton) ViewBindings.findChildViewById(rootView, id);
                     if (menuButtonParam != null) {
                        // The view at this id must be a RoundedImageView from the rounded image
                        // view library; any other ImageView class fails the cast.
                        id = 2131363483;
                        RoundedImageView profileImageParam = (RoundedImageView) ViewBindings.findChildViewById(rootView, id);
                        if (profileImageParam != null) {
                           return new SearchAppBarBinding(root, root, logoImageParam, searchViewParam, backImageParam, titleTextParam, toolbarParam, menuButtonParam, profileImageParam);
                        }
                     }
                  }
               }
            }
         }
      }

      // id holds the first lookup that returned null; for example, it holds the Toolbar id when
      // the logo, search view, back image and title were all found.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
