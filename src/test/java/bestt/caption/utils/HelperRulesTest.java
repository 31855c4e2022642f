/*
 * Pins three helpers down by what they return: ApiClient.formatCount's short count text, the
 * quotes CacheHelper gives back per type, and the page requests an EndlessScrollListener subclass
 * makes as a RecyclerView grows, shrinks and scrolls. One int array is shared by the adapter and
 * the scroll helper. Each step changes the item count, notifies, scrolls and drains the main
 * looper, so the recorded pages show both the order and the number of loads.
 */
package bestt.caption.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bestt.caption.diary.R;
import bestt.caption.model.Quote;

/** The rules the adapters and lists rest on: count format, the like cache, paging on scroll. */
@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void formatCountShortensThousandsAndMillions() {
        ApiClient api = new ApiClient(app);
        assertEquals("999", api.formatCount(999));
        assertEquals("1.0K", api.formatCount(1000));
        assertEquals("1.2K", api.formatCount(1234));
        // 999999 has to come out as 1.0M, not 1000.0K: a count that rounds up to a thousand of one
        // unit moves to the next unit.
        assertEquals("1.0M", api.formatCount(999999));
        assertEquals("3.4M", api.formatCount(3400000));
    }

    @Test
    public void cacheKeepsOneRowAQuoteListedByType() {
        CacheHelper cache = new CacheHelper(app);
        Quote text = new Quote("21", "5", "Friendship", "", "", "It's a long walk", "9", true, "140", "0");
        // The image quote goes in first, so the text list must leave it out; read back, it gives
        // the second URL, the _s one, as getImageName.
        cache.updateQuote(new Quote("3", "3", "Nature", "http://h/q3.png", "http://h/q3_s.png", "", "7", true, "85", "2"));
        cache.updateQuote(text);
        // The same object is changed and stored again, and the assertions below require it to be
        // replaced, not added: one text row, like count 8, not liked.
        text.setLikeCount("8");
        text.setIsLiked(false);
        cache.updateQuote(text);
        List<Quote> texts = cache.getQuotes(app.getString(R.string.text));
        assertEquals(1, texts.size());
        assertEquals("It's a long walk", texts.get(0).getQuote());
        assertEquals("8", texts.get(0).getLikeCount());
        assertFalse(texts.get(0).getIsLiked());
        List<Quote> images = cache.getQuotes(app.getString(R.string.image));
        assertEquals(1, images.size());
        assertEquals("http://h/q3_s.png", images.get(0).getImageName());
    }

    /** Rows 100 px high in a 300 px list; count[0] rows; scrolled to position after each change. */
    private void scroll(RecyclerView list, int[] count, int size, int position) {
        count[0] = size;
        list.getAdapter().notifyDataSetChanged();
        list.scrollToPosition(position);
        // Idling the main looper runs the layout and scroll callbacks that the change posted, so
        // the listener has seen this step before the next one starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list(Activity activity, LinearLayoutManager manager, EndlessScrollListener listener,
                              final int[] count) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(manager);
        list.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = new View(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return count[0];
            }
        });
        list.addOnScrollListener(listener);
        // The fixed 300 px height keeps three rows on screen; each call replaces the activity's
        // content, so only the newest list is laid out.
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        return list;
    }

    /** Logs each load as "page/total". */
    private static class Loads extends EndlessScrollListener {
        final List<String> pages = new ArrayList<>();

        Loads(LinearLayoutManager manager) {
            super(manager);
        }

        Loads(GridLayoutManager manager) {
            super(manager);
        }

        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            pages.add(page + "/" + totalItemsCount);
        }
    }

    @Test
    public void endlessScrollAsksEachPageOnceAsTheListGrows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] count = {20};
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        Loads loads = new Loads(manager);
        RecyclerView list = list(activity, manager, loads, count);
        // Linear trace: at the top of 20 rows nothing loads; at the end, page 1 of 20; back at row
        // 10, nothing new; grown to 30 and at its end, page 2; shrunk to 10, nothing; at the end
        // of 20 again, page 1, so a shrink starts the paging over.
        scroll(list, count, 20, 0);
        scroll(list, count, 20, 19);
        scroll(list, count, 20, 10);
        scroll(list, count, 30, 29);
        scroll(list, count, 10, 0);
        scroll(list, count, 20, 19);
        assertEquals(List.of("1/20", "2/30", "1/20"), loads.pages);

        // a grid of two asks within five rows of its end: 14 items, three rows shown
        GridLayoutManager grid = new GridLayoutManager(activity, 2);
        loads = new Loads(grid);
        // Seven rows of two, with rows 0 to 2 shown, leave four rows after the last visible one,
        // so the load comes without any scrolling.
        scroll(list(activity, grid, loads, count), count, 14, 0);
        assertEquals(List.of("1/14"), loads.pages);
    }
}
