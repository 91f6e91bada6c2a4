/*
 * Inflates or binds the gallery_item layout and exposes a nested search app bar binding, a
 * GalleryViewPager, a ConstraintLayout content area and a RecyclerView found under the
 * pageIndicator id. inflate always inflates detached, adds the root to parent itself when asked,
 * and then hands the root to bind. bind walks the ids in order, running SearchAppBarBinding.bind
 * on the included layout, and throws naming the first id missing. container and the root are the
 * same LinearLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvalio.R;
import com.zenvalio.ui.galleryItem.GalleryViewPager;

public final class GalleryItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final SearchAppBarBinding includedLayout;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final GalleryViewPager galleryPager;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final RecyclerView recyclerView;

  private GalleryItemBinding(@NonNull LinearLayout rootView,
      @NonNull SearchAppBarBinding includedLayout, @NonNull GalleryViewPager galleryPager,
      @NonNull LinearLayout container, @NonNull ConstraintLayout contentLayout,
      @NonNull RecyclerView recyclerView) {
    this.root = rootView;
    this.includedLayout = includedLayout;
    this.galleryPager = galleryPager;
    this.container = container;
    this.contentLayout = contentLayout;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static GalleryItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build the root's layout params from, and nothing
    // is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets the inflater build layout params from it
    // without adding the view, so bind always receives the layout root. When attachToParent is
    // true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.gallery_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleryItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.includedLayout;
      View includedLayout = ViewBindings.findChildViewById(rootView, id);
      if (includedLayout == null) {
        break missingId;
      }
      // The included layout is bound right after it is found, so anything SearchAppBarBinding.bind
      // throws propagates out before gallery_pager is looked up.
      SearchAppBarBinding binding_includedLayout = SearchAppBarBinding.bind(includedLayout);

      id = R.id.gallery_pager;
      GalleryViewPager galleryPager = ViewBindings.findChildViewById(rootView, id);
      if (galleryPager == null) {
        break missingId;
      }

      // The root is cast here, partway through the lookups, so a root that is not a LinearLayout
      // fails before contentLayout and pageIndicator are checked.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.contentLayout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.pageIndicator;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new GalleryItemBinding((LinearLayout) rootView, binding_includedLayout, galleryPager,
          container, contentLayout, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
