package com.calvibex.untils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.InputStream;

/**
 * Decodes the image behind a content:// or file:// Uri off the UI thread and hands the bitmap, or
 * null when it cannot be read, to the listener on the UI thread.
 */
public class GetBitmapFromUriTask extends AsyncTask<Void, Void, Bitmap> {
	private Context m_context;
	private Uri m_uri;
	private IOnImageTakenListener m_listener;

	public interface IOnImageTakenListener {
		void onImageTaken(Bitmap pBitmap);
	}

	public GetBitmapFromUriTask(Context context, Uri uri, IOnImageTakenListener listener) {
		m_context = context;
		m_uri = uri;
		m_listener = listener;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		InputStream in = null;
		try {
			in = m_context.getContentResolver().openInputStream(m_uri);
			// The whole image is decoded at full size. A stream that is not an image gives null.
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					// A failed close is ignored; the bitmap has already been decoded.
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// The listener is always called, also with null, and has to handle that case.
		m_listener.onImageTaken(bitmap);
	}
}
