/*
 * Checks the quote, category, collection and maker adapters inside a RecyclerView of a bare
 * AppCompatActivity. The data comes from quotes and categories that the inherited helpers fetch
 * from ApiStubServer. show() installs an adapter and lays out every row. view() and text() read a
 * row's views by adapter position, and detail() and chosen() inspect the activity that a tap
 * started. The tests cover count formatting, footer spinners, taps on rows with and without a
 * position, and liking through the server. They also cover sharing, filtering categories, and
 * confirmed deletes in the collection.
 */
package bestt.caption.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import bestt.caption.ApiTestBase;
import bestt.caption.callback.DualListResultCallback;
import bestt.caption.callback.ItemListResultCallback;
import bestt.caption.diary.MyCollectionDetail;
import bestt.caption.diary.QuoteDetailsImage;
import bestt.caption.diary.QuoteDetailsText;
import bestt.caption.diary.R;
import bestt.caption.model.CategoryItem;
import bestt.caption.model.Quote;
import bestt.caption.model.UserProfile;
import bestt.caption.network.CategoryLoaderTask;
import bestt.caption.network.QuotesListTask;
import bestt.caption.utils.ApiClient;
import bestt.caption.utils.AppConfig;
import bestt.caption.utils.CacheHelper;
import bestt.caption.utils.ItemClickHelper;

