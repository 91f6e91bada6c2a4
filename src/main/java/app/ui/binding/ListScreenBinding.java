/*
 * Gives typed access to the views of a screen built from a toolbar, titled sections holding
 * RecyclerViews, four repeated item blocks, a NestedScrollView inside a SwipeRefreshLayout, and a
 * teaser card. inflate inflates the layout and passes its root to bind. bind finds each required
 * child by id, wraps the toolbar and the four item views in their own nested bindings, and throws
 * if any view is absent. The private constructor stores the results, and a few views are stored
 * under two field names, so the same object can be reached through either one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ListScreenBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Holds the ControlsBinding built from the child under the toolbar id; the value arrives through
   * the constructor parameter named toolbar.
   */
  @NonNull
  public final ControlsBinding appBarLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final FrameLayout bannerFrame;

  @NonNull
  public final LinearLayout currentlyTravelingSection;

  @NonNull
  public final TextView primaryTitle;

  /**
   * The same RecyclerView object as currentlyTravelingList; both fields are set from the single
   * primaryList argument.
   */
  @NonNull
  public final RecyclerView primaryList;

  @NonNull
  public final LinearLayout editorsChoiceSection;

  @NonNull
  public final RelativeLayout secondaryHeader;

  @NonNull
  public final TextView secondaryTitle;

  /**
   * The same RecyclerView object as editorsChoiceList; both fields are set from the single
   * secondaryList argument.
   */
  @NonNull
  public final RecyclerView secondaryList;

  /**
   * Each of the four item fields wraps a separate child view through FrameRootBinding, so every
   * item block exposes the same set of typed views.
   */
  @NonNull
  public final FrameRootBinding firstItem;

  @NonNull
  public final FrameRootBinding secondItem;

  @NonNull
  public final FrameRootBinding thirdItem;

  @NonNull
  public final FrameRootBinding fourthItem;

  @NonNull
  public final LinearLayout mainContainer;

  @NonNull
  public final FrameLayout explorePlacesSection;

  @NonNull
  public final LinearLayout linksLayout;

  @NonNull
  public final LinearLayout featureListsContainer;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final LinearLayout suggestedPeopleSection;

  @NonNull
  public final LinearLayout suggestedPeopleContainer;

  /**
   * The same HorizontalScrollView as suggestedPeopleScrollView; both fields come from the
   * linkScroll argument.
   */
  @NonNull
  public final HorizontalScrollView tagScroll;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final CardView teaserCard;

  @NonNull
  public final FrameLayout teaserContainer;

  @NonNull
  public final ImageView teaserImage;

  /**
   * An alias of primaryList rather than a second view: setting an adapter or scrolling through
   * either field acts on the same RecyclerView.
   */
  @NonNull
  public final RecyclerView currentlyTravelingList;

  @NonNull
  public final RecyclerView editorsChoiceList;

  @NonNull
  public final HorizontalScrollView suggestedPeopleScrollView;

  /**
   * Parameters are matched to fields by position, not by name; for example, headerText is stored
   * as titleText and updatesButton as actionButton. The 29 parameters fill 32 fields because three
   * of the arguments are each stored twice.
   */
  private ListScreenBinding(@NonNull FrameLayout rootView, ControlsBinding toolbar,
      @NonNull TextView headerText, @NonNull TextView descriptionText,
      @NonNull FrameLayout bannerFrame, @NonNull LinearLayout primaryContainer,
      @NonNull TextView primaryTitle, @NonNull RecyclerView primaryList,
      @NonNull LinearLayout secondaryContainer, @NonNull RelativeLayout secondaryHeader,
      @NonNull TextView secondaryTitle, @NonNull RecyclerView secondaryList,
      @NonNull FrameRootBinding firstItem, @NonNull FrameRootBinding secondItem,
      @NonNull FrameRootBinding thirdItem, @NonNull FrameRootBinding fourthItem,
      @NonNull LinearLayout listContainer, @NonNull FrameLayout headerFrame,
      @NonNull LinearLayout linksLayout, @NonNull LinearLayout sectionOne,
      @NonNull NestedScrollView scrollView, @NonNull Button updatesButton,
      @NonNull LinearLayout sectionTwo, @NonNull LinearLayout controlsLayout,
      @NonNull HorizontalScrollView linkScroll, @NonNull SwipeRefreshLayout refreshLayout,
      @NonNull CardView cardView, @NonNull FrameLayout footerFrame,
      @NonNull ImageView logoImage) {
    this.rootView = rootView;
    this.appBarLayout = toolbar;
    this.titleText = headerText;
    this.subtitleText = descriptionText;
    this.bannerFrame = bannerFrame;
    this.currentlyTravelingSection = primaryContainer;
    this.primaryTitle = primaryTitle;
    this.primaryList = primaryList;
    this.editorsChoiceSection = secondaryContainer;
    this.secondaryHeader = secondaryHeader;
    this.secondaryTitle = secondaryTitle;
    this.secondaryList = secondaryList;
    this.firstItem = firstItem;
    this.secondItem = secondItem;
    this.thirdItem = thirdItem;
    this.fourthItem = fourthItem;
    this.mainContainer = listContainer;
    this.explorePlacesSection = headerFrame;
    this.linksLayout = linksLayout;
    this.featureListsContainer = sectionOne;
    this.scrollView = scrollView;
    this.actionButton = updatesButton;
    this.suggestedPeopleSection = sectionTwo;
    this.suggestedPeopleContainer = controlsLayout;
    this.tagScroll = linkScroll;
    this.refreshLayout = refreshLayout;
    this.teaserCard = cardView;
    this.teaserContainer = footerFrame;
    this.teaserImage = logoImage;
    // These three assignments reuse arguments already stored above, which is what creates the
    // three alias pairs.
    this.currentlyTravelingList = primaryList;
    this.editorsChoiceList = secondaryList;
    this.suggestedPeopleScrollView = linkScroll;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same FrameLayout that bind cast from the inflated root.
    return rootView;
  }

  /**
   * Uses the same lookup scheme as the other bindings here. id is set before each search, so a
   * break from the labelled block reports the first missing view. The root itself is cast to
   * FrameLayout in the final constructor call rather than found by id.
   */
  @NonNull
  public static ListScreenBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = 2131361927;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar binding is created as soon as its view is found, before any later lookup; if a
      // later view turns out to be missing, this object is simply dropped.
      ControlsBinding binding_toolbar = ControlsBinding.bind(toolbar);

      id = 2131361932;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = 2131362120;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = 2131362131;
      FrameLayout bannerFrame = ViewBindings.findChildViewById(rootView, id);
      if (bannerFrame == null) {
        break missingId;
      }

      id = 2131362160;
      LinearLayout primaryContainer = ViewBindings.findChildViewById(rootView, id);
      if (primaryContainer == null) {
        break missingId;
      }

      id = 2131362161;
      TextView primaryTitle = ViewBindings.findChildViewById(rootView, id);
      if (primaryTitle == null) {
        break missingId;
      }

      id = 2131362162;
      RecyclerView primaryList = ViewBindings.findChildViewById(rootView, id);
      if (primaryList == null) {
        break missingId;
      }

      id = 2131362270;
      LinearLayout secondaryContainer = ViewBindings.findChildViewById(rootView, id);
      if (secondaryContainer == null) {
        break missingId;
      }

      id = 2131362271;
      RelativeLayout secondaryHeader = ViewBindings.findChildViewById(rootView, id);
      if (secondaryHeader == null) {
        break missingId;
      }

      id = 2131362272;
      TextView secondaryTitle = ViewBindings.findChildViewById(rootView, id);
      if (secondaryTitle == null) {
        break missingId;
      }

      id = 2131362273;
      RecyclerView secondaryList = ViewBindings.findChildViewById(rootView, id);
      if (secondaryList == null) {
        break missingId;
      }

      id = 2131362353;
      View firstItem = ViewBindings.findChildViewById(rootView, id);
      if (firstItem == null) {
        break missingId;
      }
      // Each item view is wrapped right after its own null check, so FrameRootBinding.bind is
      // never handed null.
      FrameRootBinding binding_firstItem = FrameRootBinding.bind(firstItem);

      id = 2131362354;
      View secondItem = ViewBindings.findChildViewById(rootView, id);
      if (secondItem == null) {
        break missingId;
      }
      FrameRootBinding binding_secondItem = FrameRootBinding.bind(secondItem);

      id = 2131362355;
      View thirdItem = ViewBindings.findChildViewById(rootView, id);
      if (thirdItem == null) {
        break missingId;
      }
      FrameRootBinding binding_thirdItem = FrameRootBinding.bind(thirdItem);

      id = 2131362356;
      View fourthItem = ViewBindings.findChildViewById(rootView, id);
      if (fourthItem == null) {
        break missingId;
      }
      FrameRootBinding binding_fourthItem = FrameRootBinding.bind(fourthItem);

      id = 2131362357;
      LinearLayout listContainer = ViewBindings.findChildViewById(rootView, id);
      if (listContainer == null) {
        break missingId;
      }

      id = 2131362394;
      FrameLayout headerFrame = ViewBindings.findChildViewById(rootView, id);
      if (headerFrame == null) {
        break missingId;
      }

      id = 2131362496;
      LinearLayout linksLayout = ViewBindings.findChildViewById(rootView, id);
      if (linksLayout == null) {
        break missingId;
      }

      id = 2131362719;
      LinearLayout sectionOne = ViewBindings.findChildViewById(rootView, id);
      if (sectionOne == null) {
        break missingId;
      }

      id = 2131363031;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = 2131363049;
      Button updatesButton = ViewBindings.findChildViewById(rootView, id);
      if (updatesButton == null) {
        break missingId;
      }

      id = 2131363271;
      LinearLayout sectionTwo = ViewBindings.findChildViewById(rootView, id);
      if (sectionTwo == null) {
        break missingId;
      }

      id = 2131363272;
      LinearLayout controlsLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlsLayout == null) {
        break missingId;
      }

      id = 2131363273;
      HorizontalScrollView linkScroll = ViewBindings.findChildViewById(rootView, id);
      if (linkScroll == null) {
        break missingId;
      }

      id = 2131363277;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = 2131363306;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = 2131363307;
      FrameLayout footerFrame = ViewBindings.findChildViewById(rootView, id);
      if (footerFrame == null) {
        break missingId;
      }

      id = 2131363308;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      // The cast of rootView happens only here, after all lookups, so a root that is not a
      // FrameLayout fails with ClassCastException only once every child has been found.
      return new ListScreenBinding((FrameLayout) rootView, binding_toolbar, headerText,
          descriptionText, bannerFrame, primaryContainer, primaryTitle, primaryList,
          secondaryContainer, secondaryHeader, secondaryTitle, secondaryList, binding_firstItem,
          binding_secondItem, binding_thirdItem, binding_fourthItem, listContainer, headerFrame,
          linksLayout, sectionOne, scrollView, updatesButton, sectionTwo, controlsLayout,
          linkScroll, refreshLayout, cardView, footerFrame, logoImage);
    }
    // id still holds the first failing id, and its resource name tells the reader which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * parent must be non-null whenever attachToParent is true, because parent.addView is called on
   * it without a check.
   */
  @NonNull
  public static ListScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach set to false so the result is the layout root rather than parent;
    // attaching happens below, and only when attachToParent is true.
    View root = inflater.inflate(2131558513, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Lookups run after any attachment, so a missing view throws while the root may already be
    // inside parent.
    return bind(root);
  }
}
