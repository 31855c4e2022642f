/*
 * Pages through saved pictures given as file paths in the "array" extra, loading each one from
 * disk with Picasso into a plain image view.
 */
package bestt.caption.diary;

import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

/** The saved pictures ("array", file paths), one a page. */
public class MyCollectionDetail extends DetailsPagerActivity<String> {

    public MyCollectionDetail() {
        super("array");
    }

    @Override
    protected View makePage(String path) {
        ImageView imageView = new ImageView(this);
        Picasso.get().load(new File(path)).into(imageView);
        return imageView;
    }
}
