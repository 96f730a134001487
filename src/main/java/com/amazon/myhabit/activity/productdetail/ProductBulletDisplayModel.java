package com.amazon.myhabit.activity.productdetail;

/**
 * One bullet of the product detail page: its text (may hold HTML) and an optional format, of which
 * only "bold" changes how it is shown.
 */
public class ProductBulletDisplayModel {

    public static final String FORMAT_BOLD = "bold";

    private final String text;
    private final String format;

    public ProductBulletDisplayModel(String text, String format) {
        this.text = text;
        this.format = format;
    }

    public String getText() {
        return text;
    }

    public String getFormat() {
        return format;
    }
}
