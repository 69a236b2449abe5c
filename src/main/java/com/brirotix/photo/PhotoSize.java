package com.brirotix.photo;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Comparator;

/**
 * One photo size: width and height in the given unit, the flag drawable's name, the head height in
 * percent of the photo, the specification text, and the title and description that the size list
 * shows.
 */
public class PhotoSize {
    public static final int UNIT_PIXEL = 0;
    public static final int UNIT_MM = 1;

    /**
     * Orders sizes by title, ignoring case.
     */
    public static final Comparator<PhotoSize> COMPARATOR = new Comparator<PhotoSize>() {
        @Override
        public int compare(PhotoSize a, PhotoSize b) {
            return a.title.compareToIgnoreCase(b.title);
        }
    };

    private final int width;
    private final int height;
    private final int unit;
    private final String flagName;
    private final int headHeightPercent;
    private final String specification;
    private final String title;
    private final String description;

    public PhotoSize(int width, int height, int unit, String flagName, int headHeightPercent,
                     String specification, String title, String description) {
        this.width = width;
        this.height = height;
        this.unit = unit;
        this.flagName = flagName;
        this.headHeightPercent = headHeightPercent;
        this.specification = specification;
        this.title = title;
        this.description = description;
    }

    /**
     * A size with no head-height rule or specification, as the custom-size dialog makes.
     */
    public PhotoSize(int width, int height, int unit, String flagName, String title, String description) {
        this(width, height, unit, flagName, 0, "", title, description);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The drawable id of the flag, or 0 where the size has no flag (custom sizes).
     */
    public int getFlagResource(Context context) {
        if (flagName == null || flagName.isEmpty()) {
            return 0;
        }
        return context.getResources().getIdentifier(flagName, "drawable", context.getPackageName());
    }

    /**
     * The size as JSON; "drawableId" holds the flag's drawable name, which the later screens look
     * up again by name.
     */
    @Override
    public String toString() {
        try {
            return new JSONObject()
                    .put("width", width)
                    .put("height", height)
                    .put("unit", unit)
                    .put("drawableId", flagName)
                    .put("headHeight", headHeightPercent)
                    .put("specification", specification)
                    .put("title", title)
                    .put("description", description)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
