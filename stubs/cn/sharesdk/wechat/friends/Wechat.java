/*
 * Stand-in for cn.sharesdk.wechat.friends.Wechat, a platform of the ShareSDK sharing
 * service, which no package registry serves. Only its name sets it apart.
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

	public static final String NAME = "Wechat";
}
