/*
 * Lets a logged-in user type a quote, choose a category and send the text to the server.
 * onCreateView wires the views, fetches categories into parallel name and id lists behind the
 * spinner when the network is up, and guards the submit button by login, network and non-blank
 * text. uploadText posts the text with the selected categoryId and the current user's id; on
 * success it clears the field and shows a confirmation dialog.
 */
package bestt.caption.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

public class UploadTextFragment extends android.support.v4.app.Fragment {


    /**
     * Read from the arguments in onCreateView.
     */
    int type;
    EditText quoteEditText;
    ProgressDialog uploadDialog;
    bestt.caption.utils.ApiClient apiClient;
    Spinner categorySpinner;
    ArrayList<String> categoryNames;
    ArrayList<String> categoryIds;
    AppCompatButton submitButton;

    /**
     * Category id sent with the upload; null until categories load or the user makes a selection.
     */
    String categoryId;

    String pendingText = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(bestt.caption.diary.R.layout.fragment_uploads_text, container, false);

        // Reads the value stored by newInstance; getArguments() is null without an arguments
        // bundle, so this call needs one.
        type = this.getArguments().getInt("someInt", 0);

        apiClient = new bestt.caption.utils.ApiClient(getActivity());
        uploadDialog = new ProgressDialog(getActivity());
        uploadDialog.setMessage(getActivity().getResources().getString(bestt.caption.diary.R.string.loading));
        uploadDialog.setCancelable(false);

        submitButton = (AppCompatButton) view.findViewById(bestt.caption.diary.R.id.button_upload_text_submit);
        quoteEditText = (EditText) view.findViewById(bestt.caption.diary.R.id.editText_upload_text);

        categoryNames = new ArrayList<>();
        categoryIds = new ArrayList<>();

        categorySpinner = (Spinner) view.findViewById(bestt.caption.diary.R.id.spinner_upload_textcat);

        // Categories are requested only once, at view creation; without network the spinner stays
        // empty.
        if(apiClient.isNetworkAvailable()){
           loadCategories();
        }else{
            Toast.makeText(getActivity(),getActivity().getResources().getString(bestt.caption.diary.R.string.err_internet_not_conn),Toast.LENGTH_SHORT).show();
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bestt.caption.utils.AppConfig.isLoggedIn) {
                    if (apiClient.isNetworkAvailable()) {
                        // The blank check trims the text, but uploadText sends it untrimmed, so "
                        // hi " goes to the server with its spaces.
                        if(!quoteEditText.getText().toString().trim().isEmpty()) {
                            uploadText();
                        }else{
                            Toast.makeText(getActivity(), getActivity().getResources().getString(bestt.caption.diary.R.string.please_enter_quote), Toast.LENGTH_SHORT).show();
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
                // The try catches a position outside categoryIds; categoryId then keeps its
                // previous value.
                try{
                    categoryId = categoryIds.get(position);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return view;
    }

    /**
     * The quote text, categoryId and user id are read when the request body is built, before the
     * task executes, so later edits to the field do not change what is sent.
     */
    private void uploadText() {
        new bestt.caption.network.UploadQuoteTask(new bestt.caption.callback.StringResultCallback() {
            @Override
            public void showLoading() {
                uploadDialog.show();
            }

            @Override
            public void onResult(String status,String errcode, String message) {

                Toast toast;
                if(getActivity()!=null){
                    if (status.equals("1")) {
                        // With status and errcode both "1", the field is cleared so a second tap
                        // fails the blank check instead of resending; any other errcode shows the
                        // server message, and any other status a generic server error.
                        if (errcode.equals("1")) {
                            quoteEditText.setText("");
                            showUploadSuccess();
                        } else {
                            toast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
                            toast.show();
                        }
                    } else {
                        toast = Toast.makeText(getActivity(), getResources().getString(bestt.caption.diary.R.string.err_server), Toast.LENGTH_LONG);
                        toast.show();
                    }

                    // The same dialog serves category loading and uploads. If the fragment is
                    // detached it stays undismissed, since getActivity() is null.
                    uploadDialog.dismiss();
                }
            }

        },apiClient.buildRequestBody("text_quotes",0,"","",quoteEditText.getText().toString(),"",categoryId,"","","","","",bestt.caption.utils.AppConfig.currentUser.getId(),"",null)).execute();
    }

    private void loadCategories(){
        new bestt.caption.network.CategoryListTask(new bestt.caption.callback.ListResultCallback() {
            @Override
            public void showLoading() {
                uploadDialog.show();
            }

            @Override
            public void onResult(String status, String erroCode, String message, ArrayList<bestt.caption.model.CategoryItem> categories) {

                if(getActivity()!=null) {
                    uploadDialog.dismiss();
                    // A status other than "1" leaves the spinner empty with no message; status "1"
                    // with erroCode "-1" shows an error dialog with the server message; anything
                    // else fills the lists.
                    if (status.equals("1")) {

                        if (!erroCode.equals("-1")) {

                            // Names and ids are appended together so that index i in each list
                            // names the same category.
                            for (int i = 0; i < categories.size(); i++) {
                                categoryNames.add(categories.get(i).getName());
                                categoryIds.add(categories.get(i).getId());
                            }
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                                    bestt.caption.diary.R.layout.layout_spinner, categoryNames);
                            categorySpinner.setAdapter(dataAdapter);

                            // Gives the upload a category without any spinner interaction; with
                            // zero categories categoryId stays null.
                            if(categoryIds.size()>0){
                                categoryId = categoryIds.get(0);
                            }

                        } else {
                            apiClient.showErrorDialog(getString(bestt.caption.diary.R.string.error_unauth_access), message);
                        }
                    }
                }
            }

        }, apiClient.buildRequestBody("get_category_users", 0, "", "", "", "", "","","","","","","","",null)).execute();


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
     * Instance method, so a caller needs an existing fragment; it returns a new fragment whose
     * arguments carry someInt for onCreateView to read.
     */
    public UploadTextFragment newInstance(int someInt) {
        UploadTextFragment myFragment = new UploadTextFragment();

        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        myFragment.setArguments(args);

        return myFragment;
    }

}
