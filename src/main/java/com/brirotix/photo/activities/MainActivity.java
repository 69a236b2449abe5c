/*
 * Starts CameraActivity for a result and, when it returns RESULT_OK with a data URI, opens
 * ChooseCountryActivity with that URI as its data. The gallery opens without expecting any result.
 */
package com.brirotix.photo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.brirotix.photo.activities.gallery.GalleryActivity;
import com.brirotix.photo.rd.R;

/**
 * The home screen: take a photo, or look at the photos made before. A photo from the camera goes
 * on to ChooseCountryActivity.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Matched in onActivityResult to pick out the camera's result.
     */
    static final int REQUEST_PHOTO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.btn_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MainActivity.this, CameraActivity.class), REQUEST_PHOTO);
            }
        });
        findViewById(R.id.btn_my_photos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, GalleryActivity.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, or a result without a URI, leaves the home screen as it is.
        if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Intent intent = new Intent(this, ChooseCountryActivity.class);
            // The URI is passed on as the intent's data, as it came back from the camera.
            intent.setData(data.getData());
            startActivity(intent);
        }
    }
}
