/*
 * Turns a LinearLayout-rooted view tree into a set of typed fields. inflate builds the tree and
 * hands its root to bind. bind looks up each required child by id and wraps the included bar in a
 * SearchAppBarBinding. It then passes everything to the private constructor. bind stops at the
 * first lookup that returns null and throws, so a ButtonBarBinding exists only when every
 * looked-up view was found. leftPanel is the root view itself rather than a looked-up child.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ButtonBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SearchAppBarBinding includedBar;

  @NonNull
  public final Button buttonUploadNow;

  @NonNull
  public final Button buttonFootprintDelete;

  @NonNull
  public final Button buttonFootprintEdit;

  @NonNull
  public final LinearLayout leftPanel;

  @NonNull
  public final LinearLayout rightPanel;

  /**
   * The parameter names differ from the fields they fill: okButton goes to buttonUploadNow,
   * cancelButton to buttonFootprintDelete and helpButton to buttonFootprintEdit. Because of this,
   * the argument order in bind decides which button lands in which field.
   */
  private ButtonBarBinding(@NonNull LinearLayout rootView, @NonNull SearchAppBarBinding includedBar,
      @NonNull Button okButton, @NonNull Button cancelButton, @NonNull Button helpButton,
      @NonNull LinearLayout leftPanel, @NonNull LinearLayout rightPanel) {
    this.rootView = rootView;
    this.includedBar = includedBar;
    this.buttonUploadNow = okButton;
    this.buttonFootprintDelete = cancelButton;
    this.buttonFootprintEdit = helpButton;
    this.leftPanel = leftPanel;
    this.rightPanel = rightPanel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while not attaching lets parent supply layout params for the inflated view,
    // and the call returns that view rather than parent, which is the root bind needs.
    View root = inflater.inflate(2131558523, parent, false);
    // addView is called on parent directly, so parent must be non-null whenever attachToParent is
    // true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonBarBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps the id of the view that could not be found.
    int id;
    missingId: {
      id = 2131361927;
      View includedBar = ViewBindings.findChildViewById(rootView, id);
      if (includedBar == null) {
        break missingId;
      }
      SearchAppBarBinding binding_includedBar = SearchAppBarBinding.bind(includedBar);

      id = 2131362023;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = 2131362024;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = 2131362041;
      Button helpButton = ViewBindings.findChildViewById(rootView, id);
      if (helpButton == null) {
        break missingId;
      }

      // leftPanel is the root itself, taken by cast, because the lookup helper searches only views
      // below rootView. A root that is not a LinearLayout throws ClassCastException here, before
      // rightPanel is looked up.
      LinearLayout leftPanel = (LinearLayout) rootView;

      id = 2131362781;
      LinearLayout rightPanel = ViewBindings.findChildViewById(rootView, id);
      if (rightPanel == null) {
        break missingId;
      }

      return new ButtonBarBinding((LinearLayout) rootView, binding_includedBar, okButton,
          cancelButton, helpButton, leftPanel, rightPanel);
    }
    // This line is reached only through a break. For example, if the second lookup, for okButton,
    // returns null, id still holds that step's value and the message carries that view's resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
