/*
 * Inflates or wraps the settings2 layout and holds fourteen typed child references, from
 * header_row to status_text, under a LinearLayout root. Both inflate overloads create the view and
 * hand it to bind. bind looks each id up in declaration order, stops at the first absent one and
 * throws with its resource name; otherwise it returns an immutable holder. Each field's static
 * type comes from the assignment in bind, so a view found with the wrong type fails with a
 * ClassCastException rather than the missing-view error.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binds the video share sheet: orientation rows, four option switches, the save button and the progress area.
 */
public final class SettingsBinding2 implements ViewBinding {
  /**
   * Same object that was passed to bind, cast to LinearLayout; getRoot returns it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout headerRow;

  @NonNull
  public final LinearLayout profileRow;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final TextView profileName;

  @NonNull
  public final LinearLayout wifiRow;

  /**
   * The four switches are held as CompoundButton, so any CompoundButton subtype found under the id
   * satisfies the assignment in bind.
   */
  @NonNull
  public final CompoundButton wifiSwitch;

  @NonNull
  public final CompoundButton soundSwitch;

  @NonNull
  public final CompoundButton notifySwitch;

  @NonNull
  public final CompoundButton darkSwitch;

  @NonNull
  public final Button saveButton;

  /**
   * progressContainer and progress are found independently by id; bind does not check that one
   * contains the other.
   */
  @NonNull
  public final LinearLayout progressContainer;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView statusText;

  private SettingsBinding2(@NonNull LinearLayout rootView, @NonNull LinearLayout headerRow, @NonNull LinearLayout profileRow, @NonNull ImageView icon, @NonNull ImageView avatar, @NonNull TextView profileName, @NonNull LinearLayout wifiRow, @NonNull CompoundButton wifiSwitch, @NonNull CompoundButton soundSwitch, @NonNull CompoundButton notifySwitch, @NonNull CompoundButton darkSwitch, @NonNull Button saveButton, @NonNull LinearLayout progressContainer, @NonNull ProgressBar progress, @NonNull TextView statusText) {
    this.rootView = rootView;
    this.headerRow = headerRow;
    this.profileRow = profileRow;
    this.icon = icon;
    this.avatar = avatar;
    this.profileName = profileName;
    this.wifiRow = wifiRow;
    this.wifiSwitch = wifiSwitch;
    this.soundSwitch = soundSwitch;
    this.notifySwitch = notifySwitch;
    this.darkSwitch = darkSwitch;
    this.saveButton = saveButton;
    this.progressContainer = progressContainer;
    this.progress = progress;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsBinding2 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; the addView below does the attaching and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.settings2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsBinding2 bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    // id is assigned before each lookup, so a break leaves behind the id of the view that was not
    // found, and no later id is checked.
    missingId: {
      id = R.id.header_row;
      LinearLayout headerRow = ViewBindings.findChildViewById(rootView, id);
      if (headerRow == null) {
        break missingId;
      }

      id = R.id.profile_row;
      LinearLayout profileRow = ViewBindings.findChildViewById(rootView, id);
      if (profileRow == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.avatar;
      ImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.profile_name;
      TextView profileName = ViewBindings.findChildViewById(rootView, id);
      if (profileName == null) {
        break missingId;
      }

      id = R.id.wifi_row;
      LinearLayout wifiRow = ViewBindings.findChildViewById(rootView, id);
      if (wifiRow == null) {
        break missingId;
      }

      id = R.id.wifi_switch;
      // For example, if wifi_row is found but wifi_switch is not, id holds wifi_switch when the
      // break runs, and none of the sound, notify or dark switches are looked up.
      CompoundButton wifiSwitch = ViewBindings.findChildViewById(rootView, id);
      if (wifiSwitch == null) {
        break missingId;
      }

      id = R.id.sound_switch;
      CompoundButton soundSwitch = ViewBindings.findChildViewById(rootView, id);
      if (soundSwitch == null) {
        break missingId;
      }

      id = R.id.notify_switch;
      CompoundButton notifySwitch = ViewBindings.findChildViewById(rootView, id);
      if (notifySwitch == null) {
        break missingId;
      }

      id = R.id.dark_switch;
      CompoundButton darkSwitch = ViewBindings.findChildViewById(rootView, id);
      if (darkSwitch == null) {
        break missingId;
      }

      id = R.id.save_button;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.progress_container;
      LinearLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      id = R.id.progress;
      // Assigned to ProgressBar without a check, so a view with id progress of another type throws
      // a ClassCastException here.
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups succeed; the root cast is the last check.
      return new SettingsBinding2((LinearLayout) rootView, headerRow, profileRow, icon, avatar, profileName, wifiRow, wifiSwitch, soundSwitch, notifySwitch, darkSwitch, saveButton, progressContainer, progress, statusText);
    }
    // Turns the id into its full package:type/entry name, which is thrown inside a
    // NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
