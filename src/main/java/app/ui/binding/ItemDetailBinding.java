/*
 * Wraps an inflated item_detail layout whose root must be a LinearLayout and exposes its ten named
 * children as fields. Both inflate overloads end in bind. bind looks each child up in a fixed
 * order, and only when all are found does it cast the root and call the private constructor;
 * otherwise it throws, naming the first missing id. Instances only hold view references and keep
 * no other state.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binds the footprint share sheet: the link title, the rows shown for public footprints and the
 * share targets.
 */
public final class ItemDetailBinding implements ViewBinding {
  /**
   * Same object that was passed to bind; getRoot returns it so callers can place the whole sheet.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final View divider;

  @NonNull
  public final View separator;

  @NonNull
  public final LinearLayout actionRow;

  @NonNull
  public final LinearLayout footerRow;

  @NonNull
  public final CardView card;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView author;

  @NonNull
  public final TextView subtitle;

  private ItemDetailBinding(@NonNull LinearLayout rootView, @NonNull TextView title, @NonNull View divider, @NonNull View separator, @NonNull LinearLayout actionRow,
      @NonNull LinearLayout footerRow, @NonNull CardView card, @NonNull TextView status,
      @NonNull TextView date, @NonNull TextView author, @NonNull TextView subtitle) {
    this.rootView = rootView;
    this.title = title;
    this.divider = divider;
    this.separator = separator;
    this.actionRow = actionRow;
    this.footerRow = footerRow;
    this.card = card;
    this.status = status;
    this.date = date;
    this.author = author;
    this.subtitle = subtitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no parent layout params, and false keeps the null parent
    // out of addView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false lets the parent supply only layout params, and the
    // addView below attaches the view exactly once. A true attachToParent with a null parent fails
    // with NullPointerException at addView.
    View root = inflater.inflate(R.layout.item_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDetailBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    // id is set before each lookup, so when a check breaks out, id names the view that failed. For
    // example, if share_date is absent, the first seven lookups pass and the message ends with
    // share_date's resource name in package:id/entry form.
    missingId: {
      id = R.id.title;
      // findChildViewById is generic, so a view found under this id but of another type throws
      // ClassCastException at this assignment instead of yielding null.
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.action_row;
      LinearLayout actionRow = ViewBindings.findChildViewById(rootView, id);
      if (actionRow == null) {
        break missingId;
      }

      id = R.id.footer_row;
      LinearLayout footerRow = ViewBindings.findChildViewById(rootView, id);
      if (footerRow == null) {
        break missingId;
      }

      id = R.id.card;
      CardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.share_status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.share_date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.share_author;
      TextView author = ViewBindings.findChildViewById(rootView, id);
      if (author == null) {
        break missingId;
      }

      id = R.id.share_subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      // The root cast happens only after all ten lookups succeed; a root that is not a
      // LinearLayout throws ClassCastException here.
      return new ItemDetailBinding((LinearLayout) rootView, title, divider, separator, actionRow,
          footerRow, card, status, date, author, subtitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
