/*
 * Runs the upload screens of MainActivity end to end against the ApiStubServer inherited from
 * ApiTestBase. Each test opens a screen through the navigation drawer with open(), then drives its
 * buttons, dialogs and spinner. It checks the toast, the dialog or the server state that follows.
 * Logging in goes through the dialog that a submit raises while AppConfig.isLoggedIn is false.
 * login() fills that dialog and loginAsBen() waits for the flag to flip. After an upload,
 * storedLast() reads the server's private list to check owner and category, and fetchQuotes
 * confirms that the new quote heads its list.
 */
package bestt.caption.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bestt.caption.ApiTestBase;
import bestt.caption.callback.ItemListResultCallback;
import bestt.caption.diary.MainActivity;
import bestt.caption.diary.R;
import bestt.caption.model.Quote;
import bestt.caption.network.QuotesListTask;
import bestt.caption.stubs.ApiStubServer;
import bestt.caption.utils.ApiClient;
import bestt.caption.utils.AppConfig;

/** Login and the two upload screens, opened from MainActivity's drawer, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UploadFragmentsTest extends ApiTestBase {

    /**
     * The application from RuntimeEnvironment resolves the expected strings and gives the shadows
     * for permissions, the content resolver and connectivity.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void startApp() {
        // setup() runs the activity through create, start and resume, so the drawer menu and the
        // fragment manager exist before any test touches them.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens a drawer item and, when online, waits for the category spinner to fill. */
    private Spinner open(int item, int spinner, boolean online) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // The drawer action only queues the fragment transaction, and the spinner looked up next
        // would be null until it is executed.
        activity.getSupportFragmentManager().executePendingTransactions();
        final Spinner view = activity.findViewById(spinner);
        if (online) {
            // The adapter is set only once the categories arrive, so online callers wait for it.
            // Offline callers pass false because the adapter stays null there.
            waitFor(() -> view.getAdapter() != null);
        }
        return view;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String toast() {
        // Only the latest toast is read. Tests that need to know a toast came from one specific
        // action reset ShadowToast first.
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Collects in depth-first child order, so login() relies on the email field coming before the
     * password field in the dialog layout.
     */
    private static void findEditTexts(View view, List<EditText> found) {
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findEditTexts(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** Fills the open login dialog and presses its log-in button. */
    private AlertDialog login(String email, String password) {
        // The dialog is the one a submit tapped while logged out has just shown. It is returned so
        // the test can check that it stays open after a refused login.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<EditText> fields = new ArrayList<>();
        findEditTexts(dialog.getWindow().getDecorView(), fields);
        fields.get(0).setText(email);
        fields.get(1).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    private void loginAsBen(int submit) {
        click(submit);
        login("ben@example.com", "secret2");
        // Returns only once the login succeeded. Later submits on the same screen then skip the
        // dialog and go straight to the upload.
        waitFor(() -> AppConfig.isLoggedIn);
    }

    /** Waits for the upload's success dialog and returns its message. */
    private String successMessage(Dialog before) {
        // Requiring a dialog other than before keeps the login dialog, or an earlier success
        // dialog, from being mistaken for the new one.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        return ((TextView) shown.findViewById(android.R.id.message)).getText().toString();
    }

    /** The owner and category of the quote the stand-in stored last (it sends neither back). */
    private String storedLast() throws Exception {
        // The quotes list is a private field of ApiStubServer, so it is read by reflection from
        // the instance held in server.
        Field field = ApiStubServer.class.getDeclaredField("quotes");
        field.setAccessible(true);
        List<?> quotes = (List<?>) field.get(server);
        Object quote = quotes.get(quotes.size() - 1);
        // Gives for example "2/7" for a quote stored by user 2 in category 7.
        return read(quote, "userId") + "/" + read(quote, "catId");
    }

    private static String read(Object object, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so the fields must be declared on
        // the quote class itself and not inherited.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (String) field.get(object);
    }

    @Test
    public void loginThenTextQuoteIsStoredAndListedFirst() throws Exception {
        Spinner spinner = open(R.id.nav_upload_text, R.id.spinner_upload_textcat, true);
        // The text screen offers seven categories. Position 6 is later checked to store category
        // id 7.
        assertEquals(7, spinner.getAdapter().getCount());
        EditText quote = activity.findViewById(R.id.editText_upload_text);
        quote.setText("Kind words cost nothing.");

        click(R.id.button_upload_text_submit);
        // Empty credentials are refused before any request, with err_login_empty, and the dialog
        // stays up for the next try.
        AlertDialog dialog = login("", "");
        assertEquals(app.getString(R.string.err_login_empty), toast());
        assertTrue(dialog.isShowing());

        login("ben@example.com", "wrong");
        // The wrong-password message is the server's own text, so it arrives only after the
        // request returns.
        waitFor(() -> "Email or password is wrong".equals(toast()));
        assertFalse(AppConfig.isLoggedIn);

        login("ben@example.com", "secret2");
        waitFor(() -> AppConfig.isLoggedIn);
        assertEquals("2", AppConfig.currentUser.getId());
        // A successful login dismisses the same dialog that was refused twice before.
        assertFalse(dialog.isShowing());

        // Whitespace only counts as no quote, so the submit is refused with please_enter_quote.
        quote.setText("   ");
        click(R.id.button_upload_text_submit);
        assertEquals(app.getString(R.string.please_enter_quote), toast());

        spinner.setSelection(6);
        // Idling the main looper delivers the selection to the fragment before the submit reads
        // the category.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        quote.setText("Kind words cost nothing.");
        click(R.id.button_upload_text_submit);
        assertEquals(app.getString(R.string.upload_success_message), successMessage(dialog));
        // A successful upload clears the text box.
        assertEquals("", quote.getText().toString());
        assertEquals("2/7", storedLast());

        Quote first = fetchQuotes("text_quotes_latest", 1, "", "").get(0);
        // The new quote heads the latest text list with id 28 and category name Humor, the name of
        // category 7.
        assertEquals("28", first.getId());
        assertEquals("Kind words cost nothing.", first.getQuote());
        assertEquals("Humor", first.getCategoryName());
    }

    @Test
    public void imageQuoteNeedsPermissionAndPictureThenIsListedFirst() throws Exception {
        Spinner spinner = open(R.id.nav_upload_image, R.id.spinner_upload_wallcat, true);
        loginAsBen(R.id.button_upload_wall_submit);
        click(R.id.button_upload_wall_submit);
        // Submitting before a picture is chosen gives select_wallpaper.
        assertEquals(app.getString(R.string.select_wallpaper), toast());

        ShadowActivity shadow = shadowOf(activity);
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.button_upload_wall_browse);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Drains every activity started for result to show that no chooser opened while the
        // permission was missing.
        for (ShadowActivity.IntentForResult started; (started = shadow.getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        }
        // Answering the request with a denial gives cannot_use_feature and no chooser.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.cannot_use_feature), toast());

        // A picture the stand-in finds empty: its refusal is shown as it is.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Uri empty = Uri.parse("content://pictures/empty.png");
        shadowOf(app.getContentResolver()).registerInputStream(empty, new ByteArrayInputStream(new byte[0]));
        // With the permission granted, tapping the picture view opens the chooser directly, the
        // same as the browse button does later.
        click(R.id.iv_upload_wall_submit);
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The empty stream is the picked picture. The server rejects it, and its message "No
        // picture uploaded" is shown as the toast.
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(empty));
        click(R.id.button_upload_wall_submit);
        waitFor(() -> "No picture uploaded".equals(toast()));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a real 8 by 6 PNG so that the upload has content the server accepts.
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://pictures/picked.png");
        // A supplier gives a fresh stream on every open, so the picture can be read more than
        // once.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked,
                () -> new ByteArrayInputStream(png.toByteArray()));
        click(R.id.button_upload_wall_browse);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picked));
        // Spinner position 2 maps to category id 3, which is checked below as "2/3" and as the
        // category name Nature.
        spinner.setSelection(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog before = ShadowDialog.getLatestDialog();
        click(R.id.button_upload_wall_submit);
        assertEquals(app.getString(R.string.upload_success_message), successMessage(before));
        assertEquals("2/3", storedLast());

        Quote first = fetchQuotes("image_quotes_latest", 1, "", "").get(0);
        assertEquals("28", first.getId());
        assertEquals("Nature", first.getCategoryName());
        // Downloads the stored picture through its listed URL. The same byte count shows the PNG
        // arrived whole.
        try (InputStream in = new URL(first.getImage()).openStream()) {
            assertEquals(png.size(), in.readAllBytes().length);
        }

        // After a successful upload the chosen picture is cleared, so a second submit asks for a
        // picture again.
        click(R.id.button_upload_wall_submit);
        assertEquals(app.getString(R.string.select_wallpaper), toast());
    }

    @Test
    public void offlineScreensAndLoginRefuseWithAToast() {
        // A null active network makes the app see no connection. Every screen and the login must
        // then refuse with err_internet_not_conn.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String offline = app.getString(R.string.err_internet_not_conn);
        Spinner spinner = open(R.id.nav_upload_text, R.id.spinner_upload_textcat, false);
        assertEquals(offline, toast());
        // Offline, the category load never runs, so the spinner has no adapter.
        assertNull(spinner.getAdapter());

        ((EditText) activity.findViewById(R.id.editText_upload_text)).setText("Offline words");
        click(R.id.button_upload_text_submit);
        // Reset after the submit so that the toast checked next can only come from the login
        // attempt.
        ShadowToast.reset();
        AlertDialog dialog = login("anna@example.com", "secret1");
        assertEquals(offline, toast());
        // The offline login is refused before any request is made, and the dialog stays open.
        assertTrue(dialog.isShowing());

        // Forcing the flag skips the login dialog, so the submit's own connection check is what
        // gets tested.
        AppConfig.isLoggedIn = true;
        ShadowToast.reset();
        click(R.id.button_upload_text_submit);
        assertEquals(offline, toast());

        // The image screen is opened offline too, and its submit gives the same offline toast.
        open(R.id.nav_upload_image, R.id.spinner_upload_wallcat, false);
        ShadowToast.reset();
        click(R.id.button_upload_wall_submit);
        assertEquals(offline, toast());
    }
}
