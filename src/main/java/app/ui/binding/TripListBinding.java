/*
 * Binds fragment_history: a FrameLayout root with nine required children. The first is an included
 * app bar, which is wrapped in a SearchAppBarBinding; the rest are stored directly, several as
 * custom view classes. bind looks them up in a fixed order and turns the first null into a
 * NullPointerException naming that id, and inflate only builds the tree before delegating to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvalio.R;
import com.zenvalio.core.util.TripContainerScrollFixFrameLayout;
import com.zenvalio.ui.view.ZenvaLioSwipeRefreshLayout;
import com.zenvalio.ui.view.TripProgressViewHorizontal;

public final class TripListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout frameRoot;

  /**
   * A nested binding rather than a view; the include's own children are reached through it.
   */
  @NonNull
  public final SearchAppBarBinding toolbarInclude;

  @NonNull
  public final TripContainerScrollFixFrameLayout scrollFrame;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ZenvaLioSwipeRefreshLayout refreshLayout;

  @NonNull
  public final FrameLayout frameOne;

  /**
   * Holds the RelativeLayout found under row_layout.
   */
  @NonNull
  public final RelativeLayout tripMapContainer;

  /**
   * Holds the FrameLayout found under list_frame_two.
   */
  @NonNull
  public final FrameLayout frameTwo;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TripProgressViewHorizontal progressView;

  private TripListBinding(@NonNull FrameLayout frameRoot,
      @NonNull SearchAppBarBinding toolbarInclude,
      @NonNull TripContainerScrollFixFrameLayout scrollFrame, @NonNull RecyclerView recyclerView,
      @NonNull ZenvaLioSwipeRefreshLayout refreshLayout, @NonNull FrameLayout frameOne,
      @NonNull RelativeLayout rowLayout, @NonNull FrameLayout frameTwo,
      @NonNull ImageView imageView, @NonNull TripProgressViewHorizontal progressView) {
    this.frameRoot = frameRoot;
    this.toolbarInclude = toolbarInclude;
    this.scrollFrame = scrollFrame;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.frameOne = frameOne;
    this.tripMapContainer = rowLayout;
    this.frameTwo = frameTwo;
    this.imageView = imageView;
    this.progressView = progressView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return frameRoot;
  }

  @NonNull
  public static TripListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated without attaching so parent only supplies layout params; addView
    // attaches it and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TripListBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id still set.
    int id;
    missingId: {
      id = R.id.toolbar_include;
      View toolbarInclude = ViewBindings.findChildViewById(rootView, id);
      if (toolbarInclude == null) {
        break missingId;
      }
      // Bound right after the include is found and before scroll_frame is checked. An exception
      // from SearchAppBarBinding.bind escapes directly and bypasses the missing-id message.
      SearchAppBarBinding binding_toolbarInclude = SearchAppBarBinding.bind(toolbarInclude);

      id = R.id.scroll_frame;
      // The custom type is enforced by the assignment's cast, so a plain FrameLayout under
      // scroll_frame throws ClassCastException.
      TripContainerScrollFixFrameLayout scrollFrame = ViewBindings.findChildViewById(rootView, id);
      if (scrollFrame == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.refresh_layout;
      // Declared as ZenvaLioSwipeRefreshLayout, so a plain SwipeRefreshLayout under
      // refresh_layout fails the cast.
      ZenvaLioSwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.frame_one;
      FrameLayout frameOne = ViewBindings.findChildViewById(rootView, id);
      if (frameOne == null) {
        break missingId;
      }

      id = R.id.row_layout;
      RelativeLayout rowLayout = ViewBindings.findChildViewById(rootView, id);
      if (rowLayout == null) {
        break missingId;
      }

      // Example: with the first six children present and list_frame_two missing, id is
      // list_frame_two at the break. The message names it, and image_view and progress_view go
      // unchecked.
      id = R.id.list_frame_two;
      FrameLayout frameTwo = ViewBindings.findChildViewById(rootView, id);
      if (frameTwo == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.progress_view;
      TripProgressViewHorizontal progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      // Only the wrapper binding for the toolbar is passed on; the raw include view is not kept in
      // a field.
      return new TripListBinding((FrameLayout) rootView, binding_toolbarInclude, scrollFrame,
          recyclerView, refreshLayout, frameOne, rowLayout, frameTwo, imageView, progressView);
    }
    // Each break leaves id set to the failed lookup, so the message always names the view that
    // stopped the search.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
