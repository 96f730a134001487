package com.amazon.myhabit.activity.productdetail;

import java.util.Arrays;
import java.util.List;

public enum SizeChartGL {
    APPAREL("apparel"), SHOES("shoes"), JEWELRY("jewelry");

    private String gl;

    private SizeChartGL(String gl) {
        this.gl = gl;
    }

    public String getGl() {
        return gl;
    }

    /**
     * Case is ignored, so "Shoes" finds SHOES; null or an unknown value gives null.
     */
    public static SizeChartGL fromString(String glString) {
        if (glString != null) {
            for (SizeChartGL gl : SizeChartGL.values()) {
                if (glString.equalsIgnoreCase(gl.getGl())) {
                    return gl;
                }
            }
        }
        return null;
    }

    public static boolean isGLSupported(String glString) {
        return fromString(glString) != null;
    }

    /**
     * Returns a list of supported departments on the size chart page by the provided GL.
     * The list is also in the order the departments are displayed on the size chart page.
     * 
     * @param productGL - the GL of the product.
     * @return a list of supported departments by the given GL.
     * */
    public static List<String> getSupportedDepartments(SizeChartGL productGL) {
        List<String> result;

        // A null GL throws here when the switch reads it.
        switch (productGL) {
            case JEWELRY:
                // "default" tells SizeChartActivity to show a single chart with no tab bar.
                result = Arrays.asList("default");
                break;
            case APPAREL:
            case SHOES:
            default:
                // For apparel and shoes, include departments displayed on the
                // size chart page in the order we displayed
                result = Arrays.asList("women", "men", "kids");
                break;
        }

        return result;
    }
}
