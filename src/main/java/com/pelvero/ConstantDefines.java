/*
 * Integer flag codes that native code passes to UserSystem.extraAPI, which acts only on 100, 101
 * and 103 and only logs the others.
 */
package com.pelvero;

/**
* 参数flag 常量定义
 */
public class ConstantDefines {

    public static final int SDK_REGISTER_ACCOUNTS   = 200;   //注册新账号
    public static final int SDK_LOGIN_SDK   = 201;   //登陆sdk
    public static final int SDK_OPEN_CUSTOMERSERVICE   = 150;   //打开SDK客服界面




    public static final int SDK_RECORD_CREATE_ROLE  = 100;   //创建角色
    public static final int SDK_RECORD_ENTER_SERVER = 101;   //进入服务器
    public static final int SDK_RECORD_LEVEL_UPDATE = 102;

    /**
     * In extraAPI this flag builds a User from uid, name and sessionId in the JSON message and
     * hands it to onLoginRsp.
     */
    public static final int SDK_LOGIN_VERIFICATION= 103;
    public static final int SDK_RECORD_PAY   = 104;
    public static final int SDK_RECORD_CONSUME = 105;
}
