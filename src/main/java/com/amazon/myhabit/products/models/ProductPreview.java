package com.amazon.myhabit.products.models;

/**
 * Provides preview information about active products
 * 
 */
public final class ProductPreview {

    private String title;
    private String image;
    /**
     * No constructor or setter shown assigns asin, so it stays null unless something else fills it
     * in.
     */
    private String asin;
    
    public ProductPreview() {
    }

    /**
     * This constructor leaves asin as null, so toString prints "null" inside the parentheses.
     */
    public ProductPreview(String title, String imageUri) {
        this.title = title;
        this.image = imageUri;
    }

    /**
     * 
     * @return the products title
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * 
     * @return the url towards the products image
     */
    public String getImageUrl() {
        return this.image;
    }

    /**
     * 
     * @return The asin of the active product sale
     */
    public String getAsin() {
        return this.asin;
    }

    @Override
    public String toString() {
        // Null fields print as "null", for example "Preview of Dress(null) with image: null".
        return String.format("Preview of %s(%s) with image: %s", title, asin, image);
    }
}
