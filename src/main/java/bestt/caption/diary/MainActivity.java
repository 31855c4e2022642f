package bestt.caption.diary;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import bestt.caption.callback.LoadingResultCallback;
import bestt.caption.fragment.CategoryFragment;
import bestt.caption.fragment.HomeFragment;
import bestt.caption.fragment.LatestTabFragment;
import bestt.caption.fragment.LikedTabFragment;
import bestt.caption.fragment.MyQuotesTabFragment;
import bestt.caption.fragment.PopularTabFragment;
import bestt.caption.fragment.TopLikedTabFragment;
import bestt.caption.fragment.UploadImageFragment;
import bestt.caption.fragment.UploadTextFragment;
import bestt.caption.network.AppConfigTask;
import bestt.caption.utils.ApiClient;

/** The launcher: a drawer of the top-level screens over one frame that shows the chosen one. */
public class MainActivity extends AppCompatActivity {

    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;
    // The title of the screen the drawer opened, shown again when back returns to it.
    String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Called after the listener is added, so the drawer icon matches the drawer's current
        // state.
        drawerToggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // The drawer closes for every choice, including the quote maker, which opens an
                // activity instead.
                drawerLayout.closeDrawer(GravityCompat.START);
                return openScreen(item.getItemId(), item.getTitle().toString());
            }
        });

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The drawer screen's title comes back only when back empties the stack.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    getSupportActionBar().setTitle(title);
                }
            }
        });

        // On a fresh start Home is shown. After recreation the fragment manager restores the
        // frame, so only the titles are restored.
        if (savedInstanceState == null) {
            openScreen(R.id.nav_home, getString(R.string.home));
        } else {
            title = savedInstanceState.getString("title");
            // The shown title can differ from title while a back-stack entry is on top.
            getSupportActionBar().setTitle(savedInstanceState.getCharSequence("shownTitle"));
        }

        // The app details (ads, about) go into AppConfig; nothing is shown for them.
        new AppConfigTask(new LoadingResultCallback() {
            @Override
            public void showLoading() {
            }

            @Override
            public void onResult(String status, String code, String message) {
            }
        }, new ApiClient(this).buildRequestBody("get_app_details", 0, "", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
    }

    /** Shows the drawer item's screen in frame_layout, or starts the quote maker; true when shown. */
    private boolean openScreen(int id, String name) {
        Fragment fragment;
        if (id == R.id.nav_make_quote) {
            startActivity(new Intent(this, MakeQuotesActivity.class));
            // Returning false leaves the drawer's checked item as it was, since the frame still
            // shows the previous screen.
            return false;
        } else if (id == R.id.nav_categories) {
            fragment = new CategoryFragment();
        } else if (id == R.id.nav_latest) {
            fragment = new LatestTabFragment();
        } else if (id == R.id.nav_popular) {
            fragment = new PopularTabFragment();
        } else if (id == R.id.nav_topliked) {
            fragment = new TopLikedTabFragment();
        } else if (id == R.id.nav_liked) {
            fragment = new LikedTabFragment();
        } else if (id == R.id.nav_my_quotes) {
            fragment = new MyQuotesTabFragment();
        } else if (id == R.id.nav_upload_image) {
            fragment = new UploadImageFragment().newInstance(0);
        } else if (id == R.id.nav_upload_text) {
            fragment = new UploadTextFragment().newInstance(0);
        } else {
            // Home and any unmatched id both fall through to HomeFragment.
            fragment = new HomeFragment();
        }
        // HomeFragment hides the fragment at index getBackStackEntryCount(), so the frame starts
        // over with an empty back stack and the chosen screen as its only fragment.
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().replace(R.id.frame_layout, fragment, name).commitNow();
        // The pages of a tab screen are child fragments, whose search items outlive their parent's
        // swap: the menu is rebuilt for the screen now in place.
        supportInvalidateOptionsMenu();
        // Saved in onSaveInstanceState and shown again when the back stack empties.
        title = name;
        getSupportActionBar().setTitle(name);
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        // Saved separately, because the shown title may belong to a back-stack screen.
        outState.putCharSequence("shownTitle", getSupportActionBar().getTitle());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer before it pops fragments or leaves the activity.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
