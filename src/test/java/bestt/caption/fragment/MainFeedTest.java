/*
 * Exercises MainActivity's HomeFragment, the Latest, Popular and Top Liked tab screens, and
 * SearchQuotes under Robolectric against the server data the base class provides. launchHome
 * builds the activity and stores it in the activity field, which the other helpers and asserts
 * read, so it must run first in each test. It then waits until the home shows either its content
 * or its empty layout. openTab fires a drawer item and finds a tab fragment by the
 * "android:switcher:<pager id>:<index>" tag. The list fragments share field names but no type, so
 * their quotes and recycler are read by reflection. Offline and server-error states come from
 * nulling the shadow network info or stopping the base class's server, and some tests set
 * AppConfig's static login fields to act as a user.
 */
package bestt.caption.fragment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bestt.caption.ApiTestBase;
import bestt.caption.diary.MainActivity;
import bestt.caption.diary.QuoteDetailsImage;
import bestt.caption.diary.R;
import bestt.caption.diary.SearchQuotes;
import bestt.caption.model.Quote;
import bestt.caption.model.UserProfile;
import bestt.caption.utils.AppConfig;
import bestt.caption.utils.CacheHelper;

/** The start as the app joins it: MainActivity, its home feed, the three list screens and search. */
@RunWith(RobolectricTestRunner.class)
public class MainFeedTest extends ApiTestBase {

    /**
     * Set by launchHome; openTab and the started-activity checks read it, so each test calls
     * launchHome first.
     */
    private MainActivity activity;

    private HomeFragment launchHome() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("Home");
        // Either container becoming visible means the home load has finished, whether it succeeded
        // or failed.
        waitFor(() -> home.homeContainer.getVisibility() == View.VISIBLE || home.emptyLayout.getVisibility() == View.VISIBLE);
        return home;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<View> sections(HomeFragment home) {
        // The five home sections in one fixed order, so visibility can be asserted in a loop.
        return asList(home.featuredSection, home.latestSection, home.popularSection, home.topSection, home.textSection);
    }

    private SearchQuotes search(Intent intent, int waitFor) {
        SearchQuotes search = Robolectric.buildActivity(SearchQuotes.class, intent).setup().get();
        // The caller names the view to wait on: rv_quotes when hits are expected, tv_empty when
        // none are; the idle after it lays out the rows.
        waitFor(() -> search.findViewById(waitFor).getVisibility() == View.VISIBLE);
        idle();
        return search;
    }

    private static List<String> ids(List<Quote> quotes) {
        return quotes.stream().map(Quote::getId).collect(Collectors.toList());
    }

    /** The featured pager's page at a position (pages lie left to right). */
    private static View page(ViewPager pager, int position) {
        // Sorting the pager's children by left edge puts them in page order, whatever order they
        // were added in; only pages the pager currently keeps are children.
        return IntStream.range(0, pager.getChildCount()).mapToObj(pager::getChildAt)
                .sorted(Comparator.comparingInt(View::getLeft)).collect(Collectors.toList()).get(position);
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The loop condition ends at once for a view that is not a group, so leaves fall through
        // to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Picks a drawer item; the tab fragment at index `tab` of the screen it opens. */
    private Fragment openTab(int navId, String title, int tab) {
        // The idle beforehand finishes any transaction still pending from the previous screen.
        idle();
        activity.<android.support.design.widget.NavigationView>findViewById(R.id.nav_view).getMenu()
                .performIdentifierAction(navId, 0);
        idle();
        assertEquals(title, activity.getSupportActionBar().getTitle());
        Fragment screen = activity.getSupportFragmentManager().findFragmentByTag(title);
        // The title doubles as the screen fragment's tag, and the tab is found by the tag format
        // FragmentPagerAdapter gives its pages.
        return screen.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab);
    }

