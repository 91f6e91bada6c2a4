/*
 * Connects the menu layout to typed fields so the screen can reach its views without its own
 * lookups. inflate creates the layout root detached and hands it to bind. bind searches for the
 * app bar, the scroll view, two text views and twenty button views by id in a fixed order. It
 * stops with NullPointerException at the first absent id; otherwise it stores every view in one
 * object whose fields never change.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.ui.binding.ControlsBinding;
import com.zenvalio.R;

/**
 * Binds the menu screen: app bar, the user title and one button per menu entry.
 */
public final class FragmentMenuBinding implements ViewBinding {
  /**
   * Returned by getRoot; it holds the same LinearLayout instance that bind also stores in
   * mainContainer.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * A nested binding rather than a View: bind builds it by passing the view found under
   * menu_action_bar to ControlsBinding.bind, so the bar's own children are reached through it.
   */
  @NonNull
  public final ControlsBinding menuActionBar;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final LinearLayout mainContainer;

  @NonNull
  public final TextView menuTitleUser;

  @NonNull
  public final TextView menuSubtitle3;

  /**
   * Each button is typed as plain View, so the layout may use any widget class under these ids
   * without a cast failing in bind, and callers get only View methods such as setOnClickListener.
   */
  @NonNull
  public final View menuButtonPremium;

  @NonNull
  public final View menuButtonBack;

  @NonNull
  public final View menuButtonLogout;

  @NonNull
  public final View menuButtonLegal;

  @NonNull
  public final View menuButtonPrivacy;

  @NonNull
  public final View menuButtonHelp;

  @NonNull
  public final View menuButtonRate;

  @NonNull
  public final View menuButtonFacebook;

  @NonNull
  public final View menuButtonInstagram;

  @NonNull
  public final View menuButtonTerms;

  @NonNull
  public final View menuButtonAccounts;

  @NonNull
  public final View menuButtonDashboard;

  @NonNull
  public final View menuButtonInvite;

  @NonNull
  public final View menuButtonFriends;

  @NonNull
  public final View menuButtonList;

  @NonNull
  public final View menuButtonRefresh;

  @NonNull
  public final View menuButtonSettings;

  @NonNull
  public final View menuButtonPrivacySettings;

  @NonNull
  public final View menuButtonPassword;

  @NonNull
  public final View menuButtonNotifications;

  /**
   * Only assigns; the private constructor is called only from bind, which has already rejected
   * every null lookup, so each field holds a found view.
   */
  private FragmentMenuBinding(@NonNull LinearLayout rootView, @NonNull ControlsBinding menuActionBar, @NonNull NestedScrollView scrollView, @NonNull LinearLayout mainContainer, @NonNull TextView menuTitleUser, @NonNull TextView menuSubtitle3, @NonNull View menuButtonPremium, @NonNull View menuButtonBack, @NonNull View menuButtonLogout, @NonNull View menuButtonLegal, @NonNull View menuButtonPrivacy, @NonNull View menuButtonHelp, @NonNull View menuButtonRate, @NonNull View menuButtonFacebook, @NonNull View menuButtonInstagram, @NonNull View menuButtonTerms, @NonNull View menuButtonAccounts, @NonNull View menuButtonDashboard, @NonNull View menuButtonInvite, @NonNull View menuButtonFriends, @NonNull View menuButtonList, @NonNull View menuButtonRefresh, @NonNull View menuButtonSettings, @NonNull View menuButtonPrivacySettings, @NonNull View menuButtonPassword, @NonNull View menuButtonNotifications) {
    this.rootView = rootView;
    this.menuActionBar = menuActionBar;
    this.scrollView = scrollView;
    this.mainContainer = mainContainer;
    this.menuTitleUser = menuTitleUser;
    this.menuSubtitle3 = menuSubtitle3;
    this.menuButtonPremium = menuButtonPremium;
    this.menuButtonBack = menuButtonBack;
    this.menuButtonLogout = menuButtonLogout;
    this.menuButtonLegal = menuButtonLegal;
    this.menuButtonPrivacy = menuButtonPrivacy;
    this.menuButtonHelp = menuButtonHelp;
    this.menuButtonRate = menuButtonRate;
    this.menuButtonFacebook = menuButtonFacebook;
    this.menuButtonInstagram = menuButtonInstagram;
    this.menuButtonTerms = menuButtonTerms;
    this.menuButtonAccounts = menuButtonAccounts;
    this.menuButtonDashboard = menuButtonDashboard;
    this.menuButtonInvite = menuButtonInvite;
    this.menuButtonFriends = menuButtonFriends;
    this.menuButtonList = menuButtonList;
    this.menuButtonRefresh = menuButtonRefresh;
    this.menuButtonSettings = menuButtonSettings;
    this.menuButtonPrivacySettings = menuButtonPrivacySettings;
    this.menuButtonPassword = menuButtonPassword;
    this.menuButtonNotifications = menuButtonNotifications;
  }

