/*
 * Shows one onboarding page chosen by the position argument passed to newInstance: a description,
 * an image and, on position 0 only, a Lottie animation. startAnimation and stopAnimation are
 * called from outside and post work on one Handler, so each cancels whatever the other left
 * pending. Only pages with an animation are affected.
 */
package app.onboarding;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.zenvalio.R;

public class OnboardingFragment extends Fragment {
    private LottieAnimationView animationView = null;
    /**
     * Set only in onCreateView when the page has an animation; start and reset check it, so pages
     * without one never touch animationView.
     */
    private boolean hasAnimation = false;
    private final Handler handler = new Handler();

    private void playAnimation() {
        if (animationView == null)
            return;
        animationView.playAnimation();
    }

    private void resetAnimation() {
        if (!hasAnimation)
            return;
        animationView.setProgress(0f);
        animationView.cancelAnimation();
    }

    public static OnboardingFragment newInstance(int position) {
        OnboardingFragment fragment = new OnboardingFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    public void startAnimation () {
        if (!hasAnimation)
            return;
        // Pending callbacks are dropped first, so a queued reset cannot stop the animation after
        // it starts; progress goes to 0 now, and play begins 50 ms later.
        handler.removeCallbacksAndMessages(null);
        animationView.setProgress(0f);
        handler.postDelayed(this::playAnimation, 50);
    }

    public void stopAnimation () {
        // Cancels a start still pending from startAnimation. The reset is posted on the same
        // handler, so a following startAnimation clears it; it runs 300 ms later.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(this::resetAnimation, 300);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View currentView = (ViewGroup) inflater.inflate(R.layout.content_onboarding_text, container, false);
        // Without arguments, the bare layout is returned; animationView stays null and
        // hasAnimation stays false, so start and stop have no effect.
        if (getArguments() == null || getArguments().size() == 0)
            return currentView;
        int position = getArguments().getInt("position");

        // The tables are indexed by position, so it must be from 0 to 4; a null animation or a 0
        // image hides the matching view.
        String[] animations = {
                "home_tour_tracking_new.zip",
                null,
                null,
                null,
                null
        };
        int[] images = {
                R.drawable.onboarding_timeline,
                R.drawable.onboarding_park,
                R.drawable.onboarding_globe,
                R.drawable.onboarding_map,
                R.drawable.onboarding_stats
        };
        int[] text_ids = {
                R.string.FIRST_TEXT,
                R.string.SECOND_TEXT,
                R.string.THIRD_TEXT,
                R.string.FOURTH_TEXT,
                R.string.onboarding_fifth_text
        };
        boolean[] show_title = {
                true,
                true,
                true,
                true,
                true,
        };

        ImageView img = currentView.findViewById(R.id.image);
        this.animationView = currentView.findViewById(R.id.animation_view);

        if (animations[position] != null) {
            this.animationView.setAnimation(animations[position]);
            this.animationView.setVisibility(View.VISIBLE);
            this.hasAnimation = true;
        } else {
            this.animationView.setVisibility(View.GONE);
        }

        if (images[position] != 0) {
            img.setImageResource(images[position]);
            img.setVisibility(View.VISIBLE);
        } else {
            img.setVisibility(View.GONE);
        }

        TextView txt = (TextView) currentView.findViewById(R.id.description);
        txt.setText(getResources().getString(text_ids[position]));
        // The title is shown on every page, since all show_title entries are true.
        currentView.findViewById(R.id.title).setVisibility(show_title[position] ? View.VISIBLE : View.GONE);

        return currentView;
    }
}
