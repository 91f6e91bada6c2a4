/*
 * Turns a stats_card view tree into typed view references. inflate builds the tree and passes it
 * to bind, which looks up nine required children by id in a fixed order. bind also wraps the stats
 * child in its own StatValueBinding and hands everything to the private constructor. The first
 * absent id stops the lookups and becomes a NullPointerException naming that resource. All fields
 * are final, so one binding stays tied to the single view tree it was built from.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;


/**
 * Binds the trip header card: titles, description, privacy, users, stats and country flags.
 */
public final class StatsCardBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to LinearLayout only after every lookup succeeds; a root of
   * another type then throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView caption;

  @NonNull
  public final TextView description;

  @NonNull
  public final View subTitleContainer;

  @NonNull
  public final View currently;

  @NonNull
  public final ImageView tripPrivacyIcon;

  @NonNull
  public final LinearLayout tripUserIconContainer;

  /**
   * Nested binding built by StatValueBinding.bind on the view with id stats; that view's own
   * children are reached through it.
   */
  @NonNull
  public final StatValueBinding stats;

  @NonNull
  public final TextView statsFlags;

  /**
   * Private, so instances come only from bind after every argument has been found.
   */
  private StatsCardBinding(@NonNull LinearLayout rootView, @NonNull TextView title, @NonNull TextView caption, @NonNull TextView description, @NonNull View subTitleContainer, @NonNull View currently, @NonNull ImageView tripPrivacyIcon, @NonNull LinearLayout tripUserIconContainer, @NonNull StatValueBinding stats, @NonNull TextView statsFlags) {
    this.rootView = rootView;
    this.title = title;
    this.caption = caption;
    this.description = description;
    this.subTitleContainer = subTitleContainer;
    this.currently = currently;
    this.tripPrivacyIcon = tripPrivacyIcon;
    this.tripUserIconContainer = tripUserIconContainer;
    this.stats = stats;
    this.statsFlags = statsFlags;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StatsCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false even when a parent is given, so the parent still supplies
   * layout params, then adds the view only if asked; attachToParent true with a null parent throws
   * NullPointerException at addView.
   */
  @NonNull
  public static StatsCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.stats_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatsCardBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.caption;
      TextView caption = ViewBindings.findChildViewById(rootView, id);
      if (caption == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.sub_title_container;
      View subTitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (subTitleContainer == null) {
        break missingId;
      }

      id = R.id.currently;
      View currently = ViewBindings.findChildViewById(rootView, id);
      if (currently == null) {
        break missingId;
      }

      id = R.id.trip_privacy_icon;
      ImageView tripPrivacyIcon = ViewBindings.findChildViewById(rootView, id);
      if (tripPrivacyIcon == null) {
        break missingId;
      }

      id = R.id.trip_user_icon_container;
      LinearLayout tripUserIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (tripUserIconContainer == null) {
        break missingId;
      }

      id = R.id.stats;
      View statsView = ViewBindings.findChildViewById(rootView, id);
      if (statsView == null) {
        break missingId;
      }
      // A view missing inside the stats include throws from this call with its own id, before
      // stats_flags is checked.
      StatValueBinding stats = StatValueBinding.bind(statsView);

      id = R.id.stats_flags;
      TextView statsFlags = ViewBindings.findChildViewById(rootView, id);
      if (statsFlags == null) {
        break missingId;
      }

      return new StatsCardBinding((LinearLayout) rootView, title, caption, description, subTitleContainer, currently, tripPrivacyIcon, tripUserIconContainer, stats, statsFlags);
    }
    // getResourceName gives the full package:id/entry name; if caption and stats_flags were both
    // absent, caption is named because it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
