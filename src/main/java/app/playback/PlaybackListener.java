/*
 * Callbacks for playback events: start, stop, position changes and progress.
 */
package app.playback;

public interface PlaybackListener {
        void onPositionChanged(int positionMs);
        void onStart();
        void onProgress(int progress, float retardation);
        void onStop();
    }
