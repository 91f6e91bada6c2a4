/*
 * Inflates or binds the view_transportation_pager layout, a FrameLayout holding a title, a
 * subtitle and a TransportationPagerView. inflate inflates without attaching, attaches the root to
 * parent itself if asked, then calls bind. bind looks up transport_title_text,
 * transport_subtitle_text and transportation_pager_view in that order. It throws a
 * NullPointerException naming the first id missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvalio.R;
import com.zenvalio.ui.view.transportationPager.TransportationPagerView;

public final class TransportationPagerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final TransportationPagerView pagerView;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  /**
   * Parameters run pager, subtitle, title, the reverse of bind's lookup order. The two TextViews
   * share a type, so only their positions keep title and subtitle apart.
   */
  private TransportationPagerBinding(@NonNull FrameLayout rootView,
      @NonNull TransportationPagerView pagerView, @NonNull TextView subtitleText,
      @NonNull TextView titleText) {
    this.root = rootView;
    this.pagerView = pagerView;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static TransportationPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params here; attachToParent true with a null parent throws at
    // addView.
    View root = inflater.inflate(R.layout.view_transportation_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TransportationPagerBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.transport_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.transport_subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.transportation_pager_view;
      TransportationPagerView pagerView = ViewBindings.findChildViewById(rootView, id);
      if (pagerView == null) {
        break missingId;
      }

      // The FrameLayout cast runs only after all three lookups succeed.
      return new TransportationPagerBinding((FrameLayout) rootView, pagerView, subtitleText,
          titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
