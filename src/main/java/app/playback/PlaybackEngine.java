package app.playback;

/**
 * Position and duration are plain ints. The listener reports positions in milliseconds.
 */
public interface PlaybackEngine {
        /** Returns the current playback position. */
        int getCurrentPosition();

        /** returns true if the player is currently playing */
        boolean isPlaying();

        /** Sets whether the engine should loop when it reaches the end. */
        void setLooping(boolean loop);

        /** Returns the total duration. */
        int getDuration();

        void release();
    }
