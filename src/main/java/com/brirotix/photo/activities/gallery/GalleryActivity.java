/*
 * Shows the JPEG photos in PhotoStorage.folderPath as a grid of thumbnails, newest first, with a
 * banner ad and an interstitial shown on back. loadImages scans the folder into photoUris, and
 * PhotoAdapter binds each Uri to a recycled grid cell through Glide. Tapping a cell sends that
 * image's path to PreviewActivity. onResume rescans the folder and replaces both photoUris and the
 * adapter, so the grid and the empty-state views follow the folder's current contents.
 */
package com.brirotix.photo.activities.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;
import com.brirotix.photo.activities.MainActivity;
import com.brirotix.photo.activities.PreviewActivity;
import com.brirotix.photo.PhotoStorage;
import com.brirotix.photo.rd.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryActivity extends Activity
{
	private GridView gridView;
	public PhotoAdapter adapter;
	public List<Uri> photoUris; 
	/**
	 * Matching is a case-sensitive suffix test, so only these four spellings count and "photo.Jpg"
	 * is skipped. A file name ends with at most one of them, so each file is added once.
	 */
	String[] imageExtensions = {"jpg", "jpeg", "JPG", "JPEG"};
	
	TextView loadingText;
	InterstitialAd interstitialAd;
	
	// Returns the folder's JPEG files, newest first.
	private List<Uri> loadImages(File sourceFolder) 
    {
        // Keyed by modification time; a file whose time is already taken moves to the next free
        // millisecond, so it is kept.
        Map<Long, Uri> photoMap = new HashMap<>();
        if(sourceFolder.isDirectory()) 
        {
            File[] foundFiles = sourceFolder.listFiles();

            // listFiles returns null on an I/O error, which is handled here like an empty folder.
            if(foundFiles != null && foundFiles.length > 0) 
                for(File file: foundFiles)
                {
                    if (!file.isDirectory()) 
                    {
                        for(String imageExtension: imageExtensions) 
                        {
                            if(file.getAbsolutePath().endsWith(imageExtension))
                            {
                                long modified = file.lastModified();
                                while (photoMap.containsKey(modified)) modified++;
                                photoMap.put(modified, Uri.fromFile(file));
                            }
                        }
                    }
                }
        }

        if(photoMap.size() == 0)
            return new ArrayList<Uri>();

        // The no-pictures text is hidden only when photos exist; the empty case returns earlier
        // and leaves the text as it was.
        findViewById(R.id.txt_nopics).setVisibility(View.GONE);
        
        List<Long> dates = new ArrayList<Long>(photoMap.keySet());
        // Keys sort ascending and are read back from the end. For example, two files stamped 1000
        // ms get keys 1000 and 1001, and the 1001 entry comes first.
        Collections.sort(dates);

        int numberOfPhotos = dates.size();
        List<Uri> photos = new ArrayList<Uri>();
        for(int k=numberOfPhotos-1; k>=0; k--)
        	photos.add(photoMap.get(dates.get(k)));
        	
        return photos;
    }
	
	public void setupInterstitialAd()
	{
		interstitialAd = new InterstitialAd(getApplicationContext());
		interstitialAd.setAdUnitId(getString(R.string.google_ads_interstitial_id));
		AdRequest adRequest = new AdRequest.Builder().build();
		
		interstitialAd.loadAd(adRequest);
		// The listener's onAdClosed callback closes this gallery.
		interstitialAd.setAdListener(new AdListener() 
		{
			@Override
			public void onAdClosed()
			{
				finish();
			}
		});
	}
	
	public void setupBannerAd()
	{
		AdView adView = this.findViewById(R.id.adView);
		AdRequest bannerAdRequest = new AdRequest.Builder().build();
		adView.loadAd(bannerAdRequest);
	}
	
	public void openPreview(int index)
	{
		// index is the grid position, which matches photoUris because the adapter is built from
		// this same list. The Uri's path string, not the Uri, is sent under the "uri" extra.
		String imagePath = photoUris.get(index).getPath();
		
		Intent i = new Intent(getApplicationContext(), PreviewActivity.class);
		i.putExtra("uri", imagePath);
		startActivity(i);
	}
	
	@Override
	public void onBackPressed()
	{
		if(this.interstitialAd.isLoaded())
			this.interstitialAd.show();
		else
		{
			// When isLoaded returns false, MainActivity opens with no transition animation.
			startActivity(new Intent(getApplicationContext(), MainActivity.class));
			overridePendingTransition(0, 0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_galllery);
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		loadingText = this.findViewById(R.id.txt_loading);
		gridView = findViewById(R.id.gallery_grid);
		// onResume runs right after onCreate in the activity lifecycle, so this first scan is
		// repeated there.
		photoUris = loadImages(new File(PhotoStorage.folderPath));
		adapter = new PhotoAdapter(this, photoUris);
		
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) 
			{
				openPreview(index);
			}
		});
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
				onBackPressed();
            }
        });
		
		setupBannerAd();
		// The interstitial is created here because onBackPressed dereferences it.
		setupInterstitialAd();
		
		// The empty-state snackbar appears only on creation, not when onResume later finds the
		// folder empty.
		if(photoUris.size() == 0)
		{
			findViewById(R.id.folder_img).setVisibility(View.VISIBLE);
			int duration = 2455;
			
			Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Photos that you edit using this app will appear here.", duration);
	        snackbar.setAction("GOT IT!", new View.OnClickListener() 
	        {
	            // The listener adds nothing beyond Snackbar's own dismissal when the action is
	            // tapped.
	            @Override
	            public void onClick(View v) 
	            {
	            }
	        });
	        snackbar.show();
		}
		else
			findViewById(R.id.folder_img).setVisibility(View.INVISIBLE);
	}

	public class PhotoAdapter extends ArrayAdapter<Uri>
	{
		Context context;
		
		public PhotoAdapter(Context context, List<Uri> photoUris)
		{
			super(context, 0, photoUris);
			this.context = context;
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) 
		{
			ViewHolder holder;
			// A null view means no recycled cell is available, so one is inflated and its holder
			// stored as the tag. Otherwise the stored holder is reused and its image replaced.
			if (view == null) 
			{
		        LayoutInflater inflater = LayoutInflater.from(getContext());
		        view = inflater.inflate(R.layout.picker_grid_item_gallery_thumbnail, null);
		        holder = new ViewHolder(view);
				view.setTag(holder);
		    }
			else 
				holder = (ViewHolder) view.getTag();

			Uri image = getItem(position);
			RequestBuilder<Drawable> request = com.bumptech.glide.Glide.with(context).load(image.toString());
			request.thumbnail(0.1f);
			
			// The image is center-cropped with no animation, and no_image shows while loading and
			// when the load fails.
			request.dontAnimate().centerCrop().placeholder(R.drawable.no_image).error(R.drawable.no_image).into(holder.thumbnail);
			
			// Records which photo this recycled cell now shows.
			holder.uri = image;
			return view;
		}
	}
	
	class ViewHolder 
	{
		Uri uri;
		CustomSquareFrameLayout root;
		ImageView thumbnail;
		
        public ViewHolder(View view) 
        {
        	// The item layout's root view must be a CustomSquareFrameLayout, or this assignment fails.
        	root = view.findViewById(R.id.root);
            thumbnail = view.findViewById(R.id.thumbnail_image);
        }
    }

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		
		photoUris = loadImages(new File(PhotoStorage.folderPath));
		adapter = new PhotoAdapter(this, photoUris);
		gridView.setAdapter(adapter);
		// Both empty-state views are set from the fresh list, covering photos added or removed
		// while the activity was paused.
		findViewById(R.id.folder_img).setVisibility(photoUris.isEmpty() ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.txt_nopics).setVisibility(photoUris.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
