/*
 * Adds the event type and key of a pushed event to the common message fields. JsonUtil's
 * case-insensitive reading lets the capitalised Event and EventKey keys fill them.
 */
package com.obravex.sysframework.wechat.boot.msg.event;

import com.obravex.sysframework.wechat.boot.msg.model.BaseMessage;

/**
 * 事件推送的公共字段
 */
public class BaseEvent extends BaseMessage {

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
