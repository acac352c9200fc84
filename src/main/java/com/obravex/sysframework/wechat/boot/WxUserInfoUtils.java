/*
 * Calls WeChat endpoints to read a user's profile or to exchange a login code for identifiers, and
 * decrypts encrypted user data with AES-CBC. Each path ends in newUserInfo, which copies JSON
 * fields onto a new WxUserInfo and accepts both snake_case and camelCase keys. getDetailUserInfo
 * takes its access token from TokenUtil's cache. The code exchanges use this class's own appId and
 * appSecret.
 */
package com.obravex.sysframework.wechat.boot;

import com.alibaba.fastjson.JSONObject;
import com.obravex.sysframework.utils.TypeConvertUtil;
import com.obravex.sysframework.utils.network.HttpsUtil;
import com.obravex.sysframework.wechat.boot.model.WxUserInfo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;

import javax.annotation.Resource;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Response;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * $Description: 微信用户信息获取.
 **/
@Component
public class WxUserInfoUtils {

    /**
     * Supplies the access token for the profile request, using its default credentials.
     */
    @Resource
    TokenUtil tokenUtil;

    @Resource
    HttpsUtil httpsUtil;

    /**
     * Bound to the same property keys as TokenUtil's defaults, but changed separately through the
     * setters below.
     */
    @Value("${weChat.weapp.appID}")
    String appId;
    @Value("${weChat.weapp.appsecret}")
    String appSecret;
    @Value("${weChat.alive}")
    String maxAlive;

    /**
     * Each base URL already carries a query, so callers append further parameters with "&".
     */
    private static final String GET_USER_INFO_URL = "https://api.weixin.qq.com/cgi-bin/user/info?lang=zh_CN&scope=snsapi_userinfo";
    private static final String GET_USER_OPEN_ID_URL = "https://api.weixin.qq.com/sns/jscode2session?grant_type=authorization_code";
    private static final String GET_USER_OPENID_WX = "https://api.weixin.qq.com/sns/oauth2/access_token?";

    /**
     * @param openId:
     * @return WxUserInfo
     * @description: 获取用户详细信息
     */
    public WxUserInfo getDetailUserInfo(String openId) throws Exception {
        WxUserInfo result = new WxUserInfo();
        String requestUrl = GET_USER_INFO_URL + "&access_token=" + tokenUtil.getToken() + "&openid=" + openId;
        Response response = httpsUtil.post(requestUrl);
        newUserInfo(result, response.body().string());
        return result;
    }

    /**
     * 获取 用户 id
     **/
    public WxUserInfo getUserOpenId(String code) throws IOException {
        WxUserInfo result = new WxUserInfo();
        String requestUrl = GET_USER_OPEN_ID_URL + "&appid=" + appId + "&secret=" + appSecret + "&js_code=" + code;
        Response response = httpsUtil.post(requestUrl);
        newUserInfo(result, response.body().string());
        return result;
    }

    /**
     * 获取 用户 id
     **/
    public WxUserInfo getWxgzhUserOpenId(String code) throws IOException {
        WxUserInfo result = new WxUserInfo();
        String requestUrl = GET_USER_OPENID_WX + "&appid=" + appId + "&secret=" + appSecret + "&code=" + code + "&grant_type=authorization_code";
        Response response = httpsUtil.post(requestUrl);
        newUserInfo(result, response.body().string());
        return result;
    }

    /**
     * Fills userInfo in place. A null or empty string, or JSON that parses to null, leaves it
     * untouched.
     */
    private void newUserInfo(WxUserInfo userInfo, String jsonStr) {
        if (jsonStr != null && !jsonStr.isEmpty()) {
            JSONObject jsonObject = JSONObject.parseObject(jsonStr);
            if (jsonObject != null) {
                userInfo.setSubscribe(TypeConvertUtil.$Str(jsonObject.get("subscribe")));
                // The snake_case or lowercase key wins and the camelCase key is the fallback. For
                // example, {"openId":"x"} with no "openid" yields openid x, which lets decrypted
                // mini-program data share this mapping.
                userInfo.setOpenid(TypeConvertUtil.$Str(jsonObject.get("openid") == null ? jsonObject.get("openId") : jsonObject.get("openid")));
                userInfo.setSessionKey(TypeConvertUtil.$Str(jsonObject.get("session_key") == null ? jsonObject.get("sessionKey") : jsonObject.get("session_key")));
                userInfo.setNickname(TypeConvertUtil.$Str(jsonObject.get("nickname") == null ? jsonObject.get("nickName") : jsonObject.get("nickname")));
                // Decrypted data reports "gender" rather than "sex", so it fills the same field.
                userInfo.setSex(TypeConvertUtil.$Str(jsonObject.get("sex") == null ? jsonObject.get("gender") : jsonObject.get("sex")));
                userInfo.setCity(TypeConvertUtil.$Str(jsonObject.get("city")));
                userInfo.setCountry(TypeConvertUtil.$Str(jsonObject.get("country")));
                userInfo.setProvince(TypeConvertUtil.$Str(jsonObject.get("province")));
                userInfo.setLanguage(TypeConvertUtil.$Str(jsonObject.get("language")));
                userInfo.setHeadImgUrl(TypeConvertUtil.$Str(jsonObject.get("headimgurl") == null ? jsonObject.get("avatarUrl") : jsonObject.get("headimgurl")));
                userInfo.setSubscribeTime(TypeConvertUtil.$Str(jsonObject.get("subscribe_time")));
                userInfo.setUnionId(TypeConvertUtil.$Str(jsonObject.get("unionid") == null ? jsonObject.get("unionId") : jsonObject.get("unionid")));
                userInfo.setRemark(TypeConvertUtil.$Str(jsonObject.get("remark")));
                userInfo.setGroupId(TypeConvertUtil.$Str(jsonObject.get("groupid")));
                userInfo.setSubscribeScene(TypeConvertUtil.$Str(jsonObject.get("subscribe_scene")));
                userInfo.setQrScene(TypeConvertUtil.$Str(jsonObject.get("qr_scene")));
                userInfo.setQrSceneStr(TypeConvertUtil.$Str(jsonObject.get("qr_scene_str")));
                userInfo.setPurePhoneNumber(TypeConvertUtil.$Str(jsonObject.get("purePhoneNumber")));
            }
        }
    }

