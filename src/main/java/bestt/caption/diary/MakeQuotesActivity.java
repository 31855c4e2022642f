/*
 * Builds a quote image from text laid over a solid color or a cropped picture, and saves it as a
 * PNG. The text panel edits a draft in quoteEditText, along with draft fields such as isBold and
 * pendingAlignment. Only the done button copies the draft into quoteText and the committed fields
 * (savedBold, alignment, textSize, the adapter's selected font index). The IME back key resets the
 * draft from those committed values. Saving runs the save button, then checkStoragePermission (or
 * the permission callback), then SaveQuoteTask, which draws quoteMakerLayout into a bitmap, writes
 * it under external storage and asks the media scanner to index it. While the activity is resumed,
 * keyboard height reports resize the cutout layout above the keyboard.
 */
package bestt.caption.diary;

import abak.tr.com.boxedverticalseekbar.BoxedVertical;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bestt.caption.quotes.ColorAdapter;
import bestt.caption.quotes.FontAdapter;
import bestt.caption.callback.KeyboardHeightObserver;
import bestt.caption.utils.CustomEditText;
import bestt.caption.utils.KeyboardHeightProvider;
import bestt.caption.utils.ApiClient;
import bestt.caption.utils.BounceInterpolator;
import bestt.caption.utils.TextTouchListener;
import bestt.caption.utils.ItemClickHelper;

