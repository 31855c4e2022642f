/*
 * Finds the jpg, jpeg and png files stored on external storage under the app's folder and shows
 * them in a two-column grid, or an empty message when there are none. An argument of 0 limits the
 * search to the my_quotes subfolder; any other value searches the whole app folder. LoadFilesTask
 * runs the search in the background, then on the main thread refills filePaths and either creates
 * the adapter or refreshes it. A search starts in onCreateView and again in each onResume, so
 * files saved while the screen was hidden appear on return.
 */
package bestt.caption.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bestt.caption.diary.R;
import bestt.caption.quotes.MyCollectionAdapter;
import bestt.caption.utils.ApiClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class MyCollectionFragment extends Fragment {

    RecyclerView recyclerView;
    /**
     * The list handed to the adapter; each completed search clears and refills it in place.
     */
    ArrayList<String> filePaths;
    MyCollectionAdapter collectionAdapter;
    GridLayoutManager gridLayoutManager;
    int contentType;
    TextView emptyText;

    ApiClient apiClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_coll, container, false);

        filePaths = new ArrayList<>();
        contentType = getArguments().getInt("someInt", 0);
        apiClient = new ApiClient(getActivity());
        emptyText = rootView.findViewById(R.id.tv_mycoll_empty);

        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView = rootView.findViewById(R.id.recyclerView_myCollection);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);

        new LoadFilesTask().execute();

        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared and nothing is added, so this screen shows no options items.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The grid is shown only when at least one path was found; otherwise the empty text is shown
     * in its place.
     */
    public void updateVisibility(){
        if(filePaths.size()>0){
            recyclerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }else {
            recyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the background thread and returns the paths found in a new list; the task copies
     * them into filePaths, the list the adapter reads, on the main thread.
     */
    public ArrayList<String> loadFilePaths() {
        File sd;
        // For 0 the folder is <external storage>/<app_name>/<my_quotes>/, otherwise <external
        // storage>/<app_name>/; both names are read through recyclerView's resources, so
        // recyclerView must be set before a search runs, as onCreateView does.
        if(contentType==0)
            sd = new File(Environment.getExternalStorageDirectory()+ File.separator + recyclerView.getResources().getString(R.string.app_name)+
                    File.separator + recyclerView.getResources().getString(R.string.my_quotes) + File.separator);
        else
            sd = new File(Environment.getExternalStorageDirectory()+ File.separator + recyclerView.getResources().getString(R.string.app_name)+"/");

        ArrayList<String> found = new ArrayList<>();
        // A missing folder yields an empty list, which ends in the empty message.
        if (sd.exists()) {
            String[] extensions = new String[]{"jpg", "jpeg", "png"};
            // recursive search for image files below the folder
            Collection<File> files = org.apache.commons.io.FileUtils.listFiles(sd, extensions, true);

            for (File file : files) {
                String filePath = file.getAbsolutePath();
                found.add(filePath);
            }
        }
        return found;
    }

    public MyCollectionFragment newInstance(int someInt){
        MyCollectionFragment fragmentDemo = new MyCollectionFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        fragmentDemo.setArguments(args);
        return fragmentDemo;
    }


    /**
     * found carries the result of doInBackground over to onPostExecute on the main thread.
     */
    public class LoadFilesTask extends AsyncTask<String,String,String>{
        ArrayList<String> found;

        @Override
        protected String doInBackground(String... strings) {
            found = loadFilePaths();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Results are dropped if the fragment is no longer attached to an activity.
            if(getActivity()!=null){
                filePaths.clear();
                filePaths.addAll(found);
                // The first completed search creates the adapter over filePaths; later searches
                // only ask it to refresh.
                if(collectionAdapter==null){
                    collectionAdapter = new MyCollectionAdapter(getActivity(), filePaths);
                    recyclerView.setAdapter(collectionAdapter);
                }else {
                    collectionAdapter.refreshItems();
                }
                updateVisibility();
            }
            super.onPostExecute(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    @Override
    public void onResume() {
        // Together with the search in onCreateView this runs two searches when the screen first
        // appears; each fully replaces filePaths, so the second only repeats the result.
        if(getActivity()!=null){
            new LoadFilesTask().execute();
        }
        super.onResume();
    }
}
