/*
 * Binds fragment_trip_detail, whose root must be a RelativeLayout, to forty-two required child
 * views of platform, AndroidX and library widget types. bind looks each one up by id in a fixed
 * order and aborts at the first null with a NullPointerException naming that id. Otherwise it
 * passes all of them by position to the private constructor, which copies them into public final
 * fields. inflate only builds the tree and optionally attaches it before delegating to bind, so
 * both paths yield the same fully populated binding or throw.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.zenvalio.R;
import com.google.android.flexbox.FlexboxLayout;
import com.makeramen.roundedimageview.RoundedImageView;

public final class TripDetailBinding implements ViewBinding {
  /**
   * Holds the cast root that getRoot returns; unlike the child views it is kept private.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FlexboxLayout tagsLayout;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final Button primaryButton;

  @NonNull
  public final Button secondaryButton;

  /**
   * Holds the Button found under tertiary_button.
   */
  @NonNull
  public final Button buttonFollow;

  /**
   * Holds the ImageButton found under close_button.
   */
  @NonNull
  public final ImageButton reloadImageButton;

  @NonNull
  public final FrameLayout frameOverlay;

  @NonNull
  public final LinearLayout sectionOne;

  @NonNull
  public final TextView sectionOneText;

  @NonNull
  public final LinearLayout sectionTwo;

  @NonNull
  public final TextView sectionTwoText;

  @NonNull
  public final LinearLayout sectionThree;

  @NonNull
  public final TextView sectionThreeText;

  @NonNull
  public final LinearLayout sectionFour;

  @NonNull
  public final TextView sectionFourText;

  @NonNull
  public final LinearLayout sectionFive;

  @NonNull
  public final TextView sectionFiveText;

  /**
   * Holds the TextView found under label_one.
   */
  @NonNull
  public final TextView drawerUserBio;

  /**
   * Holds the TextView found under label_two.
   */
  @NonNull
  public final TextView drawerUserHomebase;

  @NonNull
  public final TextView labelThree;

  /**
   * Holds the Button found under action_button.
   */
  @NonNull
  public final Button buttonSendMessage;

  /**
   * Holds the TextView found under label_four.
   */
  @NonNull
  public final TextView drawerUserWebsite;

  @NonNull
  public final ImageView iconOne;

  @NonNull
  public final FrameLayout frameIcon;

  @NonNull
  public final LinearLayout sectionSix;

  @NonNull
  public final ImageView iconTwo;

  /**
   * Holds the FrameLayout found under frame_two.
   */
  @NonNull
  public final FrameLayout newTripButtonTop;

  /**
   * Holds the ProgressBar found under progress_one.
   */
  @NonNull
  public final ProgressBar progressBar;

  /**
   * Holds the ImageButton found under menu_button.
   */
  @NonNull
  public final ImageButton buttonMenu;

  @NonNull
  public final FrameLayout frameThree;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ViewPager pager;

  /**
   * Holds the TextView found under caption_one.
   */
  @NonNull
  public final TextView followRequestsIndicator;

  @NonNull
  public final TextView captionTwo;

  /**
   * Holds the LinearLayout found under row_one.
   */
  @NonNull
  public final LinearLayout tripListEmpty;

  /**
   * Holds the LinearLayout found under row_two.
   */
  @NonNull
  public final LinearLayout tripListEmptyOthers;

  /**
   * Holds the LinearLayout found under row_three.
   */
  @NonNull
  public final LinearLayout loaderAndReloadButtonContainer;

  @NonNull
  public final RoundedImageView photoView;

  /**
   * Holds the ImageButton found under share_button.
   */
  @NonNull
  public final ImageButton userImageButton;

  @NonNull
  public final FrameLayout frameFour;

  /**
   * Holds the ProgressBar found under progress_two.
   */
  @NonNull
  public final ProgressBar userImageLoader;

  /**
   * Arguments bind by position, and many share a type: twelve TextView, nine LinearLayout and six
   * FrameLayout parameters. Reordering the call in bind would still compile but store views in the
   * wrong fields, so the parameter list and the argument list must be changed together.
   */
  private TripDetailBinding(@NonNull RelativeLayout rootView, @NonNull FlexboxLayout tagsLayout,
      @NonNull FrameLayout frameContainer, @NonNull Button primaryButton,
      @NonNull Button secondaryButton, @NonNull Button tertiaryButton,
      @NonNull ImageButton closeButton, @NonNull FrameLayout frameOverlay,
      @NonNull LinearLayout sectionOne, @NonNull TextView sectionOneText,
      @NonNull LinearLayout sectionTwo, @NonNull TextView sectionTwoText,
      @NonNull LinearLayout sectionThree, @NonNull TextView sectionThreeText,
      @NonNull LinearLayout sectionFour, @NonNull TextView sectionFourText,
      @NonNull LinearLayout sectionFive, @NonNull TextView sectionFiveText,
      @NonNull TextView labelOne, @NonNull TextView labelTwo, @NonNull TextView labelThree,
      @NonNull Button actionButton, @NonNull TextView labelFour, @NonNull ImageView iconOne,
      @NonNull FrameLayout frameIcon, @NonNull LinearLayout sectionSix, @NonNull ImageView iconTwo,
      @NonNull FrameLayout frameTwo, @NonNull ProgressBar progressOne,
      @NonNull ImageButton menuButton, @NonNull FrameLayout frameThree, @NonNull TextView titleText,
      @NonNull CardView cardView, @NonNull ViewPager pager, @NonNull TextView captionOne,
      @NonNull TextView captionTwo, @NonNull LinearLayout rowOne, @NonNull LinearLayout rowTwo,
      @NonNull LinearLayout rowThree, @NonNull RoundedImageView photoView,
      @NonNull ImageButton shareButton, @NonNull FrameLayout frameFour,
      @NonNull ProgressBar progressTwo) {
    this.rootView = rootView;
    this.tagsLayout = tagsLayout;
    this.frameContainer = frameContainer;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.buttonFollow = tertiaryButton;
    this.reloadImageButton = closeButton;
    this.frameOverlay = frameOverlay;
    this.sectionOne = sectionOne;
    this.sectionOneText = sectionOneText;
    this.sectionTwo = sectionTwo;
    this.sectionTwoText = sectionTwoText;
    this.sectionThree = sectionThree;
    this.sectionThreeText = sectionThreeText;
    this.sectionFour = sectionFour;
    this.sectionFourText = sectionFourText;
    this.sectionFive = sectionFive;
    this.sectionFiveText = sectionFiveText;
    this.drawerUserBio = labelOne;
    this.drawerUserHomebase = labelTwo;
    this.labelThree = labelThree;
    this.buttonSendMessage = actionButton;
    this.drawerUserWebsite = labelFour;
    this.iconOne = iconOne;
    this.frameIcon = frameIcon;
    this.sectionSix = sectionSix;
    this.iconTwo = iconTwo;
    this.newTripButtonTop = frameTwo;
    this.progressBar = progressOne;
    this.buttonMenu = menuButton;
    this.frameThree = frameThree;
    this.titleText = titleText;
    this.cardView = cardView;
    this.pager = pager;
    this.followRequestsIndicator = captionOne;
    this.captionTwo = captionTwo;
    this.tripListEmpty = rowOne;
    this.tripListEmptyOthers = rowTwo;
    this.loaderAndReloadButtonContainer = rowThree;
    this.photoView = photoView;
    this.userImageButton = shareButton;
    this.frameFour = frameFour;
    this.userImageLoader = progressTwo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // A covariant override of ViewBinding.getRoot, which returns View. Callers get the
    // RelativeLayout type without casting.
    return rootView;
  }

  @NonNull
  public static TripDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false gives the root layout params from parent without
    // adding it. addView then attaches it, which requires a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_trip_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TripDetailBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id still set.
    int id;
    missingId: {
      // Lookups run top to bottom in the order of the constructor's parameters, so the id reported
      // on failure is the first absent one in this sequence, and views after it are never
      // searched.
      id = R.id.tags_layout;
      // The library type is enforced by the assignment's implicit cast: a view under tags_layout
      // of another class raises ClassCastException, not the missing-view error.
      FlexboxLayout tagsLayout = ViewBindings.findChildViewById(rootView, id);
      if (tagsLayout == null) {
        break missingId;
      }

      id = R.id.frame_container;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = R.id.primary_button;
      Button primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = R.id.secondary_button;
      Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = R.id.tertiary_button;
      Button tertiaryButton = ViewBindings.findChildViewById(rootView, id);
      if (tertiaryButton == null) {
        break missingId;
      }

      // Example: if the first five views exist but close_button is missing, id equals close_button
      // at the break. The error names it, and the thirty-six later lookups are skipped.
      id = R.id.close_button;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.frame_overlay;
      FrameLayout frameOverlay = ViewBindings.findChildViewById(rootView, id);
      if (frameOverlay == null) {
        break missingId;
      }

      id = R.id.section_one;
      LinearLayout sectionOne = ViewBindings.findChildViewById(rootView, id);
      if (sectionOne == null) {
        break missingId;
      }

      // Each section layout is looked up just before its text view, so a tree missing both
      // section_one and section_one_text reports only section_one.
      id = R.id.section_one_text;
      TextView sectionOneText = ViewBindings.findChildViewById(rootView, id);
      if (sectionOneText == null) {
        break missingId;
      }

      id = R.id.section_two;
      LinearLayout sectionTwo = ViewBindings.findChildViewById(rootView, id);
      if (sectionTwo == null) {
        break missingId;
      }

      id = R.id.section_two_text;
      TextView sectionTwoText = ViewBindings.findChildViewById(rootView, id);
      if (sectionTwoText == null) {
        break missingId;
      }

      id = R.id.section_three;
      LinearLayout sectionThree = ViewBindings.findChildViewById(rootView, id);
      if (sectionThree == null) {
        break missingId;
      }

      id = R.id.section_three_text;
      TextView sectionThreeText = ViewBindings.findChildViewById(rootView, id);
      if (sectionThreeText == null) {
        break missingId;
      }

      id = R.id.section_four;
      LinearLayout sectionFour = ViewBindings.findChildViewById(rootView, id);
      if (sectionFour == null) {
        break missingId;
      }

      id = R.id.section_four_text;
      TextView sectionFourText = ViewBindings.findChildViewById(rootView, id);
      if (sectionFourText == null) {
        break missingId;
      }

      id = R.id.section_five;
      LinearLayout sectionFive = ViewBindings.findChildViewById(rootView, id);
      if (sectionFive == null) {
        break missingId;
      }

      id = R.id.section_five_text;
      TextView sectionFiveText = ViewBindings.findChildViewById(rootView, id);
      if (sectionFiveText == null) {
        break missingId;
      }

      id = R.id.label_one;
      TextView labelOne = ViewBindings.findChildViewById(rootView, id);
      if (labelOne == null) {
        break missingId;
      }

      id = R.id.label_two;
      TextView labelTwo = ViewBindings.findChildViewById(rootView, id);
      if (labelTwo == null) {
        break missingId;
      }

      id = R.id.label_three;
      TextView labelThree = ViewBindings.findChildViewById(rootView, id);
      if (labelThree == null) {
        break missingId;
      }

      id = R.id.action_button;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.label_four;
      TextView labelFour = ViewBindings.findChildViewById(rootView, id);
      if (labelFour == null) {
        break missingId;
      }

      id = R.id.icon_one;
      ImageView iconOne = ViewBindings.findChildViewById(rootView, id);
      if (iconOne == null) {
        break missingId;
      }

      id = R.id.frame_icon;
      FrameLayout frameIcon = ViewBindings.findChildViewById(rootView, id);
      if (frameIcon == null) {
        break missingId;
      }

      id = R.id.section_six;
      LinearLayout sectionSix = ViewBindings.findChildViewById(rootView, id);
      if (sectionSix == null) {
        break missingId;
      }

      id = R.id.icon_two;
      ImageView iconTwo = ViewBindings.findChildViewById(rootView, id);
      if (iconTwo == null) {
        break missingId;
      }

      id = R.id.frame_two;
      FrameLayout frameTwo = ViewBindings.findChildViewById(rootView, id);
      if (frameTwo == null) {
        break missingId;
      }

      // progress_one and progress_two are both plain ProgressBars, told apart only by id. Swapping
      // those ids in the layout would swap what progressBar and userImageLoader hold, with no
      // error.
      id = R.id.progress_one;
      ProgressBar progressOne = ViewBindings.findChildViewById(rootView, id);
      if (progressOne == null) {
        break missingId;
      }

      id = R.id.menu_button;
      ImageButton menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.frame_three;
      FrameLayout frameThree = ViewBindings.findChildViewById(rootView, id);
      if (frameThree == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.card_view;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.pager;
      // Resolved as the AndroidX ViewPager imported above; a pager of another class under this id
      // fails the cast.
      ViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.caption_one;
      TextView captionOne = ViewBindings.findChildViewById(rootView, id);
      if (captionOne == null) {
        break missingId;
      }

      id = R.id.caption_two;
      TextView captionTwo = ViewBindings.findChildViewById(rootView, id);
      if (captionTwo == null) {
        break missingId;
      }

      id = R.id.row_one;
      LinearLayout rowOne = ViewBindings.findChildViewById(rootView, id);
      if (rowOne == null) {
        break missingId;
      }

      id = R.id.row_two;
      LinearLayout rowTwo = ViewBindings.findChildViewById(rootView, id);
      if (rowTwo == null) {
        break missingId;
      }

      id = R.id.row_three;
      LinearLayout rowThree = ViewBindings.findChildViewById(rootView, id);
      if (rowThree == null) {
        break missingId;
      }

      id = R.id.photo_view;
      RoundedImageView photoView = ViewBindings.findChildViewById(rootView, id);
      if (photoView == null) {
        break missingId;
      }

      id = R.id.share_button;
      ImageButton shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.frame_four;
      FrameLayout frameFour = ViewBindings.findChildViewById(rootView, id);
      if (frameFour == null) {
        break missingId;
      }

      id = R.id.progress_two;
      ProgressBar progressTwo = ViewBindings.findChildViewById(rootView, id);
      if (progressTwo == null) {
        break missingId;
      }

      // Reached only when all forty-two lookups succeeded. The root cast happens here, last, so a
      // root that is not a RelativeLayout is detected only after every child was found.
      return new TripDetailBinding((RelativeLayout) rootView, tagsLayout, frameContainer,
          primaryButton, secondaryButton, tertiaryButton, closeButton, frameOverlay, sectionOne,
          sectionOneText, sectionTwo, sectionTwoText, sectionThree, sectionThreeText, sectionFour,
          sectionFourText, sectionFive, sectionFiveText, labelOne, labelTwo, labelThree,
          actionButton, labelFour, iconOne, frameIcon, sectionSix, iconTwo, frameTwo, progressOne,
          menuButton, frameThree, titleText, cardView, pager, captionOne, captionTwo, rowOne,
          rowTwo, rowThree, photoView, shareButton, frameFour, progressTwo);
    }
    // id was assigned before each break, so Java's definite-assignment rule lets it be read here.
    // getResourceName renders it as package:type/name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
