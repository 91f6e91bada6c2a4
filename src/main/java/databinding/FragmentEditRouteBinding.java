/*
 * Wraps the route editor layout, whose root is a CoordinatorLayout, in one object with a public
 * field per view. inflate builds the views and hands the root to bind; bind looks each required id
 * up in a fixed order, binds the toolbar through its own nested binding, and only after every
 * lookup has succeeded calls the private constructor. If any view is missing, the labeled block is
 * left at that lookup and a NullPointerException naming its id is thrown, so a caller either gets
 * a binding whose fields are all set or no binding at all. Fields are final and set once, so the
 * binding reflects the view tree as it was at bind time.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.ui.binding.ControlsBinding;
import com.zenvalio.R;

/**
 * Binds the route editor: the app bar, the map with its crosshair and indicators, and the bottom
 * sheet with the route state, the action row, the transport panel and the confirm buttons.
 */
public final class FragmentEditRouteBinding implements ViewBinding {
  /**
   * Cast to CoordinatorLayout only in bind's return statement, so a root of another type throws
   * ClassCastException after all the id lookups have already succeeded.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Holds the nested ControlsBinding rather than the raw view, so the toolbar's own views are
   * reached through this object.
   */
  @NonNull
  public final ControlsBinding toolbar;

  /**
   * bind only checks that a view with this id exists and has this type; what the container holds
   * is left to the screen that uses the binding.
   */
  @NonNull
  public final FrameLayout mapContainer;

  @NonNull
  public final ImageView moveCrosshair;

  @NonNull
  public final TextView changesIndicator;

  @NonNull
  public final ImageButton openSheetButton;

  @NonNull
  public final LinearLayout bottomSheet;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button reloadButton;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final LinearLayout routeContent;

  /**
   * Found just before partText and plannedSwitch, the last views bind looks up ahead of the action
   * row.
   */
  @NonNull
  public final LinearLayout partSelector;

  @NonNull
  public final TextView partText;

  @NonNull
  public final SwitchCompat plannedSwitch;

  @NonNull
  public final HorizontalScrollView actionsScrollView;

  /**
   * First of the action row containers; in bind each container is looked up immediately followed
   * by its numbered label, from transportButton with firstActionLabel to insertAfterButton with
   * sixthActionLabel.
   */
  @NonNull
  public final LinearLayout transportButton;

  /**
   * The ordinal in each label name follows that lookup order, not the name of the container it is
   * found beside.
   */
  @NonNull
  public final TextView firstActionLabel;

  @NonNull
  public final LinearLayout deleteButton;

  @NonNull
  public final TextView secondActionLabel;

  @NonNull
  public final LinearLayout autoRouteButton;

  @NonNull
  public final TextView thirdActionLabel;

  @NonNull
  public final LinearLayout moveButton;

  @NonNull
  public final TextView fourthActionLabel;

  @NonNull
  public final LinearLayout insertBeforeButton;

  @NonNull
  public final TextView fifthActionLabel;

  @NonNull
  public final LinearLayout insertAfterButton;

  @NonNull
  public final TextView sixthActionLabel;

  /**
   * Looked up together with transportScrollView, transportButtonsContainer and
   * resetTransportButton as a consecutive group, after the action row.
   */
  @NonNull
  public final LinearLayout transportPanel;

  @NonNull
  public final HorizontalScrollView transportScrollView;

  @NonNull
  public final LinearLayout transportButtonsContainer;

  @NonNull
  public final Button resetTransportButton;

  @NonNull
  public final TextView modeHint;

  @NonNull
  public final ImageButton previousButton;

  @NonNull
  public final ImageButton nextButton;

  /**
   * confirmButton and confirmProgress are bound as separate views; the binding does nothing to
   * switch between them.
   */
  @NonNull
  public final Button confirmButton;

  @NonNull
  public final ProgressBar confirmProgress;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button deleteConfirmButton;

  /**
   * The last id bind looks up, so it is named in the error only when every other view was found.
   */
  @NonNull
  public final Button closeButton;