/** The adapters in a RecyclerView of a started activity, over quotes the tasks fetch from the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QuoteAdaptersTest extends ApiTestBase {

    /**
     * A bare AppCompatActivity serves as host, so only the adapters' own behaviour is involved.
     */
    private AppCompatActivity activity;
    private ApiClient api;

    @Before
    public void startActivity() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Built on the activity so that performImageAction can start its chooser from it.
        api = new ApiClient(activity);
    }

    /** The adapter as the activity's list; the NestedScrollView lets all rows lay out. */
    private RecyclerView show(RecyclerView.Adapter adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        NestedScrollView scroll = new NestedScrollView(activity);
        scroll.addView(list);
        activity.setContentView(scroll);
        // Idling the main looper completes the layout, so every row has a view holder before the
        // test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private View view(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition gives null for a row that was not laid out, so asking
        // for one fails with a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private String text(RecyclerView list, int position, int id) {
        return ((TextView) view(list, position, id)).getText().toString();
    }

    /** The detail activity started last, run with its intent (parcelled): its pager is at position. */
    private ViewPager detail(Class<? extends Activity> type, int position) {
        Parcel parcel = Parcel.obtain();
        // Writing the intent to a Parcel and reading it back makes the extras go through
        // parcelling, as they would in a real activity start.
        shadowOf(activity).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Starts the detail activity with that intent and reads the pager's position, which shows
        // which index the adapter passed along.
        ViewPager pager = Robolectric.buildActivity(type, intent).setup().get().findViewById(R.id.vp_details);
        assertEquals(position, pager.getCurrentItem());
        return pager;
    }

    /** The ACTION_SEND of the chooser started last. */
    private Intent chosen(String type) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND in EXTRA_INTENT, and that inner intent carries
        // the type and the payload.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        return send;
    }

    @Test
    public void imageRowsShowCountsFormattedAndFooterHidesAndTapOpensDetail() {
        QuotePagingAdapter paging = new QuotePagingAdapter(activity, fetchQuotes("image_quotes_popular", 1, "", ""));
        RecyclerView list = show(paging);
        // Counts are abbreviated with one decimal, for example a view count in the millions shows
        // as "1.5M".
        assertEquals("1.5M", text(list, 0, R.id.tv_img_views));
        assertEquals("1.2K", text(list, 1, R.id.tv_img_likes));
        // Ten quotes fill positions 0 to 9, so position 10 is the footer row with its progress
        // spinner.
        View spinner = view(list, 10, R.id.pb);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        paging.hideProgress();
        assertEquals(View.GONE, spinner.getVisibility());
        view(list, 1, R.id.iv_by_cat).performClick();
        // Tapping row 1 opens QuoteDetailsImage at page 1 with all ten quotes of the list.
        assertEquals(10, detail(QuoteDetailsImage.class, 1).getAdapter().getCount());

        list = show(new QuoteImageAdapter(activity, fetchQuotes("image_quotes_search", 1, "", "love")));
        view(list, 2, R.id.iv_by_cat).performClick();
        detail(QuoteDetailsImage.class, 2);

        list = show(new HomeQuoteAdapter(activity, fetchQuotes("image_quotes_top_likes", 1, "", "")));
        assertEquals("1.2M", text(list, 0, R.id.tv_home_like));

        // a page past the end: the footer is the only row and shows no spinner
        list = show(new QuoteTextWithLoaderAdapter(activity, fetchQuotes("text_quotes_latest", 3, "", "")));
        // Page 3 of latest text quotes is empty.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, view(list, 0, R.id.pb).getVisibility());
    }

    /** Two lists of one kind: each adapter hides the spinner of its own footer. */
    @Test
    public void eachListHidesItsOwnFooterSpinner() {
        ArrayList<Quote> images = fetchQuotes("image_quotes_popular", 1, "", "");
        ArrayList<Quote> texts = fetchQuotes("text_quotes_popular", 1, "", "");
        QuotePagingAdapter firstImages = new QuotePagingAdapter(activity, images);
        // Both adapters share one quote list but each has its own footer. Hiding the first footer
        // must leave the second one visible.
        View first = view(show(firstImages), 10, R.id.pb);
        View second = view(show(new QuotePagingAdapter(activity, images)), 10, R.id.pb);
        firstImages.hideProgress();
        assertEquals(View.GONE, first.getVisibility());
        assertEquals(View.VISIBLE, second.getVisibility());

        QuoteTextWithLoaderAdapter firstTexts = new QuoteTextWithLoaderAdapter(activity, texts);
        first = view(show(firstTexts), 10, R.id.pb);
        second = view(show(new QuoteTextWithLoaderAdapter(activity, texts)), 10, R.id.pb);
        firstTexts.hideProgress();
        assertEquals(View.GONE, first.getVisibility());
        assertEquals(View.VISIBLE, second.getVisibility());
    }

    /** Until the next layout after a list change a row has no position (-1): it binds by its index, taps do nothing. */
    @Test
    public void textRowsWithoutAPositionBindAndIgnoreTaps() {
        ArrayList<Quote> texts = fetchQuotes("text_quotes_popular", 1, "", "");
        for (RecyclerView.Adapter adapter : Arrays.asList(new QuoteTextAdapter(activity, texts),
                new QuoteTextViewAdapter(activity, texts), new QuoteTextWithLoaderAdapter(activity, texts))) {
            RecyclerView list = show(adapter);
            // A holder created and bound outside the RecyclerView has no adapter position, so
            // binding must use the index it is given, here 1.
            RecyclerView.ViewHolder unplaced = adapter.createViewHolder(list, adapter.getItemViewType(1));
            adapter.bindViewHolder(unplaced, 1);
            assertEquals(texts.get(1).getQuote(), ((TextView) unplaced.itemView.findViewById(R.id.tv_quote)).getText().toString());
            List<View> taps = Arrays.asList(view(list, 1, R.id.ll_text_like), view(list, 1, R.id.ll_text_share),
                    view(list, 1, R.id.ll_text));
            // notifyDataSetChanged leaves the laid-out holders without a position until the next
            // layout, which is when the clicks below happen.
            adapter.notifyDataSetChanged();
            for (View tap : taps) {
                tap.performClick();
            }
            // None of the like, share or open taps started an activity.
            assertEquals(null, shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void textQuoteLikeAndUnlikeGoThroughTheServer() {
        // A logged-in user 1 makes the like button send a request to the server instead of asking
        // for a login.
        AppConfig.isLoggedIn = true;
        AppConfig.currentUser = new UserProfile("1", "Anna Berg", "anna@example.com", "");
        final RecyclerView list = show(new QuoteTextWithLoaderAdapter(activity, fetchQuotes("text_quotes_popular", 1, "1", "")));
        assertEquals("1.5K", text(list, 0, R.id.tv_like_text));
        assertEquals("3.2K", text(list, 0, R.id.tv_views_text));
        CacheHelper cache = new CacheHelper(activity);
        // The first tap likes row 1, raising its count from 112 to 113. The second tap unlikes it,
        // back to 112.
        for (final String count : new String[]{"113", "112"}) {
            boolean liked = count.equals("113");
            view(list, 1, R.id.ll_text_like).performClick();
            // The count changes only once the server answers, so the test waits for the text of
            // the row.
            waitFor(() -> text(list, 1, R.id.tv_like_text).equals(count));
            ImageView icon = (ImageView) view(list, 1, R.id.iv_like_text);
            assertEquals(liked ? R.mipmap.ic_like_grey_hover : R.mipmap.ic_like_grey,
                    shadowOf(icon.getDrawable()).getCreatedFromResId());
            // The change is written to the cache under the text key, where quote 24 is the first
            // entry, and to the server, where it is second on the popular page.
            Quote row = cache.getQuotes(activity.getString(R.string.text)).get(0);
            assertEquals("24", row.getId());
            assertEquals(count, row.getLikeCount());
            assertEquals(liked, row.getIsLiked());
            assertEquals(liked, fetchQuotes("text_quotes_popular", 1, "1", "").get(1).getIsLiked());
        }
    }

    @Test
    public void shareSendsTheQuoteTextOrPictureThroughAChooser() {
        ArrayList<Quote> quiet = fetchQuotes("text_quotes_search", 1, "", "quiet mind");
        RecyclerView list = show(new QuoteTextAdapter(activity, quiet));
        view(list, 0, R.id.ll_text_share).performClick();
        String shared = chosen("text/plain").getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is the quote followed by a blank line and then further text.
        assertTrue(shared.startsWith(quiet.get(0).getQuote() + "\n\n"));

        Quote top = fetchQuotes("image_quotes_popular", 1, "", "").get(0);
        api.performImageAction("share", top.getImage(), top.getId());
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Uri uri = chosen("image/*").getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture of quote 8 is saved as share/quote_8.jpg in the cache directory and shared
        // through the app's FileProvider authority.
        assertEquals("content://bestt.caption.diary.fileprovider/share/quote_8.jpg", uri.toString());
        File file = new File(activity.getCacheDir(), "share/quote_8.jpg");
        // Decoding the saved file proves it is a readable image, 480 pixels wide.
        assertEquals(480, BitmapFactory.decodeFile(file.getPath()).getWidth());
    }

    @Test
    public void textTapOpensTheDetailPagerAtTheTappedQuote() {
        ArrayList<Quote> latest = fetchQuotes("text_quotes_latest", 1, "", "");
        RecyclerView list = show(new QuoteTextViewAdapter(activity, latest));
        view(list, 3, R.id.ll_text).performClick();
        ViewPager pager = detail(QuoteDetailsText.class, 3);
        boolean shown = false;
        // The pager keeps only the pages near the current one as children, so the test looks for
        // the tapped quote among them.
        for (int i = 0; i < pager.getChildCount(); i++) {
            shown |= ((TextView) pager.getChildAt(i)).getText().toString().equals(latest.get(3).getQuote());
        }
        assertTrue(shown);
    }

    @Test
    public void categoryFilterAndTapGiveTheCategory() {
        List<ArrayList<CategoryItem>> images = fetchCategories();
        final CategoryAdapter adapter = new CategoryAdapter(activity, images.get(0));
        final RecyclerView list = show(adapter);
        // The row's background becomes a GradientDrawable only after some delay, so the test waits
        // for it before touching rows.
        waitFor(() -> view(list, 0, R.id.view_cat).getBackground() instanceof GradientDrawable);
        final int[] tapped = {-1};
        list.addOnItemTouchListener(new ItemClickHelper(activity, (view, position) -> tapped[0] = position));
        View row = list.findViewHolderForAdapterPosition(2).itemView;
        // A down and an up at the same point inside row 2 make a tap, which ItemClickHelper
        // reports with that row's position.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, row.getTop() + 10, 0));
        }
        assertEquals("3", adapter.getCategoryId(tapped[0]));

        // The filter ignores case. "LI" keeps only Life, category id 2, and getCategoryId then
        // indexes the filtered list.
        adapter.getFilter().filter("LI");
        waitFor(() -> adapter.getItemCount() == 1);
        assertEquals("Life", text(list, 0, R.id.textView));
        assertEquals("2", adapter.getCategoryId(0));
        adapter.getFilter().filter("zz");
        waitFor(() -> adapter.getItemCount() == 0);
        // An empty filter restores all four image categories.
        adapter.getFilter().filter("");
        waitFor(() -> adapter.getItemCount() == 4);
    }

    @Test
    public void collectionOpensSharesAndDeletesAfterTheConfirm() throws Exception {
        // The collection reads files from a folder named after the app in external storage. Both
        // files are empty, which is enough for open, share and delete.
        File dir = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name));
        dir.mkdirs();
        ArrayList<String> files = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            File file = new File(dir, name);
            file.createNewFile();
            files.add(file.getPath());
        }
        RecyclerView list = show(new MyCollectionAdapter(activity, files));
        view(list, 1, R.id.iv_my).performClick();
        // Tapping row 1 opens MyCollectionDetail at page 1.
        detail(MyCollectionDetail.class, 1);
        view(list, 1, R.id.iv_my_share).performClick();
        Uri uri = chosen("image/*").getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.toString().startsWith("content://bestt.caption.diary.fileprovider/"));
        assertTrue(uri.toString().endsWith("/b.jpg"));

        // two taps open two dialogs on one file; the second confirm finds it gone and deletes nothing
        view(list, 0, R.id.iv_my_delete).performClick();
        view(list, 0, R.id.iv_my_delete).performClick();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        assertTrue(new File(dir, "a.jpg").exists());
        for (Dialog dialog : dialogs.subList(dialogs.size() - 2, dialogs.size())) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(new File(dir, "a.jpg").exists());
        assertTrue(new File(dir, "b.jpg").exists());
        // The adapter removes the deleted path from the list it was given, so the caller's list
        // changes too.
        assertEquals(Arrays.asList(new File(dir, "b.jpg").getPath()), files);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void makerPickersShowFontsAndColours() {
        RecyclerView list = show(new FontAdapter(activity, new ArrayList<>(Arrays.asList("Sans.ttf", "Serif.ttf"))));
        // The font name is shown without its file extension.
        assertEquals("Serif", text(list, 1, R.id.tv_bottom_font));
        list = show(new ColorAdapter(activity, new ArrayList<>(Arrays.asList(0xffff0000))));
        // Each colour is applied to its swatch as a colour filter.
        assertTrue(((ImageView) view(list, 0, R.id.iv_edit_text_color)).getColorFilter() != null);
    }
}
