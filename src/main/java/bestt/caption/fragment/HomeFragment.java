/*
 * Builds the home screen: a featured image carousel, horizontal rows for latest, popular and
 * top-liked quotes, and a vertical text list, all filled by one "get_home" request in loadHome.
 * The five lists are fields created once per view, and the adapters, the pager, the click callback
 * and toggleLike all read the same instances, so a position reported by a click indexes straight
 * into the list it came from. Row and carousel taps pass a position and a section label to
 * quoteActions.handleItemAction. The callback given to ApiClient matches on those same labels to
 * open the detail screen or share a featured image. The "all" buttons stack tab fragments over
 * this one, and the search action opens SearchQuotes.
 */
package bestt.caption.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bestt.caption.diary.MainActivity;
import bestt.caption.diary.QuoteDetailsImage;
import bestt.caption.diary.R;
import bestt.caption.diary.SearchQuotes;

import bestt.caption.callback.IndexedMessageCallback;
import bestt.caption.callback.MultiListResultCallback;
import bestt.caption.callback.StringResultCallback;
import bestt.caption.model.Quote;
import bestt.caption.network.FeaturedQuotesTask;
import bestt.caption.network.StatusMessageTask;
import bestt.caption.quotes.HomeQuoteAdapter;
import bestt.caption.quotes.QuoteTextViewAdapter;
import bestt.caption.utils.ApiClient;
import bestt.caption.utils.CacheHelper;
import bestt.caption.utils.ItemClickHelper;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.Collections;

public class HomeFragment extends Fragment {


