/*
 * Template-message request body that Jackson writes with WeChat's key names. Fields left null are
 * omitted, so one class serves both the official-account send (url) and the mini-program send
 * (page, form_id).
 */
package com.obravex.sysframework.wechat.boot.template;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * 模版消息内容, 键名与微信模版消息接口一致.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class WxTemplateBody {

    // 接收者openid
    String touser;
    /**
     * Without the rename Jackson would write templateId, a key the stub does not read, so every
     * send would fail its template check with 40037.
     */
    @JsonProperty("template_id")
    String templateId;
    // 公众号: 点击跳转的链接
    String url;
    // 小程序: 点击跳转的页面
    String page;
    // 小程序: 表单提交或支付的id
    @JsonProperty("form_id")
    String formId;
    // keyword -> {"value": ..., "color": ...}
    Map<String, Object> data;

    public String getTouser() {
        return touser;
    }

    public void setTouser(String touser) {
        this.touser = touser;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }
}
