/*
 * Wraps the calendar's included day cell: bind checks for the content frame, the day number text
 * and the footprint row, turns the row into a FootprintRowBinding and keeps all three with the
 * FrameLayout root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binds the included day cell of the trip calendar: its content frame, day number and footprint row.
 */
public final class TripCalendarDayBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout content;

  @NonNull
  public final TextView dayNumber;

  /**
   * Nested binding built by FootprintRowBinding.bind on the footprint_row view.
   */
  @NonNull
  public final FootprintRowBinding footprintRow;

  private TripCalendarDayBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout content, @NonNull TextView dayNumber, @NonNull FootprintRowBinding footprintRow) {
    this.rootView = rootView;
    this.content = content;
    this.dayNumber = dayNumber;
    this.footprintRow = footprintRow;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Called from TripCalendarBinding.bind on its main view; the first absent child among content,
   * day_number and footprint_row throws NullPointerException naming it, and that exception passes
   * through the enclosing bind unchanged.
   */
  @NonNull
  public static TripCalendarDayBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.content;
      FrameLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.day_number;
      TextView dayNumber = ViewBindings.findChildViewById(rootView, id);
      if (dayNumber == null) {
        break missingId;
      }

      id = R.id.footprint_row;
      View footprintRowView = ViewBindings.findChildViewById(rootView, id);
      if (footprintRowView == null) {
        break missingId;
      }
      FootprintRowBinding footprintRow = FootprintRowBinding.bind(footprintRowView);

      // A root other than a FrameLayout throws ClassCastException here, after all three children
      // are found.
      return new TripCalendarDayBinding((FrameLayout) rootView, content, dayNumber, footprintRow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
