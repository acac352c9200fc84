/*
 * Holds one user's profile and login data as plain string bean properties, filled from different
 * WeChat replies. The test reads city, sex and QR scene fields from a user-info lookup, openid and
 * session key from a login, and nickname, union id and phone number from decrypted mini-program
 * data.
 */
package com.obravex.sysframework.wechat.boot.model;

/**
 * $Description: 微信用户信息.
 **/
public class WxUserInfo {

    /**
     * Every field is a String, so numeric values arrive as text; the test expects a gender of 2 to
     * read back as sex "2".
     */
    String subscribe;
    String openid;
    /**
     * Base64 text of the AES key from the mini-program login. The test decodes it to encrypt
     * sample data and passes it unchanged to decryptUserInfo, which is expected to copy it onto
     * the decrypted result.
     */
    String sessionKey;
    String nickname;
    String sex;
    String city;
    String country;
    String province;
    String language;
    /**
     * When read through JsonUtil's case-insensitive mapper, keys such as headimgurl or unionid
     * match headImgUrl and unionId. Underscored keys like qr_scene_str do not match qrSceneStr by
     * that rule alone.
     */
    String headImgUrl;
    String subscribeTime;
    String unionId;
    String remark;
    String groupId;
    String subscribeScene;
    String qrScene;
    String qrSceneStr;
    /**
     * Set from decrypted mini-program data, where the test supplies a purePhoneNumber key.
     */
    String purePhoneNumber;

    public String getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(String subscribe) {
        this.subscribe = subscribe;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public String getSubscribeTime() {
        return subscribeTime;
    }

    public void setSubscribeTime(String subscribeTime) {
        this.subscribeTime = subscribeTime;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getSubscribeScene() {
        return subscribeScene;
    }

    public void setSubscribeScene(String subscribeScene) {
        this.subscribeScene = subscribeScene;
    }

    public String getQrScene() {
        return qrScene;
    }

    public void setQrScene(String qrScene) {
        this.qrScene = qrScene;
    }

    public String getQrSceneStr() {
        return qrSceneStr;
    }

    public void setQrSceneStr(String qrSceneStr) {
        this.qrSceneStr = qrSceneStr;
    }

    public String getPurePhoneNumber() {
        return purePhoneNumber;
    }

    public void setPurePhoneNumber(String purePhoneNumber) {
        this.purePhoneNumber = purePhoneNumber;
    }
}
