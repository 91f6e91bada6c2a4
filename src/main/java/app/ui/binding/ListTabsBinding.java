/*
 * Binds a layout whose root is a FrameLayout to its header, wrapped in a nested
 * SearchAppBarBinding, and six further child views. inflate creates the tree and passes the root
 * to bind. bind looks the children up in ascending id order and throws at the first miss with that
 * view's resource name, and the constructor only stores what bind found. Unlike ListPanelBinding,
 * the root is not exposed under a second field.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;

public final class ListTabsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SearchAppBarBinding headerBinding;

  @NonNull
  public final LinearLayout toolbarLayout;

  /**
   * Assigned from the listView argument; ListPanelBinding searches for this same id under its own
   * root.
   */
  @NonNull
  public final ListView list;

  /**
   * Shares its id with ListPanelBinding's footerText.
   */
  @NonNull
  public final TextView emptyText;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  private ListTabsBinding(@NonNull FrameLayout rootView,
      @NonNull SearchAppBarBinding headerBinding, @NonNull LinearLayout toolbarLayout,
      @NonNull ListView listView, @NonNull TextView emptyText, @NonNull FrameLayout contentFrame,
      @NonNull TabLayout tabLayout, @NonNull SwipeRefreshLayout refreshLayout) {
    this.rootView = rootView;
    this.headerBinding = headerBinding;
    this.toolbarLayout = toolbarLayout;
    this.list = listView;
    this.emptyText = emptyText;
    this.contentFrame = contentFrame;
    this.tabLayout = tabLayout;
    this.refreshLayout = refreshLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListTabsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the inflater returns the layout's own root even when parent is
    // given, and parent still supplies layout params. attachToParent true adds the root
    // afterwards, which requires parent to be non-null.
    View root = inflater.inflate(2131558696, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListTabsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id set.
    int id;
    missingId: {
      id = 2131361927;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // SearchAppBarBinding.bind only sees a header that was found. Whatever it throws leaves this
      // method directly instead of going through the missing-id path.
      SearchAppBarBinding headerBinding = SearchAppBarBinding.bind(header);

      id = 2131362131;
      LinearLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = 2131362684;
      // The result is cast on assignment, so a view under this id that is not a ListView throws
      // ClassCastException, not the missing-view error.
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = 2131362864;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = 2131363045;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = 2131363054;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = 2131363277;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      return new ListTabsBinding((FrameLayout) rootView, headerBinding, toolbarLayout, listView,
          emptyText, contentFrame, tabLayout, refreshLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
