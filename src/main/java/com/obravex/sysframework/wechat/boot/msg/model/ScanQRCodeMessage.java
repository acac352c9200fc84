/*
 * Models a QR-code scan message carrying Event and EventKey values; Jackson skips unrecognised
 * fields instead of failing to bind.
 */
package com.obravex.sysframework.wechat.boot.msg.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 扫描二维码的消息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ScanQRCodeMessage extends  BaseMessage {

    @Override
    public String getMsgType() {
       // Fixed constant, so the reported type never depends on parsed input.
       return "SCAN";
    }

    /**
     * 事件类型
     */
    String Event;
    /**
     * 事件KEY值
     */
    String EventKey;

    public String getEvent() {
        return Event;
    }

    public void setEvent(String event) {
        Event = event;
    }

    public String getEventKey() {
        return EventKey;
    }

    public void setEventKey(String eventKey) {
        EventKey = eventKey;
    }
}
