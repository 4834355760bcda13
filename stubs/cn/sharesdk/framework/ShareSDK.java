/*
 * Stand-in for cn.sharesdk.framework.ShareSDK, the ShareSDK sharing service, which no package
 * registry serves. A plain stand-in: initSDK sets up the three platforms ShareActivity shares to
 * (Wechat, QQ, WechatMoments), and getPlatform hands out the same Platform object for a name each
 * time, so a test can read back what it last shared.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class ShareSDK {

	private static final HashMap<String, Platform> sPlatforms = new HashMap<String, Platform>();

	/** Called more than once by the app: the platforms are made the first time only. */
	public static synchronized void initSDK(Context context) {
		if (sPlatforms.isEmpty()) {
			sPlatforms.put(Wechat.NAME, new Wechat());
			sPlatforms.put(QQ.NAME, new QQ());
			sPlatforms.put(WechatMoments.NAME, new WechatMoments());
		}
	}

	/** The platform of that name, null for a name that is not set up. */
	public static synchronized Platform getPlatform(String name) {
		return sPlatforms.get(name);
	}
}
