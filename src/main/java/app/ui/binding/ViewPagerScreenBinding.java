/*
 * Inflates or binds the view_pager_screen layout, a LinearLayout screen with two bottom frames,
 * five filter labels, a hero image, two card frames, a CardView, a ViewPager2 with a
 * PageIndicatorView, and three further frames. inflate inflates detached, adds the root to parent
 * when asked, and calls bind. bind checks sixteen ids in a fixed order and throws a
 * NullPointerException naming the first absent one. The constructor then stores each view under a
 * field whose name often differs from its id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.zenvalio.R;
import com.rd.PageIndicatorView;

public final class ViewPagerScreenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final FrameLayout bookButton;

  @NonNull
  public final FrameLayout videoButton;

  @NonNull
  public final FrameLayout cardFrameOne;

  @NonNull
  public final FrameLayout cardFrameTwo;

  @NonNull
  public final ImageView heroImage;

  @NonNull
  public final LinearLayout tripHeader;

  @NonNull
  public final TextView labelFour;

  @NonNull
  public final TextView labelOne;

  @NonNull
  public final TextView labelThree;

  @NonNull
  public final TextView labelTwo;

  @NonNull
  public final PageIndicatorView pageIndicator;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final FrameLayout footerFrame;

  @NonNull
  public final FrameLayout headerFrame;

  @NonNull
  public final TextView followButton;

  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final FrameLayout pagerFrame;

  /**
   * Some parameter names differ from the fields they fill: bottomFrameOne goes to bookButton,
   * bottomFrameTwo to videoButton, container to tripHeader and titleText to followButton. All
   * other parameters match their field names.
   */
  private ViewPagerScreenBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout bottomFrameOne, @NonNull FrameLayout bottomFrameTwo,
      @NonNull FrameLayout cardFrameOne, @NonNull FrameLayout cardFrameTwo,
      @NonNull ImageView heroImage, @NonNull LinearLayout container, @NonNull TextView labelFour,
      @NonNull TextView labelOne, @NonNull TextView labelThree, @NonNull TextView labelTwo,
      @NonNull PageIndicatorView pageIndicator, @NonNull CardView cardView,
      @NonNull FrameLayout footerFrame, @NonNull FrameLayout headerFrame,
      @NonNull TextView titleText, @NonNull ViewPager2 viewPager,
      @NonNull FrameLayout pagerFrame) {
    this.root = rootView;
    this.bookButton = bottomFrameOne;
    this.videoButton = bottomFrameTwo;
    this.cardFrameOne = cardFrameOne;
    this.cardFrameTwo = cardFrameTwo;
    this.heroImage = heroImage;
    this.tripHeader = container;
    this.labelFour = labelFour;
    this.labelOne = labelOne;
    this.labelThree = labelThree;
    this.labelTwo = labelTwo;
    this.pageIndicator = pageIndicator;
    this.cardView = cardView;
    this.footerFrame = footerFrame;
    this.headerFrame = headerFrame;
    this.followButton = titleText;
    this.viewPager = viewPager;
    this.pagerFrame = pagerFrame;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ViewPagerScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater only reads layout params from parent; attaching happens on the next line, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.view_pager_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPagerScreenBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.bottom_image_01;
      FrameLayout bottomImage01 = ViewBindings.findChildViewById(rootView, id);
      if (bottomImage01 == null) {
        break missingId;
      }

      id = R.id.bottom_image_02;
      FrameLayout bottomImage02 = ViewBindings.findChildViewById(rootView, id);
      if (bottomImage02 == null) {
        break missingId;
      }

      // label_filter_0 becomes followButton, not a label field.
      id = R.id.label_filter_0;
      TextView labelFilter0 = ViewBindings.findChildViewById(rootView, id);
      if (labelFilter0 == null) {
        break missingId;
      }

      id = R.id.pageIndicator;
      PageIndicatorView pageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pageIndicator == null) {
        break missingId;
      }

      id = R.id.fl_filters;
      FrameLayout flFilters = ViewBindings.findChildViewById(rootView, id);
      if (flFilters == null) {
        break missingId;
      }

      // label_filter_1 to label_filter_4 land in labelOne to labelFour by number. bind passes them
      // to the constructor in the order 4, 1, 3, 2 to match its alphabetical parameters.
      id = R.id.label_filter_1;
      TextView labelFilter1 = ViewBindings.findChildViewById(rootView, id);
      if (labelFilter1 == null) {
        break missingId;
      }

      id = R.id.label_filter_2;
      TextView labelFilter2 = ViewBindings.findChildViewById(rootView, id);
      if (labelFilter2 == null) {
        break missingId;
      }

      id = R.id.label_filter_3;
      TextView labelFilter3 = ViewBindings.findChildViewById(rootView, id);
      if (labelFilter3 == null) {
        break missingId;
      }

      id = R.id.label_filter_4;
      TextView labelFilter4 = ViewBindings.findChildViewById(rootView, id);
      if (labelFilter4 == null) {
        break missingId;
      }

      id = R.id.hero_image;
      ImageView heroImage = ViewBindings.findChildViewById(rootView, id);
      if (heroImage == null) {
        break missingId;
      }

      // tripHeader is the root LinearLayout itself. Casting here means a wrong root type fails
      // after ten lookups and before the card frames are checked.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.cardFrame01;
      FrameLayout cardFrame01 = ViewBindings.findChildViewById(rootView, id);
      if (cardFrame01 == null) {
        break missingId;
      }

      id = R.id.cardFrame02;
      FrameLayout cardFrame02 = ViewBindings.findChildViewById(rootView, id);
      if (cardFrame02 == null) {
        break missingId;
      }

      id = R.id.pagerCard1;
      CardView pagerCard1 = ViewBindings.findChildViewById(rootView, id);
      if (pagerCard1 == null) {
        break missingId;
      }

      id = R.id.pagerV2;
      ViewPager2 pagerV2 = ViewBindings.findChildViewById(rootView, id);
      if (pagerV2 == null) {
        break missingId;
      }

      id = R.id.fl_highlights;
      FrameLayout flHighlights = ViewBindings.findChildViewById(rootView, id);
      if (flHighlights == null) {
        break missingId;
      }

      id = R.id.fl_recyclerview;
      FrameLayout flRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (flRecyclerview == null) {
        break missingId;
      }

      // Mapping by position: bottom_image_01 to bookButton, bottom_image_02 to videoButton,
      // cardFrame01 and cardFrame02 to cardFrameOne and cardFrameTwo, pagerCard1 to cardView,
      // fl_filters to footerFrame, fl_highlights to headerFrame, pagerV2 to viewPager and
      // fl_recyclerview to pagerFrame. Many neighbouring arguments share FrameLayout or TextView,
      // so a reordered argument still compiles and lands in another field.
      return new ViewPagerScreenBinding((LinearLayout) rootView, bottomImage01, bottomImage02,
          cardFrame01, cardFrame02, heroImage, container, labelFilter4, labelFilter1, labelFilter3,
          labelFilter2, pageIndicator, pagerCard1, flFilters, flHighlights, labelFilter0, pagerV2,
          flRecyclerview);
    }
    // id names the lookup that just failed, so a missing label_filter_0 is reported by that id
    // even though its field is followButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
