/*
 * Stand-in for cn.sharesdk.tencent.qq.QQ, a platform of the ShareSDK sharing
 * service, which no package registry serves. Only its name sets it apart.
 */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

	public static final String NAME = "QQ";
}
