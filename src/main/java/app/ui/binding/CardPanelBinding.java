/*
 * Gives callers typed, ready-made references to every view of a card panel layout, so they use
 * fields instead of looking views up by id. The inflate overloads inflate the layout resource and
 * pass its root to bind. bind finds each required child by id in a fixed order, wraps the toolbar
 * child in a ControlsBinding, and only then calls the private constructor, so an instance exists
 * only when every lookup succeeded. If any view is absent, bind throws a NullPointerException
 * naming the first missing id, and no partly filled binding is returned. All fields are final and
 * set once in the constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Implements ViewBinding so generic code can reach the root through getRoot; after construction
 * the object does no work and only holds references.
 */
public final class CardPanelBinding implements ViewBinding {
  /**
   * The inflated root; getRoot returns it, and bind also passes this same FrameLayout in as
   * topFrame.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout actionLayout;

  @NonNull
  public final LinearLayout bodyLayout;

  /**
   * A nested binding rather than a raw View: bind builds it with ControlsBinding.bind from the
   * child found under the toolbar id.
   */
  @NonNull
  public final ControlsBinding toolbar;

  @NonNull
  public final FrameLayout bannerFrame;

  @NonNull
  public final FrameLayout emptyFrame;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final FrameLayout errorFrame;

  @NonNull
  public final TextView countText;

  @NonNull
  public final CardView infoCard;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final FrameLayout leftPanel;

  @NonNull
  public final FrameLayout logoFrame;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final TextView previewText;

  @NonNull
  public final CardView logoCard;

  @NonNull
  public final ProgressBar loadingBar;

  /**
   * Not a child of the root but the root FrameLayout itself, so it is the same object that getRoot
   * returns.
   */
  @NonNull
  public final FrameLayout topFrame;

  @NonNull
  public final FrameLayout previewFrame;

  @NonNull
  public final LinearLayout listLayout;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final TextView overlayText;

  @NonNull
  public final CardView previewCard;

  @NonNull
  public final SwitchCompat enableSwitch;

  @NonNull
  public final ImageButton shareButton;

  @NonNull
  public final CardView summaryCard;

  @NonNull
  public final FrameLayout summaryFrame;

  @NonNull
  public final CardView titleCard;

  @NonNull
  public final LinearLayout chipRow;

  @NonNull
  public final LinearLayout detailRow;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final TextView labelOne;

  @NonNull
  public final TextView labelTwo;

  @NonNull
  public final TextView labelThree;

  @NonNull
  public final TextView labelFour;

  @NonNull
  public final TextView labelFive;

  @NonNull
  public final TextView labelSix;

  @NonNull
  public final HorizontalScrollView languageRow;

  @NonNull
  public final LinearLayout mediaList;

  @NonNull
  public final LinearLayout tagRow;

  @NonNull
  public final HorizontalScrollView tabScroll;

