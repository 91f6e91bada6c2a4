/*
 * Holds typed references to nine views of one inflated layout, so callers can reach them without
 * repeated id lookups. inflate builds the layout from a fixed layout resource and hands the result
 * to bind. bind looks up each required child by id in a fixed order and casts it to its expected
 * widget type. The footer child is wrapped in its own MediaViewerBinding, so that class's bind
 * resolves its subviews. If any lookup returns null, bind stops and throws with the resource name
 * of that id, and no binding is created.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Instances come only from bind, because the constructor is private; every field is final and set
 * once.
 */
public final class ArticleItemBinding implements ViewBinding {
   @NonNull
   public final FrameLayout imageFrame;

   @NonNull
   public final TextView titleText;

   @NonNull
   public final LinearLayout infoLayout;

   @NonNull
   public final RoundedImageView avatarImage;

   @NonNull
   public final TextView subtitleText;

   @NonNull
   public final TextView timeText;

   /**
    * Nested binding for an included layout rather than a plain view; its widgets are reached
    * through that object's own fields.
    */
   @NonNull
   public final MediaViewerBinding footer;

   @NonNull
   public final LinearLayout actionLayout;

   @NonNull
   public final TextView badgeText;

   /**
    * The inflated root itself, which bind casts to FrameLayout; it is not a looked-up child.
    */
   @NonNull
   private final FrameLayout rootFrame;

   private ArticleItemBinding(@NonNull FrameLayout rootParam, @NonNull FrameLayout imageFrameParam, @NonNull TextView titleTextParam, @NonNull LinearLayout infoLayoutParam, @NonNull RoundedImageView avatarImageParam, @NonNull TextView subtitleTextParam, @NonNull TextView timeTextParam, @NonNull MediaViewerBinding footerParam, @NonNull LinearLayout actionLayoutParam, @NonNull TextView badgeTextParam) {
      this.rootFrame = rootParam;
      this.imageFrame = imageFrameParam;
      this.titleText = titleTextParam;
      this.infoLayout = infoLayoutParam;
      this.avatarImage = avatarImageParam;
      this.subtitleText = subtitleTextParam;
      this.timeText = timeTextParam;
      this.footer = footerParam;
      this.actionLayout = actionLayoutParam;
      this.badgeText = badgeTextParam;
   }

   @NonNull
   @Override
   public FrameLayout getRoot() {
      return this.rootFrame;
   }

   /**
    * The layout is inflated with attachToRoot false so the returned View is the new root rather
    * than the parent, while passing the parent still lets the inflater build layout params. The
    * view is then added by hand when attachToParent is true, which needs a non-null parent.
    */
   @NonNull
   public static ArticleItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      View root = inflater.inflate(2131558539, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   @NonNull
   public static ArticleItemBinding bind(@NonNull View rootView) {
      // id is overwritten before each lookup, so when the chain breaks it still holds the id that
      // failed; for example, if the title view is absent, id equals the second value and the
      // message names that resource.
      int id = 2131361961;
      FrameLayout imageFrameParam = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (imageFrameParam != null) {
         id = 2131362051;
         TextView titleTextParam = (TextView) ViewBindings.findChildViewById(rootView, id);
         if (titleTextParam != null) {
            id = 2131362618;
            LinearLayout infoLayoutParam = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (infoLayoutParam != null) {
               id = 2131362619;
               RoundedImageView avatarImageParam = (RoundedImageView) ViewBindings.findChildViewById(rootView, id);
               if (avatarImageParam != null) {
                  id = 2131362620;
                  TextView subtitleTextParam = (TextView) ViewBindings.findChildViewById(rootView, id);
                  if (subtitleTextParam != null) {
                     id = 2131362621;
                     TextView timeTextParam = (TextView) ViewBindings.findChildViewById(rootView, id);
                     if (timeTextParam != null) {
                        id = 2131362622;
                        View footerView = ViewBindings.findChildViewById(rootView, id);
                        if (footerView != null) {
                           // Binding the footer can itself throw if the included layout lacks one
                           // of its own views, before any of the checks below run.
                           MediaViewerBinding footerBinding = MediaViewerBinding.bind(footerView);
                           id = 2131363009;
                           LinearLayout actionLayoutParam = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                           if (actionLayoutParam != null) {
                              id = 2131363498;
                              TextView badgeTextParam = (TextView) ViewBindings.findChildViewById(rootView, id);
                              if (badgeTextParam != null) {
                                 return new ArticleItemBinding((FrameLayout) rootView, imageFrameParam, titleTextParam, infoLayoutParam, avatarImageParam, subtitleTextParam, timeTextParam, footerBinding, actionLayoutParam, badgeTextParam);
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // Turns the numeric id into its resource name for the message; the failure is reported as a
      // NullPointerException, not a custom exception type.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