    private void setPhoneInfo(WxUserInfo userInfo, String jsonStr) {
        if (jsonStr != null && !jsonStr.isEmpty()) {
            JSONObject jsonObject = JSONObject.parseObject(jsonStr);
            if (jsonObject != null) {
                userInfo.setSubscribe(TypeConvertUtil.$Str(jsonObject.get("phone")));
            }
        }
    }

    /**
     * @param encryptedData: 从微信获得的加密数据
     * @param sessionKey:    微信登录会话获取的会话key
     * @param iv:            初始向量iv
     * @return WxUserInfo
     * @description: 用户数据解密
     */
    public WxUserInfo decryptUserInfo(String encryptedData, String sessionKey, String iv) {
        WxUserInfo result = new WxUserInfo();
        // Each input is Base64-decoded on its own; the iv is used as decoded.
        byte[] dataByte = Base64.decodeBase64(encryptedData.getBytes());
        byte[] keyByte = Base64.decodeBase64(sessionKey.getBytes());
        byte[] ivByte = Base64.decodeBase64(iv.getBytes());
        try {
            int base = 16;
            // A key whose length is not a multiple of 16 is zero-padded up to the next multiple.
            // For example, a 20-byte key gives groups = 1 + 1 = 2, so the key becomes 32 bytes
            // with bytes 20 to 31 set to zero.
            if (keyByte.length % base != 0) {
                int groups = keyByte.length / base + (keyByte.length % base != 0 ? 1 : 0);
                byte[] temp = new byte[groups * base];
                Arrays.fill(temp, (byte) 0);
                // System.arraycopy 是一个高效执行的原生函数
                System.arraycopy(keyByte, 0, temp, 0, keyByte.length);
                keyByte = temp;
            }
            // Called on every decrypt; Security.addProvider returns -1 and changes nothing once a
            // provider of that name is installed.
            Security.addProvider(new BouncyCastleProvider());
            // PKCS7Padding is looked up from the "BC" provider registered just above, so the
            // provider must be added first.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");
            SecretKeySpec spec = new SecretKeySpec(keyByte, "AES");
            AlgorithmParameters parameters = AlgorithmParameters.getInstance("AES");
            parameters.init(new IvParameterSpec(ivByte));
            // 初始化
            cipher.init(Cipher.DECRYPT_MODE, spec, parameters);
            // A wrong key or iv usually surfaces here as BadPaddingException, which is caught
            // below and turned into null.
            byte[] resultByte = cipher.doFinal(dataByte);
            if (null != resultByte && resultByte.length > 0) {
                newUserInfo(result, new String(resultByte, StandardCharsets.UTF_8));
                // The session key passed in replaces any session key found in the decrypted JSON.
                result.setSessionKey(sessionKey);
                return result;
            } else {
                // Empty plaintext gives null rather than an empty WxUserInfo.
                return null;
            }
        } catch (NoSuchAlgorithmException | NoSuchPaddingException |
                InvalidParameterSpecException | IllegalBlockSizeException |
                BadPaddingException | InvalidKeyException |
                InvalidAlgorithmParameterException | NoSuchProviderException e) {
            // Every listed crypto failure is printed and swallowed, so callers must check for
            // null. Other runtime exceptions still propagate.
            e.printStackTrace();
            return null;
        }
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Changes the credentials used for the code exchanges only; tokenUtil keeps its own appID for
     * the profile request.
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }
}
