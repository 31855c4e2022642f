package bestt.caption.diary;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bestt.caption.model.Quote;

import java.util.ArrayList;

/**
 * Pages through the text quotes of the list that opened it ("arr"), starting at the tapped one
 * ("pos"), one quote a page.
 */
public class QuoteDetailsText extends AppCompatActivity {

    ArrayList<Quote> quotes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_details_text);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        quotes = (ArrayList<Quote>) getIntent().getSerializableExtra("arr");
        ViewPager pager = findViewById(R.id.vp_details);
        pager.setAdapter(new TextPagerAdapter());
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

    private class TextPagerAdapter extends PagerAdapter {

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
            TextView textView = new TextView(QuoteDetailsText.this);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(48, 48, 48, 48);
            textView.setTextSize(22);
            textView.setText(quotes.get(position).getQuote());
            container.addView(textView);
            return textView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
