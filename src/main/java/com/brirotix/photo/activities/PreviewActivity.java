/*
 * Reads an image path from the "uri" extra, keeps it in the static lastImagePath and shows it.
 * PrintActivity starts with no extras, so it can reach the path only through that static.
 */
package com.brirotix.photo.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.brirotix.photo.rd.R;

/**
 * Shows a saved photo (path in extra "uri") and leads on to the print sheet, which reads the path
 * from lastImagePath.
 */
public class PreviewActivity extends Activity implements View.OnClickListener {
    /**
     * Overwritten by each onCreate, so it holds the path of the preview opened last.
     */
    public static String lastImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_preview);

        // Despite its key, the extra is a file path that decodeFile reads directly; an unreadable
        // file decodes to null and leaves the view empty.
        lastImagePath = getIntent().getStringExtra("uri");
        ((ImageView) findViewById(R.id.image)).setImageBitmap(BitmapFactory.decodeFile(lastImagePath));
        // The saved notice shows only when the caller set "picture_saved" to true.
        if (getIntent().getBooleanExtra("picture_saved", false)) {
            findViewById(R.id.txt_saved).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_print:
                startActivity(new Intent(this, PrintActivity.class));
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }
}
