/*
 * Inflates or binds the button_pair layout and keeps its text and two button views in final
 * fields. Both inflate overloads end in bind. bind finds the text, then the new-footprint button,
 * then the invite button below the root, and stops at the first one absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binds the empty-trip row: a text with two buttons.
 */
public final class ButtonPairBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView text;

  @NonNull
  public final View buttonNewFootprintInTrip;

  @NonNull
  public final View buttonInvite;

  private ButtonPairBinding(@NonNull LinearLayout rootView, @NonNull TextView text, @NonNull View buttonNewFootprintInTrip, @NonNull View buttonInvite) {
    this.rootView = rootView;
    this.text = text;
    this.buttonNewFootprintInTrip = buttonNewFootprintInTrip;
    this.buttonInvite = buttonInvite;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonPairBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ButtonPairBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater give the root layout params for that parent's type, while
    // attaching is left to the explicit addView. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.button_pair, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonPairBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    // After a break, id is the id looked up last, and getResourceName turns it into a
    // package:type/entry name for the message. For example, when only button_invite is missing,
    // the message names button_invite.
    missingId: {
      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.button_new_footprint_in_trip;
      View buttonNewFootprintInTrip = ViewBindings.findChildViewById(rootView, id);
      if (buttonNewFootprintInTrip == null) {
        break missingId;
      }

      id = R.id.button_invite;
      View buttonInvite = ViewBindings.findChildViewById(rootView, id);
      if (buttonInvite == null) {
        break missingId;
      }

      return new ButtonPairBinding((LinearLayout) rootView, text, buttonNewFootprintInTrip, buttonInvite);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
