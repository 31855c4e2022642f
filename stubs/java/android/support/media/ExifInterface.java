// Stand-in for the support library's exifinterface (not served by any registry): what Picasso
// 2.71828 calls of it (FileRequestHandler reads a file's orientation), forwarding to the framework.
package android.support.media;

import java.io.IOException;

public class ExifInterface {

    public static final String TAG_ORIENTATION = "Orientation";
    public static final int ORIENTATION_NORMAL = 1;

    private final android.media.ExifInterface exifInterface;

    public ExifInterface(String filename) throws IOException {
        exifInterface = new android.media.ExifInterface(filename);
    }

    public int getAttributeInt(String tag, int defaultValue) {
        return exifInterface.getAttributeInt(tag, defaultValue);
    }
}
