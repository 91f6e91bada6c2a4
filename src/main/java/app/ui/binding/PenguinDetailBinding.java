/*
 * Binds the detail_list layout for a screen with a header, an action button, row containers, a
 * ListView and a SwipeRefreshLayout. inflateInto inflates the layout and calls bind, which looks
 * up each child by id in order, wraps the header with ControlsBinding and passes everything to the
 * private constructor. The first id not found aborts with a NullPointerException. Besides bind,
 * inflateInto is the only factory here, and it always takes a parent and an attach flag.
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
 * Holds the views of the detail_list layout, whose root is a LinearLayout. PenguinDetailAltBinding
 * has the same fields and order for detail_list_alt and differs only in the action button id.
 */
public final class PenguinDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The header binding is exposed as appBarBinding, while PenguinDetailAltBinding names the
   * matching field headerBinding.
   */
  @NonNull
  public final ControlsBinding appBarBinding;

  @NonNull
  public final Button actionButton;

  /**
   * Filled from R.id.rowOne. rowTwo and rowThree keep the names of their ids.
   */
  @NonNull
  public final LinearLayout footerNoConnection;

  @NonNull
  public final LinearLayout rowTwo;

  @NonNull
  public final LinearLayout rowThree;

  @NonNull
  public final ListView listView;

  /**
   * Same object as getRoot returns, since bind casts rootView for it.
   */
  @NonNull
  public final LinearLayout rowFour;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  private PenguinDetailBinding(@NonNull LinearLayout rootView,
      @NonNull ControlsBinding headerBinding, @NonNull Button actionButton,
      @NonNull LinearLayout rowOne, @NonNull LinearLayout rowTwo, @NonNull LinearLayout rowThree,
      @NonNull ListView listView, @NonNull LinearLayout rowFour,
      @NonNull SwipeRefreshLayout refreshLayout) {
    this.rootView = rootView;
    this.appBarBinding = headerBinding;
    this.actionButton = actionButton;
    this.footerNoConnection = rowOne;
    this.rowTwo = rowTwo;
    this.rowThree = rowThree;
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
  public static PenguinDetailBinding inflateInto(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, even when not attached, gives the inflater a container to build root LayoutParams
    // from. With attachToParent true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.detail_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PenguinDetailBinding bind(@NonNull View rootView) {
    // On the first missing child, id holds its resource id for the error message.
    int id;
    missingId: {
      View headerBinding = ViewBindings.findChildViewById(rootView, R.id.listHeaderBinding);
      if (headerBinding == null) {
        id = R.id.listHeaderBinding;
        break missingId;
      }
      ControlsBinding binding_headerBinding = ControlsBinding.bind(headerBinding);

      // Uses R.id.detailActionButton, where the alt binding uses R.id.detailAltActionButton. An
      // error names this id.
      Button actionButton = ViewBindings.findChildViewById(rootView, R.id.detailActionButton);
      if (actionButton == null) {
        id = R.id.detailActionButton;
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

      // The cast runs between the listView and refreshLayout lookups. A root of another type
      // throws ClassCastException here, so a missing refreshLayout is not reported.
      LinearLayout rowFour = (LinearLayout) rootView;

      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, R.id.refreshLayout);
      if (refreshLayout == null) {
        id = R.id.refreshLayout;
        break missingId;
      }

      return new PenguinDetailBinding((LinearLayout) rootView, binding_headerBinding, actionButton,
          rowOne, rowTwo, rowThree, listView, rowFour, refreshLayout);
    }
    // Example: if rowOne is absent, bind stops right after the action button check, and the
    // message names rowOne, not footerNoConnection.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
