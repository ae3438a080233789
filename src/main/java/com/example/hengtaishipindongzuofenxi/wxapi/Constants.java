/*
 * Process-wide static fields through which WeChat login and payment code pass values. Nothing here
 * resets them, so each keeps its last value until code writes another. state is made once when the
 * class loads, so every login request in one process carries the same value.
 */
package com.example.hengtaishipindongzuofenxi.wxapi;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.UUID;

/*微信登录和支付的共用数据*/
public class Constants {
    public static IWXAPI wx_api;                                  //登录用的IWXAPI,mylogin里创建
    public static String state = UUID.randomUUID().toString();    //登录请求的state,回调时验证是本次请求
    public static String unionid = "";                            //当前登录的微信unionid
    public static String WXcode = "";                             //授权返回的code
    public static String access_token = "";
    public static String openid = "";
    public static String wxpayio22 = "";                          //支付结果文字
    public static boolean wxpayio = false;                        //支付成功
    public static boolean wxlogook = false;                       //微信登录成功
}
