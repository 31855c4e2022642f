/*
 * Reads an optional "from" argument and, when it equals "text", opens on the second page;
 * otherwise it starts on the first. Swipes reach selectTab through the page-change listener, and
 * taps on either tab label call selectTab and also move the pager. That keeps the two labels'
 * colours and backgrounds consistent however the page changes. The pages are child fragments held
 * by getChildFragmentManager, so they are kept and restored together with this fragment.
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

/**
 * Latest screen with two pages, images and text, each a LatestQuotesFragment chosen by index;
 * the tab labels track the current page.
 */
public class LatestTabFragment extends Fragment {

    ViewPager pager;
    ApiClient quoteActions;
    CategoryPagerAdapter pagerAdapter;
    /**
     * Starts as "" but can become null when the bundle exists without a "from" key, since
     * getString then returns null; the check before selecting the text tab handles both.
     */
    String sourceType = "";
    TextView imageTabView, textTabView;
    CircularProgressBar progressBar;
    LinearLayout emptyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_category, container, false);

        quoteActions = new ApiClient(getActivity());
        try {
            // The latest and top buttons send no arguments, so they can be null; the exception is
            // caught and sourceType stays "".
            sourceType = getArguments().getString("from");
        } catch (Exception e) {
            e.printStackTrace();
        }

        pager = (ViewPager) v.findViewById(R.id.viewpager);
        // A limit of 3 exceeds the two pages, so both stay alive and neither is rebuilt when
        // swiping.
        pager.setOffscreenPageLimit(3);

        imageTabView = (TextView) v.findViewById(R.id.tv_tab_image);
        textTabView = (TextView) v.findViewById(R.id.tv_tab_text);

        progressBar = (CircularProgressBar) v.findViewById(R.id.pb_cat);
        emptyLayout = (LinearLayout) v.findViewById(R.id.ll_empty);
        // This fragment never shows its own spinner or empty view; they are hidden so only the
        // pager is visible.
        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        pager.setVisibility(View.VISIBLE);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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

        // A fragment nested inside another must use the child manager so its pages follow this
        // fragment's lifecycle.
        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);

        if (sourceType != null && sourceType.equals("text")) {
            // Called directly, rather than left to the page listener, so the text tab is
            // highlighted even if setCurrentItem fires no page-selected event.
            selectTab(1);
            pager.setCurrentItem(1);
        }

        imageTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectTab(0);
                pager.setCurrentItem(0);
            }
        });

        textTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(1);
                pager.setCurrentItem(1);
            }
        });

        return v;
    }

    /**
     * 0 highlights the image tab, and any other value highlights the text tab; each branch sets
     * both labels so neither keeps a stale highlight.
     */
    private void selectTab(int tab) {

        if (tab == 0) {

            //select image tab
            imageTabView.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.gradient_color_1));

            // unselect text tab
            textTabView.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.white));

            imageTabView.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            textTabView.setBackgroundResource(R.drawable.bg_tab_cat_unselected);

        } else {
            // select text tab
            textTabView.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.gradient_color_1));

            // unselect image tab
            imageTabView.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.white));

            textTabView.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            imageTabView.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
        }
    }

    public class CategoryPagerAdapter extends FragmentPagerAdapter {

        CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {

            // Position 0 is the image page and 1 the text page. FragmentPagerAdapter calls getItem
            // only when the child manager has no fragment for that position yet, so each page is
            // created once and then reused.
            return new LatestQuotesFragment().newInstance(i);
        }

        @Override
        public int getCount() {
            // Fixed at two, matching the two tab labels.
            return 2;
        }
    }
}
