package com.brirotix.photo;

import com.lowagie.text.Rectangle;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * A paper to print photos on, with its size in millimetres.
 */
public class PaperFormat {
    private static final DecimalFormatSymbols SYMBOLS = DecimalFormatSymbols.getInstance(Locale.US);

    /** The name the paper list shows and searches. */
    public String name;
    private final String label;
    private final float widthMm;
    private final float heightMm;

    public PaperFormat(String name, String label, float widthMm, float heightMm) {
        this.name = name;
        this.label = label;
        this.widthMm = widthMm;
        this.heightMm = heightMm;
    }

    /** The short name, such as "A4". */
    public String getLabel() {
        return label;
    }

    /** The size in millimetres, such as "210 x 297 mm". */
    public String getSize() {
        DecimalFormat format = new DecimalFormat("0.#", SYMBOLS);
        return format.format(widthMm) + " x " + format.format(heightMm) + " mm";
    }

    /** The size in inches, such as "8.27 x 11.69 in". */
    public String getInches() {
        DecimalFormat format = new DecimalFormat("0.##", SYMBOLS);
        return format.format(widthMm / 25.4f) + " x " + format.format(heightMm / 25.4f) + " in";
    }

    /** The page in whole PDF points (72 to the inch). */
    public Rectangle getPageSize() {
        return new Rectangle(Math.round(widthMm * 72 / 25.4f), Math.round(heightMm * 72 / 25.4f));
    }
}