    LinearLayout homeContainer, latestSection, featuredSection, popularSection, topSection, textSection, adContainer;
    FrameLayout emptyLayout;
    CircularProgressBar progressBar;
    /**
     * Created empty in onCreateView and only grown by addAll after a successful response, so until
     * then every section is hidden and no click can reach them.
     */
    ArrayList<Quote> latestList, popularList, topList, featuredList, textList;
    RecyclerView latestRecycler, popularRecycler, topRecycler, textRecycler;
    TextView latestCountText, popularCountText, topCountText, textCountText;
    AppCompatButton latestButton, popularButton, topButton, textButton;
    HomeQuoteAdapter latestAdapter, popularAdapter, topAdapter;
    QuoteTextViewAdapter textAdapter;
    /**
     * Shared helper for network checks, request bodies, ads, toasts and count formatting. Its
     * constructor callback is the single place where item actions for every section end up.
     */
    ApiClient quoteActions;
    ViewPager pager;
    HomePagerAdapter pagerAdapter;
    /**
     * Set in loadHome to the server error or the no-connection message, depending on which branch
     * ran.
     */
    String errorMessage;
    CacheHelper favoritesStore;
    /**
     * The manager that hosts this fragment, not a child manager, so the "all" buttons add siblings
     * into R.id.frame_layout next to this fragment.
     */
    FragmentManager fragmentManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_home, container, false);

        favoritesStore = new CacheHelper(getActivity());
        quoteActions = new ApiClient(getActivity(), new IndexedMessageCallback() {
            @Override
            public void onIndexedMessage(int position, String message) {

                // The message is the section label passed to handleItemAction, so these branches
                // match on the same localized strings used by the click listeners; changing one
                // label without the other silently drops the click.
                if (message.equals(getString(R.string.latest))) {

                    Intent intent = new Intent(getActivity(), QuoteDetailsImage.class);
                    intent.putExtra("pos", position);
                    // ArrayList goes through putExtra(String, Serializable), so every Quote in it
                    // must be serializable or writing the extra fails at runtime; the detail
                    // screen gets the whole list plus the start index.
                    intent.putExtra("arr", latestList);
                    startActivity(intent);
                } else if (message.equals(getString(R.string.popular))) {

                    Intent intent = new Intent(getActivity(), QuoteDetailsImage.class);
                    intent.putExtra("pos", position);
                    intent.putExtra("arr", popularList);
                    startActivity(intent);
                } else if (message.equals(getString(R.string.topliked))) {

                    Intent intent = new Intent(getActivity(), QuoteDetailsImage.class);
                    intent.putExtra("pos", position);
                    intent.putExtra("arr", topList);
                    startActivity(intent);
                } else if (message.equals(getString(R.string.share))) {

                    // The share label is only sent from carousel pages, so position always indexes
                    // featuredList here.
                    quoteActions.performImageAction("share", featuredList.get(position).getImage(), featuredList.get(position).getId());
                } else if (message.equals(getString(R.string.featured))) {
                    Intent intent = new Intent(getActivity(), QuoteDetailsImage.class);
                    intent.putExtra("pos", position);
                    intent.putExtra("arr", featuredList);
                    startActivity(intent);
                }
            }
        });
        fragmentManager = getFragmentManager();

        latestList = new ArrayList<>();
        popularList = new ArrayList<>();
        featuredList = new ArrayList<>();
        topList = new ArrayList<>();
        textList = new ArrayList<>();

        pager = (ViewPager) v.findViewById(R.id.vp_home);
        // With clipToPadding off and 100 px of side padding, the neighbouring pages show at both
        // edges; the 30 px page margin is the gap between them. These values are pixels, not dp,
        // so the peek width varies with screen density.
        pager.setClipToPadding(false);
        pager.setPadding(100, 0, 100, 0);
        pager.setPageMargin(30);
        adContainer = (LinearLayout) v.findViewById(R.id.ll_adView);
        // The banner is placed in its own container before the content loads, so it does not wait
        // for the home request.
        quoteActions.showBannerAd(adContainer);
        homeContainer = (LinearLayout) v.findViewById(R.id.ll_home);
        latestSection = (LinearLayout) v.findViewById(R.id.ll_home_latest);
        featuredSection = (LinearLayout) v.findViewById(R.id.ll_home_featured);
        popularSection = (LinearLayout) v.findViewById(R.id.ll_home_pop);
        textSection = (LinearLayout) v.findViewById(R.id.ll_home_text);
        topSection = (LinearLayout) v.findViewById(R.id.ll_home_top);
        emptyLayout = (FrameLayout) v.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) v.findViewById(R.id.pb_home);
        latestCountText = (TextView) v.findViewById(R.id.tv_no_latest);
        popularCountText = (TextView) v.findViewById(R.id.tv_no_pop);
        topCountText = (TextView) v.findViewById(R.id.tv_no_top);
        textCountText = (TextView) v.findViewById(R.id.tv_no_text);
        latestButton = (AppCompatButton) v.findViewById(R.id.button_all_latest);
        popularButton = (AppCompatButton) v.findViewById(R.id.button_all_popular);
        topButton = (AppCompatButton) v.findViewById(R.id.button_all_top);
        textButton = (AppCompatButton) v.findViewById(R.id.button_all_text);


        latestRecycler = (RecyclerView) v.findViewById(R.id.rv_home_latest);
        // Each row sits inside the scrolling home layout; turning off nested scrolling keeps the
        // recycler from taking part in its parent's vertical scroll.
        latestRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);
        latestRecycler.setLayoutManager(llm);

        popularRecycler = (RecyclerView) v.findViewById(R.id.rv_home_popular);
        popularRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager llmPop = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);
        popularRecycler.setLayoutManager(llmPop);

        topRecycler = (RecyclerView) v.findViewById(R.id.rv_home_top);
        topRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager llmtop = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);
        topRecycler.setLayoutManager(llmtop);

        textRecycler = (RecyclerView) v.findViewById(R.id.rv_home_text);
        textRecycler.setNestedScrollingEnabled(false);
        // Default orientation is vertical, unlike the three image rows above.
        LinearLayoutManager llmtext = new LinearLayoutManager(getActivity());
        textRecycler.setLayoutManager(llmtext);

        LayoutInflater li = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        //get view
        View vv = li.inflate(R.layout.layout_err_internet, null);
        emptyLayout.addView(vv);
        vv.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retrying goes through loadHome, which checks the network again before sending
                // anything.
                loadHome();
            }
        });

        latestRecycler.addOnItemTouchListener(new ItemClickHelper(getActivity(),
                new ItemClickHelper.ItemClickCallback() {
                    @Override
                    public void onItemClick(View v, int position) {
                        // This label must equal the one tested in the callback's first branch for
                        // the tap to open latestList.
                        quoteActions.handleItemAction(position, getString(R.string.latest));
                    }
                }));
        popularRecycler.addOnItemTouchListener(new ItemClickHelper(getActivity(),
                new ItemClickHelper.ItemClickCallback() {
                    @Override
                    public void onItemClick(View v, int position) {
                        quoteActions.handleItemAction(position, getString(R.string.popular));
                    }
                }));
        topRecycler.addOnItemTouchListener(new ItemClickHelper(getActivity(),
                new ItemClickHelper.ItemClickCallback() {
                    @Override
                    public void onItemClick(View v, int position) {
                        quoteActions.handleItemAction(position, getString(R.string.topliked));
                    }
                }));

        latestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Fragment latestFragment = new LatestTabFragment();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Hides the fragment at the index equal to the back-stack depth. With nothing
                // stacked that is index 0, this fragment. After one "all" screen it is index 1,
                // the fragment that push added. This relies on each back-stack entry having added
                // exactly one fragment in order.
                fragmentTransaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
                // add plus hide instead of replace keeps the hidden fragment's view and state
                // alive; popping the back stack reverses both steps.
                fragmentTransaction.add(R.id.frame_layout, latestFragment, getString(R.string.latest));
                fragmentTransaction.addToBackStack(getString(R.string.latest));
                fragmentTransaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.latest));
            }
        });

        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Fragment textFragment = new LatestTabFragment();
                Bundle utilBundle = new Bundle();
                // "from"="text" tells LatestTabFragment to open on its text tab instead of the
                // image tab.
                utilBundle.putString("from", "text");
                textFragment.setArguments(utilBundle);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
                // Uses the same tag and back-stack name as the latest button; only the "from"
                // argument tells the two apart.
                fragmentTransaction.add(R.id.frame_layout, textFragment, getString(R.string.latest));
                fragmentTransaction.addToBackStack(getString(R.string.latest));
                fragmentTransaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.latest));
            }
        });

        topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Fragment topLikedFragment = new TopLikedTabFragment();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
                fragmentTransaction.add(R.id.frame_layout, topLikedFragment, getString(R.string.topliked));
                fragmentTransaction.addToBackStack(getString(R.string.topliked));
                fragmentTransaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.topliked));
            }
        });

        popularButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Fragment popularFragment = new PopularTabFragment();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
                fragmentTransaction.add(R.id.frame_layout, popularFragment, getString(R.string.popular));
                fragmentTransaction.addToBackStack(getString(R.string.popular));
                fragmentTransaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.popular));
            }
        });

        loadHome();
        // Without this flag onCreateOptionsMenu would never be called for this fragment.
        setHasOptionsMenu(true);

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.search);
        // COLLAPSE_ACTION_VIEW shows the item as a search icon that expands into the SearchView
        // when tapped.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
                | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // Looks up the same search item again to get its action view, which the menu layout must
        // declare as a SearchView.
        SearchView sv = (SearchView) menu.findItem(R.id.search).getActionView();
        sv.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {

            Intent intent = new Intent(getActivity(), SearchQuotes.class);
            intent.putExtra("search", query);
            // The search screen always starts at index 0.
            intent.putExtra("pos", 0);
            HomeFragment.this.startActivity(intent);
            // Returning true marks the submit as handled, so SearchView does not also run its
            // default search action.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Typing does nothing here; false lets SearchView handle the change itself.
            return false;
        }
    };


    /**
     * Hides each section whose list is empty and shows the rest. Because it runs after every
     * response, a failed request leaves all sections gone even though homeContainer is made
     * visible.
     */
    private void updateSectionVisibility() {

        if (latestList.size() == 0) {
            latestSection.setVisibility(View.GONE);
        } else {
            latestSection.setVisibility(View.VISIBLE);
        }
        if (popularList.size() == 0) {
            popularSection.setVisibility(View.GONE);
        } else {
            popularSection.setVisibility(View.VISIBLE);
        }
        if (topList.size() == 0) {
            topSection.setVisibility(View.GONE);
        } else {
            topSection.setVisibility(View.VISIBLE);
        }
        if (textList.size() == 0) {
            textSection.setVisibility(View.GONE);
        } else {
            textSection.setVisibility(View.VISIBLE);
        }
        if (featuredList.size() == 0) {
            featuredSection.setVisibility(View.GONE);
        } else {
            featuredSection.setVisibility(View.VISIBLE);
        }

    }

    private void loadHome() {

        // Without a connection no task is started; the empty layout with its retry button is shown
        // instead.
        if (quoteActions.isNetworkAvailable()) {
            // The body carries the "get_home" action and the user's access token; execute starts
            // the task, which calls showLoading and later onResult.
            new FeaturedQuotesTask(new MultiListResultCallback() {
                @Override
                public void showLoading() {
                    // Hides both the content and any earlier error view while the spinner runs, so
                    // a retry clears the error screen.
                    emptyLayout.setVisibility(View.GONE);
                    homeContainer.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);

                }

                @Override
                public void onResult(String status, ArrayList<Quote> featuredQuotes, ArrayList<Quote> latestQuotes,
                                     ArrayList<Quote> popularQuotes, ArrayList<Quote> topLikedQuotes, ArrayList<Quote> textQuotes) {

                    // The fragment may be detached by the time the request returns; without a
                    // context the getString and getActivity calls below would fail.
                    if (getActivity() != null) {

                        // Any other status skips filling the lists, so the sections stay empty and
                        // are hidden below.
                        if (status.equals("1")) {

                            // addAll throws on a null list; the catch then skips the rest of the
                            // setup, but the code after the try still hides the spinner and shows
                            // the container.
                            try {
                                featuredList.addAll(featuredQuotes);
                                latestList.addAll(latestQuotes);
                                popularList.addAll(popularQuotes);
                                topList.addAll(topLikedQuotes);
                                textList.addAll(textQuotes);

                                // Shuffled in place before the adapter is built, so the displayed
                                // order and the list later sent as "arr" are the same order.
                                Collections.shuffle(latestList);

                                // A list of 12 quotes gives "12 " followed by the localized quotes
                                // label.
                                latestCountText.setText(latestList.size() + " " + getString(R.string.quotes));
                                popularCountText.setText(popularList.size() + " " + getString(R.string.quotes));
                                topCountText.setText(topList.size() + " " + getString(R.string.quotes));
                                textCountText.setText(textList.size() + " " + getString(R.string.quotes));

                                // New adapters are built only after the lists are filled, so each
                                // one starts with its full data and needs no change notification.
                                latestAdapter = new HomeQuoteAdapter(getActivity(), latestList);
                                latestRecycler.setAdapter(latestAdapter);
                                popularAdapter = new HomeQuoteAdapter(getActivity(), popularList);
                                popularRecycler.setAdapter(popularAdapter);
                                topAdapter = new HomeQuoteAdapter(getActivity(), topList);
                                topRecycler.setAdapter(topAdapter);
                                textAdapter = new QuoteTextViewAdapter(getActivity(), textList);
                                textRecycler.setAdapter(textAdapter);

                                // Created after featuredList is filled, because getCount reads
                                // that list directly.
                                pagerAdapter = new HomePagerAdapter();
                                pager.setAdapter(pagerAdapter);
                                // With three or more featured quotes the pager starts on page 1,
                                // so pages 0 and 2 peek in at both sides. With one or two it stays
                                // on page 0.
                                if (pagerAdapter.getCount() > 2) {
                                    pager.setCurrentItem(1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        updateSectionVisibility();
                        homeContainer.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        errorMessage = getString(R.string.err_server);
                    }
                }
            }, quoteActions.buildRequestBody("get_home", 0, quoteActions.getAccessToken(), "", "", "", "", "", "", "", "", "", "", "", null))
                    .execute();

        } else {

            // No request is made on this path, so the lists and sections keep whatever state they
            // had.
            errorMessage = getString(R.string.err_internet_not_conn);
            emptyLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * like is the quote's current state, and the value sent is its opposite: a liked quote sends
     * "0", an unliked one sends "1". A null Boolean would throw when unboxed in the test below.
     */
    private void toggleLike(String uid, String imageid, final int catpos, Boolean like) {

        if (quoteActions.isNetworkAvailable()) {

            String LIKE_STATUS = "";
                /*1 for like, 0 for dislike as in like status*/
            if (!like) {
                LIKE_STATUS = "1";
            } else if (like) {
                LIKE_STATUS = "0";
            }

            // showLoading is empty, so a like request shows no spinner and the page stays usable
            // while it runs.
            new StatusMessageTask(new StringResultCallback() {
                @Override
                public void showLoading() {

                }

                @Override
                public void onResult(String status, String code, String message) {

                    if (getActivity() != null) {
                        if (status.equals("1")) {
                            // The returned code decides the new state, not the value that was
                            // sent; "1" means now liked.
                            if (code.equals("1")) {
                                // liked
                                int newCount = Integer.parseInt(featuredList.get(catpos).getLikeCount()) + 1;
                                featuredList.get(catpos).setLikeCount(String.valueOf(newCount));
                                featuredList.get(catpos).setIsLiked(true);

                            } else {
                                // disliked

                                int newCount = Integer.parseInt(featuredList.get(catpos).getLikeCount()) - 1;
                                featuredList.get(catpos).setLikeCount(String.valueOf(newCount));
                                featuredList.get(catpos).setIsLiked(false);
                            }
                            // Writes the changed quote back to the cache so the stored copy
                            // matches the new count and like flag.
                            favoritesStore.updateQuote(featuredList.get(catpos));
                            // Because getItemPosition returns POSITION_NONE, this rebuilds every
                            // page, which is how the new count and icon appear.
                            pagerAdapter.notifyDataSetChanged();
                            quoteActions.showToast(message);
                        }
                    }

                }
            }, quoteActions.buildRequestBody("get_image_like", 0,
                    uid, imageid, "", LIKE_STATUS, "", "", "",
                    "", "", "", "", "", null)).execute();
        } else {
            // Nothing is sent and the page keeps its current like state.
            quoteActions.showToast(getString(R.string.err_internet_not_conn));
        }
    }

    /**
     * One page per featured quote. Each page's view is rebuilt from featuredList whenever it is
     * instantiated, so the list is the only source of its count, image and like icon.
     */
    private class HomePagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        HomePagerAdapter() {

            // Uses the fragment's layout inflater, so the fragment must be attached when the
            // adapter is created.
            inflater = HomeFragment.this.getLayoutInflater();
        }

        @Override
        public int getItemPosition(Object object) {
            /*for regenerating the view*/
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            View textLayout = inflater.inflate(R.layout.layout_viewpager_home, container, false);

            RoundedImageView imageView = (RoundedImageView) textLayout.findViewById(R.id.iv_vp_home);
            LinearLayout likeLayout = (LinearLayout) textLayout.findViewById(R.id.ll_vp_home_like);
            LinearLayout shareLayout = (LinearLayout) textLayout.findViewById(R.id.ll_vp_home_share);
            ImageView likeImage = (ImageView) textLayout.findViewById(R.id.iv_vp_home_like);
            TextView likeCount = (TextView) textLayout.findViewById(R.id.tv_home_vp_like);

            // The count string is parsed as a double for formatCount; a non-numeric count throws
            // here while the page is being built.
            likeCount.setText(quoteActions.formatCount(Double.parseDouble(featuredList.get(position).getLikeCount())));

            // Picasso loads the image asynchronously and shows the placeholder until it arrives.
            Picasso.get()
                    .load(featuredList.get(position).getImage())
                    .placeholder(R.drawable.placeholder)
                    .into(imageView);

            // The hover icon marks a quote the user already likes.
            likeImage.setImageResource(featuredList.get(position).getIsLiked() ?
                    R.mipmap.ic_like_grey_hover : R.mipmap.ic_like_grey);

            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    quoteActions.handleItemAction(position, HomeFragment.this.getString(R.string.share));
                }
            });
            likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The page was rebuilt after the last like change, so the current like state
                    // read here is what toggleLike inverts.
                    toggleLike(quoteActions.getAccessToken(), featuredList.get(position).getId(), position, featuredList.get(position).getIsLiked());
                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the featured label, which the callback turns into the detail screen
                    // for featuredList at this position.
                    quoteActions.handleItemAction(position, HomeFragment.this.getString(R.string.featured));
                }
            });
            // The same view must be added and returned, because isViewFromObject matches pages by
            // comparing the two.
            container.addView(textLayout);
            return textLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view returned by instantiateItem, so it can be removed directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public int getCount() {
            // ViewPager compares this count with its last known value. featuredList must not grow
            // under a live adapter without notifyDataSetChanged, or the pager throws
            // IllegalStateException.
            return featuredList.size();
        }
    }
}
