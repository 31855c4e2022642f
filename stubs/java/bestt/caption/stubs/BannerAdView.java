// Stand-in for an ad network's banner (the app uses no ad network): a plain strip that
// ApiClient.showBannerAd adds when AppConfig.bannerAdEnabled.
package bestt.caption.stubs;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class BannerAdView extends TextView {

    public BannerAdView(Context context) {
        super(context);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setPadding(padding, padding, padding, padding);
        setTextColor(Color.DKGRAY);
        setBackgroundColor(Color.rgb(230, 230, 230));
    }
}
