/*
 * Inflates or binds the item_card layout and keeps ten of its children as plain View fields, from
 * name to price, beside the LinearLayout root. bind runs ten lookups in a fixed order and returns
 * the binding only when all of them succeed. The two inflate overloads just inflate the layout and
 * pass its root to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binds the trip share sheet: one row per share target.
 */
public final class ItemCardBinding implements ViewBinding {
  /**
   * getRoot returns this field, and all ten public fields are set once in the private constructor
   * and never reassigned.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View name;

  @NonNull
  public final View divider;

  @NonNull
  public final View overlay;

  @NonNull
  public final View buttonRow;

  @NonNull
  public final View footer;

  @NonNull
  public final View card;

  @NonNull
  public final View reviews;

  @NonNull
  public final View rating;

  @NonNull
  public final View tagLabel;

  @NonNull
  public final View price;

  /**
   * Private, so a binding comes only from bind or inflate, after every child has been found.
   */
  private ItemCardBinding(@NonNull LinearLayout rootView, @NonNull View name, @NonNull View divider, @NonNull View overlay, @NonNull View buttonRow, @NonNull View footer, @NonNull View card, @NonNull View reviews, @NonNull View rating, @NonNull View tagLabel, @NonNull View price) {
    this.rootView = rootView;
    this.name = name;
    this.divider = divider;
    this.overlay = overlay;
    this.buttonRow = buttonRow;
    this.footer = footer;
    this.card = card;
    this.reviews = reviews;
    this.rating = rating;
    this.tagLabel = tagLabel;
    this.price = price;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params during inflation. attachToParent true adds the root to
    // parent afterwards and so needs a non-null parent.
    View root = inflater.inflate(R.layout.item_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCardBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    // Lookups run name, divider, overlay, button_row, footer, card, reviews, rating, tag_label,
    // then price, and id keeps the last one tried. So if card and price are both missing, the
    // break after card reports card, and price is never searched.
    missingId: {
      id = R.id.name;
      View name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.overlay;
      View overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.button_row;
      View buttonRow = ViewBindings.findChildViewById(rootView, id);
      if (buttonRow == null) {
        break missingId;
      }

      id = R.id.footer;
      View footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.card;
      View card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.reviews;
      View reviews = ViewBindings.findChildViewById(rootView, id);
      if (reviews == null) {
        break missingId;
      }

      id = R.id.rating;
      View rating = ViewBindings.findChildViewById(rootView, id);
      if (rating == null) {
        break missingId;
      }

      id = R.id.tag_label;
      View tagLabel = ViewBindings.findChildViewById(rootView, id);
      if (tagLabel == null) {
        break missingId;
      }

      id = R.id.price;
      View price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      // Every child is typed View, so no child casts happen here. Only the root cast to
      // LinearLayout can throw.
      return new ItemCardBinding((LinearLayout) rootView, name, divider, overlay, buttonRow, footer, card, reviews, rating, tagLabel, price);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
