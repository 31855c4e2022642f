/*
 * Shows two pages of quotes, page 0 for images and page 1 for text, each a QuotesListFragment
 * created with its page position as tabType, and two tab labels that follow the pager. It reuses
 * the category layout but loads nothing itself, so it hides the progress bar and empty layout and
 * attaches the adapter at once. Tab clicks and swipes both go through selectTab.
 */
package bestt.caption.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import bestt.caption.diary.R;
import bestt.caption.utils.ApiClient;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class LikedTabFragment extends Fragment {

    ViewPager viewPager;
    TextView imageTab, textTab;
    CircularProgressBar progressBar;
    TabPagerAdapter pagerAdapter;
    LinearLayout emptyLayout;
    ApiClient helper;

    /**
     * Position 0 highlights the image tab and any other position the text tab. getActivity() is
     * used without a check, so this must only run while attached.
     */
    private void selectTab(int position) {
        if (position == 0) {
            imageTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
            textTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            imageTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            textTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
        } else {
            textTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
            imageTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            textTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            imageTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category, container, false);

        // Initialize API helper
        helper = new ApiClient(getActivity());

        // Initialize ViewPager
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // With two pages, this keeps both alive once they are built.
        viewPager.setOffscreenPageLimit(3);

        // Initialize TextView
        imageTab = (TextView) rootView.findViewById(R.id.tv_tab_image);
        textTab = (TextView) rootView.findViewById(R.id.tv_tab_text);

        // Get Progressbar
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_cat);

        // Get Empty View
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
        // No load runs here; each page loads its own quotes.
        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);

        // Set ViewPager Listener
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the highlight in step with swipes.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Initialize Adapter
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());

        // Set Adapter
        viewPager.setAdapter(pagerAdapter);

        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks set the highlight directly as well as moving the pager.
                selectTab(0);
                viewPager.setCurrentItem(0);
            }
        });

        textTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
                viewPager.setCurrentItem(1);
            }
        });

        return rootView;
    }

    public class TabPagerAdapter extends FragmentPagerAdapter {

        TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // newInstance is an instance method, so a throwaway QuotesListFragment is made to call
            // it; the returned fragment carries the position as its tab type.
            return new QuotesListFragment().newInstance(position);
        }

        @Override
        public int getCount() {
            // Two pages, matching the two tabs.
            return 2;
        }
    }
}
