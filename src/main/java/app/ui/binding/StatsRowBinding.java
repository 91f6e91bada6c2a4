/*
 * Binds a LinearLayout row holding a label and three cells, each cell wrapped with
 * TextCellBinding. Only bind is offered, so the row must be inflated elsewhere and its root passed
 * in. container is the root itself rather than a looked-up child.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class StatsRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView label;

  @NonNull
  public final TextCellBinding firstCell;

  @NonNull
  public final TextCellBinding secondCell;

  @NonNull
  public final TextCellBinding thirdCell;

  private StatsRowBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container,
      @NonNull TextView label, @NonNull TextCellBinding firstCell,
      @NonNull TextCellBinding secondCell, @NonNull TextCellBinding thirdCell) {
    this.rootView = rootView;
    this.container = container;
    this.label = label;
    this.firstCell = firstCell;
    this.secondCell = secondCell;
    this.thirdCell = thirdCell;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StatsRowBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first missing view.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a LinearLayout throws a
      // ClassCastException before any missing id can be reported. container and getRoot() then
      // return the same object.
      LinearLayout container = (LinearLayout) rootView;
      id = 2131362170;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = 2131362247;
      View firstCell = ViewBindings.findChildViewById(rootView, id);
      if (firstCell == null) {
        break missingId;
      }
      // TextCellBinding.bind casts the cell view to TextView, so each cell id must sit on a
      // TextView itself, not on a container around one; otherwise a ClassCastException escapes
      // here.
      TextCellBinding firstCellBinding = TextCellBinding.bind(firstCell);

      id = 2131362248;
      View secondCell = ViewBindings.findChildViewById(rootView, id);
      if (secondCell == null) {
        break missingId;
      }
      TextCellBinding secondCellBinding = TextCellBinding.bind(secondCell);

      id = 2131362249;
      View thirdCell = ViewBindings.findChildViewById(rootView, id);
      if (thirdCell == null) {
        break missingId;
      }
      TextCellBinding thirdCellBinding = TextCellBinding.bind(thirdCell);

      // The second cast repeats the one that produced container and cannot fail by this point.
      return new StatsRowBinding((LinearLayout) rootView, container, label, firstCellBinding,
          secondCellBinding, thirdCellBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
