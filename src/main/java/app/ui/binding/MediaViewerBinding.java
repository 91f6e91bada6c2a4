/*
 * Wraps the media_viewer layout: a FrameLayout root with an image view, a video surface, map and
 * PDF containers, play and seek buttons, a progress bar, a retry button and an included panel.
 * Inflation always goes through bind, which runs ten lookups in field order and stops at the first
 * absent id with a NullPointerException naming it. The included panel is stored not as a raw view
 * but as its own FourTextViewsBinding, so its contents are reached through metadataPanel.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binds the media viewer of one gallery page: image, video, map and PDF holders with their controls.
 * The image is a TouchImageView, which the gallery page zooms.
 */
public final class MediaViewerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final SurfaceView videoView;

  @NonNull
  public final FrameLayout mapContainer;

  @NonNull
  public final FrameLayout pdfContainer;

  @NonNull
  public final ImageButton playButton;

  @NonNull
  public final ImageButton seekButtonMinus;

  @NonNull
  public final ImageButton seekButtonPlus;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button retryButton;

  /**
   * Nested binding that bind creates from the view found under metadata_panel.
   */
  @NonNull
  public final FourTextViewsBinding metadataPanel;

  private MediaViewerBinding(@NonNull FrameLayout rootView, @NonNull ImageView imageView, @NonNull SurfaceView videoView, @NonNull FrameLayout mapContainer, @NonNull FrameLayout pdfContainer, @NonNull ImageButton playButton, @NonNull ImageButton seekButtonMinus, @NonNull ImageButton seekButtonPlus, @NonNull ProgressBar progressBar, @NonNull Button retryButton,
      @NonNull FourTextViewsBinding metadataPanel) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.videoView = videoView;
    this.mapContainer = mapContainer;
    this.pdfContainer = pdfContainer;
    this.playButton = playButton;
    this.seekButtonMinus = seekButtonMinus;
    this.seekButtonPlus = seekButtonPlus;
    this.progressBar = progressBar;
    this.retryButton = retryButton;
    this.metadataPanel = metadataPanel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaViewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MediaViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false to the inflater means the parent only provides layout params, so the addView
    // below attaches the view once. attachToParent true with a null parent fails there with
    // NullPointerException.
    View root = inflater.inflate(R.layout.media_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediaViewerBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.image_view;
      // A view under this id that is not an ImageView throws ClassCastException at this
      // assignment, because findChildViewById takes its return type from the variable.
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // videoView is declared as a SurfaceView, so the layout must place a SurfaceView or a
      // subclass under this id.
      id = R.id.video_view;
      SurfaceView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      id = R.id.map_container;
      FrameLayout mapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      id = R.id.pdf_container;
      FrameLayout pdfContainer = ViewBindings.findChildViewById(rootView, id);
      if (pdfContainer == null) {
        break missingId;
      }

      id = R.id.play_button;
      ImageButton playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.seek_button_minus;
      ImageButton seekButtonMinus = ViewBindings.findChildViewById(rootView, id);
      if (seekButtonMinus == null) {
        break missingId;
      }

      id = R.id.seek_button_plus;
      ImageButton seekButtonPlus = ViewBindings.findChildViewById(rootView, id);
      if (seekButtonPlus == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.retry_button;
      Button retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.metadata_panel;
      // The included panel is fetched as a plain View because it is handed to another binding
      // rather than stored directly.
      View metadataPanel = ViewBindings.findChildViewById(rootView, id);
      if (metadataPanel == null) {
        break missingId;
      }
      // Runs only after the other nine views are found, so a layout missing both a button and the
      // panel reports the button.
      FourTextViewsBinding binding_metadataPanel = FourTextViewsBinding.bind(metadataPanel);

      // The FrameLayout cast comes last, so a root of another type throws ClassCastException only
      // after every child lookup has succeeded.
      return new MediaViewerBinding((FrameLayout) rootView, imageView, videoView, mapContainer, pdfContainer, playButton, seekButtonMinus, seekButtonPlus, progressBar, retryButton,
          binding_metadataPanel);
    }
    // Example: if seek_button_plus is missing, six lookups pass, id is set to seek_button_plus,
    // and the message ends with its package:id/seek_button_plus name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
