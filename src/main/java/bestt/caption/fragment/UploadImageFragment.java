/*
 * Lets a logged-in user pick an image from the device, preview it and send it to the server under
 * a chosen category. onCreateView builds the dialogs and views, fetches the category list when the
 * network is up, and fills two parallel lists of names and ids that back the spinner. Browsing
 * first passes checkPermission, then pickImage opens a chooser whose result reaches
 * onActivityResult, which stores the file path and the preview bitmap. Submitting needs login,
 * network and a non-empty imagePath, then uploadImage posts the file with the selected category id
 * and resets the preview on success.
 */
package bestt.caption.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class UploadImageFragment extends android.support.v4.app.Fragment {
    int type;
    ImageView imagePreview;
    /**
     * Kept in step with categoryIds: index i in both lists refers to the same category, so a
     * spinner position maps straight to an id.
     */
    ArrayList<String> categoryNames;
    ArrayList<String> categoryIds;
    bestt.caption.utils.ApiClient apiClient;
    ProgressDialog loadingDialog;

    /**
     * Request code that onActivityResult matches to recognise the image chooser's result.
     */
    private int pickImageRequest = 1;

    Spinner categorySpinner;
    AppCompatButton browseButton;
    AppCompatButton submitButton;
    Bitmap selectedBitmap;
    /**
     * Category id sent with the upload; it stays null until categories load or the user makes a
     * selection.
     */
    String selectedCategoryId;
    ProgressDialog uploadDialog;
    /**
     * An empty string means no image is chosen; the submit handler checks for it, and a successful
     * upload resets it to empty.
     */
    String imagePath = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(bestt.caption.diary.R.layout.fragment_uploads, container, false);

        // Reads the value stored by newInstance; getArguments() is null for a fragment created
        // without an arguments bundle, so this call needs one.
        type = this.getArguments().getInt("someInt", 0);

        apiClient = new bestt.caption.utils.ApiClient(getActivity());
        uploadDialog = new ProgressDialog(getActivity());
        uploadDialog.setMessage(getActivity().getResources().getString(bestt.caption.diary.R.string.loading));
        uploadDialog.setCancelable(false);
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage(getActivity().getResources().getString(bestt.caption.diary.R.string.loading));
        loadingDialog.setCancelable(false);
        browseButton = (AppCompatButton) view.findViewById(bestt.caption.diary.R.id.button_upload_wall_browse);
        submitButton = (AppCompatButton) view.findViewById(bestt.caption.diary.R.id.button_upload_wall_submit);
        imagePreview = (ImageView) view.findViewById(bestt.caption.diary.R.id.iv_upload_wall_submit);
        categoryNames = new ArrayList<>();
        categoryIds = new ArrayList<>();

        categorySpinner = (Spinner) view.findViewById(bestt.caption.diary.R.id.spinner_upload_wallcat);

        // Categories are requested only here, at view creation; without network the spinner stays
        // empty and nothing retries the load.
        if(apiClient.isNetworkAvailable()){
            loadCategories();
        }else{
            Toast.makeText(getActivity(),getActivity().getResources().getString(bestt.caption.diary.R.string.err_internet_not_conn),Toast.LENGTH_SHORT).show();
        }

        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkPermission returns false after it starts a runtime request, and
                // onRequestPermissionsResult does not open the picker, so the user must tap again
                // after granting.
                if(checkPermission()) {
                    pickImage();
                }
            }
        });
        imagePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkPermission()) {
                    pickImage();
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: login first, then network, then a chosen image; each
                // failure shows its own message or the login dialog.
                if(bestt.caption.utils.AppConfig.isLoggedIn) {
                    if (apiClient.isNetworkAvailable()) {

                        if (!imagePath.equals("")) {
                            uploadImage(imagePath);
                        } else {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(bestt.caption.diary.R.string.select_wallpaper), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(bestt.caption.diary.R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    apiClient.showLoginDialog();
                }
            }
        });

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes categoryIds directly because the adapter was built from
                // categoryNames in the same order.
                selectedCategoryId = categoryIds.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return view;
    }

    private void loadCategories(){
        new bestt.caption.network.CategoryListTask(new bestt.caption.callback.ListResultCallback() {
            @Override
            public void showLoading() {
                loadingDialog.show();
            }

            @Override
            public void onResult(String status, String erroCode, String message, ArrayList<bestt.caption.model.CategoryItem> categories) {

                // The callback can arrive after the fragment is detached. getActivity() is then null,
                // and no UI is touched, not even the dialog.
                if(getActivity()!=null) {
                    loadingDialog.dismiss();
                    // A status other than "1" leaves the spinner empty with no message; status "1"
                    // with erroCode "-1" shows an error dialog carrying the server message; any
                    // other erroCode fills the lists.
                    if (status.equals("1")) {

                        if (!erroCode.equals("-1")) {

                            for (int i = 0; i < categories.size(); i++) {
                                categoryNames.add(categories.get(i).getName());
                                categoryIds.add(categories.get(i).getId());
                            }
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                                    bestt.caption.diary.R.layout.layout_spinner, categoryNames);
                            categorySpinner.setAdapter(dataAdapter);

                            // Gives the upload a category even if the user never touches the
                            // spinner; with zero categories selectedCategoryId stays null.
                            if(categoryIds.size()>0){
                                selectedCategoryId = categoryIds.get(0);
                            }

                        } else {
                            apiClient.showErrorDialog(getString(bestt.caption.diary.R.string.error_unauth_access), message);
                        }
                    }
                }
            }

        }, apiClient.buildRequestBody("get_category_users", 0, "", "", "", "", "","","","","","","","",null)).execute();


    }

    private void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser's result returns to onActivityResult with pickImageRequest as its request
        // code.
        startActivityForResult(Intent.createChooser(intent, getResources().getString(bestt.caption.diary.R.string.select_image)), pickImageRequest);

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, cancelled picks and results without a Uri are ignored, leaving the
        // previous path and preview in place.
        if (requestCode == pickImageRequest && resultCode == android.app.Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri filePath = data.getData();

            // The path is stored before the bitmap is decoded, so if decoding throws, imagePath is
            // already set and the preview keeps its old image.
            imagePath = apiClient.getPathFromUri(filePath);

            try {
                selectedBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), filePath);
                imagePreview.setImageBitmap(selectedBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode){
            case 102:
                boolean storageAccepted = true;
                // Only the first result is read because checkPermission requests a single
                // permission; an empty array, which Android delivers when the request is
                // interrupted, counts as denied.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                }else{
                    storageAccepted = false;
                }
                if(!storageAccepted){
                    Toast.makeText(getActivity(),getResources().getString(bestt.caption.diary.R.string.cannot_use_feature), Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    /**
     * Wraps the path in a File and sends it with selectedCategoryId and the current user's id; the
     * submit handler calls this only while AppConfig.isLoggedIn is true and imagePath is
     * non-empty.
     */
    public void uploadImage(String filePath) {
        File file = new File(filePath);

        new bestt.caption.network.UploadQuoteTask(new bestt.caption.callback.StringResultCallback() {
            @Override
            public void showLoading() {
                // Uses loadingDialog, the same dialog as the category load; onResult dismisses it
                // only while the fragment is attached.
                loadingDialog.show();
            }

            @Override
            public void onResult(String status,String errcode, String message) {

                Toast toast;
                if(getActivity()!=null){
                    if (status.equals("1")) {
                        // With status and errcode both "1", the preview and imagePath are reset so
                        // another tap on submit finds no image; any other errcode shows the
                        // server's message, and any other status a generic server error.
                        if (errcode.equals("1")) {
                            imagePreview.setImageResource(bestt.caption.diary.R.drawable.placeholder_upload);
                            imagePath = "";
                            showUploadSuccess();
                        } else {
                            toast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
                            toast.show();
                        }
                    } else {
                        toast = Toast.makeText(getActivity(), getResources().getString(bestt.caption.diary.R.string.err_server), Toast.LENGTH_LONG);
                        toast.show();
                    }

                    loadingDialog.dismiss();
                }
            }

        },apiClient.buildRequestBody("image_quotes",0,"","","","",selectedCategoryId,"","","","","",bestt.caption.utils.AppConfig.currentUser.getId(),"",file)).execute();
    }

    private void showUploadSuccess() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity(), bestt.caption.diary.R.style.AlertDialogTheme);
        builder.setTitle(getString(bestt.caption.diary.R.string.upload_success));
        builder.setMessage(getString(bestt.caption.diary.R.string.upload_success_message));
        builder.setNegativeButton(getString(bestt.caption.diary.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();

    }

    /**
     * Returns true when WRITE_EXTERNAL_STORAGE is granted, or below API 23 where permissions are
     * granted at install time; otherwise it starts a request with code 102, which
     * onRequestPermissionsResult handles, and returns false.
     */
    public Boolean checkPermission() {
        int hasPerm = android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasPerm != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                String[] params = new String[1];
                params[0] = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
                requestPermissions(params, 102);
                return false;
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * Instance method, so a caller needs an existing fragment; it returns a new fragment whose
     * arguments carry someInt for onCreateView to read.
     */
    public UploadImageFragment newInstance(int someInt) {
        UploadImageFragment myFragment = new UploadImageFragment();

        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        myFragment.setArguments(args);

        return myFragment;
    }

}
