/*
 * Wraps the country list row, whose layout root is itself the TextView, so bind has no child view
 * to look up and nothing to report missing.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zenvalio.R;

/**
 * Binds one country name of a country list.
 */
public final class CountryListItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private CountryListItemBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static CountryListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CountryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and adding afterwards lets the root take layout params
    // from parent while still returning the row's own root.
    View root = inflater.inflate(R.layout.country_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CountryListItemBinding bind(@NonNull View rootView) {
    // Only a cast: a root that is not a TextView throws ClassCastException, not the missing-view
    // error the other bindings raise.
    return new CountryListItemBinding((TextView) rootView);
  }
}
