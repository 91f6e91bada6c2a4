/*
 * Binds a LinearLayout-rooted settings layout to typed fields. inflate builds the tree and passes
 * its root to bind. bind finds a title, an included row wrapped in a SearchAppBarBinding, a switch
 * container, three icon and SwitchCompat pairs, a label and two spinners. Every view is required,
 * and the first failed lookup, in ascending id order, throws a NullPointerException naming that
 * view's resource. On success the private constructor stores the views, mapping each switch
 * parameter to its named field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final SearchAppBarBinding includedRow;

  @NonNull
  public final FrameLayout switchContainer;

  @NonNull
  public final ImageView icon1;

  @NonNull
  public final SwitchCompat footprintPushOffSwitch;

  @NonNull
  public final ImageView icon2;

  @NonNull
  public final SwitchCompat footprintHideonmapSwitch;

  @NonNull
  public final ImageView icon3;

  @NonNull
  public final SwitchCompat footprintAsiderouteSwitch;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final Spinner spinner1;

  @NonNull
  public final Spinner spinner2;

  /**
   * switch1, switch2 and switch3 fill footprintPushOffSwitch, footprintHideonmapSwitch and
   * footprintAsiderouteSwitch, in that order. The argument order in bind therefore decides which
   * switch lands in which field.
   */
  private SettingsBinding(@NonNull LinearLayout rootView, @NonNull TextView titleText,
      @NonNull SearchAppBarBinding includedRow, @NonNull FrameLayout switchContainer,
      @NonNull ImageView icon1, @NonNull SwitchCompat switch1, @NonNull ImageView icon2,
      @NonNull SwitchCompat switch2, @NonNull ImageView icon3, @NonNull SwitchCompat switch3,
      @NonNull TextView labelText, @NonNull Spinner spinner1, @NonNull Spinner spinner2) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.includedRow = includedRow;
    this.switchContainer = switchContainer;
    this.icon1 = icon1;
    this.footprintPushOffSwitch = switch1;
    this.icon2 = icon2;
    this.footprintHideonmapSwitch = switch2;
    this.icon3 = icon3;
    this.footprintAsiderouteSwitch = switch3;
    this.labelText = labelText;
    this.spinner1 = spinner1;
    this.spinner2 = spinner2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching keeps parent-based layout params on the result
    // and returns the settings root itself for bind.
    View root = inflater.inflate(2131558522, parent, false);
    // addView is called on parent directly, so parent must be non-null when attachToParent is
    // true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps the id of the view that could not be found.
    int id;
    missingId: {
      id = 2131361917;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131361925;
      // The included row is looked up as a plain View and then handed to SearchAppBarBinding.bind.
      // The returned binding, not the view, is stored as includedRow.
      View includedRow = ViewBindings.findChildViewById(rootView, id);
      if (includedRow == null) {
        break missingId;
      }
      SearchAppBarBinding binding_includedRow = SearchAppBarBinding.bind(includedRow);

      id = 2131362255;
      FrameLayout switchContainer = ViewBindings.findChildViewById(rootView, id);
      if (switchContainer == null) {
        break missingId;
      }

      id = 2131362403;
      ImageView icon1 = ViewBindings.findChildViewById(rootView, id);
      if (icon1 == null) {
        break missingId;
      }

      id = 2131362404;
      // Icons and switches are checked in pairs: icon1 then switch1, icon2 then switch2, icon3
      // then switch3. A missing switch reports its own id rather than its icon's.
      SwitchCompat switch1 = ViewBindings.findChildViewById(rootView, id);
      if (switch1 == null) {
        break missingId;
      }

      id = 2131362419;
      ImageView icon2 = ViewBindings.findChildViewById(rootView, id);
      if (icon2 == null) {
        break missingId;
      }

      id = 2131362420;
      SwitchCompat switch2 = ViewBindings.findChildViewById(rootView, id);
      if (switch2 == null) {
        break missingId;
      }

      id = 2131362453;
      ImageView icon3 = ViewBindings.findChildViewById(rootView, id);
      if (icon3 == null) {
        break missingId;
      }

      id = 2131362466;
      SwitchCompat switch3 = ViewBindings.findChildViewById(rootView, id);
      if (switch3 == null) {
        break missingId;
      }

      id = 2131362976;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = 2131363186;
      Spinner spinner1 = ViewBindings.findChildViewById(rootView, id);
      if (spinner1 == null) {
        break missingId;
      }

      id = 2131363187;
      Spinner spinner2 = ViewBindings.findChildViewById(rootView, id);
      if (spinner2 == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after all twelve lookups have succeeded. A
      // root of another type throws ClassCastException instead of the missing-view exception.
      return new SettingsBinding((LinearLayout) rootView, titleText, binding_includedRow,
          switchContainer, icon1, switch1, icon2, switch2, icon3, switch3, labelText, spinner1,
          spinner2);
    }
    // For example, if only spinner2 is missing, eleven lookups succeed, id holds the last value,
    // and the message names the second spinner's resource entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
