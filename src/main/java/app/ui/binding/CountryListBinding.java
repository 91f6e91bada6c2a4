/*
 * Inflates or binds the country_list layout and keeps its single CountryListView in a final field
 * next to the root. The inflate overloads funnel into bind, so a freshly inflated layout and an
 * existing view are checked in the same way.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvalio.ui.view.CountryListView;

/**
 * Binds the country list sheet.
 */
public final class CountryListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CountryListView countryList;

  private CountryListBinding(@NonNull FrameLayout rootView, @NonNull CountryListView countryList) {
    this.rootView = rootView;
    this.countryList = countryList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CountryListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CountryListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the root gets layout params from parent, then adds it by hand
    // only when asked. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.country_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CountryListBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      // The list is the only required child, so this lookup is the only one that can send control
      // to the exception below.
      id = R.id.country_list;
      CountryListView countryList = ViewBindings.findChildViewById(rootView, id);
      if (countryList == null) {
        break missingId;
      }

      return new CountryListBinding((FrameLayout) rootView, countryList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