import com.makeramen.roundedimageview.RoundedImageView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MakeQuotesActivity extends AppCompatActivity implements KeyboardHeightObserver {

    RelativeLayout makePanel;
    LinearLayout editPanel;
    InputMethodManager inputMethodManager;
    TextView quoteText;
    CustomEditText quoteEditText;
    RecyclerView textColorList, bgColorList;
    ImageView backgroundImage, closeButton, editButton, saveButton, alignButton, ratioButton;
    TextView doneButton;
    RoundedImageView bgImageView;
    ImageView bgImageButton, boldButton;
    /**
     * Holds the last bitmap loaded from a crop result in onActivityResult.
     */
    Bitmap selectedBitmap;
    ArrayList<Integer> colors;
    ColorAdapter textColorAdapter, bgColorAdapter;
    RelativeLayout textPanel, cutoutLayout, quoteMakerLayout;
    /**
     * Draft bold state while editing. setEditMode(true) reloads it from savedBold, and the bold
     * button flips it.
     */
    Boolean isBold = false;
    /**
     * textSize is the committed text size in sp, starting at 15. The IME back handler restores the
     * slider and draft to it, and done sets it from the slider.
     */
    int smallPadding, tinyPadding, textSize = 15;
    int defaultColor;
    Animation slideRightAnim, slideLeftAnim;
    BoxedVertical sizeSlider;
    ProgressDialog progressDialog;
    /**
     * Set in onCreate from statusBarHelper.getDisplayWidth(). The ratio button uses it as the
     * height of quoteMakerLayout.
     */
    int screenHeight;

    int alignment = 1; // 1 - center, 2 - start, 3 - end
    /**
     * Draft alignment changed by the align button. applyTextGravity copies it into alignment, and
     * applyEditAlignment copies alignment back into it.
     */
    int pendingAlignment = 1;
    /**
     * Both alignment fields are compared against these three values. Any other value counts as
     * none of them.
     */
    int alignCenter = 1;
    int alignStart = 2;
    int alignEnd = 3;
    TextTouchListener textTouchListener;
    ViewPager fontPager;
    ArrayList<String> fontNames;
    FontPagerAdapter fontPagerAdapter;
    BottomSheetDialog fontSheet;
    /**
     * savedBold is the committed bold state. boldChanged records whether the bold button was
     * tapped since the last done or IME back, so the back handler knows whether to revert the
     * draft typeface.
     */
    Boolean savedBold = false;
    Boolean boldChanged = false;
    /**
     * Starts true and flips on each ratio button tap. The crop launcher also reads it to decide
     * whether to lock a 1:1 aspect ratio.
     */
    Boolean isSquareRatio = true;
    ApiClient statusBarHelper;
    private KeyboardHeightProvider keyboardHeightProvider;

    /**
     * Renders a view into a new ARGB_8888 bitmap of its current size. The view must already be
     * laid out, because Bitmap.createBitmap throws for a zero width or height.
     */
    private Bitmap captureView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(
                view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        // With no background drawable the canvas is filled with white first, so transparent areas
        // of the saved image come out white rather than clear.
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);

        // Draws the view and its children on top of the background just painted.
        view.draw(canvas);
        // returns Bitmap
        return returnedBitmap;
    }

    /**
     * Writes the rendered view to a new PNG in a folder named after the app and the my_quotes
     * string, under the external storage root. Returns false only when an IOException escapes the
     * write; otherwise it starts a media scan and returns true.
     */
    private Boolean saveQuoteImage(Context context, View view) {
        File externalStoragePublicDirectory = new File(Environment.getExternalStorageDirectory()
                + File.separator + context.getResources().getString(R.string.app_name)
                + File.separator + File.separator + getString(R.string.my_quotes)
                + File.separator);

        if (!externalStoragePublicDirectory.exists()) {
            // mkdirs creates any missing parent folders too, not just the last one.
            externalStoragePublicDirectory.mkdirs();
        }

        // The name is the current time in milliseconds, for example 1234567890123.png. Two saves
        // in the same millisecond would share a name.
        String photoName = externalStoragePublicDirectory.getPath() + File.separator
                + System.currentTimeMillis() + ".png";
        File photoFile = new File(photoName);
        Bitmap bitmap = captureView(view);

        try {
            boolean newFile = photoFile.createNewFile();
            // FileOutputStream truncates and writes the file whether or not createNewFile made it
            // just now.
            FileOutputStream fos = new FileOutputStream(photoFile);

            try {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        scanMediaFile(context, photoFile.getAbsolutePath());
        return true;
    }

    /**
     * Asks the media scanner to index the new file so gallery apps can list it. A null MIME type
     * lets the scanner infer it from the extension. The completion listener does nothing, and any
     * exception is only logged.
     */
    private void scanMediaFile(Context context, String path) {
        try {
            MediaScannerConnection.scanFile(context, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches between the text panel (enable) and the edit panel. Enabling also hides the make
     * panel, reloads the draft bold flag, moves the font pager to the committed font and opens the
     * keyboard. Disabling only swaps the panels, so callers hide the keyboard themselves.
     */
    private void setEditMode(Boolean enable) {
        if (enable) {
            editPanel.setVisibility(View.GONE);
            textPanel.setVisibility(View.VISIBLE);
            makePanel.setVisibility(View.GONE);
            isBold = savedBold;
            // The selected index stays -1 until done is pressed once, so the pager stays where it
            // is until then.
            if (fontPagerAdapter != null && fontPagerAdapter.getSelectedIndex() != -1)
                fontPager.setCurrentItem(fontPagerAdapter.getSelectedIndex());

            // Focus is requested first because showSoftInput acts on the view that holds input
            // focus.
            quoteEditText.requestFocus();
            inputMethodManager.showSoftInput(quoteEditText, 0);

        } else {
            editPanel.setVisibility(View.VISIBLE);
            textPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel. For example, density 2.75 gives
     * 8dp as 22.0 + 0.5 → 22 and 5dp as 13.75 + 0.5 → 14.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) ((float) dp * density + 0.5f);
    }

    /**
     * Commits the draft alignment and applies it to quoteText. Horizontal gravity only is used
     * here, unlike the edit text, which also centers vertically for start and end.
     */
    private void applyTextGravity() {
        alignment = pendingAlignment;
        if (alignment == alignStart)
            quoteText.setGravity(Gravity.START);
        else if (alignment == alignCenter)
            quoteText.setGravity(Gravity.CENTER);
        else if (alignment == alignEnd)
            quoteText.setGravity(Gravity.END);

    }

    /**
     * Throws away the draft alignment by resetting pendingAlignment to the committed value, then
     * syncs the edit text's gravity and the align button icon with it.
     */
    private void applyEditAlignment() {
        pendingAlignment = alignment;
        if (pendingAlignment == alignStart) {
            quoteEditText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            alignButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_align_start));
        } else if (pendingAlignment == alignCenter) {
            quoteEditText.setGravity(Gravity.CENTER);
            alignButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_align_center));
        } else if (pendingAlignment == alignEnd) {
            quoteEditText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            alignButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_align_end));
        }
    }

    /**
     * Moves the draft through start → center → end → start, updating only the edit text and the
     * icon. Any value outside the three constants falls to center. quoteText is untouched until
     * done calls applyTextGravity.
     */
    private void cycleAlignment() {
        if (pendingAlignment == alignStart) {
            quoteEditText.setGravity(Gravity.CENTER);
            pendingAlignment = alignCenter;
            alignButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_align_center));

        } else if (pendingAlignment == alignCenter) {
            quoteEditText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            pendingAlignment = alignEnd;
            alignButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_align_end));

        } else if (pendingAlignment == alignEnd) {
            quoteEditText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            pendingAlignment = alignStart;
            alignButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_align_start));

        } else {
            quoteEditText.setGravity(Gravity.CENTER);
            pendingAlignment = alignCenter;
            alignButton.setImageResource(R.drawable.ic_align_center);
        }
    }

    /**
     * Fills fontNames with the entries of assets/fonts that end in ".ttf" or "otf", in the order
     * AssetManager.list returns them. onCreate then reads fontNames.get(0), so at least one
     * matching asset is required. An IOException only logs and leaves the list as it was.
     */
    private void loadFontNames() {
        try {
            String[] assets = getAssets().list("fonts");
            if (assets != null && assets.length > 0) {
                for (String item : assets) {
                    if (item.endsWith(".ttf") || item.endsWith("otf"))
                        fontNames.add(item);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new bottom sheet on each call, listing every font. Picking one applies it to the
     * draft, closes the sheet and moves the font pager to the same index. Any dismissal then
     * reopens the keyboard on the edit text.
     */
    private void showFontSheet() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        assert layoutInflater != null;
        View view = layoutInflater.inflate(R.layout.layout_bottomsheet_font, null);
        fontSheet = new BottomSheetDialog(this);
        fontSheet.setContentView(view);
        // design_bottom_sheet is the support library's container frame. Making it transparent lets
        // the inflated layout's own background show.
        View bottomSheetInternal = fontSheet.getWindow().findViewById(R.id.design_bottom_sheet);
        bottomSheetInternal.setBackgroundResource(android.R.color.transparent);
        fontSheet.show();
        RecyclerView fontList = (RecyclerView) fontSheet.findViewById(R.id.rv_bottom_sheet_font);
        fontList.setLayoutManager(new LinearLayoutManager(this));
        fontList.setAdapter(new FontAdapter(this, fontNames));

        fontList.addOnItemTouchListener(new ItemClickHelper(this, new ItemClickHelper.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions in the list match indexes in fontNames, because FontAdapter is built
                // from the same list.
                Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/" + fontNames.get(position));
                quoteEditText.setTypeface(typeface);
                fontSheet.dismiss();
                // Changing the pager page also fires onPageSelected, which loads the same font
                // again. It keeps the bold button's font lookup on this index.
                fontPager.setCurrentItem(position);
            }
        }));

        fontSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // The 200 ms delay posts the focus and keyboard request to run after the dismiss
                // callback has returned.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        quoteEditText.requestFocus();
                        inputMethodManager.showSoftInput(quoteEditText, 0);
                    }
                }, 200);
            }
        });

    }

    /**
     * Receives the soft keyboard's height and the screen's orientation. Only a positive height
     * resizes the cutout: its height becomes the display height minus the keyboard height minus the
     * statusBarView height. The orientation is not used.
     */
    @Override
    public void onKeyboardHeightChanged(int keyboardHeight, int orientation) {
        if (keyboardHeight > 0) {
            View view = findViewById(R.id.statusBarView);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cutoutLayout.getLayoutParams();
            // For example, a display height of 2000, a keyboard of 800 and a status bar view 60
            // high give a cutout 1140 high.
            params.height = statusBarHelper.getDisplayHeight() - (keyboardHeight + view.getHeight());
            cutoutLayout.setLayoutParams(params);
        }
    }

    /**
     * Plays the click_anim animation on the tapped view with the custom bounce interpolator
     * (arguments 0.2 and 20). Callers run their own action right after starting it.
     */
    public void didTapButton(View view) {
        Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.click_anim);
        BounceInterpolator bounceInterpolator = new BounceInterpolator(0.2, 20);
        myAnim.setInterpolator(bounceInterpolator);
        view.startAnimation(myAnim);
    }

    /**
     * Returns true when write access is granted, or below API 23 where no runtime request is made.
     * On API 23+ without the grant it requests the permission with code 123 and returns false.
     * onRequestPermissionsResult then starts the save if the user allows it.
     */
    public Boolean checkStoragePermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (result != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        123);
            } else {
                return true;
            }
        } else {
            return true;
        }


        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the crop activity's result is handled. On RESULT_OK the cropped image replaces the
        // background, and any other result code leaves it unchanged.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                try {
                    selectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                    // Clears a previously chosen background color so it does not show around or
                    // through the image.
                    backgroundImage.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    backgroundImage.setImageBitmap(selectedBitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // While the text panel is open, back leaves edit mode and hides the keyboard. Unlike the
        // IME back handler, this path does not reset the draft from quoteText.
        if (textPanel.getVisibility() == View.VISIBLE) {
            setEditMode(false);
            inputMethodManager.hideSoftInputFromWindow(quoteEditText.getWindowToken(), 0);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets up window styling, loads fonts and colors, binds views and adapters, and wires every
     * listener. loadFontNames must run before the typeface lookup at index 0, and colors must be
     * filled before both color adapters read it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_quotes);
        keyboardHeightProvider = new KeyboardHeightProvider(this);
        // keyboardHeightProvider.start is posted so it runs after the layout has been attached.
        View mainLayout = findViewById(R.id.rl_main);
        mainLayout.post(new Runnable() {
            public void run() {
                keyboardHeightProvider.start();
            }
        });

        // Tapping the main layout hides the make panel that bgImageView toggles.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makePanel.setVisibility(View.GONE);
            }
        });

        statusBarHelper = new ApiClient(this);
        statusBarHelper.setupWindow(this.getWindow());
        statusBarHelper.applyWindowStyle(this.getWindow());
        // Since quoteMakerLayout is later given MATCH_PARENT width and this height, that ratio
        // state makes it about as tall as the display is wide.
        screenHeight = statusBarHelper.getDisplayWidth();
        smallPadding = dpToPx(8);
        tinyPadding = dpToPx(5);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.saving));
        colors = new ArrayList<>();
        fontNames = new ArrayList<>();

        loadFontNames();

        // The same colors list backs both color adapters and both color click handlers, which read
        // it by adapter position.
        for (int color : getResources().getIntArray(R.array.colorlist)) {
            colors.add(color);
        }
        defaultColor = getResources().getColor(R.color.color1);

        slideRightAnim = AnimationUtils.loadAnimation(this, R.anim.text_size_right);
        // fillAfter keeps the slider at each animation's end position instead of snapping back.
        slideRightAnim.setFillAfter(true);
        slideLeftAnim = AnimationUtils.loadAnimation(this, R.anim.text_size_left);
        slideLeftAnim.setFillAfter(true);

        quoteMakerLayout = (RelativeLayout) findViewById(R.id.rl_quotemaker);
        quoteText = (TextView) findViewById(R.id.tv);
        quoteEditText = (CustomEditText) findViewById(R.id.et_edit_text_quote);
        textTouchListener = new TextTouchListener(quoteText);
        quoteText.setOnTouchListener(textTouchListener);
        // The first font found becomes the starting face of both the draft and the committed text.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/" + fontNames.get(0));
        quoteEditText.setTypeface(typeFace);
        quoteText.setTypeface(typeFace);
        backgroundImage = (ImageView) findViewById(R.id.iv_bg_quotemaker);
        fontPager = (ViewPager) findViewById(R.id.vp_text_font);
        sizeSlider = (BoxedVertical) findViewById(R.id.boxed_vertical);
        bgImageView = (RoundedImageView) findViewById(R.id.iv_quotemaer_bg);
        bgImageButton = (ImageView) findViewById(R.id.iv_quotemaer_bgimage);
        ratioButton = (ImageView) findViewById(R.id.iv_quotemaer_ratio);
        makePanel = (RelativeLayout) findViewById(R.id.ll_make);
        editPanel = (LinearLayout) findViewById(R.id.ll_edit);
        closeButton = (ImageView) findViewById(R.id.iv_edit_close);
        editButton = (ImageView) findViewById(R.id.iv_edit_quote);
        boldButton = (ImageView) findViewById(R.id.iv_edit_text_bold);
        boldButton.setColorFilter(Color.GRAY);
        // Starts the slider in its slid-left position. Touching it slides it right, and releasing
        // slides it back.
        sizeSlider.startAnimation(slideLeftAnim);
        textPanel = (RelativeLayout) findViewById(R.id.rl_text);
        cutoutLayout = (RelativeLayout) findViewById(R.id.rl_text_cutout);
        textColorList = (RecyclerView) findViewById(R.id.rv_edit_text_color);
        doneButton = (TextView) findViewById(R.id.iv_edit_text_done);
        alignButton = (ImageView) findViewById(R.id.iv_edit_text_align);
        saveButton = (ImageView) findViewById(R.id.iv_edit_save);

        textPanel.setVisibility(View.GONE);
        fontPagerAdapter = new FontPagerAdapter();
        fontPager.setAdapter(fontPagerAdapter);

        textColorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        textColorAdapter = new ColorAdapter(this, colors);
        textColorList.setAdapter(textColorAdapter);

        bgColorAdapter = new ColorAdapter(this, colors);
        bgColorList = (RecyclerView) findViewById(R.id.rv_bg_color);
        bgColorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        bgColorList.setAdapter(bgColorAdapter);

        // The draft and committed text get the same shadow radius, color and padding so they
        // render alike.
        quoteEditText.setShadowLayer(smallPadding, 0, 0, Color.TRANSPARENT);
        quoteEditText.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);

        quoteText.setShadowLayer(smallPadding, 0, 0, Color.TRANSPARENT);
        quoteText.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);

        // The draft starts from whatever text the layout gave quoteText.
        quoteEditText.setText(quoteText.getText());


        boldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                didTapButton(view);
                // Turning bold on styles the current draft face. Turning it off reloads the
                // pager's current font from assets so the NORMAL style starts from a plain face
                // rather than the bold one.
                if (!isBold) {
                    boldButton.setColorFilter(null); // RESET COLOR
                    quoteEditText.setTypeface(quoteEditText.getTypeface(), Typeface.BOLD);
                } else {
                    boldButton.setColorFilter(Color.GRAY);
                    String path = "fonts/" + fontNames.get(fontPager.getCurrentItem());
                    Typeface typeface = Typeface.createFromAsset(getAssets(), path);
                    quoteEditText.setTypeface(typeface, Typeface.NORMAL);
                }
                isBold = !isBold;
                // Tells the IME back handler to put the committed bold style back on the draft.
                boldChanged = true;
            }
        });


        ratioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                didTapButton(view);
                RelativeLayout.LayoutParams layoutParams;
                // The branch reads the flag before it flips, so the first tap takes the
                // screenHeight, centered branch.
                if (isSquareRatio) {
                    ratioButton.setImageResource(R.drawable.ic_ratio_square);
                    layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenHeight);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                } else {
                    ratioButton.setImageResource(R.drawable.ic_ratio_full);
                    layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.statusBarView);
                }
                quoteMakerLayout.setLayoutParams(layoutParams);
                isSquareRatio = !isSquareRatio;
                // A fresh touch listener is attached after the layout change, as done also does
                // after a text change.
                quoteText.setOnTouchListener(new TextTouchListener(quoteText));
            }
        });


        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEditMode(true);
            }
        });

        bgImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                didTapButton(view);
                // Toggles the make panel. The main layout click and edit mode hide it again.
                makePanel.setVisibility(makePanel.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });

        bgImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Launches the crop screen with guidelines on. A 1:1 aspect ratio is set only when
                // isSquareRatio is false. The result comes back through onActivityResult.
                didTapButton(view);
                (isSquareRatio ? CropImage.activity().setGuidelines(CropImageView.Guidelines.ON) :
                        CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).setAspectRatio(1, 1))
                        .start(MakeQuotesActivity.this);
            }
        });

        // The empty listener makes the text panel clickable, so taps on it are consumed and do not
        // reach views behind it, such as the main layout.
        textPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        sizeSlider.setOnBoxedPointsChangeListener(new BoxedVertical.OnValuesChangeListener() {
            @Override
            public void onPointsChanged(BoxedVertical boxedPoints, int value) {
                System.out.println(value);
                // Slider values change only the draft, in sp. Done copies the slider value into
                // textSize and quoteText.
                quoteEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, value);
            }

            @Override
            public void onStartTrackingTouch(BoxedVertical boxedVertical) {
                sizeSlider.startAnimation(slideRightAnim);
            }

            @Override
            public void onStopTrackingTouch(BoxedVertical boxedVertical) {
                sizeSlider.startAnimation(slideLeftAnim);
            }

        });

        fontPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // Sets the selected font on the draft in its default style. isBold is not changed
                // here.
                Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/" + fontNames.get(i));
                quoteEditText.setTypeface(typeface);
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        bgColorList.addOnItemTouchListener(new ItemClickHelper(this, new ItemClickHelper.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // Removes any picked image so the background color shows. It also tints
                // bgImageView with the same color.
                backgroundImage.setImageDrawable(null);
                backgroundImage.setBackgroundColor(colors.get(position));
                bgImageView.setColorFilter(colors.get(position));
            }
        }));

        quoteEditText.setKeyImeChangeListener(new CustomEditText.KeyImeChangeListener() {
            @Override
            public void onKeyIme(int keyCode, KeyEvent event) {
                // Back on the keyboard discards every draft change. Text, color, bold (only if
                // toggled), size and alignment are all reset from the committed values.
                if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
                    setEditMode(false);
                    quoteEditText.clearFocus();
                    quoteEditText.setText(quoteText.getText());
                    quoteEditText.setTextColor(quoteText.getTextColors());
                    if (boldChanged) {
                        if (savedBold) {
                            boldButton.setColorFilter(null); // RESET COLOR
                            quoteEditText.setTypeface(quoteText.getTypeface(), Typeface.BOLD);
                        } else {
                            boldButton.setColorFilter(Color.GRAY);
                            quoteEditText.setTypeface(quoteText.getTypeface(), Typeface.NORMAL);
                        }
                    }
                    boldChanged = false;
                    // Putting the slider back to textSize means the next edit session starts from
                    // the committed size.
                    sizeSlider.setValue(textSize);
                    quoteEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    applyEditAlignment();
                }
            }

        });

        textColorList.addOnItemTouchListener(new ItemClickHelper(this, new ItemClickHelper.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // Text color changes apply to the draft only, until done.
                quoteEditText.setTextColor(colors.get(position));
            }
        }));

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Commits the draft. Text and color are copied, the font index is remembered for
                // the next edit session, bold is applied from isBold and stored in savedBold, the
                // size is taken from the slider, and the draft alignment is committed last.
                setEditMode(false);
                inputMethodManager.hideSoftInputFromWindow(quoteEditText.getWindowToken(), 0);
                quoteText.setText(quoteEditText.getText());
                quoteText.setTextColor(quoteEditText.getTextColors());
                fontPagerAdapter.setSelectedIndex(fontPager.getCurrentItem());
                if (isBold)
                    quoteText.setTypeface(quoteEditText.getTypeface(), Typeface.BOLD);
                else
                    quoteText.setTypeface(quoteEditText.getTypeface(), Typeface.NORMAL);

                boldChanged = false;
                savedBold = isBold;
                textSize = sizeSlider.getValue();
                quoteText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSlider.getValue());
                // A new touch listener is bound to quoteText after its content and size change.
                quoteText.setOnTouchListener(new TextTouchListener(quoteText));
                applyTextGravity();
            }
        });

        alignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                didTapButton(view);
                cycleAlignment();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                didTapButton(view);
                // When the permission is not yet granted, nothing starts here. The task is started
                // from onRequestPermissionsResult once the user grants it.
                if (checkStoragePermission()) {
                    SaveQuoteTask saveQuoteTask = new SaveQuoteTask();
                    saveQuoteTask.execute(new String[0]);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The keyboard height provider is closed when the activity is destroyed.
        keyboardHeightProvider.close();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The callback is attached only while resumed, so keyboard reports are not delivered while
        // paused.
        keyboardHeightProvider.setCallback(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        keyboardHeightProvider.setCallback(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // 123 matches the request code used by checkStoragePermission. The first result is for
            // the only permission requested, and a denial does nothing.
            case 123: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SaveQuoteTask saveQuoteTask = new SaveQuoteTask();
                    saveQuoteTask.execute(new String[0]);
                }
            }
        }
    }

    /**
     * Runs the save off the main thread. onPreExecute shows the progress dialog on the UI thread,
     * doInBackground renders and writes quoteMakerLayout on a worker thread, and onPostExecute
     * hands the Boolean to onSaveResult.
     */
    class SaveQuoteTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            progressDialog.show();
            super.onPreExecute();
        }

        protected Boolean saveQuote(String... params) {
            return saveQuoteImage(MakeQuotesActivity.this, quoteMakerLayout);
        }

        /**
         * Dismisses the progress dialog on both outcomes and shows a success or error toast.
         */
        protected void onSaveResult(Boolean isSaved) {
            if (isSaved) {
                progressDialog.dismiss();
                Toast.makeText(MakeQuotesActivity.this, getString(R.string.quote_saved), Toast.LENGTH_SHORT).show();

            } else {
                progressDialog.dismiss();
                Toast.makeText(MakeQuotesActivity.this, getString(R.string.err_saving_quote), Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(isSaved);
        }

        @Override
        protected Object doInBackground(Object[] o) {
            // The task is executed with a String[], so this cast holds. saveQuote ignores its
            // parameters.
            return saveQuote((String[]) o);
        }

        @Override
        protected void onPostExecute(Object o) {
            onSaveResult((Boolean) o);
        }
    }

    /**
     * Shows one page per entry in fontNames, each rendering the font's name in that font.
     * selectedIndex holds the committed font position and is -1 until done first sets it.
     */
    private class FontPagerAdapter extends PagerAdapter {

        int selectedIndex = -1;
        private LayoutInflater inflater;

        FontPagerAdapter() {
            inflater = getLayoutInflater();
        }

        private void setSelectedIndex(int index) {
            selectedIndex = index;
        }

        private int getSelectedIndex() {
            return selectedIndex;
        }

        @Override
        public int getCount() {
            return fontNames.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as its key, so identity with the view
            // is enough.
            return view.equals(o);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.layout_font, container, false);
            assert view != null;
            TextView tvFont = (TextView) view.findViewById(R.id.tv_text_font);
            // The name is shown without its extension, so "Sample.ttf" is shown as "Sample".
            tvFont.setText(fontNames.get(position).replace(".otf", "").replace(".ttf", ""));
            tvFont.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontNames.get(position)));
            // Tapping a page's label hides the keyboard and opens the full font sheet.
            tvFont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // open bottom sheet layout containing all fonts
                    inputMethodManager.hideSoftInputFromWindow(quoteEditText.getWindowToken(), 0);
                    showFontSheet();
                }
            });

            view.setTag("myview" + position);
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem returned as this page's key.
            container.removeView((View) object);
        }
    }

}
