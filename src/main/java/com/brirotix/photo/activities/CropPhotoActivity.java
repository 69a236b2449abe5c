/*
 * Lets the user crop the background-removed image to the aspect ratio of the chosen photo size,
 * then passes the crop on. The input is the static RemoveBackgroundActivity.resultBitmap and the
 * size comes from OrientationActivity.photoInfo. The crop is published in the static
 * croppedBitmap, which AddBorderActivity and EnhanceActivity read.
 */
package com.brirotix.photo.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirotix.photo.ErrorLogger;
import com.brirotix.photo.PhotoSize;
import com.brirotix.photo.rd.R;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.json.JSONObject;

public class CropPhotoActivity extends Activity {
    CropImageView cropImageView;
    Button doneButton;
    PhotoSize photoSize;
    Button backButton;
    /**
     * Shared with later screens; cropImage must set it before they open.
     */
    public static Bitmap croppedBitmap;
    public ImageView flagView;
    /**
     * Flag drawable for the previously chosen size, or 0 when it could not be resolved.
     */
    public static int drawableResId;
    SharedPreferences prefs;

    public void cropImage() {
        // The crop is stored before the next activity starts, because that activity reads it in
        // onCreate.
        croppedBitmap = cropImageView.getCroppedImage();

        startActivity(new Intent(getApplicationContext(), AddBorderActivity.class));

        overridePendingTransition(0, 0);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:

                finish();
                overridePendingTransition(0, 0);
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_crop_photo);

        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        TextView title = findViewById(R.id.title);
        cropImageView = findViewById(R.id.CropImageView);
        doneButton = findViewById(R.id.done);
        backButton=findViewById(R.id.btn_back);
        flagView = findViewById(R.id.btn_flag);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropImage();
            }
        });
        cropImageView.setImageBitmap(RemoveBackgroundActivity.resultBitmap);

        // Locking the ratio to width:height in mm, e.g. 35 and 45, keeps every crop frame at 35:45
        // whatever its pixel size; the title then reads "Size", a newline, then "35mm x 45mm".
        cropImageView.setFixedAspectRatio(true);
        photoSize = OrientationActivity.photoInfo;
        cropImageView.setAspectRatio(photoSize.getWidth(), photoSize.getHeight());
        title.setText("Size\n" + photoSize.getWidth() + "mm x " + photoSize.getHeight() + "mm");
        try {
            // The saved size is JSON whose drawableId field holds a drawable resource name. If the
            // stored text is missing or not valid JSON, parsing throws and drawableResId falls
            // back to 0; getIdentifier also returns 0 for an unknown name.
            String prevSize = prefs.getString("prevSize", "");
            JSONObject jsonObject = new JSONObject(prevSize);
            drawableResId = getResources().getIdentifier(jsonObject.getString("drawableId"),
                    "drawable", getPackageName());
            flagView.setBackgroundResource(drawableResId);
        } catch (Error | Exception e) {
            ErrorLogger.log(e, "Exception");
            e.printStackTrace();
            drawableResId = 0;
        }

    }

}
