/*
 * Binds the detail_list_alt layout, whose root is a LinearLayout, for a screen with a header, an
 * action button, three row containers, a ListView and a SwipeRefreshLayout. bind finds each child
 * in a fixed order, and the private constructor renames some of them: rowOne becomes emptyView,
 * rowThree becomes footerNoConnection, and rowFour is the root itself. A missing child stops bind
 * with a NullPointerException that names the first absent id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Holds the views of the detail_list_alt layout. The fields, order and checks match
 * PenguinDetailBinding. Only the layout and the action button id differ.
 */
public final class PenguinDetailAltBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ControlsBinding headerBinding;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final LinearLayout rowTwo;

  /**
   * Here this field comes from R.id.rowThree, whereas PenguinDetailBinding fills its
   * footerNoConnection from R.id.rowOne. Code shared by both screens cannot assume the same row.
   */
  @NonNull
  public final LinearLayout footerNoConnection;

  @NonNull
  public final ListView listView;

  /**
   * Same object as getRoot returns, because bind casts rootView rather than searching for a child.
   */
  @NonNull
  public final LinearLayout rowFour;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  private PenguinDetailAltBinding(@NonNull LinearLayout rootView,
      @NonNull ControlsBinding headerBinding, @NonNull Button actionButton,
      @NonNull LinearLayout rowOne, @NonNull LinearLayout rowTwo, @NonNull LinearLayout rowThree,
      @NonNull ListView listView, @NonNull LinearLayout rowFour,
      @NonNull SwipeRefreshLayout refreshLayout) {
    this.rootView = rootView;
    this.headerBinding = headerBinding;
    this.actionButton = actionButton;
    this.emptyView = rowOne;
    this.rowTwo = rowTwo;
    this.footerNoConnection = rowThree;
    this.listView = listView;
    this.rowFour = rowFour;
    this.refreshLayout = refreshLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PenguinDetailAltBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent for the root's LayoutParams without attaching. addView below
    // attaches only when asked, and then parent must be non-null.
    View root = inflater.inflate(R.layout.detail_list_alt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PenguinDetailAltBinding bind(@NonNull View rootView) {
    // On the first missing child, id holds its resource id for the error message.
    int id;
    missingId: {
      // The header is looked up under R.id.listHeaderBinding, not R.id.headerBinding as in the
      // drawer and onboarding bindings.
      View headerBinding = ViewBindings.findChildViewById(rootView, R.id.listHeaderBinding);
      if (headerBinding == null) {
        id = R.id.listHeaderBinding;
        break missingId;
      }
      ControlsBinding binding_headerBinding = ControlsBinding.bind(headerBinding);

      // This lookup uses R.id.detailAltActionButton, so a detail_list tree, which carries
      // R.id.detailActionButton instead, fails here if it has no view with this id.
      Button actionButton = ViewBindings.findChildViewById(rootView, R.id.detailAltActionButton);
      if (actionButton == null) {
        id = R.id.detailAltActionButton;
        break missingId;
      }

      LinearLayout rowOne = ViewBindings.findChildViewById(rootView, R.id.rowOne);
      if (rowOne == null) {
        id = R.id.rowOne;
        break missingId;
      }

      LinearLayout rowTwo = ViewBindings.findChildViewById(rootView, R.id.rowTwo);
      if (rowTwo == null) {
        id = R.id.rowTwo;
        break missingId;
      }

      LinearLayout rowThree = ViewBindings.findChildViewById(rootView, R.id.rowThree);
      if (rowThree == null) {
        id = R.id.rowThree;
        break missingId;
      }

      ListView listView = ViewBindings.findChildViewById(rootView, R.id.listView);
      if (listView == null) {
        id = R.id.listView;
        break missingId;
      }

      // The cast runs before the refreshLayout lookup. A root that is not a LinearLayout throws
      // ClassCastException even if refreshLayout is also missing.
      LinearLayout rowFour = (LinearLayout) rootView;

      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, R.id.refreshLayout);
      if (refreshLayout == null) {
        id = R.id.refreshLayout;
        break missingId;
      }

      return new PenguinDetailAltBinding((LinearLayout) rootView, binding_headerBinding,
          actionButton, rowOne, rowTwo, rowThree, listView, rowFour, refreshLayout);
    }
    // Example: if only rowThree is absent, the lookups stop after rowTwo, and the message names
    // rowThree, not footerNoConnection.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