  /**
   * Private, with one positional argument per field; several share a type such as TextView or
   * LinearLayout, so the compiler would not notice two of them swapped in bind's call, and the
   * argument order there must match this list.
   */
  private FragmentEditRouteBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ControlsBinding toolbar, @NonNull FrameLayout mapContainer,
      @NonNull ImageView moveCrosshair, @NonNull TextView changesIndicator,
      @NonNull ImageButton openSheetButton, @NonNull LinearLayout bottomSheet,
      @NonNull ProgressBar progressBar, @NonNull Button reloadButton, @NonNull TextView emptyView,
      @NonNull LinearLayout routeContent, @NonNull LinearLayout partSelector,
      @NonNull TextView partText, @NonNull SwitchCompat plannedSwitch,
      @NonNull HorizontalScrollView actionsScrollView, @NonNull LinearLayout transportButton,
      @NonNull TextView firstActionLabel, @NonNull LinearLayout deleteButton,
      @NonNull TextView secondActionLabel, @NonNull LinearLayout autoRouteButton,
      @NonNull TextView thirdActionLabel, @NonNull LinearLayout moveButton,
      @NonNull TextView fourthActionLabel, @NonNull LinearLayout insertBeforeButton,
      @NonNull TextView fifthActionLabel, @NonNull LinearLayout insertAfterButton,
      @NonNull TextView sixthActionLabel, @NonNull LinearLayout transportPanel,
      @NonNull HorizontalScrollView transportScrollView,
      @NonNull LinearLayout transportButtonsContainer, @NonNull Button resetTransportButton,
      @NonNull TextView modeHint, @NonNull ImageButton previousButton,
      @NonNull ImageButton nextButton, @NonNull Button confirmButton,
      @NonNull ProgressBar confirmProgress, @NonNull Button cancelButton,
      @NonNull Button deleteConfirmButton, @NonNull Button closeButton) {
    // No null checks are made here; every field is non-null only because bind leaves the block
    // before this call whenever any lookup returns null.
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.mapContainer = mapContainer;
    this.moveCrosshair = moveCrosshair;
    this.changesIndicator = changesIndicator;
    this.openSheetButton = openSheetButton;
    this.bottomSheet = bottomSheet;
    this.progressBar = progressBar;
    this.reloadButton = reloadButton;
    this.emptyView = emptyView;
    this.routeContent = routeContent;
    this.partSelector = partSelector;
    this.partText = partText;
    this.plannedSwitch = plannedSwitch;
    this.actionsScrollView = actionsScrollView;
    this.transportButton = transportButton;
    this.firstActionLabel = firstActionLabel;
    this.deleteButton = deleteButton;
    this.secondActionLabel = secondActionLabel;
    this.autoRouteButton = autoRouteButton;
    this.thirdActionLabel = thirdActionLabel;
    this.moveButton = moveButton;
    this.fourthActionLabel = fourthActionLabel;
    this.insertBeforeButton = insertBeforeButton;
    this.fifthActionLabel = fifthActionLabel;
    this.insertAfterButton = insertAfterButton;
    this.sixthActionLabel = sixthActionLabel;
    this.transportPanel = transportPanel;
    this.transportScrollView = transportScrollView;
    this.transportButtonsContainer = transportButtonsContainer;
    this.resetTransportButton = resetTransportButton;
    this.modeHint = modeHint;
    this.previousButton = previousButton;
    this.nextButton = nextButton;
    this.confirmButton = confirmButton;
    this.confirmProgress = confirmProgress;
    this.cancelButton = cancelButton;
    this.deleteConfirmButton = deleteConfirmButton;
    this.closeButton = closeButton;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // The same CoordinatorLayout that bind received, not a copy or a new wrapper.
    return rootView;
  }

  @NonNull
  public static FragmentEditRouteBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a parent, so whoever adds the root
    // somewhere must supply them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditRouteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false builds layout params for parent without attaching, so the
    // method can still return the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_edit_route, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the root is added, so if a required view is missing the root stays attached
    // to parent even though the call throws.
    return bind(root);
  }

  /**
   * Finds every required view under rootView by id and returns a complete binding, or throws
   * NullPointerException naming the first id that could not be found.
   */
  @NonNull
  public static FragmentEditRouteBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    // Each lookup stores its id in id before searching, so on break the variable names exactly the
    // view that was missing.
    missingId: {
      id = R.id.edit_route_toolbar;
      // Looked up as a plain View because only the nested binding needs its type.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The nested bind runs before any later lookup, so whatever it does with the toolbar's own
      // views happens before the map container is checked.
      ControlsBinding binding_toolbar = ControlsBinding.bind(toolbar);

      id = R.id.edit_route_map_container;
      // A view found with this id but of a different type fails with ClassCastException at this
      // assignment, not with the missing-view error. Example: if both the map container and the
      // close button are missing, the block is left here with the map container id, and the close
      // button goes unreported until this one is present.
      FrameLayout mapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      id = R.id.edit_route_move_crosshair;
      ImageView moveCrosshair = ViewBindings.findChildViewById(rootView, id);
      if (moveCrosshair == null) {
        break missingId;
      }

      id = R.id.edit_route_changes_indicator;
      TextView changesIndicator = ViewBindings.findChildViewById(rootView, id);
      if (changesIndicator == null) {
        break missingId;
      }

      id = R.id.edit_route_open_sheet_button;
      ImageButton openSheetButton = ViewBindings.findChildViewById(rootView, id);
      if (openSheetButton == null) {
        break missingId;
      }

      id = R.id.edit_route_bottom_sheet;
      LinearLayout bottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheet == null) {
        break missingId;
      }

      id = R.id.edit_route_progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.edit_route_reload_button;
      Button reloadButton = ViewBindings.findChildViewById(rootView, id);
      if (reloadButton == null) {
        break missingId;
      }

      id = R.id.edit_route_empty_view;
      TextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.edit_route_content;
      LinearLayout routeContent = ViewBindings.findChildViewById(rootView, id);
      if (routeContent == null) {
        break missingId;
      }

      id = R.id.edit_route_part_selector;
      LinearLayout partSelector = ViewBindings.findChildViewById(rootView, id);
      if (partSelector == null) {
        break missingId;
      }

      id = R.id.edit_route_part_text;
      TextView partText = ViewBindings.findChildViewById(rootView, id);
      if (partText == null) {
        break missingId;
      }

      id = R.id.edit_route_planned_switch;
      SwitchCompat plannedSwitch = ViewBindings.findChildViewById(rootView, id);
      if (plannedSwitch == null) {
        break missingId;
      }

      id = R.id.edit_route_actions_scroll_view;
      // From here the action row is checked pair by pair, each container then its label, so the
      // first missing one of those is the one reported.
      HorizontalScrollView actionsScrollView = ViewBindings.findChildViewById(rootView, id);
      if (actionsScrollView == null) {
        break missingId;
      }

      id = R.id.edit_route_transport_button;
      LinearLayout transportButton = ViewBindings.findChildViewById(rootView, id);
      if (transportButton == null) {
        break missingId;
      }

      id = R.id.edit_route_first_action_label;
      TextView firstActionLabel = ViewBindings.findChildViewById(rootView, id);
      if (firstActionLabel == null) {
        break missingId;
      }

      id = R.id.edit_route_delete_button;
      LinearLayout deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.edit_route_second_action_label;
      TextView secondActionLabel = ViewBindings.findChildViewById(rootView, id);
      if (secondActionLabel == null) {
        break missingId;
      }

      id = R.id.edit_route_auto_route_button;
      LinearLayout autoRouteButton = ViewBindings.findChildViewById(rootView, id);
      if (autoRouteButton == null) {
        break missingId;
      }

      id = R.id.edit_route_third_action_label;
      TextView thirdActionLabel = ViewBindings.findChildViewById(rootView, id);
      if (thirdActionLabel == null) {
        break missingId;
      }

      id = R.id.edit_route_move_button;
      LinearLayout moveButton = ViewBindings.findChildViewById(rootView, id);
      if (moveButton == null) {
        break missingId;
      }

      id = R.id.edit_route_fourth_action_label;
      TextView fourthActionLabel = ViewBindings.findChildViewById(rootView, id);
      if (fourthActionLabel == null) {
        break missingId;
      }

      id = R.id.edit_route_insert_before_button;
      LinearLayout insertBeforeButton = ViewBindings.findChildViewById(rootView, id);
      if (insertBeforeButton == null) {
        break missingId;
      }

      id = R.id.edit_route_fifth_action_label;
      TextView fifthActionLabel = ViewBindings.findChildViewById(rootView, id);
      if (fifthActionLabel == null) {
        break missingId;
      }

      id = R.id.edit_route_insert_after_button;
      LinearLayout insertAfterButton = ViewBindings.findChildViewById(rootView, id);
      if (insertAfterButton == null) {
        break missingId;
      }

      id = R.id.edit_route_sixth_action_label;
      TextView sixthActionLabel = ViewBindings.findChildViewById(rootView, id);
      if (sixthActionLabel == null) {
        break missingId;
      }

      id = R.id.edit_route_transport_panel;
      // The transport panel group follows the action row in lookup order.
      LinearLayout transportPanel = ViewBindings.findChildViewById(rootView, id);
      if (transportPanel == null) {
        break missingId;
      }

      id = R.id.edit_route_transport_scroll_view;
      HorizontalScrollView transportScrollView = ViewBindings.findChildViewById(rootView, id);
      if (transportScrollView == null) {
        break missingId;
      }

      id = R.id.edit_route_transport_buttons_container;
      LinearLayout transportButtonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (transportButtonsContainer == null) {
        break missingId;
      }

      id = R.id.edit_route_reset_transport_button;
      Button resetTransportButton = ViewBindings.findChildViewById(rootView, id);
      if (resetTransportButton == null) {
        break missingId;
      }

      id = R.id.edit_route_mode_hint;
      TextView modeHint = ViewBindings.findChildViewById(rootView, id);
      if (modeHint == null) {
        break missingId;
      }

      id = R.id.edit_route_previous_button;
      // previousButton and nextButton are checked back to back, after the mode hint.
      ImageButton previousButton = ViewBindings.findChildViewById(rootView, id);
      if (previousButton == null) {
        break missingId;
      }

      id = R.id.edit_route_next_button;
      ImageButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.edit_route_confirm_button;
      // The confirm, progress, cancel, delete confirm and close views are the final group bind
      // checks.
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.edit_route_confirm_progress;
      ProgressBar confirmProgress = ViewBindings.findChildViewById(rootView, id);
      if (confirmProgress == null) {
        break missingId;
      }

      id = R.id.edit_route_cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.edit_route_delete_confirm_button;
      Button deleteConfirmButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteConfirmButton == null) {
        break missingId;
      }

      id = R.id.edit_route_close_button;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      // Reached only when no lookup broke out; the CoordinatorLayout cast is the one check left
      // that can still fail.
      return new FragmentEditRouteBinding((CoordinatorLayout) rootView, binding_toolbar,
          mapContainer, moveCrosshair, changesIndicator, openSheetButton, bottomSheet, progressBar,
          reloadButton, emptyView, routeContent, partSelector, partText, plannedSwitch,
          actionsScrollView, transportButton, firstActionLabel, deleteButton, secondActionLabel,
          autoRouteButton, thirdActionLabel, moveButton, fourthActionLabel, insertBeforeButton,
          fifthActionLabel, insertAfterButton, sixthActionLabel, transportPanel,
          transportScrollView, transportButtonsContainer, resetTransportButton, modeHint,
          previousButton, nextButton, confirmButton, confirmProgress, cancelButton,
          deleteConfirmButton, closeButton);
    }
    // The name has the package:type/entry form, which is what the message shows.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is the type a caller sees for any missing view, no matter which id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
