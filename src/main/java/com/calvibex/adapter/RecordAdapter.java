/*
 * Lists recordings in a ListView, one row per RecordData, showing its name, time and duration, and
 * forwards taps on the play button and the more area to a RecordAdapterListener along with the row
 * position. setPlayPosition marks one row as playing; when that row is bound, its pause layout is
 * hidden, its play layout is shown, and a line image slides right by m_width pixels over the
 * record's duration, after which animationFinish is reported. m_width is measured once, from the
 * play layout of a freshly inflated row, by a global layout listener. No method here calls
 * notifyDataSetChanged, so callers must refresh the list after addRecordList or setPlayPosition.
 */
package com.calvibex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvibex.light.R;
import com.calvibex.untils.RecordData;

import java.util.ArrayList;
import java.util.List;

public class RecordAdapter extends BaseAdapter {
	
	/**
	 * Callbacks to the hosting screen; each position passed is the adapter position the row had
	 * when it was last bound.
	 */
	public interface RecordAdapterListener {
		void animationFinish();
		void clickPlay(int position);
		void clickMore(int position);
	}

	private Context m_context = null;

	private List<RecordData> m_list = new ArrayList<RecordData>();

	/**
	 * Adapter position of the row currently playing, or -1 for none; getView compares it with each
	 * row's position.
	 */
	private int m_playPosition = -1;

	/**
	 * Horizontal distance in pixels the line image travels; stays 0 until a play layout reports a
	 * width, then is shared by every row.
	 */
	private int m_width = 0;

	private RecordAdapterListener m_recordAdapterListener = null;

	public RecordAdapter(final Context context) {

		m_context = context;
	}

	public void setRecordAdapterListener(
			final RecordAdapterListener recordAdapterListener) {

		m_recordAdapterListener = recordAdapterListener;
	}

	/**
	 * Replaces the contents rather than appending, and null empties the list; elements are copied
	 * into the adapter's own list, so later changes to the caller's list are not seen here.
	 */
	public void addRecordList(final List<RecordData> list) {

		if (list != null) {

			m_list.clear();
			m_list.addAll(list);
		} else {

			m_list.clear();
		}
	}

	/**
	 * Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
	 */
	public RecordData getRecordData(final int position) {

		return m_list.get(position);
	}

	@Override
	public int getCount() {

		return m_list.size();
	}

	@Override
	public Object getItem(final int arg0) {

		return null;
	}

	@Override
	public long getItemId(final int arg0) {

		return 0;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		final RecordData recordData = m_list.get(position);

		// A recycled row may have shown another record, so text, visibility, animation and both
		// click listeners are all set again here.
		if (convertView != null) {

			Button playButton = (Button) convertView
					.findViewById(R.id.play_button);
			TextView recordTitle = (TextView) convertView
					.findViewById(R.id.record_title);
			TextView recordInfo = (TextView) convertView
					.findViewById(R.id.record_info);
			RelativeLayout moreLayout = (RelativeLayout) convertView
					.findViewById(R.id.more_layout);

			recordTitle.setText(recordData.getName());
			recordInfo.setText(recordData.getTime() + "  "
					+ recordData.getDuringTime());

			final ImageView lineImageView = (ImageView) convertView
					.findViewById(R.id.image_line);
			final RelativeLayout playLayout = (RelativeLayout) convertView
					.findViewById(R.id.play_layout);
			LinearLayout pauseLayout = (LinearLayout) convertView
					.findViewById(R.id.pause_layout);

			// Resets to the idle state first so a recycled row that was playing does not keep its
			// play layout visible.
			pauseLayout.setVisibility(View.VISIBLE);
			playLayout.setVisibility(View.INVISIBLE);

			if (m_playPosition != -1 && position == m_playPosition) {

				pauseLayout.setVisibility(View.INVISIBLE);
				playLayout.setVisibility(View.VISIBLE);

				// Moves the image from its own x offset 0 to m_width with y unchanged; while
				// m_width is still 0 the image does not move, but the animation still lasts the
				// full duration.
				TranslateAnimation lineAnimation = new TranslateAnimation(
						0, m_width, 0, 0);

				// Duration text is split on ':' and must have at least three parts: minutes, whole
				// seconds and hundredths, e.g. "01:12:50" gives 60000 + 12*1000 + 50*10 = 72500 ms.
				// Fewer parts throw ArrayIndexOutOfBoundsException, non-digits
				// NumberFormatException.
				String[] array = recordData.getDuringTime().split(":");

				int time = (Integer.parseInt(array[0]) * 60 * 1000
						+ Integer.parseInt(array[1]) * 1000 + Integer
						.parseInt(array[2]) * 10);

				lineAnimation.setDuration(time);

				lineImageView.startAnimation(lineAnimation);

				lineAnimation
						.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							// Runs once the line has crossed the full duration and passes that on
							// to the listener.
							@Override
							public void onAnimationEnd(Animation animation) {

								if (m_recordAdapterListener != null) {

									m_recordAdapterListener.animationFinish();
								}
							}
						});
			}

