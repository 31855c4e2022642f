/*
 * Robolectric tests that drive MakeQuotesActivity as a user would, opened from MainActivity's
 * drawer, with ApiTestBase's local API. They cover the text panel (done keeps edits, Back drops
 * them), background colour, cropped picture and aspect ratio, saving into My Quotes and then
 * opening, sharing and deleting there, a denied storage permission, and the My Quotes grid's
 * background scans. Input goes in as real touch and key events, and the main looper is idled after
 * each step so posted work runs before the asserts.
 */
package bestt.caption.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import abak.tr.com.boxedverticalseekbar.BoxedVertical;
import bestt.caption.ApiTestBase;

/** The quote maker as MainActivity's drawer starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeQuotesActivityTest extends ApiTestBase {

    /**
     * Set by openMaker or by a test directly; drawer and myQuotesPage act on it.
     */
    private MainActivity main;

    private MakeQuotesActivity openMaker() {
        // Robolectric only records the activity the drawer starts, so the maker is built by hand
        // from that intent.
        main = Robolectric.setupActivity(MainActivity.class);
        drawer(R.id.nav_make_quote);
        Intent next = shadowOf(main).getNextStartedActivity();
        MakeQuotesActivity maker = Robolectric.buildActivity(MakeQuotesActivity.class, next).setup().get();
        // Runs the maker's posted startup work before the test touches its views.
        idle();
        return maker;
    }

    /**
     * Fires the menu item's action as a tap in the navigation drawer would, without opening the
     * drawer.
     */
    private void drawer(int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event gets the current time as both its down time and its event time.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /** Taps the row at position of a horizontal colour list. */
    private static void tapRow(MakeQuotesActivity a, int listId, int position) {
        RecyclerView list = a.findViewById(listId);
        // getChildAt counts laid-out children, so position matches the adapter position only while
        // the list starts at its first row.
        View row = list.getChildAt(position);
        // Tapping the list at the row's centre goes through the list's item touch listener, as a
        // finger would.
        tap(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
    }

    private static void click(MakeQuotesActivity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    @Test
    public void editDoneAndBack() {
        MakeQuotesActivity a = openMaker();
        TextView quote = a.findViewById(R.id.tv);
        TextView field = a.findViewById(R.id.et_edit_text_quote);
        View panel = a.findViewById(R.id.rl_text);
        // The size before any edit, to show that opening and closing the panel with no changes
        // keeps it.
        float startSize = quote.getTextSize();

        click(a, R.id.iv_edit_quote);
        assertEquals(View.VISIBLE, panel.getVisibility());
        click(a, R.id.iv_edit_text_done);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(startSize, quote.getTextSize(), 0.01);

        click(a, R.id.iv_edit_quote);
        field.setText("Be kind");
        // Colour, font, bold, size and alignment are all changed, so the done press below must
        // apply every one of them.
        tapRow(a, R.id.rv_edit_text_color, 2);
        a.fontPager.setCurrentItem(2);
        click(a, R.id.iv_edit_text_bold);
        BoxedVertical slider = a.findViewById(R.id.boxed_vertical);
        // A down and up at the slider's top, y 0, sets it to its maximum.
        touch(slider, MotionEvent.ACTION_DOWN, 5, 0);
        touch(slider, MotionEvent.ACTION_UP, 5, 0);
        click(a, R.id.iv_edit_text_align);
        click(a, R.id.iv_edit_text_done);
        assertEquals("Be kind", quote.getText().toString());
        assertEquals((int) a.colors.get(2), quote.getCurrentTextColor());
        assertEquals(Typeface.create(Typeface.createFromAsset(a.getAssets(), "fonts/" + a.fontNames.get(2)),
                Typeface.BOLD), quote.getTypeface());
        // The slider's top is its max, 50 in the layout.
        assertEquals(50 * a.getResources().getDisplayMetrics().scaledDensity, quote.getTextSize(), 0.01);
        assertEquals(Gravity.END, quote.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);

        // Second round: every setting is changed, then Back is sent before the keyboard, which
        // must throw all of the changes away.
        click(a, R.id.iv_edit_quote);
        field.setText("Be loud");
        tapRow(a, R.id.rv_edit_text_color, 4);
        a.fontPager.setCurrentItem(0);
        click(a, R.id.iv_edit_text_bold);
        click(a, R.id.iv_edit_text_align);
        View root = a.getWindow().getDecorView();
        // Sent through the window's pre-IME dispatch, the path Back takes while the keyboard is
        // up.
        root.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(View.GONE, panel.getVisibility());
        // The field is reset to what the quote last showed, so the next edit starts from the last
        // done state.
        assertEquals("Be kind", field.getText().toString());
        assertEquals((int) a.colors.get(2), field.getCurrentTextColor());
        assertTrue(field.getTypeface().isBold());
        assertEquals(quote.getTextSize(), field.getTextSize(), 0.01);
        assertEquals(Gravity.END, field.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        click(a, R.id.iv_edit_quote);
        // The font pager also goes back to the font last applied, not the one picked before Back.
        assertEquals(2, a.fontPager.getCurrentItem());
    }

    @Test
    public void backgroundColourCroppedPictureAndRatio() throws Exception {
        MakeQuotesActivity a = openMaker();
        ImageView background = a.findViewById(R.id.iv_bg_quotemaker);
        View maker = a.findViewById(R.id.rl_quotemaker);
        click(a, R.id.iv_quotemaer_bg);
        tapRow(a, R.id.rv_bg_color, 3);
        // A colour pick clears any picture so the colour shows.
        assertNull(background.getDrawable());
        assertEquals((int) a.colors.get(3), ((ColorDrawable) background.getBackground()).getColor());

        int width = a.getResources().getDisplayMetrics().widthPixels;
        // The first ratio press makes the maker square: as tall as the screen is wide.
        click(a, R.id.iv_quotemaer_ratio);
        assertEquals(width, maker.getHeight());
        click(a, R.id.iv_quotemaer_bgimage);
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The cropper's own picker request is answered with a 300 by 200 PNG from the cache
        // directory.
        File picture = new File(a.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result goes from the cropper to the maker: the picked file goes to the cropper,
        // whose result intent and code are then passed back to the maker.
        shadowOf(cropper).receiveResult(shadowOf(cropper).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent result = shadowOf(cropper).getResultIntent();
        shadowOf(a).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), result);
        // The host's MediaStore gives a stand-in bitmap, so the square is checked on the cropped file.
        Bitmap cropped = BitmapFactory.decodeStream(new FileInputStream(CropImage.getActivityResult(result).getUri().getPath()));
        // The cropped file is square although the source was 300 by 200.
        assertEquals(cropped.getWidth(), cropped.getHeight());
        assertTrue(background.getDrawable() instanceof BitmapDrawable);
        // Once a picture is set, the colour underneath becomes transparent.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) background.getBackground()).getColor());

        click(a, R.id.iv_quotemaer_ratio);
        // The second press fills from the maker's top to the bottom of its parent.
        assertEquals(((View) maker.getParent()).getHeight() - maker.getTop(), maker.getHeight());
    }

    private File[] myQuotes() {
        // listFiles gives null when the folder does not exist, which the denied-permission test
        // relies on.
        return new File(Environment.getExternalStorageDirectory(), "Caption Diary/My Quotes").listFiles();
    }

    private View myQuotesPage(int index) {
        Fragment tabs = main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        // The tag is the one FragmentPagerAdapter gives its page fragments, so index picks the
        // tab.
        return tabs.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index)
                .getView();
    }

    @Test
    public void savedQuoteShowsInMyQuotesToShareAndDelete() throws Exception {
        // Granted up front, so the save goes straight to writing without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MakeQuotesActivity a = openMaker();
        click(a, R.id.iv_edit_save);
        // Saving finishes asynchronously; the quote_saved toast marks the end.
        waitFor(() -> a.getString(R.string.quote_saved).equals(ShadowToast.getTextOfLatestToast()));
        File saved = myQuotes()[0];
        // The saved image is as wide as the maker view, so it is drawn from that view at its size.
        assertEquals(a.findViewById(R.id.rl_quotemaker).getWidth(), BitmapFactory.decodeStream(new FileInputStream(saved)).getWidth());
        click(a, R.id.iv_edit_close);
        assertTrue(a.isFinishing());

        drawer(R.id.nav_my_quotes);
        // Waits for page 1 and then page 0 to list the one saved file, so both tabs have scanned
        // before any row is touched.
        for (int page = 1; page >= 0; page--) {
            int index = page;
            waitFor(() -> myQuotesPage(index) != null
                    && ((RecyclerView) myQuotesPage(index).findViewById(R.id.recyclerView_myCollection)).getChildCount() == 1);
        }
        RecyclerView list = myQuotesPage(0).findViewById(R.id.recyclerView_myCollection);
        View row = list.getChildAt(0);
        row.findViewById(R.id.iv_my).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(MyCollectionDetail.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the saved file's path as the first item of its list extra.
        assertEquals(saved.getAbsolutePath(), ((ArrayList<?>) detail.getSerializableExtra("array")).get(0));
        ActivityController<MyCollectionDetail> pages = Robolectric.buildActivity(MyCollectionDetail.class, detail).setup();
        assertEquals(1, ((ViewPager) pages.get().findViewById(R.id.vp_details)).getAdapter().getCount());
        // Here the extra is the adapter's own list (nothing is parcelled), so the page closes before the delete.
        pages.pause().stop().destroy();

        row.findViewById(R.id.iv_my_share).performClick();
        // The share goes through a chooser, so the actual share intent sits inside EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture is shared through the app's FileProvider, not as a plain file path.
        assertEquals("bestt.caption.diary.fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith(saved.getName()));

        row.findViewById(R.id.iv_my_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the deletion's follow-up work so the adapter reflects it.
        idle();
        assertFalse(saved.exists());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void deniedPermissionSavesNothingAndEmptyFolderShowsText() {
        MakeQuotesActivity a = openMaker();
        click(a, R.id.iv_edit_save);
        // Without a grant, save asks for storage permission with request code 123 and writes
        // nothing yet.
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(123, request.requestCode);
        a.onRequestPermissionsResult(123, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        // Null, because the folder was never created.
        assertNull(myQuotes());

        drawer(R.id.nav_my_quotes);
        waitFor(() -> myQuotesPage(0) != null
                && myQuotesPage(0).findViewById(R.id.tv_mycoll_empty).getVisibility() == View.VISIBLE);
        // With no files the grid is hidden and the empty text is shown instead.
        assertEquals(View.GONE, myQuotesPage(0).findViewById(R.id.recyclerView_myCollection).getVisibility());

        // Granting later on the same request goes on to save the quote.
        a.onRequestPermissionsResult(123, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> myQuotes() != null && myQuotes().length == 1);
    }

    /** A rescan on resume fills the list the grid shows only on the main thread, with the files found then. */
    @Test
    public void myQuotesRescanOnResumeHandsItsFilesToTheMainThread() throws Exception {
        // One file exists before the activity starts, so the first scan shows one row.
        File dir = new File(Environment.getExternalStorageDirectory(), "Caption Diary/My Quotes");
        dir.mkdirs();
        new File(dir, "a.png").createNewFile();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        drawer(R.id.nav_my_quotes);
        waitFor(() -> myQuotesPage(0) != null
                && ((RecyclerView) myQuotesPage(0).findViewById(R.id.recyclerView_myCollection)).getChildCount() == 1);
        RecyclerView list = myQuotesPage(0).findViewById(R.id.recyclerView_myCollection);
        // A second file appears before the pause and resume that trigger the rescan.
        new File(dir, "b.png").createNewFile();
        controller.pause().resume();
        CountDownLatch scanned = new CountDownLatch(1);
        // AsyncTask.execute runs tasks one at a time on a serial executor, so once this task runs,
        // the background part of the resume's scan has finished.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... nothing) {
                scanned.countDown();
                return null;
            }
        }.execute();
        scanned.await();
        // The adapter still holds one file, because the scan's result only reaches the list on the
        // main thread.
        assertEquals(1, list.getAdapter().getItemCount());
        // After the main looper runs, the list shows both files.
        waitFor(() -> list.getChildCount() == 2);
    }

    /** Background tasks share one serial executor: a slow one ahead keeps My quotes' scans waiting. */
    @Test
    public void myQuotesLeftQuicklyScansWithoutCrash() throws Exception {
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        // Restored in finally, so the collecting handler never outlives this test.
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on background threads land here instead of ending the run.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> errors.add(e));
        try {
            main = Robolectric.setupActivity(MainActivity.class);
            CountDownLatch slow = new CountDownLatch(1);
            // Blocks the serial executor, so My Quotes' scan waits behind it.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... nothing) {
                    try {
                        slow.await();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    return null;
                }
            }.execute();
            drawer(R.id.nav_my_quotes);
            idle();
            // Leaves My Quotes before its scan has run, so the scan runs for a page no longer
            // shown.
            drawer(R.id.nav_home);
            idle();
            slow.countDown();
            boolean[] last = new boolean[1];
            // Queued last, so its onPostExecute means every earlier task has finished.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... nothing) {
                    return null;
                }

                @Override
                protected void onPostExecute(Void nothing) {
                    last[0] = true;
                }
            }.execute();
            waitFor(() -> last[0]);
            // Extra time for anything the scans posted to throw.
            Thread.sleep(200);
            // Comparing the list's text puts any caught error in the failure message.
            assertEquals("[]", errors.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
    }
}
