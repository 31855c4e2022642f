/*
 * Serves the screens around the API: the multipart form for each method, the current user's id
 * from AppConfig, toasts and dialogs, count formatting, picture addresses and downloads, sharing,
 * login and window setup. Each instance wraps one Context, used for system services, strings,
 * dialogs and files. The second constructor adds an IndexedMessageCallback that handleItemAction
 * forwards row actions to. Login chains two tasks, user_login and then user_profile with the
 * returned id, and sets AppConfig.isLoggedIn only when both succeed.
 */
package bestt.caption.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

import bestt.caption.callback.DetailsResultCallback;
import bestt.caption.callback.IndexedMessageCallback;
import bestt.caption.callback.StringResultCallback;
import bestt.caption.diary.R;
import bestt.caption.network.LoginTask;
import bestt.caption.network.UserProfileTask;
import bestt.caption.stubs.BannerAdView;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** The screens' one helper: API requests, the user's token, messages and item actions. */
public class ApiClient {

    private Context context;
    /**
     * Set only by the two-argument constructor, and called by handleItemAction.
     */
    private IndexedMessageCallback listener;

    public ApiClient(Context context) {
        this.context = context;
    }

    public ApiClient(Context context, IndexedMessageCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null, which counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The multipart body of one API call; empty values are sent empty, the file only when given. */
    public RequestBody buildRequestBody(String method, int page, String userId, String quoteId, String quote,
                                        String like, String catId, String searchText, String email,
                                        String password, String name, String phone, String quoteUserId,
                                        String report, File file) {
        // Every text field is added on each call, so the server sees each name even when its value
        // is "". Callers pass "" for the fields their method doesn't use.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("method_name", method)
                .addFormDataPart("page", String.valueOf(page))
                .addFormDataPart("user_id", userId)
                .addFormDataPart("quote_id", quoteId)
                .addFormDataPart("quote", quote)
                .addFormDataPart("like", like)
                .addFormDataPart("cat_id", catId)
                .addFormDataPart("search_text", searchText)
                .addFormDataPart("email", email)
                .addFormDataPart("password", password)
                .addFormDataPart("name", name)
                .addFormDataPart("phone", phone)
                .addFormDataPart("quote_user_id", quoteUserId)
                .addFormDataPart("report", report);
        if (file != null) {
            builder.addFormDataPart("quote_image", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
        }
        return builder.build();
    }

    /** The logged-in user's id, or "" for a guest. */
    public String getAccessToken() {
        // Both the logged-in flag and a loaded profile are needed; if either is missing the result
        // is "".
        return AppConfig.isLoggedIn && AppConfig.currentUser != null ? AppConfig.currentUser.getId() : "";
    }

    /**
     * Hands an action on the item at position to the listener this helper was made with; a row
     * without a position (-1, while its list changes) is ignored.
     */
    public void handleItemAction(int position, String type) {
        if (position == RecyclerView.NO_POSITION) return;
        listener.onIndexedMessage(position, type);
    }

    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void showErrorDialog(String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(context.getString(R.string.ok), null).show();
    }

    /** A count as shown on the rows: 999, 1.2K, 3.4M. */
    public String formatCount(double count) {
        // Below a thousand the count is shown whole with the fraction dropped, so 999.7 gives
        // "999".
        if (count < 1000) {
            return String.valueOf((long) count);
        }
        // exp counts the steps of a thousand. For 1234, log(1234)/log(1000) is about 1.03, so exp
        // is 1 and value is 1.234, printed as "1.2K". For 3,400,000, exp is 2, giving "3.4M".
        int exp = (int) (Math.log(count) / Math.log(1000));
        double value = count / Math.pow(1000, exp);
        // For example, 999,960 gives exp 1 and value 999.96, which "%.1f" would round to 1000.0.
        // Here it becomes 0.99996 with exp 2 and prints "1.0M".
        if (value >= 999.95) {
            // would print as 1000.0 of this unit: one unit up
            value /= 1000;
            exp++;
        }
        // The suffix index is exp - 1, so K stands for thousands. Locale.US keeps a dot as the
        // decimal mark.
        return String.format(Locale.US, "%.1f%c", value, "KMGTPE".charAt(exp - 1));
    }

    /** The address to load a picture from: an absolute one as it is, else beside the API. */
    public String getImageUrl(String name, String section) {
        // Only these two prefixes count as an absolute address.
        if (name.startsWith("http://") || name.startsWith("https://")) {
            return name;
        }
        String api = AppConfig.getApiUrl();
        // Keeps the API address up to and including its last slash, then appends "images/" and the
        // name. So an API address ending in /app/api.php gives one ending in /app/images/ followed
        // by the name.
        return api.substring(0, api.lastIndexOf('/') + 1) + "images/" + name;
    }

    public Bitmap getBitmapFromUrl(String url) {
        // This blocks while reading, so performImageAction calls it off the main thread. A failed
        // read returns null, and BitmapFactory also returns null for data it can't decode.
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public GradientDrawable getGradient(int startColor, int endColor) {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{startColor, endColor});
    }

    /** Offers a saved picture to the apps that take an image. */
    public void shareImage(String filePath) {
        // The authority is the package name plus ".fileprovider", which must match a FileProvider
        // the app declares, and the file must lie in a folder that provider shares.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filePath));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the chosen app read the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }

    /** "share": fetches a quote's picture in the background, then shares it. */
    public void performImageAction(String action, final String imageUrl, final String quoteId) {
        // Any action other than "share" does nothing.
        if (action.equals("share")) {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    Bitmap bitmap = getBitmapFromUrl(imageUrl);
                    if (bitmap == null) {
                        return null;
                    }
                    // The copy is named by quote id under cache/share, so sharing the same quote
                    // again overwrites the earlier copy.
                    File file = new File(new File(context.getCacheDir(), "share"), "quote_" + quoteId + ".jpg");
                    // Creates the share folder on first use.
                    file.getParentFile().mkdirs();
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                        return file.getAbsolutePath();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(String path) {
                    // Runs on the main thread. A null path means either the download or the write
                    // failed.
                    if (path != null) {
                        shareImage(path);
                    } else {
                        showToast(context.getString(R.string.err_server));
                    }
                }
            }.execute();
        }
    }

    public void showBannerAd(LinearLayout container) {
        // The AppConfig flag decides; when it is off, the container is left untouched.
        if (AppConfig.bannerAdEnabled) {
            container.addView(new BannerAdView(context));
        }
    }

    /** Asks e-mail and password, logs in and then fetches the user's profile into AppConfig. */
    public void showLoginDialog() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText emailText = new EditText(context);
        emailText.setHint(R.string.login_email);
        emailText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        final EditText passwordText = new EditText(context);
        passwordText.setHint(R.string.login_password);
        passwordText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        layout.addView(emailText);
        layout.addView(passwordText);
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.login_title).setView(layout)
                .setPositiveButton(R.string.login_button, null).setNegativeButton(R.string.cancel, null).show();
        // The listener is set on the shown dialog's own button, replacing the builder's null one,
        // so a tap doesn't close the dialog. It stays open after errors and is dismissed only on a
        // successful login.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The e-mail is trimmed, but the password is taken exactly as typed.
                String email = emailText.getText().toString().trim();
                String password = passwordText.getText().toString();
                if (email.isEmpty() || password.isEmpty()) {
                    showToast(context.getString(R.string.err_login_empty));
                } else if (!isNetworkAvailable()) {
                    showToast(context.getString(R.string.err_internet_not_conn));
                } else {
                    login(email, password, dialog);
                }
            }
        });
    }

    private void login(String email, String password, final AlertDialog dialog) {
        new LoginTask(new DetailsResultCallback() {
            @Override
            public void showLoading() {
            }

            @Override
            public void onResult(String status, String code, String message, String userId, String userName) {
                // A status other than "1" means the reply wasn't read. A code other than "1" means
                // the server refused, and its own message is shown.
                if (!status.equals("1")) {
                    showToast(context.getString(R.string.err_server));
                } else if (!code.equals("1")) {
                    showToast(message);
                } else {
                    // Only after this profile call succeeds are isLoggedIn set and the dialog
                    // closed. A failure leaves the dialog open for another try.
                    new UserProfileTask(new StringResultCallback() {
                        @Override
                        public void showLoading() {
                        }

                        @Override
                        public void onResult(String status, String code, String message) {
                            if (status.equals("1") && code.equals("1")) {
                                AppConfig.isLoggedIn = true;
                                dialog.dismiss();
                                showToast(context.getString(R.string.login_success));
                            } else {
                                showToast(context.getString(R.string.err_server));
                            }
                        }
                    }, buildRequestBody("user_profile", 0, userId, "", "", "", "", "", "", "", "", "", "", "", null)).execute();
                }
            }
        }, buildRequestBody("user_login", 0, "", "", "", "", "", "", email, password, "", "", "", "", null)).execute();
    }

    /** A picked picture's Uri as a readable file: a file Uri's own path, else a copy in the cache. */
    public String getPathFromUri(Uri uri) {
        // A file Uri already names a path. Any other scheme, such as content, is read through the
        // resolver and copied.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // The current time in milliseconds keeps each pick's copy separate from earlier ones.
            File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
            FileUtils.copyInputStreamToFile(in, file);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed open or copy returns null.
            return null;
        }
    }

    /** Lets the content draw under a transparent status bar (the layout keeps a view in its place). */
    public void setupWindow(Window window) {
        // Both flags are needed for the setStatusBarColor call in applyWindowStyle to take effect:
        // the window must draw the bars' backgrounds, and the translucent-status flag must be off.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public void applyWindowStyle(Window window) {
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public int getDisplayWidth() {
        // Pixel sizes come from the current display metrics, so width and height swap when the
        // orientation changes.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getDisplayHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
