/*
 * Wraps the layout of an online footprint's details screen under a LinearLayout root. inflate
 * builds the views and passes the root to bind, which looks the required ids up one after another,
 * binds the app bar through its own nested binding, and builds the object only when every lookup
 * succeeded. A missing view leaves the labeled block at that lookup and a NullPointerException
 * naming its id is thrown instead, so no partly filled binding is ever returned. Every field is
 * final and set once in the private constructor.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.ui.binding.SearchAppBarBinding;
import com.zenvalio.R;

/**
 * Binds the details screen of an online footprint: app bar, map, place buttons, images row and
 * the action buttons.
 */
public final class FragmentFootprintDetailsOnlineBinding implements ViewBinding {
  /**
   * Cast to LinearLayout only in bind's return statement, after all lookups have passed, so a root
   * of another type throws ClassCastException there.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the nested SearchAppBarBinding, so the app bar's views are reached through it rather
   * than through this class.
   */
  @NonNull
  public final SearchAppBarBinding layoutToolbar;

  @NonNull
  public final FrameLayout layoutMapView;

  @NonNull
  public final LinearLayout footprintLocationDetailsContainer;

  @NonNull
  public final LinearLayout footprintDetailsCalendarButton;

  @NonNull
  public final TextView txtDate;

  @NonNull
  public final TextView txtTemperature;

  @NonNull
  public final TextView txtAltitude;

  @NonNull
  public final LinearLayout layoutPlaceTree;

  /**
   * Typed as FrameLayout, unlike the Button fields below it, so it is bound as a container and any
   * click handling is attached to the container itself.
   */
  @NonNull
  public final FrameLayout btnClaim;

  @NonNull
  public final TextView footprintDetailsPlacesEdit;

  @NonNull
  public final HorizontalScrollView layoutWebImages;

  @NonNull
  public final LinearLayout menuBookmark;

  @NonNull
  public final LinearLayout btnBookmark;

  /**
   * btnFavImage and btnFavText are separate fields; the binding keeps no link between them or to
   * btnBookmark.
   */
  @NonNull
  public final ImageView btnFavImage;

  @NonNull
  public final TextView btnFavText;

  @NonNull
  public final Button btnMapsApp;

  @NonNull
  public final Button layoutCreatedBy;

  @NonNull
  public final Button btnAddToMap;

  @NonNull
  public final Button layoutShare;

  @NonNull
  public final Button buttonFootprintEdit;

  @NonNull
  public final Button buttonFootprintDelete;

  /**
   * Private and positional; many arguments share a type such as TextView or Button, so the
   * compiler would not catch two of them swapped in bind's call, and that call's order must match
   * this list.
   */
  private FragmentFootprintDetailsOnlineBinding(@NonNull LinearLayout rootView, @NonNull SearchAppBarBinding layoutToolbar, @NonNull FrameLayout layoutMapView, @NonNull LinearLayout footprintLocationDetailsContainer, @NonNull LinearLayout footprintDetailsCalendarButton, @NonNull TextView txtDate, @NonNull TextView txtTemperature, @NonNull TextView txtAltitude, @NonNull LinearLayout layoutPlaceTree, @NonNull FrameLayout btnClaim, @NonNull TextView footprintDetailsPlacesEdit, @NonNull HorizontalScrollView layoutWebImages, @NonNull LinearLayout menuBookmark, @NonNull LinearLayout btnBookmark, @NonNull ImageView btnFavImage, @NonNull TextView btnFavText, @NonNull Button btnMapsApp, @NonNull Button layoutCreatedBy, @NonNull Button btnAddToMap, @NonNull Button layoutShare, @NonNull Button buttonFootprintEdit, @NonNull Button buttonFootprintDelete) {
    this.rootView = rootView;
    this.layoutToolbar = layoutToolbar;
    this.layoutMapView = layoutMapView;
    this.footprintLocationDetailsContainer = footprintLocationDetailsContainer;
    this.footprintDetailsCalendarButton = footprintDetailsCalendarButton;
    this.txtDate = txtDate;
    this.txtTemperature = txtTemperature;
    this.txtAltitude = txtAltitude;
    this.layoutPlaceTree = layoutPlaceTree;
    this.btnClaim = btnClaim;
    this.footprintDetailsPlacesEdit = footprintDetailsPlacesEdit;
    this.layoutWebImages = layoutWebImages;
    this.menuBookmark = menuBookmark;
    this.btnBookmark = btnBookmark;
    this.btnFavImage = btnFavImage;
    this.btnFavText = btnFavText;
    this.btnMapsApp = btnMapsApp;
    this.layoutCreatedBy = layoutCreatedBy;
    this.btnAddToMap = btnAddToMap;
    this.layoutShare = layoutShare;
    this.buttonFootprintEdit = buttonFootprintEdit;
    this.buttonFootprintDelete = buttonFootprintDelete;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFootprintDetailsOnlineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it without
   * a check.
   */
  @NonNull
  public static FragmentFootprintDetailsOnlineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_footprint_details_online, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is already in parent when bind runs, so a missing view throws while the root stays
    // attached.
    return bind(root);
  }

