package bestt.caption.model;

import java.io.Serializable;

/**
 * One image or text quote as the API sends it. An image quote has its picture addresses and an
 * empty text; a text quote the other way round. Counts stay strings, as the server sends them.
 */
public class Quote implements Serializable {

    private String id, catId, categoryName, image, imageName, quote, likeCount, viewCount, downloads;
    /**
     * isLiked is boxed, so it may be null; unboxing it in a condition would throw
     * NullPointerException.
     */
    private Boolean isLiked;

    /**
     * isLiked comes between likeCount and viewCount here, unlike the field order. The String
     * arguments are positional and swap silently.
     */
    public Quote(String id, String catId, String categoryName, String image, String imageName, String quote,
                 String likeCount, Boolean isLiked, String viewCount, String downloads) {
        this.id = id;
        this.catId = catId;
        this.categoryName = categoryName;
        this.image = image;
        this.imageName = imageName;
        this.quote = quote;
        this.likeCount = likeCount;
        this.isLiked = isLiked;
        this.viewCount = viewCount;
        this.downloads = downloads;
    }

    public String getId() {
        return id;
    }

    public String getCatId() {
        return catId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    /** The full picture's address (quote_image_b). */
    public String getImage() {
        return image;
    }

    /** The thumbnail's address (quote_image_s). */
    public String getImageName() {
        return imageName;
    }

    public String getQuote() {
        return quote;
    }

    public String getLikeCount() {
        return likeCount;
    }

    /**
     * The count is taken as a string. Any arithmetic on it means parsing first, which throws
     * NumberFormatException on a non-numeric value.
     */
    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public Boolean getIsLiked() {
        return isLiked;
    }

    public void setIsLiked(Boolean isLiked) {
        this.isLiked = isLiked;
    }

    public String getViewCount() {
        return viewCount;
    }

    public String getDownloads() {
        return downloads;
    }
}
