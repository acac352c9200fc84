/*
 * Send result read from WeChat's reply; unknown keys are ignored, so extra reply fields do not
 * fail parsing.
 */
package com.obravex.sysframework.wechat.boot.template;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 模版消息发送结果
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WxTemplateRespondBody {

    /**
     * Boxed types keep an absent key as null. A failed send, whose reply has no msgid, leaves
     * getMsgid() null while errcode holds the error.
     */
    Integer errcode;
    String errmsg;
    Long msgid;

    public Integer getErrcode() {
        return errcode;
    }

    public void setErrcode(Integer errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public Long getMsgid() {
        return msgid;
    }

    public void setMsgid(Long msgid) {
        this.msgid = msgid;
    }
}
