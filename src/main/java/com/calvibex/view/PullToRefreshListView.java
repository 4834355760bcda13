package com.calvibex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvibex.light.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView with a pull-down refresh header. The header (pull_to_refresh_head) is list row 0,
 * hidden above the top by a negative top padding. Pulling the list down from its top shows it:
 * "pull" while less than the header's height is out, "release" once it is all out; letting go
 * then starts the refresh, the header stays shown with its progress and the listener is called.
 * onRefreshComplete hides it again.
 */
public class PullToRefreshListView extends ListView {
	private static final int RELEASE_TO_REFRESH = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	// The header moves a third of the finger's way, so it feels pulled against a spring.
	private static final int RATIO = 3;

	private View m_headView = null;
	private View m_arrowImageView = null;
	private View m_progressBar = null;
	private TextView m_tipsTextview = null;
	private TextView m_lastUpdatedTextView = null;
	private int m_headContentHeight = 0;

	private int m_state = DONE;
	// Set while a pull that began at the top of the list is followed.
	private boolean m_isRecorded = false;
	private int m_startY = 0;
	private OnRefreshListener m_refreshListener = null;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_headView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_head, this, false);
		m_arrowImageView = m_headView.findViewById(R.id.head_arrowImageView);
		m_progressBar = m_headView.findViewById(R.id.head_progressBar);
		m_tipsTextview = (TextView) m_headView.findViewById(R.id.head_tipsTextView);
		m_lastUpdatedTextView = (TextView) m_headView.findViewById(R.id.head_lastUpdatedTextView);

		// Measured before any layout, to learn the height that hides the header.
		m_headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		m_headContentHeight = m_headView.getMeasuredHeight();
		// false: the header row cannot be selected.
		addHeaderView(m_headView, null, false);
		changeHeaderViewByState();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		m_refreshListener = listener;
	}

	/**
	 * Starts a refresh as if the user had pulled: the header shows refreshing and the listener
	 * is called.
	 */
	public void clickRefresh() {
		m_state = REFRESHING;
		changeHeaderViewByState();
		// Scrolls to the header so its progress is seen.
		setSelection(0);
		onRefresh();
	}

	/**
	 * Ends a refresh and hides the header; also safe when no refresh runs.
	 */
	public void onRefreshComplete() {
		// The time is set only when a refresh was running.
		if (m_state == REFRESHING) {
			m_lastUpdatedTextView.setText(getResources().getString(R.string.pull_to_refresh_update)
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		}
		m_state = DONE;
		changeHeaderViewByState();
	}

	public void setTipsTextviewText(String text) {
		m_tipsTextview.setText(text);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Position 0 is the header row, so the list is scrolled to its top.
			if (getFirstVisiblePosition() == 0) {
				m_isRecorded = true;
				m_startY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A pull can also begin when a scroll back up reaches the top.
			if (!m_isRecorded && getFirstVisiblePosition() == 0) {
				m_isRecorded = true;
				m_startY = y;
			}
			// During a refresh, pulling does not change the header.
			if (m_isRecorded && m_state != REFRESHING) {
				// With a 60 px header, 180 px of finger travel reaches the release state.
				int offset = (y - m_startY) / RATIO;
				int state = DONE;
				if (offset >= m_headContentHeight) {
					state = RELEASE_TO_REFRESH;
				} else if (offset > 0) {
					state = PULL_TO_REFRESH;
				}
				if (state != m_state) {
					m_state = state;
					changeHeaderViewByState();
				}
				// When the offset drops to 0 or below the state becomes DONE, and that change
				// already hides the header.
				if (offset > 0) {
					// Offset 20 with a 60 px header gives padding -40, so 20 px show; offset 60
					// shows it all.
					m_headView.setPadding(0, offset - m_headContentHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel, e.g. a parent taking the gesture, never starts a refresh.
			if (m_state == RELEASE_TO_REFRESH && event.getActionMasked() == MotionEvent.ACTION_UP) {
				m_state = REFRESHING;
				changeHeaderViewByState();
				onRefresh();
			} else if (m_state != REFRESHING) {
				m_state = DONE;
				changeHeaderViewByState();
			}
			m_isRecorded = false;
			break;
		}
		// The list still gets every event, so it scrolls as usual while the header is pulled.
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (m_state) {
		case RELEASE_TO_REFRESH:
			m_arrowImageView.setVisibility(View.VISIBLE);
			// The arrow turns over once letting go would refresh.
			m_arrowImageView.setRotation(180);
			m_progressBar.setVisibility(View.GONE);
			m_tipsTextview.setText(R.string.pull_to_refresh_release_label);
			break;
		case PULL_TO_REFRESH:
			m_arrowImageView.setVisibility(View.VISIBLE);
			m_arrowImageView.setRotation(0);
			m_progressBar.setVisibility(View.GONE);
			m_tipsTextview.setText(R.string.pull_to_refresh_pull_label);
			break;
		case REFRESHING:
			// Padding 0 holds the whole header in view for the refresh.
			m_headView.setPadding(0, 0, 0, 0);
			m_arrowImageView.setVisibility(View.GONE);
			m_progressBar.setVisibility(View.VISIBLE);
			m_tipsTextview.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		case DONE:
			m_headView.setPadding(0, -m_headContentHeight, 0, 0);
			m_arrowImageView.setVisibility(View.VISIBLE);
			m_arrowImageView.setRotation(0);
			m_progressBar.setVisibility(View.GONE);
			m_tipsTextview.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
	}

	private void onRefresh() {
		if (m_refreshListener != null) {
			m_refreshListener.onRefresh();
		}
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
