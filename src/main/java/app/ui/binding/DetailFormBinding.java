/*
 * Binds a FrameLayout-rooted detail screen into typed final fields: an included search app bar,
 * cards, text fields, a switch and two spinners. Callers either inflate, with or without a parent,
 * or pass an existing root to bind, and both routes end in bind. bind resolves the included header
 * first through SearchAppBarBinding.bind, then twenty more children in a fixed order. The first
 * missing child stops the chain and its resource name goes into a NullPointerException, so a
 * partly bound object is never returned.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class DetailFormBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Binding for the included header, built by SearchAppBarBinding.bind, which checks that header's
   * own children.
   */
  @NonNull
  public final SearchAppBarBinding toolbar;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final TextView nameView;

  @NonNull
  public final TextView descriptionView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView priceView;

  @NonNull
  public final CardView priceCard;

  /**
   * Set from the constructor's labelView argument.
   */
  @NonNull
  public final TextView modeIconView;

  /**
   * Set from valueView.
   */
  @NonNull
  public final TextView modeView;

  /**
   * Set from statusView.
   */
  @NonNull
  public final TextView startedView;

  @NonNull
  public final ConstraintLayout footerLayout;

  /**
   * Set from the toggle argument, the SwitchCompat found in bind.
   */
  @NonNull
  public final SwitchCompat trackerSwitch;

  /**
   * Set from hintView.
   */
  @NonNull
  public final TextView delayView;

  @NonNull
  public final RelativeLayout actionLayout;

  @NonNull
  public final Spinner spinner;

  @NonNull
  public final TextView captionView;

  /**
   * Set from bottomLayout.
   */
  @NonNull
  public final LinearLayout snackbarContainer;

  @NonNull
  public final Spinner secondSpinner;

  /**
   * Arguments are matched by position and many share a type, so the order in bind's call must
   * match this parameter list; otherwise views would be swapped without any error.
   */
  private DetailFormBinding(@NonNull FrameLayout rootView,
      @NonNull SearchAppBarBinding includedHeader, @NonNull CardView cardView,
      @NonNull TextView titleView, @NonNull RelativeLayout contentLayout,
      @NonNull ConstraintLayout constraintLayout, @NonNull TextView nameView,
      @NonNull TextView descriptionView, @NonNull ImageView imageView, @NonNull TextView priceView,
      @NonNull CardView priceCard, @NonNull TextView labelView, @NonNull TextView valueView,
      @NonNull TextView statusView, @NonNull ConstraintLayout footerLayout,
      @NonNull SwitchCompat toggle, @NonNull TextView hintView,
      @NonNull RelativeLayout actionLayout, @NonNull Spinner spinner,
      @NonNull TextView captionView, @NonNull LinearLayout bottomLayout,
      @NonNull Spinner secondSpinner) {
    this.rootView = rootView;
    this.toolbar = includedHeader;
    this.cardView = cardView;
    this.titleView = titleView;
    this.contentLayout = contentLayout;
    this.constraintLayout = constraintLayout;
    this.nameView = nameView;
    this.descriptionView = descriptionView;
    this.imageView = imageView;
    this.priceView = priceView;
    this.priceCard = priceCard;
    this.modeIconView = labelView;
    this.modeView = valueView;
    this.startedView = statusView;
    this.footerLayout = footerLayout;
    this.trackerSwitch = toggle;
    this.delayView = hintView;
    this.actionLayout = actionLayout;
    this.spinner = spinner;
    this.captionView = captionView;
    this.snackbarContainer = bottomLayout;
    this.secondSpinner = secondSpinner;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailFormBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root gets no parent layout params and is not
    // attached; the caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false here so the inflater only uses parent for layout params and returns the
    // inflated root. Adding happens on the next line and needs parent to be non-null when
    // attachToParent is true.
    View root = inflater.inflate(2131558730, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailFormBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      id = 2131361925;
      View includedHeader = ViewBindings.findChildViewById(rootView, id);
      if (includedHeader == null) {
        break missingId;
      }
      // Runs before any other lookup, so a failure inside the header surfaces from the nested
      // bind, not from the message at the end of this method.
      SearchAppBarBinding binding_includedHeader = SearchAppBarBinding.bind(includedHeader);

      id = 2131363209;
      CardView cardView = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = 2131363210;
      TextView titleView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = 2131363368;
      RelativeLayout contentLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131363374;
      ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = 2131363380;
      TextView nameView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nameView == null) {
        break missingId;
      }

      id = 2131363381;
      TextView descriptionView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (descriptionView == null) {
        break missingId;
      }

      // This lookup comes after the two before it, so the lookup order, not the id values, decides
      // which missing view is reported first.
      id = 2131363375;
      ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = 2131363384;
      TextView priceView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (priceView == null) {
        break missingId;
      }

      id = 2131363385;
      CardView priceCard = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (priceCard == null) {
        break missingId;
      }

      id = 2131363386;
      // Ends up in the modeIconView field through its position in the constructor call.
      TextView labelView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelView == null) {
        break missingId;
      }

      id = 2131363387;
      TextView valueView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (valueView == null) {
        break missingId;
      }

      id = 2131363388;
      TextView statusView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (statusView == null) {
        break missingId;
      }

      id = 2131363376;
      ConstraintLayout footerLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = 2131363389;
      // Cast to SwitchCompat; a view of another class with this id throws ClassCastException
      // instead of the missing-view error.
      SwitchCompat toggle = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (toggle == null) {
        break missingId;
      }

      id = 2131363390;
      TextView hintView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (hintView == null) {
        break missingId;
      }

      id = 2131363391;
      RelativeLayout actionLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (actionLayout == null) {
        break missingId;
      }

      id = 2131363409;
      Spinner spinner = (Spinner) ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = 2131363428;
      TextView captionView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (captionView == null) {
        break missingId;
      }

      id = 2131363437;
      LinearLayout bottomLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = 2131363466;
      // Last lookup; if it succeeds, every required view exists and the object is built.
      Spinner secondSpinner = (Spinner) ViewBindings.findChildViewById(rootView, id);
      if (secondSpinner == null) {
        break missingId;
      }

      // rootView is cast to FrameLayout only here, after all lookups, so a root of the wrong type
      // passes every check and then fails with ClassCastException at construction.
      return new DetailFormBinding((FrameLayout) rootView, binding_includedHeader, cardView,
          titleView, contentLayout, constraintLayout, nameView, descriptionView, imageView,
          priceView, priceCard, labelView, valueView, statusView, footerLayout, toggle, hintView,
          actionLayout, spinner, captionView, bottomLayout, secondSpinner);
    }
    // id holds whatever value was assigned just before the break, which names the missing view;
    // getResourceName turns it into the package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
