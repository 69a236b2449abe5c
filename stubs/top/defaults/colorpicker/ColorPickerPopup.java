// Stand-in for ColorPicker's ColorPickerPopup (top.defaults.colorpicker): a plain dialog with only
// the members this app calls, written for this project; not the library's code.
package top.defaults.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Opens an AlertDialog to choose a colour: a hue slider (0..360, tag "hue"), a brightness slider
 * (0..100, tag "brightness") where enabled, an alpha slider (0..255, tag "alpha") where enabled, a
 * swatch (tag "indicator") where the indicator is on. It starts from the initial colour; moving
 * the hue of a grey start gives that hue at full saturation. OK gives the colour to the observer,
 * cancel gives nothing.
 */
public class ColorPickerPopup {
    private final Builder options;

    private ColorPickerPopup(Builder options) {
        this.options = options;
    }

    /** Receives the colour chosen with OK. */
    public abstract static class ColorPickerObserver {
        public abstract void onColorPicked(int color);
    }

    /** Collects the popup's options; each setter returns the builder. */
    public static class Builder {
        private final Context context;
        private int initialColor = Color.WHITE;
        private boolean brightness;
        private boolean alpha;
        private String okTitle = "OK";
        private String cancelTitle = "Cancel";
        private boolean indicator;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder initialColor(int color) {
            initialColor = color;
            return this;
        }

        public Builder enableBrightness(boolean enable) {
            brightness = enable;
            return this;
        }

        public Builder enableAlpha(boolean enable) {
            alpha = enable;
            return this;
        }

        public Builder okTitle(String title) {
            okTitle = title;
            return this;
        }

        public Builder cancelTitle(String title) {
            cancelTitle = title;
            return this;
        }

        public Builder showIndicator(boolean show) {
            indicator = show;
            return this;
        }

        /** The hex value is never shown. */
        public Builder showValue(boolean show) {
            return this;
        }

        public ColorPickerPopup build() {
            return new ColorPickerPopup(this);
        }
    }

    /** Shows the dialog; parent is not needed for a dialog and may be null. */
    public void show(View parent, final ColorPickerObserver observer) {
        final Context context = options.context;
        final float[] hsv = new float[3];
        Color.colorToHSV(options.initialColor, hsv);
        final int[] alpha = {Color.alpha(options.initialColor)};
        final int[] color = {options.initialColor};

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        final View swatch = new View(context);
        swatch.setTag("indicator");

        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if ("hue".equals(bar.getTag())) {
                    hsv[0] = progress % 360;
                    if (hsv[1] == 0f) {
                        hsv[1] = 1f;
                    }
                } else if ("brightness".equals(bar.getTag())) {
                    hsv[2] = progress / 100f;
                } else {
                    alpha[0] = progress;
                }
                color[0] = Color.HSVToColor(alpha[0], hsv);
                swatch.setBackgroundColor(color[0]);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        };

        addBar(layout, "hue", 360, Math.round(hsv[0]), listener);
        if (options.brightness) {
            addBar(layout, "brightness", 100, Math.round(hsv[2] * 100), listener);
        }
        if (options.alpha) {
            addBar(layout, "alpha", 255, alpha[0], listener);
        }
        swatch.setBackgroundColor(color[0]);
        if (options.indicator) {
            layout.addView(swatch, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 3 * pad));
        }

        new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(options.okTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (observer != null) {
                            observer.onColorPicked(color[0]);
                        }
                    }
                })
                .setNegativeButton(options.cancelTitle, null)
                .show();
    }

    /** Adds a slider with the given tag, range and start, set before the listener is joined. */
    private static void addBar(LinearLayout layout, String tag, int max, int progress,
            SeekBar.OnSeekBarChangeListener listener) {
        SeekBar bar = new SeekBar(layout.getContext());
        bar.setTag(tag);
        bar.setMax(max);
        bar.setProgress(progress);
        bar.setOnSeekBarChangeListener(listener);
        layout.addView(bar);
    }
}
