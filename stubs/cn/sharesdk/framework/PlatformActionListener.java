/*
 * Stand-in for cn.sharesdk.framework.PlatformActionListener of the ShareSDK sharing service,
 * which no package registry serves: the callbacks through which Platform.share answers.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> result);

	void onError(Platform platform, int action, Throwable throwable);

	void onCancel(Platform platform, int action);
}
