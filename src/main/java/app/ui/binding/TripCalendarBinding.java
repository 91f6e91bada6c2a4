/*
 * Binds the trip calendar layout. inflate builds it from R.layout.calno_ren, and bind resolves
 * seven required children. Two of those children are included layouts with their own bindings:
 * TopAppBarBinding for app_bar_top and TripCalendarDayBinding for main. Those nested bind calls
 * run between the lookups here, so a view missing inside either include throws from the nested
 * call before the later ids are checked. The results sit in final fields behind a
 * CoordinatorLayout root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binds the trip calendar screen: app bar, day cell, pull-to-refresh, day list and calendar, failure and loading views.
 */
public final class TripCalendarBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Nested binding over app_bar_top; the toolbar is reached as appBarTop.topAppBar.
   */
  @NonNull
  public final TopAppBarBinding appBarTop;

  /**
   * Nested binding over main, which gives the day cell's content, dayNumber and footprintRow.
   */
  @NonNull
  public final TripCalendarDayBinding main;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RecyclerView calendarRecyclerView;

  @NonNull
  public final LinearLayout failureLayout;

  @NonNull
  public final FrameLayout loadingFrame;

  /**
   * Private, so instances come only from bind once all seven children are found.
   */
  private TripCalendarBinding(@NonNull CoordinatorLayout rootView, @NonNull TopAppBarBinding appBarTop, @NonNull TripCalendarDayBinding main, @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull RecyclerView recyclerView, @NonNull RecyclerView calendarRecyclerView, @NonNull LinearLayout failureLayout, @NonNull FrameLayout loadingFrame) {
    this.rootView = rootView;
    this.appBarTop = appBarTop;
    this.main = main;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.recyclerView = recyclerView;
    this.calendarRecyclerView = calendarRecyclerView;
    this.failureLayout = failureLayout;
    this.loadingFrame = loadingFrame;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TripCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passes the parent with attachToRoot false so its layout params still apply, then adds the root
   * itself only when attachToParent is true; that case needs a non-null parent or addView throws
   * NullPointerException.
   */
  @NonNull
  public static TripCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.calno_ren, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TripCalendarBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.app_bar_top;
      View appBarTopView = ViewBindings.findChildViewById(rootView, id);
      if (appBarTopView == null) {
        break missingId;
      }
      // If the include lacks its toolbar, this throws with the top_app_bar id instead of
      // app_bar_top, and main is never checked.
      TopAppBarBinding appBarTop = TopAppBarBinding.bind(appBarTopView);

      id = R.id.main;
      View mainView = ViewBindings.findChildViewById(rootView, id);
      if (mainView == null) {
        break missingId;
      }
      TripCalendarDayBinding main = TripCalendarDayBinding.bind(mainView);

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.calendar_recycler_view;
      RecyclerView calendarRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (calendarRecyclerView == null) {
        break missingId;
      }

      id = R.id.failure_layout;
      LinearLayout failureLayout = ViewBindings.findChildViewById(rootView, id);
      if (failureLayout == null) {
        break missingId;
      }

      id = R.id.loading_frame;
      FrameLayout loadingFrame = ViewBindings.findChildViewById(rootView, id);
      if (loadingFrame == null) {
        break missingId;
      }

      // A root other than a CoordinatorLayout throws ClassCastException at this cast, after all
      // lookups have succeeded.
      return new TripCalendarBinding((CoordinatorLayout) rootView, appBarTop, main, swipeRefreshLayout, recyclerView, calendarRecyclerView, failureLayout, loadingFrame);
    }
    // With recycler_view and loading_frame both absent, the message names recycler_view, the
    // earlier of the two in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
