/*
 * Binds a layout whose FrameLayout root holds an included toolbar app bar, a frame, a
 * GalleryViewPager and a LinearLayout. inflate builds the layout and passes it to bind. bind
 * resolves the app bar through ToolbarAppBarBinding.bind, then looks up the remaining children by
 * id and throws a NullPointerException naming the first missing one. contentFrame is not a child:
 * bind stores the root there, so contentFrame and getRoot() return the same view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvalio.ui.galleryItem.GalleryViewPager;

public final class GalleryPagerBinding implements ViewBinding {
   /**
    * Nested binding; only its toolbar is exposed through it.
    */
   @NonNull
   public final ToolbarAppBarBinding appBar;

   @NonNull
   public final FrameLayout pagerFrame;

   @NonNull
   public final GalleryViewPager galleryPager;

   /**
    * Same object as the root, not a separate frame.
    */
   @NonNull
   public final FrameLayout contentFrame;

   @NonNull
   public final LinearLayout footerLayout;

   @NonNull
   private final FrameLayout rootLayout;

   private GalleryPagerBinding(@NonNull FrameLayout rootParam, @NonNull ToolbarAppBarBinding appBarParam, @NonNull FrameLayout pagerFrameParam, @NonNull GalleryViewPager galleryPagerParam, @NonNull FrameLayout contentFrameParam, @NonNull LinearLayout footerLayoutParam) {
      this.rootLayout = rootParam;
      this.appBar = appBarParam;
      this.pagerFrame = pagerFrameParam;
      this.galleryPager = galleryPagerParam;
      this.contentFrame = contentFrameParam;
      this.footerLayout = footerLayoutParam;
   }

   @NonNull
   @Override
   public FrameLayout getRoot() {
      return this.rootLayout;
   }

   /**
    * Inflates unattached so the inflated root is what is returned, then adds it to parent when
    * attachToParent is true, in which case parent must be non-null.
    */
   @NonNull
   public static GalleryPagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      View root = inflater.inflate(2131558537, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   @NonNull
   public static GalleryPagerBinding bind(@NonNull View rootView) {
      int id = 2131361859;
      View appBarView = ViewBindings.findChildViewById(rootView, id);
      if (appBarView != null) {
         // ToolbarAppBarBinding.bind casts the found view to AppBarLayout, so the included
         // layout's root must be one.
         ToolbarAppBarBinding appBarBinding = ToolbarAppBarBinding.bind(appBarView);
         id = 2131362565;
         FrameLayout pagerFrameParam = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
         if (pagerFrameParam != null) {
            id = 2131362623;
            GalleryViewPager galleryPagerParam = (GalleryViewPager) ViewBindings.findChildViewById(rootView, id);
            if (galleryPagerParam != null) {
               // The root doubles as contentFrame. It is cast here, between the pager and footer
               // lookups, so a root that is not a FrameLayout fails with ClassCastException before
               // the footer is checked.
               FrameLayout contentFrame = (FrameLayout) rootView;
               id = 2131362909;
               LinearLayout footerLayoutParam = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
               if (footerLayoutParam != null) {
                  return new GalleryPagerBinding((FrameLayout) rootView, appBarBinding, pagerFrameParam, galleryPagerParam, contentFrame, footerLayoutParam);
               }
            }
         }
      }

      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