			// Listeners are replaced on every bind so the captured position belongs to the record
			// now shown, not to the one the recycled view showed before.
			playButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (m_recordAdapterListener != null) {

						m_recordAdapterListener.clickPlay(position);
					}
				}
			});

			moreLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (m_recordAdapterListener != null) {

						m_recordAdapterListener.clickMore(position);
					}
				}
			});
		} else {

			convertView = LayoutInflater.from(m_context).inflate(
					R.layout.record_adapter_item, null);

			Button playButton = (Button) convertView
					.findViewById(R.id.play_button);
			TextView recordTitle = (TextView) convertView
					.findViewById(R.id.record_title);
			TextView recordInfo = (TextView) convertView
					.findViewById(R.id.record_info);
			RelativeLayout moreLayout = (RelativeLayout) convertView
					.findViewById(R.id.more_layout);

			recordTitle.setText(recordData.getName());
			recordInfo.setText(recordData.getTime() + "  "
					+ recordData.getDuringTime());

			final ImageView lineImageView = (ImageView) convertView
					.findViewById(R.id.image_line);
			final RelativeLayout playLayout = (RelativeLayout) convertView
					.findViewById(R.id.play_layout);
			LinearLayout pauseLayout = (LinearLayout) convertView
					.findViewById(R.id.pause_layout);

			pauseLayout.setVisibility(View.VISIBLE);
			playLayout.setVisibility(View.INVISIBLE);

			// The listener stays registered and checks m_width again on each layout pass, so the
			// width is taken from the first pass where getWidth is not 0 and kept after that.
			if (m_width == 0) {

				ViewTreeObserver observer = playLayout.getViewTreeObserver();

				observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {

						if (m_width == 0) {

							m_width = playLayout.getWidth();
						}
					}
				});
			}

			if (m_playPosition != -1 && position == m_playPosition) {

				pauseLayout.setVisibility(View.INVISIBLE);
				playLayout.setVisibility(View.VISIBLE);

				TranslateAnimation lineAnimation = new TranslateAnimation(
						0, m_width, 0, 0);

				// Same three-part duration parsing as in the recycled branch, e.g. "00:05:20"
				// gives 5000 + 20*10 = 5200 ms.
				String[] array = recordData.getDuringTime().split(":");

				int time = (Integer.parseInt(array[0]) * 60 * 1000
						+ Integer.parseInt(array[1]) * 1000 + Integer
						.parseInt(array[2]) * 10);

				lineAnimation.setDuration(time);

				lineImageView.startAnimation(lineAnimation);

				lineAnimation
						.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {

								if (m_recordAdapterListener != null) {

									m_recordAdapterListener.animationFinish();
								}
							}
						});
			}

			playButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (m_recordAdapterListener != null) {

						m_recordAdapterListener.clickPlay(position);
					}
				}
			});

			moreLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (m_recordAdapterListener != null) {

						m_recordAdapterListener.clickMore(position);
					}
				}
			});
		}

		return convertView;
	}

	public int getPlayPosition() {

		return m_playPosition;
	}

	/**
	 * Takes effect the next time getView binds that row; -1 clears the playing row.
	 */
	public void setPlayPosition(int playPosition) {

		this.m_playPosition = playPosition;
	}
}
