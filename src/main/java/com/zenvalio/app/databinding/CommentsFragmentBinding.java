/*
 * Turns the comments_fragment layout into typed fields so screen code reaches its views without
 * its own lookups. inflate builds the view tree and hands the root to bind. bind looks up nine
 * required children in a fixed order, wraps the toolbar view in a nested ControlsBinding and casts
 * the root to LinearLayout. The first id not found stops the search and raises a
 * NullPointerException carrying that id's resource name.
 */
package com.zenvalio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.ui.binding.ControlsBinding;
import com.zenvalio.R;

/**
 * Binds the comments screen: app bar, comment list, reply bar and the comment input.
 */
public final class CommentsFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ControlsBinding toolbar;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final ListView list;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final View footerNoConnection;

  @NonNull
  public final View replyContainer;

  @NonNull
  public final View replyHide;

  @NonNull
  public final EditText editTextCommentInput;

  @NonNull
  public final View buttonCommentSubmit;

  private CommentsFragmentBinding(@NonNull LinearLayout rootView, @NonNull ControlsBinding toolbar, @NonNull SwipeRefreshLayout refreshLayout, @NonNull ListView list, @NonNull TextView emptyText, @NonNull View footerNoConnection, @NonNull View replyContainer, @NonNull View replyHide, @NonNull EditText editTextCommentInput, @NonNull View buttonCommentSubmit) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.refreshLayout = refreshLayout;
    this.list = list;
    this.emptyText = emptyText;
    this.footerNoConnection = footerNoConnection;
    this.replyContainer = replyContainer;
    this.replyHide = replyHide;
    this.editTextCommentInput = editTextCommentInput;
    this.buttonCommentSubmit = buttonCommentSubmit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommentsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds the views with no parent, so the root is left detached for callers that attach it
    // themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommentsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToParent false lets its layout params apply to the root while
    // the add is left to the next step.
    View root = inflater.inflate(R.layout.comments_fragment, parent, false);
    // With attachToParent true the parent must be non-null, because the root is added to it before
    // binding.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommentsFragmentBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.toolbar;
      // The toolbar is looked up as a plain View and then wrapped in its own ControlsBinding, so
      // screen code reaches its parts through that nested binding.
      View toolbarView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarView == null) {
        break missingId;
      }
      ControlsBinding toolbar = ControlsBinding.bind(toolbarView);

      // Each lookup sets id first, so after a break id names exactly the view not found; for
      // example, if list is absent, id holds R.id.list and the message names it.
      id = R.id.refresh_layout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.empty_text;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.footer_no_connection;
      View footerNoConnection = ViewBindings.findChildViewById(rootView, id);
      if (footerNoConnection == null) {
        break missingId;
      }

      id = R.id.reply_container;
      View replyContainer = ViewBindings.findChildViewById(rootView, id);
      if (replyContainer == null) {
        break missingId;
      }

      id = R.id.reply_hide;
      View replyHide = ViewBindings.findChildViewById(rootView, id);
      if (replyHide == null) {
        break missingId;
      }

      id = R.id.edit_text_comment_input;
      EditText editTextCommentInput = ViewBindings.findChildViewById(rootView, id);
      if (editTextCommentInput == null) {
        break missingId;
      }

      id = R.id.button_comment_submit;
      View buttonCommentSubmit = ViewBindings.findChildViewById(rootView, id);
      if (buttonCommentSubmit == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeed; the cast requires the layout root to be a
      // LinearLayout, otherwise ClassCastException is thrown.
      return new CommentsFragmentBinding((LinearLayout) rootView, toolbar, refreshLayout, list, emptyText, footerNoConnection, replyContainer, replyHide, editTextCommentInput, buttonCommentSubmit);
    }
    // getResourceName turns the numeric id into its readable resource name for the error text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
