/*
 * Inflates or binds the edit_text_pair layout, finding the included app bar and the two text
 * fields under the root. The app bar is itself bound through ControlsBinding, so its toolbar is
 * checked as part of this bind. The result holds a nested binding in place of a bare view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binds the manual location screen: app bar with latitude and longitude fields.
 */
public final class EditTextPairBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ControlsBinding appBarInclude;

  @NonNull
  public final EditText editText1;

  @NonNull
  public final EditText editText2;

  private EditTextPairBinding(@NonNull LinearLayout rootView, @NonNull ControlsBinding appBarInclude, @NonNull EditText editText1, @NonNull EditText editText2) {
    this.rootView = rootView;
    this.appBarInclude = appBarInclude;
    this.editText1 = editText1;
    this.editText2 = editText2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditTextPairBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditTextPairBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView afterwards, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.edit_text_pair, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditTextPairBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      // The include is found by app_bar_include and then handed to ControlsBinding.bind. That call
      // throws its own missing-view error for the toolbar before edit_text1 and edit_text2 are
      // checked.
      id = R.id.app_bar_include;
      View appBarIncludeView = ViewBindings.findChildViewById(rootView, id);
      if (appBarIncludeView == null) {
        break missingId;
      }
      ControlsBinding appBarInclude = ControlsBinding.bind(appBarIncludeView);

      id = R.id.edit_text1;
      EditText editText1 = ViewBindings.findChildViewById(rootView, id);
      if (editText1 == null) {
        break missingId;
      }

      id = R.id.edit_text2;
      EditText editText2 = ViewBindings.findChildViewById(rootView, id);
      if (editText2 == null) {
        break missingId;
      }

      return new EditTextPairBinding((LinearLayout) rootView, appBarInclude, editText1, editText2);
    }
    // Reached only through a break, with id naming the first absent view among app_bar_include,
    // edit_text1 and edit_text2, checked in that order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
