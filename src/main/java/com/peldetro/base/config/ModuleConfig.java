package com.peldetro.base.config;

/**
 * 模块配置文件，注册模块说明
 * 
 */
/**
 * 注册模块编号
 * @see MODULE_NUM
 */
public class ModuleConfig {
	/** 注册模块个数 */
	public final static int MODULE_NUM = 7;
}