  /**
   * Satisfies the ViewBinding contract by returning the inflated layout root, which a fragment can
   * hand back as its content view.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is attached to
   * nothing.
   */
  @NonNull
  public static FragmentMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached, so inflate returns the layout root itself rather than parent,
    // which bind needs; parent only supplies layout params.
    View root = inflater.inflate(R.layout.fragment_menu, parent, false);
    // Attaching by hand keeps that root as the result; parent must be non-null when attachToParent
    // is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds an already inflated tree: each id is searched below rootView in the order shown, the
   * first null lookup ends the search, and only a complete set reaches the constructor.
   */
  @NonNull
  public static FragmentMenuBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    // Views found before the failing one are discarded, so a half-bound object never escapes.
    missingId: {
      id = R.id.menu_action_bar;
      View menuActionBarView = ViewBindings.findChildViewById(rootView, id);
      if (menuActionBarView == null) {
        break missingId;
      }
      // The nested binding runs before the remaining lookups, so anything ControlsBinding.bind
      // throws propagates from here instead of through the missingId message.
      ControlsBinding menuActionBar = ControlsBinding.bind(menuActionBarView);

      id = R.id.scroll_view;
      // findChildViewById is generic, so assigning its result to NestedScrollView casts it; a view
      // of another class under this id throws ClassCastException instead of breaking out.
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // The screen returns mainContainer as its view, so mainContainer is the root itself.
      LinearLayout mainContainer = (LinearLayout) rootView;

      // By this point rootView has been cast to LinearLayout, so a root of another class fails
      // with ClassCastException once the first two lookups succeed, before any text or button is
      // searched.
      id = R.id.menu_title_user;
      TextView menuTitleUser = ViewBindings.findChildViewById(rootView, id);
      if (menuTitleUser == null) {
        break missingId;
      }

      id = R.id.menu_subtitle3;
      TextView menuSubtitle3 = ViewBindings.findChildViewById(rootView, id);
      if (menuSubtitle3 == null) {
        break missingId;
      }

      id = R.id.menu_button_premium;
      View menuButtonPremium = ViewBindings.findChildViewById(rootView, id);
      if (menuButtonPremium == null) {
        break missingId;
      }

      id = R.id.menu_button_back;
      View menuButtonBack = ViewBindings.findChildViewById(rootView, id);
      if (menuButtonBack == null) {
        break missingId;
      }

      id = R.id.menu_button_logout;
      View menuButtonLogout = ViewBindings.findChildViewById(rootView, id);
      if (menuButtonLogout == null) {
        break missingId;
      }

      id = R.id.menu_button_legal;
      View menuButtonLegal = ViewBindings.findChildViewById(rootView, id);
      if (menuButtonLegal == null) {
        break missingId;
      }

      id = R.id.menu_button_privacy;
      View menuButtonPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (menuButtonPrivacy == null) {
        break missingId;
      }

      // Worked case: if menu_button_help is absent, every lookup before it succeeds, id now holds
      // R.id.menu_button_help, the break skips all later lookups, and the error names
      // menu_button_help.
      id = R.id.menu_button_help;
      View menuButtonHelp = ViewBindings.findChildViewById(rootView, id);
      if (menuButtonHelp == null) {
        break missingId;
      }

      id = R.id.menu_button_rate;
      View menuButtonRate = ViewBindings.findChildViewById(rootView, id);
      if (menuButtonRate == null) {
        break missingId;
      }

      id = R.id.menu_button_facebook;
      View menuButtonFacebook = ViewBindings.findChildViewById(rootView, id);
      if (menuButtonFacebook == null) {
        break missingId;
      }

      id = R.id.menu_button_instagram;
      View menuButtonInstagram = ViewBindings.findChildViewById(rootView, id);
      if (menuButtonInstagram == null) {
        break missingId;
      }

      id = R.id.menu_button_terms;
      View menuButtonTerms = ViewBindings.findChildViewById(rootView, id);
      if (menuButtonTerms == null) {
        break missingId;
      }

      id = R.id.menu_button_accounts;
      View menuButtonAccounts = ViewBindings.findChildViewById(rootView, id);
      if (menuButtonAccounts == null) {
        break missingId;
      }

      id = R.id.menu_button_dashboard;
      View menuButtonDashboard = ViewBindings.findChildViewById(rootView, id);
      if (menuButtonDashboard == null) {
        break missingId;
      }

      id = R.id.menu_button_invite;
      View menuButtonInvite = ViewBindings.findChildViewById(rootView, id);
      if (menuButtonInvite == null) {
        break missingId;
      }

      id = R.id.menu_button_friends;
      View menuButtonFriends = ViewBindings.findChildViewById(rootView, id);
      if (menuButtonFriends == null) {
        break missingId;
      }

      id = R.id.menu_button_list;
      View menuButtonList = ViewBindings.findChildViewById(rootView, id);
      if (menuButtonList == null) {
        break missingId;
      }

      id = R.id.menu_button_refresh;
      View menuButtonRefresh = ViewBindings.findChildViewById(rootView, id);
      if (menuButtonRefresh == null) {
        break missingId;
      }

      id = R.id.menu_button_settings;
      View menuButtonSettings = ViewBindings.findChildViewById(rootView, id);
      if (menuButtonSettings == null) {
        break missingId;
      }

      id = R.id.menu_button_privacy_settings;
      View menuButtonPrivacySettings = ViewBindings.findChildViewById(rootView, id);
      if (menuButtonPrivacySettings == null) {
        break missingId;
      }

      id = R.id.menu_button_password;
      View menuButtonPassword = ViewBindings.findChildViewById(rootView, id);
      if (menuButtonPassword == null) {
        break missingId;
      }

      id = R.id.menu_button_notifications;
      View menuButtonNotifications = ViewBindings.findChildViewById(rootView, id);
      if (menuButtonNotifications == null) {
        break missingId;
      }

      // Casts rootView again for the root field; the same cast already succeeded for
      // mainContainer, so it cannot fail here.
      return new FragmentMenuBinding((LinearLayout) rootView, menuActionBar, scrollView, mainContainer, menuTitleUser, menuSubtitle3, menuButtonPremium, menuButtonBack, menuButtonLogout, menuButtonLegal, menuButtonPrivacy, menuButtonHelp, menuButtonRate, menuButtonFacebook, menuButtonInstagram, menuButtonTerms, menuButtonAccounts, menuButtonDashboard, menuButtonInvite, menuButtonFriends, menuButtonList, menuButtonRefresh, menuButtonSettings, menuButtonPrivacySettings, menuButtonPassword, menuButtonNotifications);
    }
    // Reached only through a break, so id is the last lookup id assigned; getResourceName turns it
    // into the full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so a layout lacking a required id fails at bind time with
    // that id named, not later at a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
