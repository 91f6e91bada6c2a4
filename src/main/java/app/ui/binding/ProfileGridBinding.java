/*
 * Inflates or binds the moments_profile_grid layout: six avatar images, five name texts, four
 * caption texts and a footer row under a LinearLayout root. inflate inflates detached, attaches
 * the root to parent itself when asked, and hands it to bind. bind looks up sixteen ids in a fixed
 * order that interleaves avatars and names, stops at the first one missing, and throws a
 * NullPointerException naming it. Ids map to fields by renaming: sAvata becomes avatar, sName
 * becomes name, and view_profile_footer_sticker becomes footer.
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

import com.zenvalio.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class ProfileGridBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final ShapeableImageView avatarFive;

  @NonNull
  public final ShapeableImageView avatarFour;

  @NonNull
  public final ShapeableImageView avatarOne;

  @NonNull
  public final ShapeableImageView avatarSix;

  @NonNull
  public final ShapeableImageView avatarThree;

  @NonNull
  public final ShapeableImageView avatarTwo;

  @NonNull
  public final TextView captionFour;

  @NonNull
  public final TextView captionOne;

  @NonNull
  public final TextView captionThree;

  @NonNull
  public final TextView captionTwo;

  @NonNull
  public final LinearLayout footer;

  @NonNull
  public final TextView nameFive;

  @NonNull
  public final TextView nameFour;

  @NonNull
  public final TextView nameOne;

  @NonNull
  public final TextView nameThree;

  @NonNull
  public final TextView nameTwo;

  /**
   * The seventeen parameters, mostly ShapeableImageView or TextView, follow alphabetical field
   * order: avatars Five, Four, One, Six, Three, Two, then captions, footer and names the same way.
   * bind must pass its locals in exactly this order, since a same-type mix-up compiles.
   */
  private ProfileGridBinding(@NonNull LinearLayout rootView, @NonNull ShapeableImageView avatarFive,
      @NonNull ShapeableImageView avatarFour, @NonNull ShapeableImageView avatarOne,
      @NonNull ShapeableImageView avatarSix, @NonNull ShapeableImageView avatarThree,
      @NonNull ShapeableImageView avatarTwo, @NonNull TextView captionFour,
      @NonNull TextView captionOne, @NonNull TextView captionThree, @NonNull TextView captionTwo,
      @NonNull LinearLayout footer, @NonNull TextView nameFive, @NonNull TextView nameFour,
      @NonNull TextView nameOne, @NonNull TextView nameThree, @NonNull TextView nameTwo) {
    this.root = rootView;
    this.avatarFive = avatarFive;
    this.avatarFour = avatarFour;
    this.avatarOne = avatarOne;
    this.avatarSix = avatarSix;
    this.avatarThree = avatarThree;
    this.avatarTwo = avatarTwo;
    this.captionFour = captionFour;
    this.captionOne = captionOne;
    this.captionThree = captionThree;
    this.captionTwo = captionTwo;
    this.footer = footer;
    this.nameFive = nameFive;
    this.nameFour = nameFour;
    this.nameOne = nameOne;
    this.nameThree = nameThree;
    this.nameTwo = nameTwo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ProfileGridBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so nothing is attached and the root gets no parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must not be null, or addView throws a
    // NullPointerException after inflation.
    View root = inflater.inflate(R.layout.moments_profile_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileGridBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      // Lookup order is avatar one, name one, avatar two, name two, avatar three, name three,
      // avatar four, avatar five, name four, avatar six, name five, footer, then captions one to
      // four. This order decides which id the exception names when several are missing.
      id = R.id.sAvataOne;
      ShapeableImageView sAvataOne = ViewBindings.findChildViewById(rootView, id);
      if (sAvataOne == null) {
        break missingId;
      }

      id = R.id.sNameOne;
      TextView sNameOne = ViewBindings.findChildViewById(rootView, id);
      if (sNameOne == null) {
        break missingId;
      }

      id = R.id.sAvataTwo;
      ShapeableImageView sAvataTwo = ViewBindings.findChildViewById(rootView, id);
      if (sAvataTwo == null) {
        break missingId;
      }

      id = R.id.sNameTwo;
      TextView sNameTwo = ViewBindings.findChildViewById(rootView, id);
      if (sNameTwo == null) {
        break missingId;
      }

      id = R.id.sAvataThree;
      ShapeableImageView sAvataThree = ViewBindings.findChildViewById(rootView, id);
      if (sAvataThree == null) {
        break missingId;
      }

      id = R.id.sNameThree;
      TextView sNameThree = ViewBindings.findChildViewById(rootView, id);
      if (sNameThree == null) {
        break missingId;
      }

      id = R.id.sAvataFour;
      ShapeableImageView sAvataFour = ViewBindings.findChildViewById(rootView, id);
      if (sAvataFour == null) {
        break missingId;
      }

      id = R.id.sAvataFive;
      ShapeableImageView sAvataFive = ViewBindings.findChildViewById(rootView, id);
      if (sAvataFive == null) {
        break missingId;
      }

      id = R.id.sNameFour;
      TextView sNameFour = ViewBindings.findChildViewById(rootView, id);
      if (sNameFour == null) {
        break missingId;
      }

      // sAvataSix has no matching name id: the grid has six avatars but only five names.
      id = R.id.sAvataSix;
      ShapeableImageView sAvataSix = ViewBindings.findChildViewById(rootView, id);
      if (sAvataSix == null) {
        break missingId;
      }

      id = R.id.sNameFive;
      TextView sNameFive = ViewBindings.findChildViewById(rootView, id);
      if (sNameFive == null) {
        break missingId;
      }

      id = R.id.view_profile_footer_sticker;
      LinearLayout viewProfileFooterSticker = ViewBindings.findChildViewById(rootView, id);
      if (viewProfileFooterSticker == null) {
        break missingId;
      }

      // Captions are checked last, so a layout missing a caption passes every avatar, name and
      // footer check first.
      id = R.id.captionOne;
      TextView captionOne = ViewBindings.findChildViewById(rootView, id);
      if (captionOne == null) {
        break missingId;
      }

      id = R.id.captionTwo;
      TextView captionTwo = ViewBindings.findChildViewById(rootView, id);
      if (captionTwo == null) {
        break missingId;
      }

      id = R.id.captionThree;
      TextView captionThree = ViewBindings.findChildViewById(rootView, id);
      if (captionThree == null) {
        break missingId;
      }

      id = R.id.captionFour;
      TextView captionFour = ViewBindings.findChildViewById(rootView, id);
      if (captionFour == null) {
        break missingId;
      }

      // The root cast comes after all sixteen lookups, so a root that is not a LinearLayout still
      // runs every lookup before failing.
      return new ProfileGridBinding((LinearLayout) rootView, sAvataFive, sAvataFour, sAvataOne,
          sAvataSix, sAvataThree, sAvataTwo, captionFour, captionOne, captionThree, captionTwo,
          viewProfileFooterSticker, sNameFive, sNameFour, sNameOne, sNameThree, sNameTwo);
    }
    // getResourceName resolves the failing id to a package:type/name string; an id unknown to the
    // root's Resources would throw Resources.NotFoundException here instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
