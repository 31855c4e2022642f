package bestt.caption.diary;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import bestt.caption.model.Quote;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Pages through the image quotes of the list that opened it ("arr"), starting at the tapped one
 * ("pos"), one full picture a page.
 */
public class QuoteDetailsImage extends AppCompatActivity {

    ArrayList<Quote> quotes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_details_image);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        quotes = (ArrayList<Quote>) getIntent().getSerializableExtra("arr");
        ViewPager pager = findViewById(R.id.vp_details);
        pager.setAdapter(new ImagePagerAdapter());
        pager.setCurrentItem(getIntent().getIntExtra("pos", 0));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return quotes.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(QuoteDetailsImage.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Picasso.get().load(quotes.get(position).getImage()).placeholder(R.drawable.placeholder).into(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
