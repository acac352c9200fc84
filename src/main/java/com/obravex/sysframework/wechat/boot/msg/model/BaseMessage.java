/*
 * Carries the fields that every pushed WeChat message shares. The fields keep WeChat's capitalised
 * key names and rely on JsonUtil's case-insensitive matching to be filled from such keys.
 */
package com.obravex.sysframework.wechat.boot.msg.model;

/**
 * 微信推送消息的公共字段
 */
public class BaseMessage {

    /**
     * 开发者微信号
     */
    String ToUserName;
    /**
     * 发送方帐号(openid)
     */
    String FromUserName;
    /**
     * 消息创建时间(整型)
     */
    long CreateTime;
    /**
     * 消息类型
     */
    String MsgType;

    public String getToUserName() {
        return ToUserName;
    }

    public void setToUserName(String toUserName) {
        ToUserName = toUserName;
    }

    public String getFromUserName() {
        return FromUserName;
    }

    public void setFromUserName(String fromUserName) {
        FromUserName = fromUserName;
    }

    /**
     * A primitive long: a missing CreateTime key, or a JSON null under Jackson's default settings,
     * leaves 0 rather than null.
     */
    public long getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(long createTime) {
        CreateTime = createTime;
    }

    public String getMsgType() {
        return MsgType;
    }

    public void setMsgType(String msgType) {
        MsgType = msgType;
    }
}
