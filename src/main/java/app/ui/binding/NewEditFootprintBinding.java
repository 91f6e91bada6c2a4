/*
 * Typed handle to the views of one inflated screen layout: a CoordinatorLayout root, its required
 * child views, and one nested toolbar binding, each found by id once. Callers either inflate a
 * fresh layout or bind a view tree that already exists. Both paths end in bind, which looks up
 * every child in a fixed order and fails on the first one that is absent. Because the constructor
 * is private and only bind calls it, every public field of a built instance is non-null, and
 * screen code can use the fields without checks.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvalio.features.newEditFootprint.views.NewEditFootprintSpinner;
import com.zenvalio.ui.view.KeyboardAwareFrameLayout;
import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class NewEditFootprintBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which is what the ViewBinding contract asks for.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView descriptionField;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final FrameLayout sideContainer;

  @NonNull
  public final LinearLayout locationTurnedOff;

  @NonNull
  public final LinearLayout addNoteLayout;

  /**
   * A nested binding for an included layout rather than a view; the included views are reached
   * through it.
   */
  @NonNull
  public final SearchAppBarBinding toolbarLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final View overlayView;

  @NonNull
  public final KeyboardAwareFrameLayout keyboardAwareLayout;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final LinearLayout privateNoteLayout;

  @NonNull
  public final View dividerView;

  @NonNull
  public final FrameLayout topContainer;

  @NonNull
  public final TextView addPhotoVideoHint;

  @NonNull
  public final EditText footprintTextPrivate;

  @NonNull
  public final TextView nightsField;

  @NonNull
  public final Spinner footprintSpinner;

  @NonNull
  public final ImageView titleView;

  @NonNull
  public final SwitchCompat toggleSwitch;

  @NonNull
  public final EditText footprintName;

  @NonNull
  public final EditText footprintText;

  @NonNull
  public final TextView dateView;

  @NonNull
  public final NewEditFootprintSpinner spinner;

  @NonNull
  public final FrameLayout spinnerContainer;

  @NonNull
  public final LinearProgressIndicator progressIndicator;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final RelativeLayout buttonLayout;

  @NonNull
  public final TextView timeView;

  @NonNull
  public final FrameLayout photoContainer;

  @NonNull
  public final FrameLayout previewContainer;

  @NonNull
  public final FrameLayout optionContainer;

  @NonNull
  public final LinearLayout optionLayout;

  @NonNull
  public final ImageView infoButton;

  @NonNull
  public final SwitchCompat enabledSwitch;

  @NonNull
  public final TextView errorView;

  @NonNull
  public final LinearLayout waitingForLocation;

  @NonNull
  public final FrameLayout mapLayout;

  /**
   * Parameter names do not match the fields they fill: addressField goes to descriptionField,
   * actionButton goes to submitButton, and so on down the list. The pairing is purely positional,
   * so the argument order in bind must stay in line with this parameter list whenever either one
   * changes.
   */
  private NewEditFootprintBinding(@NonNull CoordinatorLayout rootView, @NonNull TextView addressField,
      @NonNull Button actionButton, @NonNull FrameLayout container,
      @NonNull LinearLayout contentLayout, @NonNull LinearLayout actionLayout,
      @NonNull SearchAppBarBinding headerInclude, @NonNull RecyclerView recyclerView,
      @NonNull View spacerView, @NonNull KeyboardAwareFrameLayout keyboardAwareLayout,
      @NonNull ScrollView scrollView, @NonNull LinearLayout formLayout, @NonNull View dividerView,
      @NonNull FrameLayout formContainer, @NonNull TextView hintView, @NonNull EditText notesField,
      @NonNull TextView nameLabel, @NonNull Spinner footprintSpinner,
      @NonNull ImageView footprintIcon, @NonNull SwitchCompat footprintSwitch,
      @NonNull EditText titleField, @NonNull EditText detailField, @NonNull TextView photoView,
      @NonNull NewEditFootprintSpinner spinner, @NonNull FrameLayout spinnerContainer,
      @NonNull LinearProgressIndicator progressIndicator, @NonNull ImageView photoImage,
      @NonNull RelativeLayout buttonLayout, @NonNull TextView photoLabel,
      @NonNull FrameLayout photoContainer, @NonNull FrameLayout previewContainer,
      @NonNull FrameLayout optionContainer, @NonNull LinearLayout optionLayout,
      @NonNull ImageView optionIcon, @NonNull SwitchCompat optionSwitch,
      @NonNull TextView messageView, @NonNull LinearLayout bottomLayout,
      @NonNull FrameLayout mapLayout) {
    this.rootView = rootView;
    this.descriptionField = addressField;
    this.submitButton = actionButton;
    this.sideContainer = container;
    this.locationTurnedOff = contentLayout;
    this.addNoteLayout = actionLayout;
    this.toolbarLayout = headerInclude;
    this.recyclerView = recyclerView;
    this.overlayView = spacerView;
    this.keyboardAwareLayout = keyboardAwareLayout;
    this.scrollView = scrollView;
    this.privateNoteLayout = formLayout;
    this.dividerView = dividerView;
    this.topContainer = formContainer;
    this.addPhotoVideoHint = hintView;
    this.footprintTextPrivate = notesField;
    this.nightsField = nameLabel;
    this.footprintSpinner = footprintSpinner;
    this.titleView = footprintIcon;
    this.toggleSwitch = footprintSwitch;
    this.footprintName = titleField;
    this.footprintText = detailField;
    this.dateView = photoView;
    this.spinner = spinner;
    this.spinnerContainer = spinnerContainer;
    this.progressIndicator = progressIndicator;
    this.backButton = photoImage;
    this.buttonLayout = buttonLayout;
    this.timeView = photoLabel;
    this.photoContainer = photoContainer;
    this.previewContainer = previewContainer;
    this.optionContainer = optionContainer;
    this.optionLayout = optionLayout;
    this.infoButton = optionIcon;
    this.enabledSwitch = optionSwitch;
    this.errorView = messageView;
    this.waitingForLocation = bottomLayout;
    this.mapLayout = mapLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Returns the root as the concrete CoordinatorLayout, narrowing the plain View type that
    // ViewBinding declares.
    return rootView;
  }

  @NonNull
  public static NewEditFootprintBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent: the tree is not attached, and no parent supplies layout params for
    // the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewEditFootprintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching is requested, then adds the root by
    // hand below. The parent is still passed so the inflater can generate the root's layout params
    // for that parent.
    View root = inflater.inflate(2131558650, parent, false);
    if (attachToParent) {
      // Only runs when attachToParent is true, which needs a non-null parent.
      parent.addView(root);
    }
    // Binding runs after any attach, so the lookups work on the same tree in both cases.
    return bind(root);
  }

  @NonNull
  public static NewEditFootprintBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the id of the
    // lookup that failed, and the code below can turn it into a resource name.
    int id;
    // Leaves the block at the first required view that is missing.
    missingId: {
      // Each step assigns id before its lookup. Assigning it afterwards would make the error
      // report the previous view instead of the missing one.
      id = 2131361903;
      // findChildViewById searches the descendants of rootView. A view that exists but has a
      // different class fails the cast with ClassCastException and never reaches the missing-view
      // error.
      TextView addressField = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (addressField == null) {
        break missingId;
      }

      // The literal ids are checked in ascending numeric order, so when several views are missing,
      // the one with the lowest literal id is the one reported.
      id = 2131361904;
      Button actionButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = 2131361905;
      FrameLayout container = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = 2131361906;
      LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131361912;
      LinearLayout actionLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (actionLayout == null) {
        break missingId;
      }

      id = 2131361928;
      // The included layout is fetched as a plain View, because its inner views are typed by the
      // nested binding and not by this one.
      View headerInclude = ViewBindings.findChildViewById(rootView, id);
      if (headerInclude == null) {
        break missingId;
      }
      // Binding the include can throw on its own if one of its required children is absent, before
      // any of the later lookups here run.
      SearchAppBarBinding binding_headerInclude = SearchAppBarBinding.bind(headerInclude);

      id = 2131361941;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = 2131362258;
      // Kept as a plain View, so no cast can fail for this id.
      View spacerView = ViewBindings.findChildViewById(rootView, id);
      if (spacerView == null) {
        break missingId;
      }

      id = 2131362399;
      // Custom view type: the cast needs the layout to declare this exact class or a subclass of
      // it.
      KeyboardAwareFrameLayout keyboardAwareLayout =
          (KeyboardAwareFrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (keyboardAwareLayout == null) {
        break missingId;
      }

      id = 2131362400;
      ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = 2131362405;
      LinearLayout formLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (formLayout == null) {
        break missingId;
      }

      id = 2131362406;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = 2131362408;
      FrameLayout formContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (formContainer == null) {
        break missingId;
      }

      id = 2131362409;
      TextView hintView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (hintView == null) {
        break missingId;
      }

      id = 2131362452;
      // The EditText, Spinner and SwitchCompat children found from here on are only held by the
      // binding; no listeners or adapters are attached to them here.
      EditText notesField = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (notesField == null) {
        break missingId;
      }

      id = 2131362456;
      TextView nameLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nameLabel == null) {
        break missingId;
      }

      id = 2131362457;
      Spinner footprintSpinner = (Spinner) ViewBindings.findChildViewById(rootView, id);
      if (footprintSpinner == null) {
        break missingId;
      }

      id = 2131362458;
      ImageView footprintIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (footprintIcon == null) {
        break missingId;
      }

      id = 2131362460;
      SwitchCompat footprintSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (footprintSwitch == null) {
        break missingId;
      }

      id = 2131362469;
      EditText titleField = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (titleField == null) {
        break missingId;
      }

      id = 2131362470;
      EditText detailField = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (detailField == null) {
        break missingId;
      }

      id = 2131362471;
      TextView photoView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (photoView == null) {
        break missingId;
      }

      id = 2131362474;
      // Another custom type: a plain Spinner under this id would fail the cast.
      NewEditFootprintSpinner spinner =
          (NewEditFootprintSpinner) ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = 2131362690;
      FrameLayout spinnerContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (spinnerContainer == null) {
        break missingId;
      }

      id = 2131362691;
      // Material component: the layout must use this class for the cast to succeed.
      LinearProgressIndicator progressIndicator =
          (LinearProgressIndicator) ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      id = 2131362693;
      ImageView photoImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (photoImage == null) {
        break missingId;
      }

      id = 2131362694;
      RelativeLayout buttonLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = 2131362696;
      TextView photoLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (photoLabel == null) {
        break missingId;
      }

      id = 2131362699;
      FrameLayout photoContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (photoContainer == null) {
        break missingId;
      }

      id = 2131362721;
      FrameLayout previewContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (previewContainer == null) {
        break missingId;
      }

      id = 2131362946;
      FrameLayout optionContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (optionContainer == null) {
        break missingId;
      }

      id = 2131362947;
      LinearLayout optionLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (optionLayout == null) {
        break missingId;
      }

      id = 2131362949;
      ImageView optionIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (optionIcon == null) {
        break missingId;
      }

      id = 2131362951;
      SwitchCompat optionSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (optionSwitch == null) {
        break missingId;
      }

      id = 2131363428;
      TextView messageView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (messageView == null) {
        break missingId;
      }

      id = 2131363512;
      LinearLayout bottomLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      // The only lookup that uses a named generated constant instead of a numeric literal. The
      // generic return type of findChildViewById supplies FrameLayout, so no explicit cast
      // appears.
      id = R.id.map_layout;
      FrameLayout mapLayout = ViewBindings.findChildViewById(rootView, id);
      if (mapLayout == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The root itself is cast to CoordinatorLayout, so
      // binding a tree whose root has another class throws ClassCastException here.
      return new NewEditFootprintBinding((CoordinatorLayout) rootView, addressField, actionButton,
          container, contentLayout, actionLayout, binding_headerInclude, recyclerView, spacerView,
          keyboardAwareLayout, scrollView, formLayout, dividerView, formContainer, hintView,
          notesField, nameLabel, footprintSpinner, footprintIcon, footprintSwitch, titleField,
          detailField, photoView, spinner, spinnerContainer, progressIndicator, photoImage,
          buttonLayout, photoLabel, photoContainer, previewContainer, optionContainer, optionLayout,
          optionIcon, optionSwitch, messageView, bottomLayout, mapLayout);
    }
    // Reached only through a break. getResourceName turns the stored id into its full resource
    // name, and it throws if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that lacks a required view therefore fails at bind time, before any field could be
    // read as null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
