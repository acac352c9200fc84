/*
 * Posts template messages to the WeChat API as JSON and parses each reply into a
 * WxTemplateRespondBody. Every method follows the same steps: build the endpoint URL with a
 * TokenUtil access token, send the serialized body through HttpsUtil, then map the response.
 */
package com.obravex.sysframework.wechat.boot.template;

import com.obravex.sysframework.utils.JsonUtil;
import com.obravex.sysframework.utils.StringUtil;
import com.obravex.sysframework.utils.network.HttpsUtil;
import com.obravex.sysframework.wechat.boot.TokenUtil;

import okhttp3.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WxTemplateUtil {

    @Autowired
    TokenUtil tokenUtil;
    @Autowired
    HttpsUtil httpsUtil;
    /**
     * 公众号发送信息
     */
    public WxTemplateRespondBody sendTemplateMessage(WxTemplateBody wxTemplateBody,String appid,String appsecret) throws Exception {
        // The token is requested from TokenUtil on every call, using the caller's appid and
        // appsecret.
        String requestUrl = "https://api.weixin.qq.com/cgi-bin/message/template/send?access_token="+tokenUtil.getToken(appid, appsecret);
        Response response = httpsUtil.post(requestUrl, JsonUtil.toJson(wxTemplateBody));
        if (response.isSuccessful()) {
            // Only 2xx responses reach here; the body text passes through StringUtil.$Str before
            // JSON binding.
            String jsonStr = StringUtil.$Str(response.body().string());
            return (WxTemplateRespondBody) JsonUtil.formObject(jsonStr,WxTemplateRespondBody.class);
        }
        // Non-2xx replies close the response to free the connection and return null, so callers
        // must null-check rather than expect an exception.
        response.close();
        return null;
    }

    /**
     * 公众号发送模版消息
     */
    public WxTemplateRespondBody sendTemplateMessage(WxTemplateBody wxTemplateBody) throws Exception {

        // Uses TokenUtil's no-argument token instead of explicit credentials.
        String requestUrl = "https://api.weixin.qq.com/cgi-bin/message/template/send?access_token="+tokenUtil.getToken();
        Response response = httpsUtil.post(requestUrl, JsonUtil.toJson(wxTemplateBody));
        if (response.isSuccessful()) {
            String jsonStr = StringUtil.$Str(response.body().string());
            return (WxTemplateRespondBody) JsonUtil.formObject(jsonStr,WxTemplateRespondBody.class);
        }
        response.close();
        return null;
    }

    /**
     * 小程序发送模版消息
     */
    public WxTemplateRespondBody sendWXOpenTemplateMessage(WxTemplateBody wxTemplateBody) throws Exception {
        // Same flow, but posted to the mini-program wxopen template endpoint with the default
        // token.
        String requestUrl = "https://api.weixin.qq.com/cgi-bin/message/wxopen/template/send?access_token="+tokenUtil.getToken();
        Response response = httpsUtil.post(requestUrl, JsonUtil.toJson(wxTemplateBody));
        if (response.isSuccessful()) {
            String jsonStr = StringUtil.$Str(response.body().string());
            return (WxTemplateRespondBody) JsonUtil.formObject(jsonStr,WxTemplateRespondBody.class);
        }
        response.close();
        return null;
    }
}
