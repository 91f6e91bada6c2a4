/*
 * Gives typed access to the views of a detail layout whose root is a FrameLayout. inflate creates
 * the hierarchy and delegates to bind, which looks up each required child by id, hands included
 * sections to their own binding classes, and only then builds the instance through the private
 * constructor. The first absent id aborts the whole bind with a NullPointerException, so a binding
 * either holds every field or is never created. Fields are final and set once, so a view swapped
 * into the hierarchy later is not picked up.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemDetailBinding2 implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageTextRowBinding header;

  @NonNull
  public final SummaryBinding summary;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final CardView card;

  @NonNull
  public final FrameLayout imageContainer;

  /**
   * Typed as plain View, so bind accepts any view class carrying this id. The other typed fields
   * rely on the generic return of ViewBindings.findChildViewById, so a view of the wrong class
   * surfaces as a ClassCastException at the matching assignment in bind.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView date;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final LinearLayout detailsRow;

  @NonNull
  public final HorizontalScrollView scroller;

  @NonNull
  public final TextView count;

  @NonNull
  public final CardItemBinding2 infoSection;

  @NonNull
  public final ButtonRowBinding2 statusSection;

  @NonNull
  public final TextFrameBinding footerSection;

  @NonNull
  public final ActionRowBinding actionSection;

  @NonNull
  public final ProgressBar loadingBar;

  /**
   * Private, so instances come only from bind, either directly or through inflate.
   */
  private ItemDetailBinding2(@NonNull FrameLayout rootView, @NonNull ImageTextRowBinding header,
      @NonNull SummaryBinding summary, @NonNull LinearLayout contentLayout, @NonNull CardView card,
      @NonNull FrameLayout imageContainer, @NonNull View divider, @NonNull TextView title,
      @NonNull TextView subtitle, @NonNull TextView date, @NonNull ImageView icon,
      @NonNull LinearLayout detailsRow, @NonNull HorizontalScrollView scroller,
      @NonNull TextView count, @NonNull CardItemBinding2 infoSection,
      @NonNull ButtonRowBinding2 statusSection, @NonNull TextFrameBinding footerSection,
      @NonNull ActionRowBinding actionSection, @NonNull ProgressBar loadingBar) {
    this.rootView = rootView;
    this.header = header;
    this.summary = summary;
    this.contentLayout = contentLayout;
    this.card = card;
    this.imageContainer = imageContainer;
    this.divider = divider;
    this.title = title;
    this.subtitle = subtitle;
    this.date = date;
    this.icon = icon;
    this.detailsRow = detailsRow;
    this.scroller = scroller;
    this.count = count;
    this.infoSection = infoSection;
    this.statusSection = statusSection;
    this.footerSection = footerSection;
    this.actionSection = actionSection;
    this.loadingBar = loadingBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDetailBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the inflater build layout params from
    // parent. The addView that follows does the attaching, so the view is added at most once. A
    // true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(2131558558, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in ascending id order and stop at the first miss. For example, a hierarchy lacking
   * only card and loadingBar reports card's id, because the break leaves id at the value assigned
   * just before the failing lookup.
   */
  @NonNull
  public static ItemDetailBinding2 bind(@NonNull View rootView) {
    // Leaves the block with id set to the first missing view.
    int id;
    missingId: {
      id = 2131362401;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // ImageTextRowBinding.bind runs as soon as the header is found and before the remaining
      // lookups, so any exception it throws for its own children comes ahead of a later missing id
      // here.
      ImageTextRowBinding headerBinding = ImageTextRowBinding.bind(header);

      id = 2131362402;
      View summary = ViewBindings.findChildViewById(rootView, id);
      if (summary == null) {
        break missingId;
      }
      SummaryBinding summaryBinding = SummaryBinding.bind(summary);

      id = 2131362405;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131362433;
      CardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = 2131362434;
      FrameLayout imageContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageContainer == null) {
        break missingId;
      }

      id = 2131362435;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = 2131362444;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = 2131362445;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = 2131362446;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = 2131362447;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = 2131362448;
      LinearLayout detailsRow = ViewBindings.findChildViewById(rootView, id);
      if (detailsRow == null) {
        break missingId;
      }

      id = 2131362449;
      HorizontalScrollView scroller = ViewBindings.findChildViewById(rootView, id);
      if (scroller == null) {
        break missingId;
      }

      id = 2131362450;
      TextView count = ViewBindings.findChildViewById(rootView, id);
      if (count == null) {
        break missingId;
      }

      id = 2131362473;
      View infoSection = ViewBindings.findChildViewById(rootView, id);
      if (infoSection == null) {
        break missingId;
      }
      // Only the section's presence is checked here. Its inside is left to CardItemBinding2.bind,
      // which receives the section view as its root. The status, footer and action sections below
      // follow the same pattern with their own binding classes.
      CardItemBinding2 infoSectionBinding = CardItemBinding2.bind(infoSection);

      id = 2131362480;
      View statusSection = ViewBindings.findChildViewById(rootView, id);
      if (statusSection == null) {
        break missingId;
      }
      ButtonRowBinding2 statusSectionBinding = ButtonRowBinding2.bind(statusSection);

      id = 2131362948;
      View footerSection = ViewBindings.findChildViewById(rootView, id);
      if (footerSection == null) {
        break missingId;
      }
      TextFrameBinding footerSectionBinding = TextFrameBinding.bind(footerSection);

      id = 2131363174;
      View actionSection = ViewBindings.findChildViewById(rootView, id);
      if (actionSection == null) {
        break missingId;
      }
      ActionRowBinding actionSectionBinding = ActionRowBinding.bind(actionSection);

      id = 2131363403;
      ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }

      // The FrameLayout cast of the root comes last, so a root of another type fails with a
      // ClassCastException only after every child lookup and nested bind has passed.
      return new ItemDetailBinding2((FrameLayout) rootView, headerBinding, summaryBinding,
          contentLayout, card, imageContainer, divider, title, subtitle, date, icon, detailsRow,
          scroller, count, infoSectionBinding, statusSectionBinding, footerSectionBinding,
          actionSectionBinding, loadingBar);
    }
    // Reached only through a break, with id holding the first missing view's id. getResourceName
    // turns it into the package:type/entry form for the message, and itself throws
    // Resources.NotFoundException if the id is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
