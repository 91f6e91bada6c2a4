/*
 * Runs a six-page introduction in a ViewPager. The pages array feeds TourPagerAdapter, which
 * builds one TourPageFragment per page and tracks the live fragments by position. TourIndicator
 * draws one dot per page and highlights the current one. In onCreate the indicator is built first,
 * then the adapter, then a page-change listener that moves the highlight, tells the new page it is
 * shown and tells the previous page it is hidden; that listener is also run once after layout for
 * the first page. userInfo travels from the launch intent into the saved instance state under one
 * key.
 */
package com.zenvalio.tour;

import tourpage.TourCallback;
import tourpage.TourPageFragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.K_2;
import androidx.viewpager.widget.ViewPager;

import com.zenvalio.app.BaseActivity;
import com.zenvalio.app.MainActivity;
import com.zenvalio.app.R;
import com.zenvalio.datamodel.UserInfo;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

/**
 * The Tour Activity, introducing the user to the app and main concepts. It shows a
 * series of pages containing an animation and textual description, and an indicator about the page
 * currently shown.
 */
public class TourActivity extends BaseActivity implements TourCallback {

    /**
     * TourPagerAdapter is an extension of the K_2 fragment pager to keep track of the
     * fragments of each page of the app's Tour.
     */
    private class TourPagerAdapter extends K_2 {

        /**
         * Holds only fragments that sit between instantiateItem and destroyItem, so getFragmentAt
         * returns null for a page the adapter has dropped. The array is raw, so each read is cast.
         */
        SparseArray fragments = new SparseArray();

        private TourPagerAdapter(FragmentManager fm) {
            // 1: only the current fragment is resumed
            super(fm, 1);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            // The page count comes from the pages array, six entries.
            return pages.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may hand back a fragment that already exists for this position, so the map is
            // refreshed on every call, not only when getItem runs.
            Fragment fragment = (Fragment) super.instantiateItem(container,position);
            fragments.put(position,fragment);
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            TourPage page = pages[position];
            // The last argument is true only for position 0, the first page.
            return TourPageFragment.newInstance(page.startFrame, page.endFrame, page.animationFile, page.showSkip, page.titleRes, page.showLogo, position == 0);
        }

        @Nullable
        public Fragment getFragmentAt(int position) {
            return (Fragment) fragments.get(position);
        }
    }

    /**
     * TourIndicator is a simple helper class to set how many pages to display in the indicator
     * and to keep track of the current page.
     */
    static class TourIndicator {
        /**
         * dots and count are set by setPageCount; context and container are set by createView. The
         * calls therefore have to run as createView, then setPageCount, then setSelectedPage, or
         * they hit null fields.
         */
        private List<ImageView> dots;
        private int count;
        private Context context;
        private LinearLayout container;

        /**
         * Each dot starts with the small dot drawable and is added with wrap-content size. Page 0
         * is then highlighted.
         */
        public void setPageCount(int pageCount) {
            dots = new ArrayList<>();
            count = pageCount;
            for (int i = 0; i < pageCount; i++) {
                ImageView imageView = new ImageView(context);
                imageView.setImageDrawable(ContextCompat.f(context, R.drawable.ic_tour_dot_sm));
                LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                container.addView(imageView, margin);
                dots.add(imageView);
            }

            setSelectedPage(0);
        }

        public View createView(Context context) {
            this.context = context;
            container = (LinearLayout) View.inflate(context, R.layout.layout_indicator, null);
            return container;
        }

        public void setSelectedPage(int pageIndex) {
            // Every dot is redrawn on each call. A pageIndex outside 0..count-1 leaves all dots
            // unselected.
            for (int i = 0; i < count; i++) {
                ImageView imageView = dots.get(i);
                Drawable selected = ContextCompat.f(context, i == pageIndex ? R.drawable.ic_tour_dot_pressed_sm : R.drawable.ic_tour_dot_sm);
                imageView.setImageDrawable(selected);
            }
        }
    }

    /**
     * Helper class to encapsulate the parameters of each of the Tour's pages.
     */
    private static class TourPage {
        final int startFrame;
        final int endFrame;
        final String animationFile;
        final int titleRes;
        final boolean showSkip;
        final boolean showLogo;

        /**
         * endFrame is kept only when no animationFile is given; with a file it is forced to 0.
         */
        private TourPage(int startFrame, int endFrame, String animationFile, boolean showSkip, int titleRes, boolean showLogo) {
            this.startFrame = startFrame;

            // For example, every entry in pages passes -1 together with a zip name, so each page
            // stores endFrame 0.
            if (animationFile == null) {
                this.endFrame = endFrame;
                this.animationFile = null;
            } else {
                this.endFrame = 0;
                this.animationFile = animationFile;
            }
            this.titleRes = titleRes;
            this.showSkip = showSkip;
            this.showLogo = showLogo;
        }
    }

