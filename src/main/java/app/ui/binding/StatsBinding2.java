/*
 * Binds a FrameLayout-rooted layout of eight TextViews. inflate builds the hierarchy and delegates
 * to bind, which looks up each TextView in ascending id order. bind stops at the first one missing
 * and reports its resource name; otherwise it returns a binding whose fields all point at the
 * found views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class StatsBinding2 implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView author;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView rating;

  @NonNull
  public final TextView tags;

  @NonNull
  public final TextView footnote;

  private StatsBinding2(@NonNull FrameLayout rootView, @NonNull TextView title,
      @NonNull TextView subtitle, @NonNull TextView description, @NonNull TextView author,
      @NonNull TextView date, @NonNull TextView rating, @NonNull TextView tags,
      @NonNull TextView footnote) {
    this.rootView = rootView;
    this.title = title;
    this.subtitle = subtitle;
    this.description = description;
    this.author = author;
    this.date = date;
    this.rating = rating;
    this.tags = tags;
    this.footnote = footnote;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StatsBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent is used for layout params only. Attaching happens once through addView when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(2131558735, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * No nested bindings are involved, so the only failures are a missing id (a NullPointerException
   * naming it), a view that is not a TextView, or a root that is not a FrameLayout (both a
   * ClassCastException).
   */
  @NonNull
  public static StatsBinding2 bind(@NonNull View rootView) {
    // Leaves the block with id set to the first missing view.
    int id;
    missingId: {
      id = 2131362047;
      // Each local is typed TextView, so a view found under this id but of another class throws a
      // ClassCastException at this assignment, before the null check.
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = 2131362364;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = 2131362369;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = 2131362490;
      TextView author = ViewBindings.findChildViewById(rootView, id);
      if (author == null) {
        break missingId;
      }

      id = 2131363057;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = 2131363069;
      TextView rating = ViewBindings.findChildViewById(rootView, id);
      if (rating == null) {
        break missingId;
      }

      id = 2131363162;
      TextView tags = ViewBindings.findChildViewById(rootView, id);
      if (tags == null) {
        break missingId;
      }

      id = 2131363356;
      TextView footnote = ViewBindings.findChildViewById(rootView, id);
      if (footnote == null) {
        break missingId;
      }

      // The root cast comes last, so it is checked only once all eight TextViews are found.
      return new StatsBinding2((FrameLayout) rootView, title, subtitle, description, author, date,
          rating, tags, footnote);
    }
    // id still holds the value set before the failing lookup. If only tags is missing, the message
    // names tags' id and the views after it are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
