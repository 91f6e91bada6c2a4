/*
 * Typed handle to a layout with a LinearLayout root that holds a nested toolbar binding, an image
 * button, an edit text, a frame layout, a relative layout and a list view. inflate builds the tree
 * and hands it to bind. bind resolves each child by id in a fixed order and stops at the first one
 * that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SearchListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bodyLayout;

  @NonNull
  public final ImageButton directButtonSubmit;

  @NonNull
  public final EditText directEditText;

  @NonNull
  public final FrameLayout relForestButton;

  @NonNull
  public final RelativeLayout relMenuLeaf;

  @NonNull
  public final SearchAppBarBinding toolbarInclude;

  @NonNull
  public final ListView resultsList;

  /**
   * Parameters map to fields by position, not by name: searchFieldInclude becomes toolbarInclude,
   * button becomes directButtonSubmit, editTextText becomes directEditText, and suggestionList
   * becomes resultsList. Keep the argument order in bind in step with this list.
   */
  private SearchListBinding(@NonNull LinearLayout rootView,
      @NonNull SearchAppBarBinding searchFieldInclude, @NonNull ImageButton button,
      @NonNull EditText editTextText, @NonNull FrameLayout relForestButton,
      @NonNull RelativeLayout relMenuLeaf, @NonNull ListView suggestionList,
      @NonNull LinearLayout bodyLayout) {
    this.rootView = rootView;
    this.bodyLayout = bodyLayout;
    this.directButtonSubmit = button;
    this.directEditText = editTextText;
    this.relForestButton = relForestButton;
    this.relMenuLeaf = relMenuLeaf;
    this.toolbarInclude = searchFieldInclude;
    this.resultsList = suggestionList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchListBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Inflates the tree detached and attaches it by hand only when asked, so bind gets the same
    // tree whether or not the root was added.
    View root = inflater.inflate(2131558498, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchListBinding bind(@NonNull View rootView) {
    int id;
    // Leaves the block at the first required view that is missing.
    missingId: {
      // Each id is set before its lookup, so a break leaves the failing id in place for the error
      // message after the block.
      id = 2131361927;
      View searchFieldInclude = ViewBindings.findChildViewById(rootView, id);
      if (searchFieldInclude == null) {
        break missingId;
      }
      // The include is bound first, so a fault inside it is reported before any of the later views
      // are checked.
      SearchAppBarBinding binding_searchFieldInclude = SearchAppBarBinding.bind(searchFieldInclude);

      id = 2131362206;
      ImageButton button = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = 2131362207;
      EditText editTextText = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (editTextText == null) {
        break missingId;
      }

      id = 2131362208;
      FrameLayout relForestButton = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (relForestButton == null) {
        break missingId;
      }

      id = 2131362210;
      RelativeLayout relMenuLeaf = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (relMenuLeaf == null) {
        break missingId;
      }

      id = 2131362684;
      ListView suggestionList = (ListView) ViewBindings.findChildViewById(rootView, id);
      if (suggestionList == null) {
        break missingId;
      }

      // bodyLayout is the same object as the root, so the private root and this public field refer
      // to one view.
      LinearLayout bodyLayout = (LinearLayout) rootView;

      return new SearchListBinding((LinearLayout) rootView, binding_searchFieldInclude, button,
          editTextText, relForestButton, relMenuLeaf, suggestionList, bodyLayout);
    }
    // Converts the numeric id of the first missing view into its resource name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
