/*
 * Binds a card layout with a RelativeLayout root, a button, two text views and a
 * ShapeableImageView. inflate builds the layout and calls bind, which looks up the four children
 * in a fixed order and throws a NullPointerException naming the first id it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

public final class ImageCardBinding implements ViewBinding {
   @NonNull
   public final Button actionButton;

   @NonNull
   public final TextView titleText;

   @NonNull
   public final TextView subtitleText;

   /**
    * The cast in bind requires Material's ShapeableImageView or a subclass at this id.
    */
   @NonNull
   public final ShapeableImageView coverImage;

   @NonNull
   private final RelativeLayout rootLayout;

   private ImageCardBinding(@NonNull RelativeLayout rootParam, @NonNull Button actionButtonParam, @NonNull TextView titleTextParam, @NonNull TextView subtitleTextParam, @NonNull ShapeableImageView coverImageParam) {
      this.rootLayout = rootParam;
      this.actionButton = actionButtonParam;
      this.titleText = titleTextParam;
      this.subtitleText = subtitleTextParam;
      this.coverImage = coverImageParam;
   }

   @NonNull
   @Override
   public RelativeLayout getRoot() {
      return this.rootLayout;
   }

   /**
    * Passing the parent gives the root its layout params, while attachToRoot false keeps the
    * return value as the inflated root; adding it to the parent afterwards needs a non-null
    * parent.
    */
   @NonNull
   public static ImageCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      View root = inflater.inflate(2131558543, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   @NonNull
   public static ImageCardBinding bind(@NonNull View rootView) {
      int id = 2131362386;
      Button actionButtonParam = (Button) ViewBindings.findChildViewById(rootView, id);
      if (actionButtonParam != null) {
         id = 2131363305;
         TextView titleTextParam = (TextView) ViewBindings.findChildViewById(rootView, id);
         if (titleTextParam != null) {
            // A platform id from android.R rather than one of the app's own, so the layout must
            // declare it in the android namespace; if it is missing, the message names the
            // platform resource.
            id = android.R.id.text1;
            TextView subtitleTextParam = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (subtitleTextParam != null) {
               id = 2131363483;
               ShapeableImageView coverImageParam = (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
               if (coverImageParam != null) {
                  // Returns only when all four lookups succeed; otherwise control falls through to
                  // the throw below, with id still set to the lookup that failed.
                  return new ImageCardBinding((RelativeLayout) rootView, actionButtonParam, titleTextParam, subtitleTextParam, coverImageParam);
               }
            }
         }
      }

      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