  /**
   * Private, so bind is the only way to get an instance, and bind calls it only after every lookup
   * returned a non-null view. It stores each argument in the field of the same name, with no
   * checks of its own.
   */
  private CardPanelBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout actionLayout,
      @NonNull LinearLayout bodyLayout, ControlsBinding toolbar,
      @NonNull FrameLayout bannerFrame, @NonNull FrameLayout emptyFrame,
      @NonNull LinearLayout contentLayout, @NonNull FrameLayout errorFrame,
      @NonNull TextView countText, @NonNull CardView infoCard,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull ImageView iconImage,
      @NonNull FrameLayout leftPanel, @NonNull FrameLayout logoFrame,
      @NonNull ImageView logoImage, @NonNull TextView previewText, @NonNull CardView logoCard,
      @NonNull ProgressBar loadingBar, @NonNull FrameLayout topFrame,
      @NonNull FrameLayout previewFrame, @NonNull LinearLayout listLayout,
      @NonNull ImageButton backButton, @NonNull ImageButton closeButton,
      @NonNull TextView overlayText, @NonNull CardView previewCard,
      @NonNull SwitchCompat enableSwitch, @NonNull ImageButton shareButton,
      @NonNull CardView summaryCard, @NonNull FrameLayout summaryFrame,
      @NonNull CardView titleCard, @NonNull LinearLayout chipRow, @NonNull LinearLayout detailRow,
      @NonNull LinearLayout footerLayout, @NonNull TextView labelOne, @NonNull TextView labelTwo,
      @NonNull TextView labelThree, @NonNull TextView labelFour, @NonNull TextView labelFive,
      @NonNull TextView labelSix, @NonNull HorizontalScrollView languageRow,
      @NonNull LinearLayout mediaList, @NonNull LinearLayout tagRow,
      @NonNull HorizontalScrollView tabScroll) {
    this.rootView = rootView;
    this.actionLayout = actionLayout;
    this.bodyLayout = bodyLayout;
    this.toolbar = toolbar;
    this.bannerFrame = bannerFrame;
    this.emptyFrame = emptyFrame;
    this.contentLayout = contentLayout;
    this.errorFrame = errorFrame;
    this.countText = countText;
    this.infoCard = infoCard;
    this.coordinatorLayout = coordinatorLayout;
    this.iconImage = iconImage;
    this.leftPanel = leftPanel;
    this.logoFrame = logoFrame;
    this.logoImage = logoImage;
    this.previewText = previewText;
    this.logoCard = logoCard;
    this.loadingBar = loadingBar;
    this.topFrame = topFrame;
    this.previewFrame = previewFrame;
    this.listLayout = listLayout;
    this.backButton = backButton;
    this.closeButton = closeButton;
    this.overlayText = overlayText;
    this.previewCard = previewCard;
    this.enableSwitch = enableSwitch;
    this.shareButton = shareButton;
    this.summaryCard = summaryCard;
    this.summaryFrame = summaryFrame;
    this.titleCard = titleCard;
    this.chipRow = chipRow;
    this.detailRow = detailRow;
    this.footerLayout = footerLayout;
    this.labelOne = labelOne;
    this.labelTwo = labelTwo;
    this.labelThree = labelThree;
    this.labelFour = labelFour;
    this.labelFive = labelFive;
    this.labelSix = labelSix;
    this.languageRow = languageRow;
    this.mediaList = mediaList;
    this.tagRow = tagRow;
    this.tabScroll = tabScroll;
  }

  /**
   * Returns the root narrowed to FrameLayout, so callers can use FrameLayout methods on it without
   * a cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Finds each required child of rootView by resource id, one at a time and in a fixed order, and
   * sets id before every lookup. A break out of the labelled block therefore leaves id holding the
   * id that failed. For example, if the action layout is found but the body layout is not, the
   * second lookup returns null and the block is left with id still set to the body layout's id.
   * That id's resource name goes into the exception message, and none of the later lookups run.
   */
  @NonNull
  public static CardPanelBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block stands in for a deep chain of nested ifs. Any null result breaks out to
    // the throw below, while the success path returns from inside the block, so falling out of the
    // block always means a required view was missing.
    missingId: {
      id = 2131361889;
      // findChildViewById searches the views below rootView and returns null when nothing carries
      // this id, which is why each result is checked before it is used.
      LinearLayout actionLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionLayout == null) {
        break missingId;
      }

      id = 2131361890;
      LinearLayout bodyLayout = ViewBindings.findChildViewById(rootView, id);
      if (bodyLayout == null) {
        break missingId;
      }

      id = 2131361925;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar is wrapped only after its view is known to be non-null. Any exception raised
      // inside ControlsBinding.bind passes straight out of this method and bypasses the missing-id
      // message below.
      ControlsBinding binding_toolbar = ControlsBinding.bind(toolbar);

      id = 2131361929;
      FrameLayout bannerFrame = ViewBindings.findChildViewById(rootView, id);
      if (bannerFrame == null) {
        break missingId;
      }

      id = 2131361930;
      FrameLayout emptyFrame = ViewBindings.findChildViewById(rootView, id);
      if (emptyFrame == null) {
        break missingId;
      }

      id = 2131361965;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131361967;
      FrameLayout errorFrame = ViewBindings.findChildViewById(rootView, id);
      if (errorFrame == null) {
        break missingId;
      }

      id = 2131362048;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      id = 2131362080;
      CardView infoCard = ViewBindings.findChildViewById(rootView, id);
      if (infoCard == null) {
        break missingId;
      }

      id = 2131362137;
      CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = 2131362153;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = 2131362154;
      FrameLayout leftPanel = ViewBindings.findChildViewById(rootView, id);
      if (leftPanel == null) {
        break missingId;
      }

      id = 2131362184;
      FrameLayout logoFrame = ViewBindings.findChildViewById(rootView, id);
      if (logoFrame == null) {
        break missingId;
      }

      id = 2131362185;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = 2131362219;
      TextView previewText = ViewBindings.findChildViewById(rootView, id);
      if (previewText == null) {
        break missingId;
      }

      id = 2131362283;
      CardView logoCard = ViewBindings.findChildViewById(rootView, id);
      if (logoCard == null) {
        break missingId;
      }

      id = 2131362687;
      ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }

      // The root is taken by a cast rather than a lookup, because a child search does not match
      // the root view itself. The cast throws ClassCastException when the inflated root is not a
      // FrameLayout, and that error does not go through the missing-id message. It runs only if
      // every earlier lookup succeeded.
      FrameLayout topFrame = (FrameLayout) rootView;

      id = 2131362733;
      FrameLayout previewFrame = ViewBindings.findChildViewById(rootView, id);
      if (previewFrame == null) {
        break missingId;
      }

      id = 2131362806;
      LinearLayout listLayout = ViewBindings.findChildViewById(rootView, id);
      if (listLayout == null) {
        break missingId;
      }

      id = 2131362842;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = 2131362843;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = 2131362918;
      TextView overlayText = ViewBindings.findChildViewById(rootView, id);
      if (overlayText == null) {
        break missingId;
      }

      id = 2131362946;
      CardView previewCard = ViewBindings.findChildViewById(rootView, id);
      if (previewCard == null) {
        break missingId;
      }

      id = 2131362951;
      SwitchCompat enableSwitch = ViewBindings.findChildViewById(rootView, id);
      if (enableSwitch == null) {
        break missingId;
      }

      id = 2131362985;
      ImageButton shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = 2131363063;
      CardView summaryCard = ViewBindings.findChildViewById(rootView, id);
      if (summaryCard == null) {
        break missingId;
      }

      id = 2131363064;
      FrameLayout summaryFrame = ViewBindings.findChildViewById(rootView, id);
      if (summaryFrame == null) {
        break missingId;
      }

      id = 2131363065;
      CardView titleCard = ViewBindings.findChildViewById(rootView, id);
      if (titleCard == null) {
        break missingId;
      }

      id = 2131363198;
      LinearLayout chipRow = ViewBindings.findChildViewById(rootView, id);
      if (chipRow == null) {
        break missingId;
      }

      id = 2131363199;
      LinearLayout detailRow = ViewBindings.findChildViewById(rootView, id);
      if (detailRow == null) {
        break missingId;
      }

      id = 2131363202;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = 2131363319;
      TextView labelOne = ViewBindings.findChildViewById(rootView, id);
      if (labelOne == null) {
        break missingId;
      }

      id = 2131363320;
      TextView labelTwo = ViewBindings.findChildViewById(rootView, id);
      if (labelTwo == null) {
        break missingId;
      }

      id = 2131363321;
      TextView labelThree = ViewBindings.findChildViewById(rootView, id);
      if (labelThree == null) {
        break missingId;
      }

      id = 2131363330;
      TextView labelFour = ViewBindings.findChildViewById(rootView, id);
      if (labelFour == null) {
        break missingId;
      }

      id = 2131363334;
      TextView labelFive = ViewBindings.findChildViewById(rootView, id);
      if (labelFive == null) {
        break missingId;
      }

      id = 2131363338;
      TextView labelSix = ViewBindings.findChildViewById(rootView, id);
      if (labelSix == null) {
        break missingId;
      }

      id = 2131363365;
      HorizontalScrollView languageRow = ViewBindings.findChildViewById(rootView, id);
      if (languageRow == null) {
        break missingId;
      }

      id = 2131363405;
      LinearLayout mediaList = ViewBindings.findChildViewById(rootView, id);
      if (mediaList == null) {
        break missingId;
      }

      id = 2131363410;
      LinearLayout tagRow = ViewBindings.findChildViewById(rootView, id);
      if (tagRow == null) {
        break missingId;
      }

      id = 2131363411;
      HorizontalScrollView tabScroll = ViewBindings.findChildViewById(rootView, id);
      if (tabScroll == null) {
        break missingId;
      }

      // Every lookup has passed at this point, so each view argument is non-null. topFrame appears
      // twice because it fills both rootView and the public topFrame field.
      return new CardPanelBinding(topFrame, actionLayout, bodyLayout, binding_toolbar,
          bannerFrame, emptyFrame, contentLayout, errorFrame, countText, infoCard,
          coordinatorLayout, iconImage, leftPanel, logoFrame, logoImage, previewText, logoCard,
          loadingBar, topFrame, previewFrame, listLayout, backButton, closeButton, overlayText,
          previewCard, enableSwitch, shareButton, summaryCard, summaryFrame, titleCard, chipRow,
          detailRow, footerLayout, labelOne, labelTwo, labelThree, labelFour, labelFive,
          labelSix, languageRow, mediaList, tagRow, tabScroll);
    }
    // This is reached only through a break, with id still holding the failing id. getResourceName
    // turns that id into a package:type/entry name for the message; if the id is not a known
    // resource, it throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers can rely on every field being set whenever
    // bind returns normally.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes are not turned into layout params
   * and the root is not attached anywhere; the caller must add getRoot to a hierarchy itself.
   */
  @NonNull
  public static CardPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When a parent is given, the layout is inflated against it so that the root receives layout
   * params suited to that parent type. Attaching is a separate step, done with addView only when
   * attachToParent is true. attachToParent must be false when parent is null, since parent.addView
   * would otherwise throw NullPointerException.
   */
  @NonNull
  public static CardPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching the view, so the call returns the layout's
    // own root rather than parent, and that root is what bind must receive.
    View root = inflater.inflate(2131558501, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attachment, so if a required view is missing the exception is thrown
    // while the root is already inside parent.
    return bind(root);
  }
}
