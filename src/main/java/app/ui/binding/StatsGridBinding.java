/*
 * Binds the stats_grid layout by finding a ConstraintLayout and seven included stat entries under
 * a FrameLayout root, wrapping each include in a StatsRowBinding as soon as it is found. Lookups
 * run in a fixed order and stop at the first missing id, which becomes a NullPointerException
 * naming that resource. Nested bindings are built during the same pass, so a StatsGridBinding
 * exists only after all seven StatsRowBinding.bind calls have returned.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvalio.R;

/**
 * Binds stats_grid: a ConstraintLayout plus seven stat entries. Each entry is an included layout
 * wrapped in its own StatsRowBinding, not a single widget.
 */
public final class StatsGridBinding implements ViewBinding {
  @NonNull
  private final FrameLayout frameRoot;

  @NonNull
  public final ConstraintLayout gridLayout;

  /**
   * statOne through statSeven follow the stat_one to stat_seven ids. The constructor takes them by
   * position, and all seven share one type, so swapping two arguments still compiles.
   */
  @NonNull
  public final StatsRowBinding statOne;

  @NonNull
  public final StatsRowBinding statTwo;

  @NonNull
  public final StatsRowBinding statThree;

  @NonNull
  public final StatsRowBinding statFour;

  @NonNull
  public final StatsRowBinding statFive;

  @NonNull
  public final StatsRowBinding statSix;

  @NonNull
  public final StatsRowBinding statSeven;

  private StatsGridBinding(@NonNull FrameLayout frameRoot, @NonNull ConstraintLayout gridLayout,
      @NonNull StatsRowBinding statOne, @NonNull StatsRowBinding statTwo,
      @NonNull StatsRowBinding statThree, @NonNull StatsRowBinding statFour,
      @NonNull StatsRowBinding statFive, @NonNull StatsRowBinding statSix,
      @NonNull StatsRowBinding statSeven) {
    this.frameRoot = frameRoot;
    this.gridLayout = gridLayout;
    this.statOne = statOne;
    this.statTwo = statTwo;
    this.statThree = statThree;
    this.statFour = statFour;
    this.statFive = statFive;
    this.statSix = statSix;
    this.statSeven = statSeven;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return frameRoot;
  }

  @NonNull
  public static StatsGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root gets layout params from parent without being added to it; addView does the
    // attaching and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.stats_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatsGridBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id still set.
    int id;
    missingId: {
      id = R.id.grid_layout;
      ConstraintLayout gridLayout = ViewBindings.findChildViewById(rootView, id);
      if (gridLayout == null) {
        break missingId;
      }

      // For an included layout, this id belongs to the include's root. It is found as a plain View
      // and then handed to StatsRowBinding.bind, which resolves the views inside it.
      id = R.id.stat_one;
      View statOne = ViewBindings.findChildViewById(rootView, id);
      if (statOne == null) {
        break missingId;
      }
      // If StatsRowBinding.bind throws, the exception leaves this method directly and skips the
      // missing-id message below. Only a null from the outer lookup reaches that message.
      StatsRowBinding binding_statOne = StatsRowBinding.bind(statOne);

      id = R.id.stat_two;
      // Example: with stat_one present but stat_two absent, binding_statOne has already been built
      // when the break fires. It is discarded, and the error names stat_two.
      View statTwo = ViewBindings.findChildViewById(rootView, id);
      if (statTwo == null) {
        break missingId;
      }
      StatsRowBinding binding_statTwo = StatsRowBinding.bind(statTwo);

      id = R.id.stat_three;
      View statThree = ViewBindings.findChildViewById(rootView, id);
      if (statThree == null) {
        break missingId;
      }
      StatsRowBinding binding_statThree = StatsRowBinding.bind(statThree);

      id = R.id.stat_four;
      View statFour = ViewBindings.findChildViewById(rootView, id);
      if (statFour == null) {
        break missingId;
      }
      StatsRowBinding binding_statFour = StatsRowBinding.bind(statFour);

      id = R.id.stat_five;
      View statFive = ViewBindings.findChildViewById(rootView, id);
      if (statFive == null) {
        break missingId;
      }
      StatsRowBinding binding_statFive = StatsRowBinding.bind(statFive);

      id = R.id.stat_six;
      View statSix = ViewBindings.findChildViewById(rootView, id);
      if (statSix == null) {
        break missingId;
      }
      StatsRowBinding binding_statSix = StatsRowBinding.bind(statSix);

      id = R.id.stat_seven;
      View statSeven = ViewBindings.findChildViewById(rootView, id);
      if (statSeven == null) {
        break missingId;
      }
      StatsRowBinding binding_statSeven = StatsRowBinding.bind(statSeven);

      // Stores the nested bindings rather than the raw include views, so callers reach each stat's
      // views through its StatsRowBinding.
      return new StatsGridBinding((FrameLayout) rootView, gridLayout, binding_statOne,
          binding_statTwo, binding_statThree, binding_statFour, binding_statFive, binding_statSix,
          binding_statSeven);
    }
    // id holds the one lookup that returned null. For example, a missing grid_layout reports
    // grid_layout, and no include is ever bound.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