  /**
   * Returns a binding only when every required id is found under rootView; otherwise throws
   * NullPointerException naming the first missing id.
   */
  @NonNull
  public static FragmentFootprintDetailsOnlineBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.layout_toolbar;
      // Looked up as a plain View first because only the nested binding needs its type.
      View layoutToolbarView = ViewBindings.findChildViewById(rootView, id);
      if (layoutToolbarView == null) {
        break missingId;
      }
      // The nested bind runs before any later lookup, so its work on the app bar's views happens
      // before the map view is checked.
      SearchAppBarBinding layoutToolbar = SearchAppBarBinding.bind(layoutToolbarView);

      id = R.id.layout_map_view;
      // A view found with this id but of another type fails with ClassCastException at this
      // assignment rather than the missing-view error. Example: if both the map view and the
      // delete button are missing, id holds the map view id at the break, so only the map view is
      // named.
      FrameLayout layoutMapView = ViewBindings.findChildViewById(rootView, id);
      if (layoutMapView == null) {
        break missingId;
      }

      id = R.id.footprint_location_details_container;
      LinearLayout footprintLocationDetailsContainer = ViewBindings.findChildViewById(rootView, id);
      if (footprintLocationDetailsContainer == null) {
        break missingId;
      }

      id = R.id.footprint_details_calendar_button;
      LinearLayout footprintDetailsCalendarButton = ViewBindings.findChildViewById(rootView, id);
      if (footprintDetailsCalendarButton == null) {
        break missingId;
      }

      id = R.id.txt_date;
      TextView txtDate = ViewBindings.findChildViewById(rootView, id);
      if (txtDate == null) {
        break missingId;
      }

      id = R.id.txt_temperature;
      TextView txtTemperature = ViewBindings.findChildViewById(rootView, id);
      if (txtTemperature == null) {
        break missingId;
      }

      id = R.id.txt_altitude;
      TextView txtAltitude = ViewBindings.findChildViewById(rootView, id);
      if (txtAltitude == null) {
        break missingId;
      }

      id = R.id.layout_place_tree;
      LinearLayout layoutPlaceTree = ViewBindings.findChildViewById(rootView, id);
      if (layoutPlaceTree == null) {
        break missingId;
      }

      id = R.id.btn_claim;
      FrameLayout btnClaim = ViewBindings.findChildViewById(rootView, id);
      if (btnClaim == null) {
        break missingId;
      }

      id = R.id.footprint_details_places_edit;
      TextView footprintDetailsPlacesEdit = ViewBindings.findChildViewById(rootView, id);
      if (footprintDetailsPlacesEdit == null) {
        break missingId;
      }

      id = R.id.layout_web_images;
      HorizontalScrollView layoutWebImages = ViewBindings.findChildViewById(rootView, id);
      if (layoutWebImages == null) {
        break missingId;
      }

      id = R.id.menu_bookmark;
      LinearLayout menuBookmark = ViewBindings.findChildViewById(rootView, id);
      if (menuBookmark == null) {
        break missingId;
      }

      id = R.id.btn_bookmark;
      LinearLayout btnBookmark = ViewBindings.findChildViewById(rootView, id);
      if (btnBookmark == null) {
        break missingId;
      }

      id = R.id.btn_fav_image;
      ImageView btnFavImage = ViewBindings.findChildViewById(rootView, id);
      if (btnFavImage == null) {
        break missingId;
      }

      id = R.id.btn_fav_text;
      TextView btnFavText = ViewBindings.findChildViewById(rootView, id);
      if (btnFavText == null) {
        break missingId;
      }

      id = R.id.btn_maps_app;
      // From btnMapsApp onward each action is expected to be a Button; a view of another type with
      // one of these ids fails at its assignment.
      Button btnMapsApp = ViewBindings.findChildViewById(rootView, id);
      if (btnMapsApp == null) {
        break missingId;
      }

      id = R.id.layout_created_by;
      Button layoutCreatedBy = ViewBindings.findChildViewById(rootView, id);
      if (layoutCreatedBy == null) {
        break missingId;
      }

      id = R.id.btn_add_to_map;
      Button btnAddToMap = ViewBindings.findChildViewById(rootView, id);
      if (btnAddToMap == null) {
        break missingId;
      }

      id = R.id.layout_share;
      Button layoutShare = ViewBindings.findChildViewById(rootView, id);
      if (layoutShare == null) {
        break missingId;
      }

      id = R.id.button_footprint_edit;
      Button buttonFootprintEdit = ViewBindings.findChildViewById(rootView, id);
      if (buttonFootprintEdit == null) {
        break missingId;
      }

      id = R.id.button_footprint_delete;
      // Last lookup, so its id is reported only when every earlier view was found.
      Button buttonFootprintDelete = ViewBindings.findChildViewById(rootView, id);
      if (buttonFootprintDelete == null) {
        break missingId;
      }

      // Reached only after all lookups succeeded; the LinearLayout cast is the last check that can
      // fail.
      return new FragmentFootprintDetailsOnlineBinding((LinearLayout) rootView, layoutToolbar, layoutMapView, footprintLocationDetailsContainer, footprintDetailsCalendarButton, txtDate, txtTemperature, txtAltitude, layoutPlaceTree, btnClaim, footprintDetailsPlacesEdit, layoutWebImages, menuBookmark, btnBookmark, btnFavImage, btnFavText, btnMapsApp, layoutCreatedBy, btnAddToMap, layoutShare, buttonFootprintEdit, buttonFootprintDelete);
    }
    // Turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