    private ViewPager viewPager;
    private TourPagerAdapter pagerAdapter;
    /**
     * Of the six pages, only the first shows the skip option and only the last shows the logo.
     */
    private final TourPage[] pages = {
            new TourPage(0, -1, "home_tour_animation_welcome.zip", true, R.string.tour_quick_text_welcome_, false),
            new TourPage(0, -1, "home_tour_animation_tracking.zip", false, R.string.tour_quick_text_location_tracking, false),
            new TourPage(0, -1, "home_tour_animation_tracking_footprint.zip", false, R.string.tour_quick_text_tracking_footprint, false),
            new TourPage(0, -1, "home_tour_animation_privacy.zip", false, R.string.tour_quick_text_privacy, false),
            new TourPage(0, -1, "home_tour_animation_offline.zip", false, R.string.tour_quick_text_offline, false),
            new TourPage(0, -1, "home_tour_animation_logo.zip", false, R.string.tour_quick_text_the_app, true),
    };
    private UserInfo userInfo;

    /**
     * The position last handled by the listener, used to find the fragment that has to be told it
     * is hidden when the page changes.
     */
    private int currentPage = 0;

    private TourIndicator indicator;

    private void onCloseClicked(View v) {
        finishTour();
    }

    @Override
    public void finishTour() {
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent backToIndex = new Intent(this, MainActivity.class);
        backToIndex.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
    }

    /**
     * Invokes the listener's b for whatever page the pager is on, swallowing a
     * NullPointerException from the call.
     */
    private void notifyPageSelected(final ViewPager.OnPageChangeListener listener) {
        try {
            listener.b(viewPager.getCurrentItem());
        }  catch (NullPointerException ignored) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tour_activity);

        Window window = this.getWindow();
        // These layout flags let the tour draw behind the status and navigation bars. The
        // navigation bar colour is then set from the colorTour resource.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setNavigationBarColor(ContextCompat.c(this, R.color.colorTour));

        userInfo = null;
        // On a fresh start userInfo comes from the launch intent, if there is one. On recreation
        // it comes from the bundle filled by onSaveInstanceState under the same key.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent != null) {
                userInfo = intent.getParcelableExtra("com.zenvalio.app.EXTRA_USER_INFO");
            }
        } else {
            userInfo = savedInstanceState.getParcelable("com.zenvalio.app.EXTRA_USER_INFO");
        }

        indicator = new TourIndicator();
        FrameLayout indicatorContainer = findViewById(R.id.frame_indicator);
        indicatorContainer.addView(indicator.createView(this));
        // createView has to run before setPageCount, because it sets the context and container
        // that the dots are added to.
        indicator.setPageCount(pages.length);

        findViewById(R.id.tour_close).setOnClickListener(this::onCloseClicked);

        viewPager = findViewById(R.id.pager);
        pagerAdapter = new TourPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        final ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void b(int position) {
                // A NullPointerException anywhere in this block skips the remaining steps,
                // including the update of currentPage.
                try {
                    indicator.setSelectedPage(position);

                    TourPageFragment fragment = (TourPageFragment)pagerAdapter.getFragmentAt(position);
                    if (fragment != null) {
                        fragment.onPageShown();
                    }

                    // Example: swiping from page 0 to 1 highlights dot 1 and shows fragment 1.
                    // currentPage is 0, which is not 1, so fragment 0 is hidden and currentPage
                    // becomes 1. On the first posted call both values are 0, so only onPageShown
                    // runs.
                    if (currentPage >= 0) {
                        if (currentPage != position) {
                            TourPageFragment prevFragment = (TourPageFragment) pagerAdapter.getFragmentAt(currentPage);
                            if (prevFragment != null) {
                                prevFragment.onPageHidden();
                            }
                        }
                    }

                    currentPage = position;
                } catch (NullPointerException ignored) {
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void h(int state) {
            }
        };

        viewPager.c(listener);

        // post it since the viewpager doesn't notify it at the startup
        viewPager.post(() -> notifyPageSelected(listener));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A screen_view event named "tour" is logged on every resume, not just the first.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "tour");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "TourActivity");
        mFirebaseAnalytics.logEvent("screen_view", bundle);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads back on recreation.
        outState.putParcelable("com.zenvalio.app.EXTRA_USER_INFO", userInfo);
    }
}
