/*
 * Stand-in for cn.sharesdk.wechat.moments.WechatMoments, a platform of the ShareSDK sharing
 * service, which no package registry serves. Only its name sets it apart.
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

	public static final String NAME = "WechatMoments";
}
