/*
 * Global integer codes: a message code for the screen-capture permission request, module base
 * codes spaced 100 apart starting from 0, and two further base codes in a separate group.
 */
package com.peldetro.base.config;

/**
 * 项目的全局配置
 * 
 */

public class CodeConfig {

	/**
	 * BaseApplication.getIntent posts this to the main looper when no capture data is stored. The
	 * field is static but not final.
	 */
	public static int GET_PERMISSION = 99;// 屏幕录制权限申请
	/**
	 * 模块码
	 */
	public static class Module {

		public final static int App = 0;// 基础应用模块
		
		public final static int Cookiee = Module.App + 100;// 用户信息模块
		
		public final static int Control = Module.App + 200;// 控制模块

		public final static int Login = Module .App + 300;// 登录模块
		
		public final static int IComet = Module.App +  400;// 通知模块

		public final static int Message = Module.App +  500;// 消息模块
		
		public final static int Interaction = Module.App +  600;// 互动模块

		public final static int FilePicker = Module.App +  700;// 照片或程序选择模块
	}

	/**
	 * 模块中的子项
	 */
	public static class Author {

		public final static int WangZhe = Module.App +  2000;
		public final static int WangYu = Module.App +  7000;
	}
}
