/*
 * Shows a paged walkthrough of the entries in the application's NewFeatures list, with a title, a
 * circle page indicator, and Skip and Next/Done buttons. The pager adapter and each
 * FeatureFragment read the same list from the application and are matched by the position passed
 * in arguments. updatePage runs on resume and on every scroll callback to refresh the title and
 * switch button roles. Leaving through Skip or Done pops the back stack and marks the features as
 * shown.
 */
package app.shift;

import android.animation.LayoutTransition;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.viewpagerindicator.CirclePageIndicator;

import app.jobs.NewFeatures;

import java.util.List;

public class NewFeaturesFragment extends Fragment{

    private DriverApp driver;

    private TextView titleView;
    private ViewPager pager;

    private Button skipButton;
    private Button doneButton;

    /**
     * Set in onCreateView; updatePage reads it and pager, so it may run only after the view
     * exists, which onResume satisfies.
     */
    private FeaturesPagerAdapter adapter;



    public static NewFeaturesFragment newInstance() {
        return new NewFeaturesFragment();
    }

    /**
     * Keeps the list reference it was given, so its count and entries follow that list.
     */
    private class FeaturesPagerAdapter extends FragmentPagerAdapter {

        private List<NewFeatures.Feature> features;

        public FeaturesPagerAdapter(FragmentManager fm, List<NewFeatures.Feature> features) {
            super(fm);
            this.features = features;
        }

        public NewFeatures.Feature getFeature(int pos) {
            return features.get(pos);
        }

        @Override
        public int getCount() {
            return features.size();
        }

        /**
         * Only FeatureImage entries get a FeatureFragment, which matches the cast in FeatureFragment;
         * other entries get an empty page.
         */
        @Override
        public Fragment getItem(int i) {
            NewFeatures.Feature feature = features.get(i);
            if(feature instanceof NewFeatures.FeatureImage){
                return FeatureFragment.newInstance(i);
            }
            return new Fragment();
        }
    }

    /**
     * Static and built through newInstance with an argument Bundle, so the framework can recreate
     * it through its no-argument constructor.
     */
    public static class FeatureFragment extends Fragment{

        private DriverApp driver;

        private int position;

        private ImageView imageView;
        private TextView textView;

        public static FeatureFragment newInstance(int position) {
            FeatureFragment instance = new FeatureFragment();
            Bundle data = new Bundle();
            data.putInt("position", position);
            instance.setArguments(data);
            return instance;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            driver = ((DriverApp) getActivity().getApplication());
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_new_features_text_image, container, false);
            imageView = view.findViewById(R.id.fragment_new_features_text_image_image_view);
            textView = view.findViewById(R.id.fragment_new_features_text_image_text_view);

            // Read from the arguments rather than kept only in the field, so it survives
            // recreation of the fragment.
            position = getArguments().getInt("position");

            NewFeatures.FeatureImage feature;
            feature = (NewFeatures.FeatureImage) driver.getNewFeatures().getFeatures().get(position);

            // Drawables and text are resolved through the application context, using resource ids
            // taken from the feature entry.
            imageView.setImageDrawable(ContextCompat.getDrawable(driver, feature.imageResId));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            textView.setText(feature.textResId);

            return view;
        }
    }

    public void updatePage() {
        NewFeatures.Feature feature = adapter.getFeature(pager.getCurrentItem());
        // Cleared first, so a null entry leaves an empty title rather than the previous page's
        // title.
        titleView.setText("");
        if(feature != null) {
            titleView.setText(feature.featureId);
        }
        // With three pages, index 2 is the last one, so Skip is hidden and the main button becomes
        // Done.
        boolean lastPage = pager.getCurrentItem() == adapter.getCount() - 1;
        if (lastPage) {
            skipButton.setVisibility(View.GONE);
            doneButton.setText(R.string.Done);
            // The click listener is replaced on every call, so the button's action always matches
            // the page last seen by updatePage.
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    driver.getNewFeatures().markShown(true);
                }
            });
        } else {
            doneButton.setText(R.string.Next);
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clamped to the last index: from index 1 of 3 it moves to 2, and from 2 it
                    // stays at 2.
                    int next = Math.min(adapter.getCount() - 1, pager.getCurrentItem() + 1);
                    pager.setCurrentItem(next, true);
                }
            });
            skipButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        driver = ((DriverApp) getActivity().getApplication());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_new_features, container, false);

        FrameLayout containerView = view.findViewById(R.id.fragment_new_features);
        LayoutTransition trans = containerView.getLayoutTransition();
        // Enables animation of layout changes such as the Skip button hiding, and removes the
        // start delay when views close gaps left by disappearing children.
        trans.enableTransitionType(LayoutTransition.CHANGING);
        trans.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
        titleView = view.findViewById(R.id.fragment_new_features_text_view_title);
        pager = view.findViewById(R.id.fragment_new_features_view_pager);
        adapter =
            new FeaturesPagerAdapter(getChildFragmentManager(), driver.getNewFeatures().getFeatures());
        pager.setAdapter(adapter);
        skipButton = view.findViewById(R.id.fragment_new_features_skip_button);
        doneButton = view.findViewById(R.id.fragment_new_features_done_button);

        CirclePageIndicator indicator = view.findViewById(R.id.fragment_new_features_titles);
        indicator.setViewPager(pager);
        // The listener is set on the indicator, which setViewPager has attached to the pager, so
        // page events reach this fragment through the indicator.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Runs on every scroll frame, so the title and buttons follow the current item
                // during a swipe as well as after it.
                updatePage();
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Skip takes the same exit path as Done on the last page.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
                driver.getNewFeatures().markShown(true);
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // First call to updatePage once the views and adapter exist, so the first page's title and
        // buttons are set before any swipe.
        updatePage();
    }
}
