package com.brirotix.photo;

import android.app.Activity;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Pads a screen's root view by the system bars' insets, so its content stays clear of the status
 * and navigation bars.
 */
public class SystemBarsHelper {
    private final View root;

    /**
     * The activity is the root view's owner; only the root view is padded.
     */
    public SystemBarsHelper(Activity activity, View root) {
        this.root = root;
    }

    public void apply() {
        ViewCompat.setOnApplyWindowInsetsListener(root, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return insets;
            }
        });
        ViewCompat.requestApplyInsets(root);
    }
}
