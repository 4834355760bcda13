package com.calvibex.airlight.fragment;

/** 灯光模式 */
enum LightModel {
	/**
	 * Order differs from device codes: MODEL6 is code 5, MODEL8 is 7.
	 */
	MODEL1,//夜间模式
	MODEL2,//阅读模式
	MODEL3,//浪漫模式
	MODEL4,//电影模式
	MODEL5,//会客模式
	MODEL6,//晚会模式
	MODEL7,//进餐模式
	MODEL8,//自定义模式
};
