/*
 * Binds a list screen: a LinearLayout root with an included search app bar, a FrameLayout, a
 * RecyclerView, two image buttons, a Button, a swipe refresh layout, and two LinearLayouts exposed
 * as viewOffline and viewPrivate. inflate builds the layout and calls bind. bind binds the app bar
 * through SearchAppBarBinding.bind and then looks up the other children by id in a fixed order.
 * The first lookup that returns null ends the chain with a NullPointerException carrying its
 * resource name, so a caller either gets every field set or gets no binding.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvalio.ui.view.ZenvaLioSwipeRefreshLayout;

import app.ui.binding.SearchAppBarBinding;

public final class RefreshableListBinding implements ViewBinding {
   @NonNull
   public final SearchAppBarBinding appBar;

   @NonNull
   public final FrameLayout contentFrame;

   @NonNull
   public final RecyclerView recyclerView;

   @NonNull
   public final ImageButton firstActionButton;

   @NonNull
   public final ImageButton secondActionButton;

   @NonNull
   public final Button retryButton;

   /**
    * The lookup's cast requires this class or a subclass at that id.
    */
   @NonNull
   public final ZenvaLioSwipeRefreshLayout swipeRefresh;

   /**
    * Filled from the constructor's ninth parameter, which bind finds with the second-to-last
    * lookup.
    */
   @NonNull
   public final LinearLayout viewOffline;

   /**
    * Filled from the constructor's last parameter, which bind finds with its final lookup.
    */
   @NonNull
   public final LinearLayout viewPrivate;

   @NonNull
   private final LinearLayout rootLayout;

   /**
    * Parameter names differ from the fields they fill: emptyLayoutParam ends up in viewOffline and
    * loadingLayoutParam in viewPrivate.
    */
   private RefreshableListBinding(@NonNull LinearLayout rootParam, @NonNull SearchAppBarBinding appBarParam, @NonNull FrameLayout contentFrameParam, @NonNull RecyclerView recyclerViewParam, @NonNull ImageButton firstActionButtonParam, @NonNull ImageButton secondActionButtonParam, @NonNull Button retryButtonParam, @NonNull ZenvaLioSwipeRefreshLayout swipeRefreshParam, @NonNull LinearLayout emptyLayoutParam, @NonNull LinearLayout loadingLayoutParam) {
      this.rootLayout = rootParam;
      this.appBar = appBarParam;
      this.contentFrame = contentFrameParam;
      this.recyclerView = recyclerViewParam;
      this.firstActionButton = firstActionButtonParam;
      this.secondActionButton = secondActionButtonParam;
      this.retryButton = retryButtonParam;
      this.swipeRefresh = swipeRefreshParam;
      this.viewOffline = emptyLayoutParam;
      this.viewPrivate = loadingLayoutParam;
   }

   @NonNull
   @Override
   public LinearLayout getRoot() {
      return this.rootLayout;
   }

   /**
    * Inflated with the parent for layout params but not attached, so the returned view is the
    * layout root; attachToParent true needs a non-null parent.
    */
   @NonNull
   public static RefreshableListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      View root = inflater.inflate(2131558713, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   @NonNull
   public static RefreshableListBinding bind(@NonNull View rootView) {
      // id is reassigned before each lookup so that, when a check fails, the message below names
      // that view; for example, with the recycler view absent, id holds the third value.
      int id = 2131361927;
      View appBarView = ViewBindings.findChildViewById(rootView, id);
      if (appBarView != null) {
         // A missing view inside the included app bar throws from SearchAppBarBinding.bind, naming
         // its own id, before any later check here runs.
         SearchAppBarBinding appBarBinding = SearchAppBarBinding.bind(appBarView);
         id = 2131362131;
         FrameLayout contentFrameParam = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
         if (contentFrameParam != null) {
            id = 2131362984;
            RecyclerView recyclerViewParam = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recyclerViewParam != null) {
               id = 2131363151;
               ImageButton firstActionButtonParam = (ImageButton) ViewBindings.findChildViewById(rootView, id);
               if (firstActionButtonParam != null) {
                  id = 2131363152;
                  ImageButton secondActionButtonParam = (ImageButton) ViewBindings.findChildViewById(rootView, id);
                  if (secondActionButtonParam != null) {
                     id = 2131363153;
                     Button retryButtonParam = (Button) ViewBindings.findChildViewById(rootView, id);
                     if (retryButtonParam != null) {
                        id = 2131363277;
                        // The view with this id must be a ZenvaLioSwipeRefreshLayout or a
                        // subclass. Any other class throws ClassCastException.
                        ZenvaLioSwipeRefreshLayout swipeRefreshParam = (ZenvaLioSwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
                        if (swipeRefreshParam != null) {
                           id = 2131363501;
                           LinearLayout emptyLayoutParam = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                           if (emptyLayoutParam != null) {
                              id = 2131363503;
                              LinearLayout loadingLayoutParam = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                              if (loadingLayoutParam != null) {
                                 // The root is cast to LinearLayout only after every child is
                                 // found, so a wrong root type shows up as ClassCastException
                                 // rather than as a missing-view message.
                                 return new RefreshableListBinding((LinearLayout) rootView, appBarBinding, contentFrameParam, recyclerViewParam, firstActionButtonParam, secondActionButtonParam, retryButtonParam, swipeRefreshParam, emptyLayoutParam, loadingLayoutParam);
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // getResourceName turns the numeric id into the package:type/name form that the message
      // shows.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
