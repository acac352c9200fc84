/*
 * Plain holder for a token, an encoding key and an app ID; no methods.
 */
package com.obravex.sysframework.wechat.boot;

public class AuthEncodingUtils {
    //传输令牌（Token）
    String token;
    //数据传输密钥
    String encodingAESKey;
    // 开发者ID
    String appID;
}
