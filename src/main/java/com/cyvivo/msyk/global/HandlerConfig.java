/*
 * Holds Message.what codes shared by handlers, each one the private base of 100 plus an offset.
 * The codes run from 101 to 115, except that GO_TO_VIP is 107 and AUDITION_COURSE_RELOAD is 108,
 * out of declaration order. Every value must stay distinct, because a handler switching on what
 * would otherwise send one message into another message's case.
 */
package com.cyvivo.msyk.global;

public class HandlerConfig {

  /**
   * message.what参数
   */

  // 标题
  private static final int TITLE = 100;
  // 页面加载
  public static final int RELOAD_URL = TITLE + 1;
  // 超时
  public static final int LOAD_TIMEOUT = TITLE + 2;
  // 消除广告
  public static final int REMOVE_ADV = TITLE + 3;
  // 清除记录
  public static final int CLEAR_MAIN = TITLE + 4;
  // 撤销所有
  public static final int CANCEL_ALL = TITLE + 5;
  // 体验课程
  public static final int AUDITION_COURSE = TITLE + 6;
  // 体验课程重新加载
  public static final int AUDITION_COURSE_RELOAD = TITLE + 8;
  // 跳转VIP课堂
  public static final int GO_TO_VIP = TITLE + 7;

  public static final int EXIT = TITLE + 9;

  public static final int EXIT_PAGER = TITLE + 10;

  // 微信支付
  public static final int WX_PAY_REQUEST = TITLE + 11;
  public static final int WX_PAY_RESPONSE = TITLE + 12;
  /** 注册发送vcode */
  public static final int REGISTER_SEND = TITLE + 13;
  /** 忘记密码发送vcode */
  public static final int FORGET_SEND = TITLE + 14;
  /** 忘记密码页面标识 */
  public static final int FORGET_PWD_FLAG = TITLE+ 15;

  /**
   * This one is 2402, well apart from the 101–115 block, so new codes in that block cannot collide
   * with it.
   */
  public static final int ICOMET_LOGIN_MSG = TITLE + 2302;
}
