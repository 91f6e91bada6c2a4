/*
 * Binds a layout with a LinearLayout root to its header binding, a media frame, a top layout, a
 * ListView and a footer text view. bind searches for each child under the root in a fixed order
 * and throws at the first one missing, naming it. The root is also stored as bottomLayout, so that
 * field and getRoot() share one object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ListPanelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SearchAppBarBinding appBarInclude;

  @NonNull
  public final FrameLayout mediaFrame;

  @NonNull
  public final LinearLayout topLayout;

  @NonNull
  public final ListView list;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final TextView footerText;

  /**
   * Parameter names differ from field names: headerBinding is stored as appBarInclude and listView
   * as list. Go by the assignments, not the names, when reordering or adding parameters.
   */
  private ListPanelBinding(@NonNull LinearLayout rootView,
      @NonNull SearchAppBarBinding headerBinding, @NonNull FrameLayout mediaFrame,
      @NonNull LinearLayout topLayout, @NonNull ListView listView,
      @NonNull LinearLayout bottomLayout, @NonNull TextView footerText) {
    this.rootView = rootView;
    this.appBarInclude = headerBinding;
    this.mediaFrame = mediaFrame;
    this.topLayout = topLayout;
    this.list = listView;
    this.bottomLayout = bottomLayout;
    this.footerText = footerText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the layout's own root is returned. attachToParent true then adds
    // it by hand and needs a non-null parent.
    View root = inflater.inflate(2131558697, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListPanelBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id set.
    int id;
    missingId: {
      id = 2131361927;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // The header id matches the one DetailLayoutBinding and ListTabsBinding search for, so each
      // of them wraps its own header view in a separate SearchAppBarBinding.
      SearchAppBarBinding headerBinding = SearchAppBarBinding.bind(header);

      id = 2131362393;
      FrameLayout mediaFrame = ViewBindings.findChildViewById(rootView, id);
      if (mediaFrame == null) {
        break missingId;
      }

      id = 2131362394;
      LinearLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      // Same id as ListTabsBinding's list. Each binding searches only below its own root, so
      // the two layouts do not interfere.
      id = 2131362684;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      // This is the root itself, not a searched child. A root that is not a LinearLayout throws
      // ClassCastException here, before footerText is looked up.
      LinearLayout bottomLayout = (LinearLayout) rootView;

      // This id is also the one ListTabsBinding uses for emptyText, each within its own root.
      id = 2131362864;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      return new ListPanelBinding((LinearLayout) rootView, headerBinding, mediaFrame, topLayout,
          listView, bottomLayout, footerText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
