/*
 * Shows a list passed in the starting intent as swipeable pages, one item each, opening on the
 * position in "pos". A subclass names the extra through the constructor and builds each page in
 * makePage. The inner adapter takes its count from the shared items list and asks makePage for
 * each page as the pager needs it, then removes that page from the pager when the pager drops it.
 */
package bestt.caption.diary;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages through the list that opened it (the extra named by the subclass), starting at the tapped
 * item ("pos"), one item a page.
 */
public abstract class DetailsPagerActivity<T> extends AppCompatActivity {

    /**
     * The intent extra key under which the opener put the list, fixed by each subclass.
     */
    private final String listExtra;
    ArrayList<T> items;

    DetailsPagerActivity(String listExtra) {
        this.listExtra = listExtra;
    }

    /** The page that shows one item. */
    protected abstract View makePage(T item);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The extra must hold an ArrayList of T. It is read before the adapter is set because the
        // adapter's count and pages come from this list.
        items = (ArrayList<T>) getIntent().getSerializableExtra(listExtra);
        ViewPager pager = findViewById(R.id.vp_details);
        pager.setAdapter(new DetailsPagerAdapter());
        // Set after the adapter so the position is checked against getCount. With no "pos" extra,
        // the first page opens.
        pager.setCurrentItem(getIntent().getIntExtra("pos", 0));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class DetailsPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check finds
            // it.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = makePage(items.get(position));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view that instantiateItem added for this position.
            container.removeView((View) object);
        }
    }
}
