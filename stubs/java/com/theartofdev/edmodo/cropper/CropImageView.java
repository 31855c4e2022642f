// Stand-in for the image cropper library's CropImageView (not served by any registry): only the
// Guidelines option that MakeQuotesActivity passes to the crop screen builder.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    /** How the crop window's guidelines show; the stand-in crop screen draws none. */
    public enum Guidelines {
        ON
    }
}
