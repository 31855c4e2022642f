/*
 * Shows the user's stored quote images in two swipeable pages, each a MyCollectionFragment, with
 * two text tabs above them labelled from the my_quotes and saved strings. Page 0 lists files from
 * the my_quotes subfolder and page 1 lists every image under the app folder. Tab taps and page
 * swipes both go through selectTab, which keeps the highlighted tab matching the visible page. The
 * progress bar and empty views in the layout are hidden because this screen loads nothing itself.
 */
package bestt.caption.fragment;

import android.os.Bundle;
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

public class MyQuotesTabFragment extends Fragment {

    ViewPager viewPager;
    TabsPagerAdapter tabsAdapter;
    ApiClient apiClient;
    TextView imageTab, textTab;
    CircularProgressBar progressBar;
    LinearLayout emptyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category, container, false);
        apiClient = new ApiClient(getActivity());

        viewPager =  rootView.findViewById(R.id.viewpager);
        // A limit of 3 covers both pages, so both stay alive and switching tabs does not rebuild
        // them.
        viewPager.setOffscreenPageLimit(3);

        imageTab = rootView.findViewById(R.id.tv_tab_image);
        textTab = rootView.findViewById(R.id.tv_tab_text);

        progressBar = rootView.findViewById(R.id.pb_cat);
        emptyLayout = rootView.findViewById(R.id.ll_empty);

        // These labels replace the tab text given in the layout.
        imageTab.setText(getString(R.string.my_quotes));
        textTab.setText(getString(R.string.saved));

        // fragment_category is also used by PopularTabFragment; here only the pager is shown.
        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);

        // Only onPageSelected matters: a swipe moves the tab highlight to the new page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabsAdapter = new TabsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(tabsAdapter);

        // A tap highlights the tab and then moves the pager; the page change calls selectTab again
        // with the same index, which sets the same colours.
        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(0);
                viewPager.setCurrentItem(0);
            }
        });

        textTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(1);
                viewPager.setCurrentItem(1);
            }
        });

        return rootView;
    }

    /**
     * Index 0 highlights the first tab and any other value the second; the selected tab gets
     * gradient_color_1 text on the selected background, the other white text on the unselected
     * one.
     */
    private void selectTab(int pos){
        if(pos==0){
            imageTab.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
            textTab.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.white));
            imageTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            textTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
        }else {
            textTab.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
            imageTab.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.white));
            textTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            imageTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
        }
    }

    /**
     * Pages live in the child fragment manager, so they belong to this fragment;
     * FragmentPagerAdapter calls getItem only when no page exists yet for that position.
     */
    public class TabsPagerAdapter extends FragmentPagerAdapter {

        TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            // The page index becomes the page's "someInt" argument, which picks the folder
            // MyCollectionFragment searches.
            return new MyCollectionFragment().newInstance(index);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