    /** A list screen's field by name (the three list fragments share their field names, not a type). */
    @SuppressWarnings("unchecked")
    private static <T> T field(Fragment tab, String name) {
        try {
            // No setAccessible call, so only fields visible from this package can be read.
            return (T) tab.getClass().getDeclaredField(name).get(tab);
        } catch (ReflectiveOperationException e) {
            // Wrapped so a missing or inaccessible field fails the test without every caller
            // declaring checked exceptions.
            throw new AssertionError(e);
        }
    }

    private static List<Quote> quotes(Fragment tab) {
        return field(tab, "quotes");
    }

    /** The drawer item and title of the three paged list screens. */
    private static final Object[][] LIST_SCREENS = {{R.id.nav_latest, "Latest"}, {R.id.nav_popular, "Popular"},
            {R.id.nav_topliked, "Top Liked"}};

    private List<String> firstIds(int navId, String title, int tab) {
        Fragment fragment = openTab(navId, title, tab);
        waitFor(() -> !quotes(fragment).isEmpty());
        // subList throws when the first page has fewer than four quotes.
        return ids(quotes(fragment)).subList(0, 4);
    }

    private static void tap(RecyclerView recycler, int position) {
        View child = recycler.getLayoutManager().findViewByPosition(position);
        // The touch point is 10 px inside the row's top-left corner, and up follows down by 50 ms,
        // short enough to count as a tap.
        float x = child.getLeft() + 10, y = child.getTop() + 10;
        long t = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void homeSectionsFilledFromGetHomeAndHiddenWhenEmpty() {
        // Cleared so the wait below shows that the home load sets it again.
        AppConfig.appInfo = null;
        HomeFragment home = launchHome();
        waitFor(() -> AppConfig.appInfo != null);
        assertEquals(asList("11", "6", "2"), ids(home.featuredList));
        // Item 1 of the three featured quotes, the middle one, is the page shown first.
        assertEquals(1, home.pager.getCurrentItem());
        // Compared as sets: the latest section must hold ids 5 to 14, in any order.
        assertEquals(new HashSet<>(asList("14", "13", "12", "11", "10", "9", "8", "7", "6", "5")),
                new HashSet<>(ids(home.latestList)));
        assertEquals(asList("8", "4", "6", "11"), ids(home.popularList).subList(0, 4));
        // Popular and top share the first two ids but swap 6 and 11.
        assertEquals(asList("8", "4", "11", "6"), ids(home.topList).subList(0, 4));
        assertEquals(asList("27", "26", "25"), ids(home.textList).subList(0, 3));
        // The text section's adapter holds ten rows.
        assertEquals(10, home.textRecycler.getAdapter().getItemCount());
        assertEquals("10 Quotes", home.popularCountText.getText().toString());
        for (View section : sections(home)) {
            assertEquals(View.VISIBLE, section.getVisibility());
        }

        // A user the server doesn't know gets no lists ("-1"): every section is hidden.
        AppConfig.isLoggedIn = true;
        // Id "99" is a user the server does not know.
        AppConfig.currentUser = new UserProfile("99", "", "", "");
        home = launchHome();
        for (View section : sections(home)) {
            assertEquals(View.GONE, section.getVisibility());
        }
    }

    @Test
    public void featuredLikeAndUnlike() {
        HomeFragment home = launchHome();
        Quote quote = home.featuredList.get(1);
        // Like counts are strings, so the count is parsed to check the +1 and -1 below.
        int likes = Integer.parseInt(quote.getLikeCount());

        page(home.pager, 1).findViewById(R.id.ll_vp_home_like).performClick();
        waitFor(() -> quote.getIsLiked());
        assertEquals(String.valueOf(likes + 1), quote.getLikeCount());
        assertEquals("Liked", ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals(String.valueOf(likes + 1),
                ((TextView) page(home.pager, 1).findViewById(R.id.tv_home_vp_like)).getText().toString());
        // The liked quote is cached under the "image" key: only quote 6, flagged liked.
        List<Quote> cached = new CacheHelper(activity).getQuotes(activity.getString(R.string.image));
        assertEquals(asList("6"), ids(cached));
        assertTrue(cached.get(0).getIsLiked());

        // A second click on the same page unlikes, bringing the count back to its start.
        page(home.pager, 1).findViewById(R.id.ll_vp_home_like).performClick();
        waitFor(() -> !quote.getIsLiked());
        assertEquals(String.valueOf(likes), quote.getLikeCount());
        assertEquals("Unliked", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void featuredShareOffersItsPicture() {
        HomeFragment home = launchHome();
        page(home.pager, 0).findViewById(R.id.ll_vp_home_share).performClick();
        // Awaited because the share intent starts asynchronously after the click.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The started intent carries the ACTION_SEND intent in EXTRA_INTENT, as a chooser does.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Page 0 shows quote 11, and the shared picture's file name ends with that id.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/quote_11.jpg"));
    }

    @Test
    public void viewAllOpensItsScreenWithTitle() {
        HomeFragment home = launchHome();
        int[] buttons = {R.id.button_all_latest, R.id.button_all_popular, R.id.button_all_top, R.id.button_all_text};
        // The text section's button also lands on the Latest screen, so "Latest" appears twice.
        String[] titles = {"Latest", "Popular", "Top Liked", "Latest"};
        List<Class<?>> screens = asList(LatestTabFragment.class, PopularTabFragment.class,
                TopLikedTabFragment.class, LatestTabFragment.class);
        for (int i = 0; i < buttons.length; i++) {
            home.getView().findViewById(buttons[i]).performClick();
            idle();
            assertEquals(titles[i], activity.getSupportActionBar().getTitle());
            Fragment screen = activity.getSupportFragmentManager().findFragmentByTag(titles[i]);
            assertEquals(screens.get(i), screen.getClass());
            assertTrue(screen.isVisible() && home.isHidden());
            // The text section's button opens the latest screen on its text tab.
            assertEquals(i == 3 ? 1 : 0, ((ViewPager) screen.getView().findViewById(R.id.viewpager)).getCurrentItem());

            // Back must return to Home and show the home fragment again, or the next loop step
            // would click a hidden view.
            activity.onBackPressed();
            idle();
            assertEquals("Home", activity.getSupportActionBar().getTitle());
            assertTrue(home.isVisible());
        }
    }

    @Test
    public void tapOpensDetailPagesAtTappedQuote() {
        HomeFragment home = launchHome();
        idle();
        tap(home.latestRecycler, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuoteDetailsImage.class.getName(), intent.getComponent().getClassName());
        // The detail screen gets the whole latest list plus the tapped index, here 1.
        assertEquals(1, intent.getIntExtra("pos", -1));
        assertEquals(ids(home.latestList), ids((List<Quote>) intent.getSerializableExtra("arr")));
        QuoteDetailsImage details = Robolectric.buildActivity(QuoteDetailsImage.class, intent).setup().get();
        // The detail pager opens at that index.
        assertEquals(1, details.<ViewPager>findViewById(R.id.vp_details).getCurrentItem());

        // Tapping page 2's image passes the featured list with pos 2.
        page(home.pager, 2).findViewById(R.id.iv_vp_home).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("pos", -1));
        assertEquals(asList("11", "6", "2"), ids((List<Quote>) intent.getSerializableExtra("arr")));
    }

    @Test
    public void tabsShowTheirFirstPage() {
        launchHome();
        assertEquals(asList("14", "13", "12", "11"), firstIds(R.id.nav_latest, "Latest", 0));
        // Tab 0 holds image quotes and tab 1 text quotes; Popular and Top Liked show the same
        // first four text ids.
        assertEquals(asList("27", "26", "25", "24"), firstIds(R.id.nav_latest, "Latest", 1));
        assertEquals(asList("8", "4", "6", "11"), firstIds(R.id.nav_popular, "Popular", 0));
        assertEquals(asList("22", "24", "20", "18"), firstIds(R.id.nav_popular, "Popular", 1));
        assertEquals(asList("8", "4", "11", "6"), firstIds(R.id.nav_topliked, "Top Liked", 0));
        assertEquals(asList("22", "24", "20", "18"), firstIds(R.id.nav_topliked, "Top Liked", 1));
    }

    @Test
    public void nextPageOnScrollThenTheEnd() {
        launchHome();
        LatestQuotesFragment latest = (LatestQuotesFragment) openTab(R.id.nav_latest, "Latest", 0);
        // The first page brings ten quotes.
        waitFor(() -> latest.quotes.size() == 10);
        // A scroll far past the end reaches the last row and sets off the next-page load.
        latest.recyclerView.scrollBy(0, 10000);
        // Moves the looper clock on 600 ms so work posted with a delay up to that runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Page 2 adds the last four, giving 14: page 1 holds ids 14 to 5 and page 2 ids 4 to 1.
        waitFor(() -> latest.quotes.size() == 14);
        // Page 3 is empty: the end; later scrolls ask for nothing more.
        latest.recyclerView.scrollBy(0, 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> latest.reachedEnd && latest.progressBar.getVisibility() == View.GONE);
        // A third scroll once the end is reached must not ask again, so pageNumber stays at 3 and
        // the last quote stays id "1".
        latest.recyclerView.scrollBy(0, 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("1", latest.quotes.get(13).getId());
        assertEquals(3, latest.pageNumber);
        assertEquals(View.VISIBLE, latest.recyclerView.getVisibility());
    }

    /** Pages once; a view made again (as a pager's detach and attach do) starts from the first page. */
    @Test
    public void aListViewMadeAgainStartsFromTheFirstPage() {
        launchHome();
        for (Object[] screen : LIST_SCREENS) {
            Fragment tab = openTab((Integer) screen[0], (String) screen[1], 0);
            waitFor(() -> quotes(tab).size() == 10);
            MainFeedTest.<RecyclerView>field(tab, "recyclerView").scrollBy(0, 10000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            waitFor(() -> quotes(tab).size() == 14);
            // Detaching and attaching destroys and rebuilds the fragment's view without removing
            // the fragment.
            tab.getFragmentManager().beginTransaction().detach(tab).commitNow();
            tab.getFragmentManager().beginTransaction().attach(tab).commitNow();
            // Back to ten: the rebuilt view loads page 1 again instead of keeping the 14.
            waitFor(() -> quotes(tab).size() == 10);
            RecyclerView recycler = field(tab, "recyclerView");
            assertEquals(View.VISIBLE, recycler.getVisibility());
            // The adapter counts one row more than the ten quotes.
            assertEquals(11, recycler.getAdapter().getItemCount());
        }
    }

    /** Offline, a list is scrolled to its end and left before the next page is asked for. */
    @Test
    public void aListLeftBeforeItsNextPageIsAskedStaysQuiet() {
        ConnectivityManager connectivity = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        launchHome();
        for (Object[] screen : LIST_SCREENS) {
            Fragment tab = openTab((Integer) screen[0], (String) screen[1], 1);
            waitFor(() -> quotes(tab).size() == 10);
            // Offline only after the first page, so the delayed next-page work finds no network.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            MainFeedTest.<RecyclerView>field(tab, "recyclerView").scrollBy(0, 10000);
            // The screen is left before the delayed work runs.
            openTab(R.id.nav_home, "Home", 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            // The tab is no longer attached to the activity when the delayed work runs, and the
            // test needs that run to finish without throwing.
            assertEquals(null, tab.getActivity());
            // Restored so the next screen in the loop loads its first page.
            shadowOf(connectivity).setActiveNetworkInfo(online);
        }
    }

    @Test
    public void offlineThenRetryAndServerDown() {
        ConnectivityManager connectivity = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Offline before launch, so the home shows its empty layout and hides its content.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        HomeFragment home = launchHome();
        assertEquals(View.VISIBLE, home.emptyLayout.getVisibility());
        assertEquals(View.GONE, home.homeContainer.getVisibility());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        home.emptyLayout.findViewById(R.id.btn_empty_try).performClick();
        waitFor(() -> home.homeContainer.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.emptyLayout.getVisibility());
        // The retry loads the three featured quotes.
        assertEquals(3, home.featuredList.size());

        shadowOf(connectivity).setActiveNetworkInfo(null);
        PopularQuotesFragment popular = (PopularQuotesFragment) openTab(R.id.nav_popular, "Popular", 0);
        assertEquals(View.VISIBLE, popular.emptyLayout.getVisibility());
        // Opening a list screen offline shows this message at once, with no load started.
        assertEquals("No internet connection", popular.emptyText.getText().toString());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        popular.tryButton.performClick();
        waitFor(() -> popular.quotes.size() == 10);
        assertEquals(View.GONE, popular.emptyLayout.getVisibility());
        assertEquals(View.VISIBLE, popular.recyclerView.getVisibility());

        // With the server stopped, the request fails and the tab shows err_server.
        server.stop();
        TopLikesFragment top = (TopLikesFragment) openTab(R.id.nav_topliked, "Top Liked", 1);
        waitFor(() -> top.emptyLayout.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.err_server), top.emptyText.getText().toString());
    }

    @Test
    public void unknownUserGetsUnauthorisedDialog() {
        AppConfig.isLoggedIn = true;
        AppConfig.currentUser = new UserProfile("99", "", "", "");
        launchHome();
        TopLikesFragment top = (TopLikesFragment) openTab(R.id.nav_topliked, "Top Liked", 0);
        // Waits for both the dialog and the hidden progress bar, so the load has fully ended.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && top.progressBar.getVisibility() == View.GONE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The title and the message spell the word differently, and both are checked as shown.
        assertEquals("Unauthorised access", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("Unauthorized access", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Nothing is loaded for an unauthorised user.
        assertEquals(0, top.quotes.size());
    }

    @Test
    public void searchWithHitsAndWithNone() {
        launchHome();
        ActionMenuView menu = find(activity.getWindow().getDecorView(), ActionMenuView.class);
        // Expanding the menu item puts the SearchView in the action bar, and submitting its query
        // starts SearchQuotes.
        menu.getMenu().findItem(R.id.search).expandActionView();
        find(activity.getWindow().getDecorView(), SearchView.class).setQuery("love", true);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchQuotes.class.getName(), intent.getComponent().getClassName());
        assertEquals("love", intent.getStringExtra("search"));
        // A search from the home sends pos 0.
        assertEquals(0, intent.getIntExtra("pos", -1));
        SearchQuotes search = search(intent, R.id.rv_quotes);
        assertEquals("love", search.getSupportActionBar().getTitle());
        // "love" matches four quotes.
        assertEquals(4, search.<RecyclerView>findViewById(R.id.rv_quotes).getAdapter().getItemCount());

        // pos 1 searches text quotes, so the single hit shows its text in tv_quote.
        search = search(new Intent(activity, SearchQuotes.class).putExtra("search", "quiet mind").putExtra("pos", 1), R.id.rv_quotes);
        RecyclerView results = search.findViewById(R.id.rv_quotes);
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals("A quiet mind hears more than a loud one.",
                ((TextView) results.getChildAt(0).findViewById(R.id.tv_quote)).getText().toString());

        // With no hits, the empty text is awaited instead of the list, and the list stays hidden.
        search = search(new Intent(activity, SearchQuotes.class).putExtra("search", "zebra").putExtra("pos", 0), R.id.tv_empty);
        assertEquals("No quotes found", search.<TextView>findViewById(R.id.tv_empty).getText().toString());
        assertEquals(View.GONE, search.findViewById(R.id.rv_quotes).getVisibility());
    }
}
