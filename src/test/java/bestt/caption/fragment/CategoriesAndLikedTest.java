/*
 * Drives MainActivity under Robolectric through its navigation drawer and checks the categories
 * screen, the QuotesByCategory activity opened from it, and the liked screen against fixed server
 * data. Helpers fire a drawer item, switch the screen's view pager to a tab and find that tab's
 * list by the fragment argument "someInt". They then read the rows' texts, or the adapter's quote
 * ids by reflection. Every step that posts work is followed by idling the main looper, and loads
 * are awaited with the inherited waitFor before any assertion. One test forces error states by
 * swapping the caption.api.url system property and the shadow network info, and restores each
 * before retrying.
 */
package bestt.caption.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import bestt.caption.ApiTestBase;
import bestt.caption.diary.MainActivity;
import bestt.caption.diary.QuotesByCategory;
import bestt.caption.diary.R;
import bestt.caption.model.Quote;

/** Categories, one category's quotes and the liked-quotes screen, opened from MainActivity's drawer. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesAndLikedTest extends ApiTestBase {

    /**
     * setup() drives the activity through create, start and resume, so its drawer and first
     * fragment exist before a test touches them.
     */
    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A tap on a drawer item. */
    private void open(MainActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // performIdentifierAction only runs the selection handling; idling lets the fragment
        // transaction and anything it posts run before the caller looks for the new screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of the shown screen's page at position (its tab). */
    private RecyclerView page(MainActivity activity, int position, int list) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(position);
        // The pager creates the page for the new current item only when the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        // The child fragments of the screen in frame_layout are matched by their "someInt"
        // argument against the position, not by their place in this list.
        for (Fragment f : activity.getSupportFragmentManager()
                .findFragmentById(R.id.frame_layout).getChildFragmentManager().getFragments()) {
            if (f.getArguments().getInt("someInt") == position) {
                return f.getView().findViewById(list);
            }
        }
        // Reached when no child fragment carries that position.
        return null;
    }

    private List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Only attached child views are read, so rows outside the laid-out area are not in the
        // result.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.textView)).getText().toString());
        }
        return names;
    }

    /** The first view of a type under view (the expanded SearchView of the action bar). */
    private static <T> T find(View view, Class<T> type) {
        // A depth-first search that returns the view itself when it already has the type, so the
        // first match in child order wins.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A tap on a row as ItemClickHelper sees it: down and up at the row's centre. */
    private void tap(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        // getLeft and getTop are relative to the RecyclerView, which is the coordinate space
        // dispatchTouchEvent on the list expects.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up share one timestamp, so the pair is a tap with no hold time; the idle
        // afterwards runs the click handling and any startActivity it makes.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The ids of the quotes the list's adapter holds (its rows show no id). */
    @SuppressWarnings("unchecked")
    private List<String> ids(RecyclerView list) throws Exception {
        // The adapter's declared field "quotes" is read directly; if its class has no such field,
        // NoSuchFieldException fails the test.
        Field field = list.getAdapter().getClass().getDeclaredField("quotes");
        field.setAccessible(true);
        List<String> ids = new ArrayList<>();
        for (Quote quote : (List<Quote>) field.get(list.getAdapter())) {
            ids.add(quote.getId());
        }
        return ids;
    }

    /** A view of the shown screen by id; read while its pager shows no page (error states). */
    private View screen(MainActivity activity, int id) {
        // Used when the screen shows its empty layout instead of the pager, so no tab fragment is
        // there to search.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView().findViewById(id);
    }

    private QuotesByCategory category(Intent intent) {
        QuotesByCategory activity = Robolectric.buildActivity(QuotesByCategory.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_quotes);
        // A set adapter is the sign that the category's quotes have loaded.
        waitFor(() -> list.getAdapter() != null);
        return activity;
    }

    @Test
    public void categoriesSortedFilteredAndATapOpensThatCategorysQuotes() throws Exception {
        MainActivity activity = main();
        open(activity, R.id.nav_categories);
        // The pager becomes visible once the categories have loaded.
        waitFor(() -> activity.findViewById(R.id.viewpager).getVisibility() == View.VISIBLE);
        RecyclerView images = page(activity, 0, R.id.rv_category);
        // The image tab's names come back in alphabetical order.
        assertEquals(Arrays.asList("Life", "Love", "Motivation", "Nature"), names(images));

        // The second row of the sorted grid is Love (id 1): its image quotes, newest first.
        tap(images, 1);
        QuotesByCategory love = category(shadowOf(activity).getNextStartedActivity());
        assertEquals("Love", love.getSupportActionBar().getTitle());
        // Four ids that step down by four: 13, 9, 5, 1.
        assertEquals(Arrays.asList("13", "9", "5", "1"), ids(love.findViewById(R.id.rv_quotes)));

        // Tab 1 holds the text categories.
        RecyclerView texts = page(activity, 1, R.id.rv_category);
        assertEquals(Arrays.asList("Friendship", "Humor", "Wisdom"), names(texts));
        // Clicking the search item expands its SearchView into the action bar, where find then
        // locates it from the decor view.
        activity.findViewById(R.id.search).performClick();
        SearchView search = find(activity.getWindow().getDecorView(), SearchView.class);
        // "O" keeps Humor and Wisdom but not Friendship, which has no o, so matching ignores case.
        search.setQuery("O", false);
        waitFor(() -> texts.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Humor", "Wisdom"), names(texts));
        // "zz" matches no name, so the adapter is emptied, not left at its last result.
        search.setQuery("zz", false);
        waitFor(() -> texts.getAdapter().getItemCount() == 0);
        search.setQuery("hum", false);
        waitFor(() -> texts.getAdapter().getItemCount() == 1);

        // The filtered row 0 is Humor (id 7), not the full list's first category.
        tap(texts, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("7", intent.getStringExtra("cid"));
        // pos 1 is the text tab the tapped grid sits on.
        assertEquals(1, intent.getIntExtra("pos", -1));
        QuotesByCategory humor = category(intent);
        assertEquals("Humor", humor.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("26", "23", "20", "17"), ids(humor.findViewById(R.id.rv_quotes)));
    }

    @Test
    public void serverErrorAndOfflineShowTheirMessageAndRetryLoads() {
        MainActivity activity = main();
        // Saved so the real address can be restored before the retry.
        String url = System.getProperty("caption.api.url");
        // Nothing listens on port 1 of the loopback address, so the request fails and the screen
        // takes its server-error path.
        System.setProperty("caption.api.url", "http://127.0.0.1:1/api.php");
        open(activity, R.id.nav_categories);
        waitFor(() -> screen(activity, R.id.ll_empty).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.err_server), ((TextView) screen(activity, R.id.tv_empty)).getText().toString());
        // The same error text is shown in the empty layout and as a toast, and the progress bar is
        // hidden.
        assertEquals(activity.getString(R.string.err_server), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen(activity, R.id.pb_cat).getVisibility());

        System.setProperty("caption.api.url", url);
        screen(activity, R.id.btn_empty_try).performClick();
        waitFor(() -> activity.findViewById(R.id.viewpager).getVisibility() == View.VISIBLE);
        // Four image categories once the retry succeeds.
        assertEquals(4, page(activity, 0, R.id.rv_category).getAdapter().getItemCount());

        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // A null active network makes the app treat the device as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        open(activity, R.id.nav_categories);
        // Asserted right after open with no waitFor: the offline message is already in place once
        // the looper has idled.
        assertEquals(View.VISIBLE, screen(activity, R.id.ll_empty).getVisibility());
        assertEquals(activity.getString(R.string.err_internet_not_conn), ((TextView) screen(activity, R.id.tv_empty)).getText().toString());

        shadowOf(manager).setActiveNetworkInfo(network);
        screen(activity, R.id.btn_empty_try).performClick();
        waitFor(() -> activity.findViewById(R.id.viewpager).getVisibility() == View.VISIBLE);
        // Three text categories on tab 1 after going back online.
        assertEquals(3, page(activity, 1, R.id.rv_category).getAdapter().getItemCount());
    }

    @Test
    public void quotesLikedOnHomeAndInAListShowInTheirLikedTab() throws Exception {
        MainActivity activity = main();
        open(activity, R.id.nav_liked);
        // Both liked tabs start empty and show err_no_quotes_found.
        for (int tab = 0; tab < 2; tab++) {
            RecyclerView list = page(activity, tab, R.id.rv_latest);
            waitFor(() -> list.getAdapter() != null);
            // The list's parent is the tab's view that also holds the empty layout.
            View tabView = (View) list.getParent();
            assertEquals(View.VISIBLE, tabView.findViewById(R.id.ll_empty).getVisibility());
            assertEquals(activity.getString(R.string.err_no_quotes_found),
                    ((TextView) tabView.findViewById(R.id.tv_empty)).getText().toString());
        }

        // The featured quote the home feed opens on (6, the second) and the first Friendship text quote (24).
        open(activity, R.id.nav_home);
        // The like button appears once the featured pager has its pages.
        waitFor(() -> activity.findViewById(R.id.ll_vp_home_like) != null);
        activity.findViewById(R.id.ll_vp_home_like).performClick();
        waitFor(() -> "Liked".equals(ShadowToast.getTextOfLatestToast()));
        // Cleared so the next wait cannot pass on this earlier "Liked" toast.
        ShadowToast.reset();
        // Built by hand with the extras a tap on the Friendship category would send: cid 5, its
        // name, and pos 1 for the text tab.
        Intent intent = new Intent(activity, QuotesByCategory.class).putExtra("cid", "5").putExtra("cname", "Friendship").putExtra("pos", 1);
        RecyclerView list = category(intent).findViewById(R.id.rv_quotes);
        // Lays out the rows so getChildAt(0) returns the first quote's view.
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).findViewById(R.id.ll_text_like).performClick();
        waitFor(() -> "Liked".equals(ShadowToast.getTextOfLatestToast()));

        open(activity, R.id.nav_liked);
        RecyclerView images = page(activity, 0, R.id.rv_latest);
        waitFor(() -> images.getAdapter() != null);
        // Each tab shows only the quote liked for it: 6 in the image tab, 24 in the text tab.
        assertEquals(Arrays.asList("6"), ids(images));
        RecyclerView texts = page(activity, 1, R.id.rv_latest);
        waitFor(() -> texts.getAdapter() != null);
        assertEquals(Arrays.asList("24"), ids(texts));
    }

    /** The search items of the action bar's menu, once the posted menu rebuild has run. */
    private int searchItems(MainActivity activity) {
        // The menu rebuild is posted, so idling lets it run before the items are counted.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = find(activity.getWindow().getDecorView(), ActionMenuView.class).getMenu();
        int count = 0;
        for (int i = 0; i < menu.size(); i++) {
            // Items are counted instead of looked up with findItem, so a search item added twice
            // would show as 2.
            count += menu.getItem(i).getItemId() == R.id.search ? 1 : 0;
        }
        return count;
    }

    @Test
    public void theDrawerRebuildsTheActionBarMenuForTheChosenScreen() {
        MainActivity activity = main();
        open(activity, R.id.nav_liked);
        assertEquals(1, searchItems(activity));
        open(activity, R.id.nav_upload_text);
        assertEquals(0, searchItems(activity));

        open(activity, R.id.nav_latest);
        // Latest and then Home, to check that returning to Home leaves one search item rather than
        // piling up another.
        open(activity, R.id.nav_home);
        assertEquals(1, searchItems(activity));
    }
}
