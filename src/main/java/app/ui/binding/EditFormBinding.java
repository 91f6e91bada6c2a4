/*
 * Binds a form layout under a LinearLayout root: an included search app bar, a checkbox with its
 * text view, four text input fields, image views, two RelativeLayout panels and a submit button.
 * Both inflate overloads build the layout and pass the root to bind. bind looks up each child by
 * id in a fixed order and stops at the first absent one with a NullPointerException naming that
 * id. The formLayout field is not looked up: it is the root itself, so getRoot() and formLayout
 * return the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;

/**
 * Built only through bind and the private constructor; a caller either receives a fully populated
 * instance or gets an exception.
 */
public final class EditFormBinding implements ViewBinding {
   @NonNull
   public final SearchAppBarBinding appBar;

   @NonNull
   public final CheckBox checkBox;

   /**
    * Set from the constructor's titleViewParam, which bind finds with the lookup right after the
    * checkbox's.
    */
   @NonNull
   public final TextView checkboxSignupAgreementTextview;

   @NonNull
   public final ImageView imageView;

   /**
    * The four TextInputEditText fields are looked up in this order: name, email, phone, note.
    */
   @NonNull
   public final TextInputEditText nameInput;

   @NonNull
   public final TextInputEditText emailInput;

   @NonNull
   public final TextInputEditText phoneInput;

   @NonNull
   public final TextInputEditText noteInput;

   @NonNull
   public final RelativeLayout buttonPanel;

   @NonNull
   public final Button submitButton;

   /**
    * Same object as the root; bind assigns the root view here instead of searching for a child.
    */
   @NonNull
   public final LinearLayout formLayout;

   @NonNull
   public final RelativeLayout footerPanel;

   @NonNull
   public final ImageView avatarImage;

   @NonNull
   private final LinearLayout rootLayout;

   /**
    * Parameters arrive in bind's lookup order, not field order; the third one fills
    * checkboxSignupAgreementTextview.
    */
   private EditFormBinding(@NonNull LinearLayout rootParam, @NonNull SearchAppBarBinding appBarParam, @NonNull CheckBox checkBoxParam, @NonNull TextView titleViewParam, @NonNull ImageView imageViewParam, @NonNull TextInputEditText nameInputParam, @NonNull TextInputEditText emailInputParam, @NonNull TextInputEditText phoneInputParam, @NonNull TextInputEditText noteInputParam, @NonNull RelativeLayout buttonPanelParam, @NonNull Button submitButtonParam, @NonNull LinearLayout formLayoutParam, @NonNull RelativeLayout footerPanelParam, @NonNull ImageView avatarImageParam) {
      this.rootLayout = rootParam;
      this.appBar = appBarParam;
      this.checkBox = checkBoxParam;
      this.checkboxSignupAgreementTextview = titleViewParam;
      this.imageView = imageViewParam;
      this.nameInput = nameInputParam;
      this.emailInput = emailInputParam;
      this.phoneInput = phoneInputParam;
      this.noteInput = noteInputParam;
      this.buttonPanel = buttonPanelParam;
      this.submitButton = submitButtonParam;
      this.formLayout = formLayoutParam;
      this.footerPanel = footerPanelParam;
      this.avatarImage = avatarImageParam;
   }

   @NonNull
   @Override
   public LinearLayout getRoot() {
      return this.rootLayout;
   }

   /**
    * Inflates without attaching, then adds the view to the parent by hand only when asked, so the
    * returned root is the inflated layout; attachToParent true needs a non-null parent.
    */
   @NonNull
   public static EditFormBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      View root = inflater.inflate(2131558709, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   /**
    * Shorthand that inflates with no parent and no attach, so no parent generates layout params
    * for the root until the caller adds it to one.
    */
   @NonNull
   public static EditFormBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   @NonNull
   public static EditFormBinding bind(@NonNull View rootView) {
      // Same app bar id that ThreeButtonBarBinding uses; here too it is resolved through
      // SearchAppBarBinding.bind.
      int id = 2131361925;
      View appBarView = ViewBindings.findChildViewById(rootView, id);
      if (appBarView != null) {
         SearchAppBarBinding appBarBinding = SearchAppBarBinding.bind(appBarView);
         id = 2131362074;
         CheckBox checkBoxParam = (CheckBox) ViewBindings.findChildViewById(rootView, id);
         if (checkBoxParam != null) {
            id = 2131362075;
            TextView titleViewParam = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleViewParam != null) {
               id = 2131362257;
               ImageView imageViewParam = (ImageView) ViewBindings.findChildViewById(rootView, id);
               if (imageViewParam != null) {
                  id = 2131362265;
                  TextInputEditText nameInputParam = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
                  if (nameInputParam != null) {
                     id = 2131362266;
                     TextInputEditText emailInputParam = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
                     if (emailInputParam != null) {
                        id = 2131362267;
                        TextInputEditText phoneInputParam = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
                        if (phoneInputParam != null) {
                           id = 2131362268;
                           TextInputEditText noteInputParam = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
                           if (noteInputParam != null) {
                              id = 2131362276;
                              RelativeLayout buttonPanelParam = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
                              if (buttonPanelParam != null) {
                                 id = 2131362708;
                                 Button submitButtonParam = (Button) ViewBindings.findChildViewById(rootView, id);
                                 if (submitButtonParam != null) {
                                    // The root itself is taken by casting instead of by a lookup,
                                    // and this happens before the footer panel check, so a root
                                    // that is not a LinearLayout throws ClassCastException first.
                                    LinearLayout formLayoutParam = (LinearLayout) rootView;
                                    id = 2131362919;
                                    RelativeLayout footerPanelParam = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
                                    if (footerPanelParam != null) {
                                       id = 2131362920;
                                       ImageView avatarImageParam = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                       if (avatarImageParam != null) {
                                          return new EditFormBinding((LinearLayout) rootView, appBarBinding, checkBoxParam, titleViewParam, imageViewParam, nameInputParam, emailInputParam, phoneInputParam, noteInputParam, buttonPanelParam, submitButtonParam, formLayoutParam, footerPanelParam, avatarImageParam);
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // Reached when any lookup returns null; id then names the first absent view, such as the
      // phone input when the name and email inputs were found but the phone input was not.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
