/*
 * Fetches a WeChat access token and jsapi ticket and caches them per appID, keyed in a map. Both
 * public getters run under the instance lock, take optional per-call credentials, refresh the
 * cache when the current appID has no entry or its entry is older than WX_ALIVE milliseconds, and
 * then restore the default credentials. A refresh replaces the whole map, so only the app fetched
 * last stays cached. Switching between apps therefore forces a new fetch on every switch.
 */
package com.obravex.sysframework.wechat.boot;

import com.obravex.sysframework.utils.JsonUtil;
import com.obravex.sysframework.utils.StringUtil;
import com.obravex.sysframework.utils.network.HttpsUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * $Description: 获取并维护微信TOKEN.
 **/
@Component
public class TokenUtil {

    /**
     * Credentials used by the next fetch and as the cache key; reconfigure overwrites them and the
     * getters reset them afterwards.
     */
    @Value("${weChat.weapp.appID}")
    String appID;
    @Value("${weChat.weapp.appsecret}")
    String appsecret;
    /**
     * Bound to the same property keys as appID and appsecret; the getters restore these values
     * after every call.
     */
    @Value("${weChat.weapp.appID}")
    String defaultAppID;
    @Value("${weChat.weapp.appsecret}")
    String defaultAppsecret;
    // 微信存活时间
    @Value("${weChat.alive}")
    long WX_ALIVE;
    /**
     * Null until the first fetch; after each fetch it holds at most the one appID that fetch used.
     */
    Map<String, WxToken> container;

    /**
     * Public and not synchronized itself; inside getTicket and getToken it runs under the instance
     * lock.
     */
    public void reconfigure(String appid, String appsecret) {
        this.appID = appid;
        this.appsecret = appsecret;
    }

    /**
     * When config is given, only config[0] (appid) and config[1] (appsecret) are read.
     */
    public synchronized String getTicket(String... config) throws Exception {
        // 初始化设置
        if (config != null && config.length > 0) {
            reconfigure(config[0], config[1]);
        }
        try {
            // A cached entry for a different appID counts as missing here, because isAlive looks
            // up the current appID.
            if (container == null || container.isEmpty() || !isAlive()) {
                createNewTicket();
            }
            // createNewTicket either stores an entry for appID or throws, so this lookup finds an
            // entry after a refresh.
            return container.get(appID).getTicket();
        } finally {
            // Runs even when the fetch throws, so a per-call override never carries into later
            // calls.
            reconfigure(defaultAppID, defaultAppsecret);
        }
    }

    /**
     * Same flow as getTicket and the same cache entry, so one refresh serves both the token and
     * the ticket.
     */
    public synchronized String getToken(String... config) throws Exception {
        // 初始化设置
        if (config != null && config.length > 0) {
            reconfigure(config[0], config[1]);
        }
        try {
            if (container == null || container.isEmpty() || !isAlive()) {
                createNewTicket();
            }
            return container.get(appID).getToken();
        } finally {
            reconfigure(defaultAppID, defaultAppsecret);
        }
    }

    /**
     * Age is measured in milliseconds. For example, with WX_ALIVE 7000000 and createTime 1000, now
     * 7001000 is still alive and now 7001001 is not.
     */
    private boolean isAlive() {
        long now = System.currentTimeMillis();
        WxToken wxToken = container.get(appID);
        // 当前appID尚无缓存时视为过期
        if (wxToken == null) {
            return false;
        }
        // The comparison is strict, so an entry whose age equals WX_ALIVE exactly is still treated
        // as alive.
        if (now - wxToken.getCreateTime() > WX_ALIVE) {
            return false;
        }
        return true;
    }

    /**
     * Two steps: exchange appID and appsecret for an access token, then use that token to request
     * a jsapi ticket. The map is cleared once the token request returns, so any failed step
     * leaves it empty and throws.
     */
    private void createNewTicket() throws Exception {
        // appID and appsecret are placed into the query string as they are, without URL encoding.
        Response response = httpsUtil.get("https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=" + appID + "&secret=" + appsecret);
        // A new map replaces the old one, so entries for every other appID are dropped, and the
        // map stays empty on failure.
        container = new HashMap<>();
        if (response.isSuccessful()) {
            String jsonStr = response.body().string();
            Map<String, Object> jsonObject = (HashMap<String, Object>) JsonUtil.formObject(jsonStr);
            String access_token = StringUtil.$Str(jsonObject.get("access_token"));
            // A reply without an access_token skips the ticket request and falls through to the
            // exception below.
            if (access_token != null && !access_token.isEmpty()) {
                response = httpsUtil.get("https://api.weixin.qq.com/cgi-bin/ticket/getticket?access_token=" + access_token + "&type=jsapi");
                if (response.isSuccessful()) {
                    jsonStr = response.body().string();
                    jsonObject = (Map<String, Object>) JsonUtil.formObject(jsonStr, HashMap.class);
                    // An entry is stored only when errcode reads as "0"; any other reply leaves
                    // the map empty.
                    if (StringUtil.$Str(jsonObject.get("errcode")).equals("0")) {
                        String ticket = StringUtil.$Str(jsonObject.get("ticket"));
                        // The creation time is taken after both requests, so the entry's age
                        // counts from when the ticket arrived.
                        long createTime = System.currentTimeMillis();
                        container.put(appID, new WxToken(access_token, ticket, createTime));
                    }
                } else {
                    // Failed responses are closed here; successful ones are consumed by
                    // body().string(), which closes the body.
                    response.close();
                }
            }
        } else {
            response.close();
        }
        // One check covers every failure branch above: a non-200 reply, a missing token, or a
        // non-zero errcode.
        if (!container.containsKey(appID)) {
            throw new Exception("获取微信TOKEN失败, appID: " + appID);
        }
    }

    @Autowired
    HttpsUtil httpsUtil;


    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getAppsecret() {
        return appsecret;
    }

    public void setAppsecret(String appsecret) {
        this.appsecret = appsecret;
    }

    public long getWX_ALIVE() {
        return WX_ALIVE;
    }

    /**
     * The new value takes effect at the next isAlive check and applies to entries that are already
     * cached.
     */
    public void setWX_ALIVE(long WX_ALIVE) {
        this.WX_ALIVE = WX_ALIVE;
    }

    /**
     * Inner class holding the access token, the jsapi ticket and the time it was fetched, in epoch
     * milliseconds.
     */
    public class WxToken {
        String token;
        String ticket;
        long createTime;

        public String getTicket() {
            return ticket;
        }


        public void setTicket(String ticket) {
            this.ticket = ticket;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public WxToken(String token, String ticket, long createTime) {
            this.token = token;
            this.ticket = ticket;
            this.createTime = createTime;
        }

        public WxToken() {
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
