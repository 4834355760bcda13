/*
 * Shows a list of FileItem entries as folder or music rows and marks the one linked to current
 * playback with a play-state image. A file row is marked when its index equals the stored play
 * index. A folder row is marked when the entry the application's song map holds for that index
 * lies under the folder's path. addList fills the list and setPlayIndex moves the mark, and
 * neither one redraws rows by itself.
 */
package com.calvibex.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvibex.application.CalvibexApplication;
import com.calvibex.light.R;
import com.calvibex.untils.FileItem;

import java.util.ArrayList;
import java.util.List;

public class MusicAdapter extends BaseAdapter {
	private Context m_context;
	/**
	 * Replaced as a whole by addList; getView and getFileItem index straight into it.
	 */
	private List<FileItem> m_list = new ArrayList<FileItem>();
	private Boolean m_isHelp = false;
	private AnimationDrawable m_animationDrawable;
	
	public MusicAdapter(Context context) {
		m_context = context;
	}

	/**
	 * A null or empty list is ignored and the previous contents stay; otherwise the old items are
	 * cleared first, so nothing is appended.
	 */
	public void addList(List<FileItem> list) {
		if (list != null && list.size() > 0) {
			m_list.clear();
			m_list.addAll(list);
		}
	}

	@Override
	public int getCount() {
		return m_list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	/**
	 * Starts at -1; folder rows are never marked while it is -1.
	 */
	private int m_playIndex = -1;

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View resultView = null;
		TextView title;
		ImageView imageView;
		ImageView playState;
		String currentPath;
		String playFile;
		
		// Both branches hide the play-state image before deciding, so a recycled row drops the
		// mark of its previous position. The recycled branch also resets the image to the
		// play-state animation and, for a playing file, stops its background animation.
		if (convertView == null) {

			FileItem item = m_list.get(position);
			LayoutInflater layoutInflater = (LayoutInflater) m_context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.music_adapter, null);
			title = (TextView) convertView.findViewById(R.id.title);
			title.setText(item.getValue());
			imageView = (ImageView) convertView.findViewById(R.id.icon);
			playState = (ImageView) convertView.findViewById(R.id.play_state);
			playState.setVisibility(View.INVISIBLE);
			AnimationDrawable animationDrawable = (AnimationDrawable) playState
			.getBackground();
			if (animationDrawable != null) {
				animationDrawable.stop();
			}			
			if (item.isDirectory()) {
				imageView.setBackgroundResource(R.drawable.folder);
				CalvibexApplication application = (CalvibexApplication)(m_context.getApplicationContext());				
				if (m_playIndex != -1) {
					playFile = application.m_songNameMap.get(m_playIndex);
					// A folder is marked when the playing file's path starts with the folder's
					// parent path plus its name and a "/".
					currentPath = item.getParent() + item.getValue();
					// With a parent of "/music/" and a name of "rock", the prefix is
					// "/music/rock/". This matches "/music/rock/a.mp3" but not
					// "/music/rockabilly/b.mp3", because of the trailing slash.
					if (playFile != null && currentPath != null && playFile.startsWith(currentPath + "/")) {
						playState.setVisibility(View.VISIBLE);	
						AnimationDrawable animationDrawable2 = (AnimationDrawable) playState
						.getBackground();
						if (animationDrawable2 != null) {
							animationDrawable2.stop();
							animationDrawable.setOneShot(false);
						}
					}									
				}
			} else {
				imageView.setBackgroundResource(R.drawable.music);				
				// Files are matched by FileItem index, not by path.
				if (m_playIndex == item.getIndex()) {
					playState.setVisibility(View.VISIBLE);
				}				
			}
			resultView = convertView;
		} else {
			FileItem item = m_list.get(position);
			title = (TextView) convertView.findViewById(R.id.title);
			title.setText(item.getValue());
			imageView = (ImageView) convertView.findViewById(R.id.icon);
			playState = (ImageView) convertView.findViewById(R.id.play_state);
			playState.setVisibility(View.INVISIBLE);
			playState.setImageResource(R.drawable.play_state_animation);
			AnimationDrawable animationDrawable = (AnimationDrawable) playState
					.getBackground();
			if (animationDrawable != null) {
				animationDrawable.stop();
			}		
			if (item.isDirectory()) {
				imageView.setBackgroundResource(R.drawable.folder);
				CalvibexApplication application = (CalvibexApplication)(m_context.getApplicationContext());				
				if (m_playIndex != -1) {
					playFile = application.m_songNameMap.get(m_playIndex);
					currentPath = item.getParent() + item.getValue();
					if (playFile != null && currentPath != null && playFile.startsWith(currentPath + "/")) {
						playState.setVisibility(View.VISIBLE);	
						AnimationDrawable animationDrawable2 = (AnimationDrawable) playState
						.getBackground();
						if (animationDrawable2 != null) {
							animationDrawable2.stop();
							animationDrawable.setOneShot(false);
						}
					}									
				}				
			} else {
				imageView.setBackgroundResource(R.drawable.music);				
				if (m_playIndex == item.getIndex()) {
					playState.setVisibility(View.VISIBLE);
					AnimationDrawable animationDrawable2 = (AnimationDrawable) playState
					.getBackground();
					if (animationDrawable2 != null) {
						animationDrawable2.stop();
						animationDrawable.setOneShot(false);
					}
				}				
			}
			resultView = convertView;
		}
		return resultView;
	}
	
	/**
	 * As with List.get, a position outside the list throws IndexOutOfBoundsException.
	 */
	public FileItem getFileItem(int position) {
		return m_list.get(position);
	}	
	
	public int getPlayIndex() {
		return m_playIndex;
	}

	/**
	 * Only stores the index; rows on screen keep their mark until the list binds them again.
	 */
	public void setPlayIndex(int playIndex) {
		this.m_playIndex = playIndex;
	}
}
