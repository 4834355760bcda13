/*
 * Stand-in for cn.sharesdk.framework.Platform of the ShareSDK sharing service, which no package
 * registry serves. A plain stand-in: share() sends nothing out; it keeps the params it was handed
 * (getLastShareParams) and answers at once, on the caller's thread, through the listener's
 * onComplete with this platform, ACTION_SHARE and the params as a map.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public abstract class Platform {

	public static final int SHARE_IMAGE = 2;
	public static final int ACTION_SHARE = 9;

	private PlatformActionListener mListener;
	private ShareParams mLastShareParams;

	/**
	 * Whether an account of this platform is authorised in the app. The stand-in keeps no
	 * accounts, so it is never.
	 */
	public boolean isValid() {
		return false;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	public void share(ShareParams params) {
		mLastShareParams = params;
		if (mListener != null) {
			mListener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>(params.toMap()));
		}
	}

	/** The params of the last share() call, null before the first. */
	public ShareParams getLastShareParams() {
		return mLastShareParams;
	}

	/** What to share: each setter keeps its value in the map under its own name. */
	public static class ShareParams {
		private final HashMap<String, Object> mParams = new HashMap<String, Object>();

		public void setShareType(int shareType) {
			mParams.put("shareType", shareType);
		}

		public void setTitle(String title) {
			mParams.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			mParams.put("titleUrl", titleUrl);
		}

		public void setText(String text) {
			mParams.put("text", text);
		}

		public void setImageUrl(String imageUrl) {
			mParams.put("imageUrl", imageUrl);
		}

		public void setImagePath(String imagePath) {
			mParams.put("imagePath", imagePath);
		}

		public void setUrl(String url) {
			mParams.put("url", url);
		}

		public HashMap<String, Object> toMap() {
			return mParams;
		}
	}
}
