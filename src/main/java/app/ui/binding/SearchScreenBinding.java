/*
 * Binds a CoordinatorLayout-rooted search screen to typed fields. Only bind creates instances,
 * from a view tree the caller has already inflated. It looks up eighteen child views by id in
 * ascending order and stops at the first missing one with a NullPointerException naming it.
 * Otherwise it passes the views and the root to the private constructor. That constructor also
 * fills three extra fields that point at views it already holds, and footerLayout is the root
 * itself.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SearchScreenBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final CoordinatorLayout headerLayout;

  @NonNull
  public final LinearLayout infoRow;

  @NonNull
  public final ImageView menuButton;

  @NonNull
  public final RecyclerView resultList;

  @NonNull
  public final ImageView filterButton;

  @NonNull
  public final CoordinatorLayout footerLayout;

  @NonNull
  public final FrameLayout leftContainer;

  @NonNull
  public final FrameLayout rightContainer;

  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final ImageButton clearButton;

  @NonNull
  public final View divider;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ConstraintLayout bottomLayout;

  @NonNull
  public final EditText searchField;

  @NonNull
  public final ImageView searchIcon;

  @NonNull
  public final RecyclerView historyList;

  @NonNull
  public final Button submitButton;

  /**
   * This is the same RecyclerView object as historyList, since the constructor assigns both from
   * one argument, so changes made through either name affect one view.
   */
  @NonNull
  public final RecyclerView autocompleteRecyclerView;

  /**
   * This is the same RecyclerView object as resultList, assigned from the same constructor
   * argument.
   */
  @NonNull
  public final RecyclerView footprintRecyclerView;

  /**
   * This is the same EditText object as searchField, assigned from the same constructor argument.
   */
  @NonNull
  public final EditText searchEditText;

  private SearchScreenBinding(@NonNull CoordinatorLayout rootView, @NonNull ImageView backButton,
      @NonNull ImageView closeButton, @NonNull CoordinatorLayout headerLayout,
      @NonNull LinearLayout infoRow, @NonNull ImageView menuButton,
      @NonNull RecyclerView resultList, @NonNull ImageView filterButton,
      @NonNull CoordinatorLayout footerLayout, @NonNull FrameLayout leftContainer,
      @NonNull FrameLayout rightContainer, @NonNull ProgressBar loadingBar,
      @NonNull ImageButton clearButton, @NonNull View divider,
      @NonNull ConstraintLayout contentLayout, @NonNull ConstraintLayout bottomLayout,
      @NonNull EditText searchField, @NonNull ImageView searchIcon,
      @NonNull RecyclerView historyList, @NonNull Button submitButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.closeButton = closeButton;
    this.headerLayout = headerLayout;
    this.infoRow = infoRow;
    this.menuButton = menuButton;
    this.resultList = resultList;
    this.filterButton = filterButton;
    this.footerLayout = footerLayout;
    this.leftContainer = leftContainer;
    this.rightContainer = rightContainer;
    this.loadingBar = loadingBar;
    this.clearButton = clearButton;
    this.divider = divider;
    this.contentLayout = contentLayout;
    this.bottomLayout = bottomLayout;
    this.searchField = searchField;
    this.searchIcon = searchIcon;
    this.historyList = historyList;
    this.submitButton = submitButton;
    this.autocompleteRecyclerView = historyList;
    this.footprintRecyclerView = resultList;
    this.searchEditText = searchField;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchScreenBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps the id of the view that could not be found.
    int id;
    missingId: {
      id = 2131361919;
      // Lookups run in ascending id order, and the first null result ends the block with id
      // unchanged. Only that view is reported, even if later views are missing too.
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = 2131361947;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = 2131361967;
      CoordinatorLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = 2131361979;
      LinearLayout infoRow = ViewBindings.findChildViewById(rootView, id);
      if (infoRow == null) {
        break missingId;
      }

      id = 2131362183;
      ImageView menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = 2131362467;
      RecyclerView resultList = ViewBindings.findChildViewById(rootView, id);
      if (resultList == null) {
        break missingId;
      }

      id = 2131362695;
      ImageView filterButton = ViewBindings.findChildViewById(rootView, id);
      if (filterButton == null) {
        break missingId;
      }

      // footerLayout is the root cast to CoordinatorLayout, the same object getRoot() returns,
      // because the lookup helper searches only below rootView. A root of another type throws
      // ClassCastException here, after seven lookups have succeeded.
      CoordinatorLayout footerLayout = (CoordinatorLayout) rootView;

      id = 2131362724;
      FrameLayout leftContainer = ViewBindings.findChildViewById(rootView, id);
      if (leftContainer == null) {
        break missingId;
      }

      id = 2131362730;
      FrameLayout rightContainer = ViewBindings.findChildViewById(rootView, id);
      if (rightContainer == null) {
        break missingId;
      }

      id = 2131362973;
      ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }

      id = 2131362987;
      ImageButton clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      id = 2131363037;
      // divider is typed as a plain View, so any view class with this id is accepted. The other
      // lookups are assigned to narrower types, and a type mismatch there surfaces as
      // ClassCastException instead of the missing-view exception.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = 2131363039;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131363042;
      ConstraintLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = 2131363044;
      EditText searchField = ViewBindings.findChildViewById(rootView, id);
      if (searchField == null) {
        break missingId;
      }

      id = 2131363047;
      ImageView searchIcon = ViewBindings.findChildViewById(rootView, id);
      if (searchIcon == null) {
        break missingId;
      }

      id = 2131363052;
      RecyclerView historyList = ViewBindings.findChildViewById(rootView, id);
      if (historyList == null) {
        break missingId;
      }

      id = 2131363055;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      // The root is cast again for the constructor's first argument, and it is the same object
      // already stored as footerLayout.
      return new SearchScreenBinding((CoordinatorLayout) rootView, backButton, closeButton,
          headerLayout, infoRow, menuButton, resultList, filterButton, footerLayout, leftContainer,
          rightContainer, loadingBar, clearButton, divider, contentLayout, bottomLayout, searchField,
          searchIcon, historyList, submitButton);
    }
    // For example, if the eighth lookup, for leftContainer, returns null, id keeps the value set
    // just before it and the message carries that view's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
