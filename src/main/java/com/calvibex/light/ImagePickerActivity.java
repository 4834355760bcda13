/*
 * Queries MediaStore once in onCreate for image ids, newest first, turns each into a content Uri
 * in m_uriList, and shows that list through PhotoAdapter, whose thumbnails Universal Image Loader
 * loads by Uri string. A tap looks up the same list by grid position and returns that Uri as the
 * result data.
 */
package com.calvibex.light;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Gallery picker for the avatar: a grid of the device's pictures, newest first, read from
 * MediaStore. Tapping one returns it at once: RESULT_OK with its content Uri as the data.
 */
public class ImagePickerActivity extends BaseActivity {

	private GridView m_photoGrid = null;
	/**
	 * Filled only in onCreate, before the adapter is attached; grid position i and the returned
	 * Uri both read index i, so the list must not change while the grid is shown.
	 */
	private List<Uri> m_uriList = new ArrayList<Uri>();
	private DisplayImageOptions m_options = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_picker);

		// Only _ID is read; each Uri is EXTERNAL_CONTENT_URI with the id appended, so id 42
		// becomes that Uri ending in /42.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves the list empty and the grid shows no cells.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				m_uriList.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						cursor.getLong(0)));
			}
			cursor.close();
		}

		// Thumbnails are decoded at the cell's size and kept in memory while the grid scrolls.
		m_options = new DisplayImageOptions.Builder().cacheInMemory(true).build();

		m_photoGrid = (GridView) findViewById(R.id.photo_grid);
		m_photoGrid.setAdapter(new PhotoAdapter());
		m_photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The picked Uri travels only as the intent's data; no extras are set.
				Intent data = new Intent();
				data.setData(m_uriList.get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return m_uriList.size();
		}

		@Override
		public Object getItem(int position) {
			return m_uriList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cells are recycled, so displayImage runs on every bind and gives a reused ImageView
			// the picture of its new position.
			if (convertView == null) {
				convertView = LayoutInflater.from(ImagePickerActivity.this).inflate(R.layout.item_gallery_thumbnail,
						parent, false);
			}
			ImageView thumb = (ImageView) convertView.findViewById(R.id.thumb);
			ImageLoader.getInstance().displayImage(m_uriList.get(position).toString(), thumb, m_options);
			return convertView;
		}
	}
}
