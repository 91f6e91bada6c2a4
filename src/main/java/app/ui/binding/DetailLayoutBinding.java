/*
 * Binds a large detail layout whose root is a RelativeLayout, exposing its header as a nested
 * SearchAppBarBinding and every other required child as a public final field. inflate builds the
 * tree and passes the root to bind. bind performs one lookup per child in ascending id order,
 * stops at the first miss and reports that id by resource name. The private constructor only
 * copies arguments, so an instance exists only when every lookup succeeded and the root cast held,
 * and none of its fields is null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;

public final class DetailLayoutBinding implements ViewBinding {
  /**
   * Same object as rootLayout; bind casts it to RelativeLayout, and getRoot returns it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CardView cardTop;

  /**
   * Wraps the header view found under the root in its own binding, so the header's children are
   * reached through this nested object, not through fields of this class.
   */
  @NonNull
  public final SearchAppBarBinding headerBinding;

  @NonNull
  public final ImageView avatarImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final Button primaryButton;

  @NonNull
  public final Button secondaryButton;

  @NonNull
  public final Button tertiaryButton;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final ImageButton menuButton;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final FlexboxLayout tagsLayout;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final LinearLayout actionsLayout;

  /**
   * Typed as plain View, so any view class under this id is accepted without a cast failure.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final FrameLayout mediaFrame;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final LinearLayout detailsLayout;

  @NonNull
  public final ImageView bannerImage;

  @NonNull
  public final HorizontalScrollView chipScroll;

  @NonNull
  public final LinearLayout leftPanel;

  @NonNull
  public final LinearLayout centerPanel;

  @NonNull
  public final LinearLayout rightPanel;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final LinearLayout sideLayout;

  /**
   * Not looked up: bind sets it to the root itself, so it is the same object that getRoot returns.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final FrameLayout overlayFrame;

  @NonNull
  public final CardView cardOne;

  @NonNull
  public final CardView cardTwo;

  @NonNull
  public final CardView cardThree;

  @NonNull
  public final CardView cardFour;

  @NonNull
  public final CardView cardFive;

  /**
   * Private, so instances come only from bind. The argument order here must match the call in
   * bind, because many neighbouring parameters share a type (several CardView, LinearLayout and
   * TextView ones), and a swap there would still compile while wiring fields to the wrong views.
   */
  private DetailLayoutBinding(@NonNull RelativeLayout rootView, @NonNull CardView cardTop,
      @NonNull SearchAppBarBinding headerBinding, @NonNull ImageView avatarImage,
      @NonNull TextView titleText, @NonNull LinearLayout contentLayout,
      @NonNull Button primaryButton, @NonNull Button secondaryButton,
      @NonNull Button tertiaryButton, @NonNull TextView subtitleText,
      @NonNull ImageButton menuButton, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull TextView statusText, @NonNull FlexboxLayout tagsLayout, @NonNull TextView priceText,
      @NonNull TextView dateText, @NonNull LinearLayout actionsLayout, @NonNull View divider,
      @NonNull FrameLayout mediaFrame, @NonNull TextView descriptionText,
      @NonNull LinearLayout detailsLayout, @NonNull ImageView bannerImage,
      @NonNull HorizontalScrollView chipScroll, @NonNull LinearLayout leftPanel,
      @NonNull LinearLayout centerPanel, @NonNull LinearLayout rightPanel,
      @NonNull LinearLayout footerLayout, @NonNull LinearLayout sideLayout,
      @NonNull RelativeLayout rootLayout, @NonNull FrameLayout overlayFrame,
      @NonNull CardView cardOne, @NonNull CardView cardTwo, @NonNull CardView cardThree,
      @NonNull CardView cardFour, @NonNull CardView cardFive) {
    // Each argument is assigned to the field of the same name with no further checks, since bind
    // has already confirmed every value is non-null.
    this.rootView = rootView;
    this.cardTop = cardTop;
    this.headerBinding = headerBinding;
    this.avatarImage = avatarImage;
    this.titleText = titleText;
    this.contentLayout = contentLayout;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.tertiaryButton = tertiaryButton;
    this.subtitleText = subtitleText;
    this.menuButton = menuButton;
    this.coordinatorLayout = coordinatorLayout;
    this.statusText = statusText;
    this.tagsLayout = tagsLayout;
    this.priceText = priceText;
    this.dateText = dateText;
    this.actionsLayout = actionsLayout;
    this.divider = divider;
    this.mediaFrame = mediaFrame;
    this.descriptionText = descriptionText;
    this.detailsLayout = detailsLayout;
    this.bannerImage = bannerImage;
    this.chipScroll = chipScroll;
    this.leftPanel = leftPanel;
    this.centerPanel = centerPanel;
    this.rightPanel = rightPanel;
    this.footerLayout = footerLayout;
    this.sideLayout = sideLayout;
    this.rootLayout = rootLayout;
    this.overlayFrame = overlayFrame;
    this.cardOne = cardOne;
    this.cardTwo = cardTwo;
    this.cardThree = cardThree;
    this.cardFour = cardFour;
    this.cardFive = cardFive;
  }

  /**
   * Returns the root that bind received, already cast to RelativeLayout.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the call return the layout's own root instead of parent. Attaching
    // afterwards with addView requires parent to be non-null whenever attachToParent is true.
    View root = inflater.inflate(2131558524, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the root may already be attached, so a missing child throws while the root
    // is already inside parent.
    return bind(root);
  }

  @NonNull
  public static DetailLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id set.
    int id;
    missingId: {
      // Lookups run in ascending id order, so when several views are absent the message names the
      // one with the smallest id. For example, if cardTop and cardFive are both missing, cardTop's
      // name is reported.
      id = 2131361856;
      // findChildViewById is generic, so this assignment casts its result. A view of a different
      // class under this id throws ClassCastException rather than breaking out of the block.
      CardView cardTop = ViewBindings.findChildViewById(rootView, id);
      if (cardTop == null) {
        break missingId;
      }

      id = 2131361927;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // Runs only after the header view was found, so SearchAppBarBinding.bind never receives null
      // from here. Anything it throws leaves this method directly, not through the missing-id
      // message.
      SearchAppBarBinding headerBinding = SearchAppBarBinding.bind(header);

      id = 2131361956;
      ImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = 2131361958;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131361967;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131362017;
      Button primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = 2131362023;
      Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = 2131362024;
      Button tertiaryButton = ViewBindings.findChildViewById(rootView, id);
      if (tertiaryButton == null) {
        break missingId;
      }

      id = 2131362410;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = 2131362411;
      ImageButton menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = 2131362412;
      CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = 2131362413;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = 2131362414;
      // FlexboxLayout comes from the flexbox library. The layout must declare that class or a
      // subclass under this id for the assignment cast to pass.
      FlexboxLayout tagsLayout = ViewBindings.findChildViewById(rootView, id);
      if (tagsLayout == null) {
        break missingId;
      }

      id = 2131362415;
      TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = 2131362416;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = 2131362451;
      LinearLayout actionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionsLayout == null) {
        break missingId;
      }

      id = 2131362461;
      // Declared as View, so no cast can fail here; only the view's absence ends the block.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = 2131362462;
      FrameLayout mediaFrame = ViewBindings.findChildViewById(rootView, id);
      if (mediaFrame == null) {
        break missingId;
      }

      id = 2131362463;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = 2131362464;
      LinearLayout detailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailsLayout == null) {
        break missingId;
      }

      id = 2131362465;
      ImageView bannerImage = ViewBindings.findChildViewById(rootView, id);
      if (bannerImage == null) {
        break missingId;
      }

      id = 2131362595;
      HorizontalScrollView chipScroll = ViewBindings.findChildViewById(rootView, id);
      if (chipScroll == null) {
        break missingId;
      }

      id = 2131362667;
      LinearLayout leftPanel = ViewBindings.findChildViewById(rootView, id);
      if (leftPanel == null) {
        break missingId;
      }

      id = 2131362669;
      LinearLayout centerPanel = ViewBindings.findChildViewById(rootView, id);
      if (centerPanel == null) {
        break missingId;
      }

      id = 2131362671;
      LinearLayout rightPanel = ViewBindings.findChildViewById(rootView, id);
      if (rightPanel == null) {
        break missingId;
      }

      id = 2131362672;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = 2131362673;
      LinearLayout sideLayout = ViewBindings.findChildViewById(rootView, id);
      if (sideLayout == null) {
        break missingId;
      }

      // Taken from the root, not searched for. If the root is not a RelativeLayout, this line
      // throws ClassCastException before any of the later lookups run.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      // Lookups resume with the same pattern. id is reset before each search so that a later break
      // reports the right view.
      id = 2131362730;
      FrameLayout overlayFrame = ViewBindings.findChildViewById(rootView, id);
      if (overlayFrame == null) {
        break missingId;
      }

      id = 2131362780;
      CardView cardOne = ViewBindings.findChildViewById(rootView, id);
      if (cardOne == null) {
        break missingId;
      }

      id = 2131362782;
      CardView cardTwo = ViewBindings.findChildViewById(rootView, id);
      if (cardTwo == null) {
        break missingId;
      }

      id = 2131362783;
      CardView cardThree = ViewBindings.findChildViewById(rootView, id);
      if (cardThree == null) {
        break missingId;
      }

      id = 2131362784;
      CardView cardFour = ViewBindings.findChildViewById(rootView, id);
      if (cardFour == null) {
        break missingId;
      }

      id = 2131362785;
      CardView cardFive = ViewBindings.findChildViewById(rootView, id);
      if (cardFive == null) {
        break missingId;
      }

      // Every local passed here was checked non-null above. The root cast repeats the one that
      // produced rootLayout, so rootView and rootLayout hold the same object.
      return new DetailLayoutBinding((RelativeLayout) rootView, cardTop, headerBinding, avatarImage,
          titleText, contentLayout, primaryButton, secondaryButton, tertiaryButton, subtitleText,
          menuButton, coordinatorLayout, statusText, tagsLayout, priceText, dateText, actionsLayout,
          divider, mediaFrame, descriptionText, detailsLayout, bannerImage, chipScroll, leftPanel,
          centerPanel, rightPanel, footerLayout, sideLayout, rootLayout, overlayFrame, cardOne,
          cardTwo, cardThree, cardFour, cardFive);
    }
    // Reached only through a break, with id holding the view that was missing. getResourceName
    // turns it into the package:type/name form and throws Resources.NotFoundException if the id is
    // unknown.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked NullPointerException is used, so callers need no throws clause. The message
    // ends with the resource name from the line above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
