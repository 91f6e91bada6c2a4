/*
 * Inflates or wraps the scroll_form layout and collects a nested ControlsBinding from the include
 * view, two EditText fields and six further required views under a LinearLayout root. bind checks
 * the ids in declaration order, from include to login_button_login_icon, and throws on the first
 * missing one with its resource name. Otherwise it returns an immutable holder. The inflate
 * overloads only create the view and forward it to bind.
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
 * Binds the login form: app bar, user and password fields, the buttons and the login progress.
 */
public final class ScrollFormBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Produced by ControlsBinding.bind from the view with id include.
   */
  @NonNull
  public final ControlsBinding include;

  /**
   * Both text fields are cast to EditText on assignment with no type check, so a view that has the
   * id but is of another type fails with a ClassCastException instead of the missing-view error.
   */
  @NonNull
  public final EditText loginUser;

  @NonNull
  public final EditText loginPassword;

  /**
   * These four are held as plain View and are named after their resource ids, button6 through
   * button9.
   */
  @NonNull
  public final View button6;

  @NonNull
  public final View button7;

  @NonNull
  public final View button8;

  @NonNull
  public final View button9;

  @NonNull
  public final View loginButtonLoginProgressbar;

  @NonNull
  public final View loginButtonLoginIcon;

  private ScrollFormBinding(@NonNull LinearLayout rootView, @NonNull ControlsBinding include, @NonNull EditText loginUser, @NonNull EditText loginPassword, @NonNull View button6, @NonNull View button7, @NonNull View button8, @NonNull View button9, @NonNull View loginButtonLoginProgressbar, @NonNull View loginButtonLoginIcon) {
    this.rootView = rootView;
    this.include = include;
    this.loginUser = loginUser;
    this.loginPassword = loginPassword;
    this.button6 = button6;
    this.button7 = button7;
    this.button8 = button8;
    this.button9 = button9;
    this.loginButtonLoginProgressbar = loginButtonLoginProgressbar;
    this.loginButtonLoginIcon = loginButtonLoginIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScrollFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScrollFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params; the addView below attaches the view and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.scroll_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScrollFormBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    // id is set before each lookup so a break keeps the missing view's id. The include is bound
    // before the text fields are looked up, so anything thrown there comes first.
    missingId: {
      id = R.id.include;
      View includeView = ViewBindings.findChildViewById(rootView, id);
      if (includeView == null) {
        break missingId;
      }
      ControlsBinding include = ControlsBinding.bind(includeView);

      id = R.id.login_user;
      EditText loginUser = ViewBindings.findChildViewById(rootView, id);
      if (loginUser == null) {
        break missingId;
      }

      id = R.id.login_password;
      EditText loginPassword = ViewBindings.findChildViewById(rootView, id);
      if (loginPassword == null) {
        break missingId;
      }

      id = R.id.button6;
      View button6 = ViewBindings.findChildViewById(rootView, id);
      if (button6 == null) {
        break missingId;
      }

      id = R.id.button7;
      View button7 = ViewBindings.findChildViewById(rootView, id);
      if (button7 == null) {
        break missingId;
      }

      id = R.id.button8;
      View button8 = ViewBindings.findChildViewById(rootView, id);
      if (button8 == null) {
        break missingId;
      }

      id = R.id.button9;
      View button9 = ViewBindings.findChildViewById(rootView, id);
      if (button9 == null) {
        break missingId;
      }

      id = R.id.login_button_login_progressbar;
      View loginButtonLoginProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (loginButtonLoginProgressbar == null) {
        break missingId;
      }

      id = R.id.login_button_login_icon;
      View loginButtonLoginIcon = ViewBindings.findChildViewById(rootView, id);
      if (loginButtonLoginIcon == null) {
        break missingId;
      }

      // This is reached only when all nine lookups succeed; the root cast here throws a
      // ClassCastException if the root is not a LinearLayout.
      return new ScrollFormBinding((LinearLayout) rootView, include, loginUser, loginPassword, button6, button7, button8, button9, loginButtonLoginProgressbar, loginButtonLoginIcon);
    }
    // Resolves the id left by the break into its full resource name and throws it as a
    // NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
