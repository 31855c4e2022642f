package bestt.caption.model;

import java.io.Serializable;

/** A category of image or text quotes. */
public class CategoryItem implements Serializable {

    private String id, name, imageUrl, imageName;

    /**
     * imageUrl is the full picture and imageName the thumbnail. Both are Strings, so passing them
     * in the wrong order still compiles.
     */
    public CategoryItem(String id, String name, String imageUrl, String imageName) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
        this.imageName = imageName;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The full picture's address (category_image). */
    public String getImageUrl() {
        return imageUrl;
    }

    /** The thumbnail's address (category_image_thumb). */
    public String getImageName() {
        return imageName;
    }
}
