/*
 * Runs each library job against the local HTTPS stub: token and ticket, user lookups, logins,
 * decryption, template sends and push-message parsing. The beans are wired by a Spring context
 * that scans the library's packages. The stub is started once before any test. The Spring test
 * context, and so each bean's cached state, is shared by all test methods, which is why a test
 * that changes a setting restores it. The configured appID and secret must match an app the stub
 * knows, or every token call fails.
 */
package com.obravex.sysframework.wechat.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrowsExactly;

import com.obravex.sysframework.utils.JsonUtil;
import com.obravex.sysframework.wechat.boot.model.WxUserInfo;
import com.obravex.sysframework.wechat.boot.msg.event.SubscribeEvent;
import com.obravex.sysframework.wechat.boot.msg.model.ScanQRCodeMessage;
import com.obravex.sysframework.wechat.boot.template.WxTemplateBody;
import com.obravex.sysframework.wechat.boot.template.WxTemplateUtil;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

import weixin.WeChatApiStub;

/**
 * Each job through the components as a host joins them, against the WeChat API stand-in.
 */
@SpringJUnitConfig(WeChatJobsTest.Host.class)
@TestPropertySource(properties = {"weChat.weapp.appID=wx0000000000000001",
        "weChat.weapp.appsecret=secret-of-app-1", "weChat.alive=7000000"})
class WeChatJobsTest {

    // Empty configuration whose only job is scanning com.obravex.sysframework, so TokenUtil,
    // WxUserInfoUtils, WxTemplateUtil and HttpsUtil are created as beans, as a host would create
    // them.
    @Configuration
    @ComponentScan("com.obravex.sysframework")
    static class Host {
    }

    @Autowired
    TokenUtil tokenUtil;
    @Autowired
    WxUserInfoUtils wxUserInfoUtils;
    @Autowired
    WxTemplateUtil wxTemplateUtil;

    // Static because JUnit runs @BeforeAll once per class without an instance. start() returns at
    // once if the server already runs, so other callers in the same JVM can call it again.
    @BeforeAll
    static void startStandIn() throws Exception {
        WeChatApiStub.start();
    }

    // Builds a minimal template body: recipient, template id and one data entry keyword1 ->
    // {value: ok}. url, page and formId stay null and so are left out of the JSON.
    static WxTemplateBody message(String touser, String templateId) {
        WxTemplateBody body = new WxTemplateBody();
        body.setTouser(touser);
        body.setTemplateId(templateId);
        body.setData(Collections.singletonMap("keyword1", Collections.singletonMap("value", "ok")));
        return body;
    }

    // Encrypts text as AES-CBC with PKCS#5 padding and Base64-encodes the result, the same shape
    // as mini-program encrypted user data.
    static String encrypt(byte[] key, byte[] iv, String data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void tokenAndTicketAreIssuedAndCachedUntilAlive() throws Exception {
        // Both values come from the stub, which returns fresh random text on each token or ticket
        // call.
        String token = tokenUtil.getToken();
        String ticket = tokenUtil.getTicket();
        assertNotEquals("", token);
        assertNotEquals("", ticket);
        // A second call must give the same token, so it has to come from the cache, not from a new
        // fetch.
        assertEquals(token, tokenUtil.getToken());
        long alive = tokenUtil.getWX_ALIVE();
        try {
            // The test expects a negative alive value to treat the cached token as expired, so
            // getToken fetches a new, different one from the stub.
            tokenUtil.setWX_ALIVE(-1);
            assertNotEquals(token, tokenUtil.getToken());
        } finally {
            // Restored because the bean is shared with the other tests through the cached Spring
            // context.
            tokenUtil.setWX_ALIVE(alive);
        }
    }

    @Test
    void callsForAnotherAppLeaveTheConfiguredApp() throws Exception {
        // The stub ties each token to its app, so tokens of the two apps differ. The next line
        // then checks that the configured app's cached token still finds its own user o-alice.
        assertNotEquals(tokenUtil.getToken(), tokenUtil.getToken("wx0000000000000002", "secret-of-app-2"));
        assertEquals("Alice", wxUserInfoUtils.getDetailUserInfo("o-alice").getNickname());
        // The stub answers 40125 for the wrong secret. assertThrowsExactly passes only for
        // java.lang.Exception itself, not for a subclass.
        assertThrowsExactly(Exception.class, () -> tokenUtil.getToken("wx0000000000000002", "wrong-secret"));
        assertEquals(0, wxTemplateUtil.sendTemplateMessage(message("o-alice", "TPL-ORDER-SHIPPED")).getErrcode());
    }

    @Test
    void detailUserInfo() throws Exception {
        WxUserInfo info = wxUserInfoUtils.getDetailUserInfo("o-alice");
        assertEquals("Shenzhen", info.getCity());
        assertEquals("2", info.getSex());
        assertEquals("ADD_SCENE_QR_CODE", info.getSubscribeScene());
        assertEquals("98765", info.getQrScene());
        assertEquals("poster-2026", info.getQrSceneStr());
    }

    @Test
    void officialAccountLogin() throws Exception {
        // Exchanges an official-account OAuth code; the stub looks users up by code and returns
        // their openid and unionid.
        WxUserInfo login = wxUserInfoUtils.getWxgzhUserOpenId("code-alice");
        assertEquals("o-alice", login.getOpenid());
        assertEquals("u-alice", login.getUnionId());
    }

    @Test
    void miniProgramLoginThenDecryptUserData() throws Exception {
        // Mini-program login: the stub returns a new random 16-byte session key, Base64-encoded,
        // on every call.
        WxUserInfo login = wxUserInfoUtils.getUserOpenId("code-alice");
        assertEquals("o-alice", login.getOpenid());
        // 16 bytes, the AES block size that CBC requires for the IV.
        byte[] iv = new byte[16];
        String data = encrypt(Base64.getDecoder().decode(login.getSessionKey()), iv,
                "{\"openId\":\"o-alice\",\"nickName\":\"Alice\",\"gender\":2,\"unionId\":\"u-alice\",\"purePhoneNumber\":\"13800000000\"}");
        String ivText = Base64.getEncoder().encodeToString(iv);
        // Arguments go in the order encrypted data, session key, IV, all as Base64 text.
        WxUserInfo user = wxUserInfoUtils.decryptUserInfo(data, login.getSessionKey(), ivText);
        assertEquals("Alice", user.getNickname());
        assertEquals("2", user.getSex());
        assertEquals("u-alice", user.getUnionId());
        assertEquals("13800000000", user.getPurePhoneNumber());
        assertEquals(login.getSessionKey(), user.getSessionKey());
        // a fixed wrong key, so the failed padding check is the same on every run
        String wrongKey = Base64.getEncoder().encodeToString(new byte[16]);
        // 16 ASCII characters give a 16-byte AES-128 key that differs from wrongKey, so decryption
        // uses a key other than the one used to encrypt.
        String fixedData = encrypt("0123456789abcdef".getBytes(StandardCharsets.UTF_8), iv, "{\"openId\":\"o-alice\"}");
        // A failed decryption is expected to give null, not an exception.
        assertNull(wxUserInfoUtils.decryptUserInfo(fixedData, wrongKey, ivText));
    }

    @Test
    void templateMessages() throws Exception {
        // A successful send carries a msgid, which the stub numbers from a shared counter.
        assertNotNull(wxTemplateUtil.sendTemplateMessage(message("o-alice", "TPL-ORDER-SHIPPED")).getMsgid());
        // The three-argument form sends under another app. The stub must list o-bob and
        // TPL-APPOINTMENT for that app, or it answers 40003 or 40037.
        assertEquals(0, wxTemplateUtil.sendTemplateMessage(message("o-bob", "TPL-APPOINTMENT"),
                "wx0000000000000002", "secret-of-app-2").getErrcode());
        WxTemplateBody miniProgram = message("o-alice", "TPL-ORDER-SHIPPED");
        miniProgram.setFormId("form-1");
        // The mini-program send goes to the wxopen path, where the stub answers 41028 unless
        // form_id is present and non-empty.
        assertEquals(0, wxTemplateUtil.sendWXOpenTemplateMessage(miniProgram).getErrcode());
        // An unknown recipient gives the stub's 40003; the test expects it to be returned in the
        // body, not thrown.
        assertEquals(40003, wxTemplateUtil.sendTemplateMessage(message("o-nobody", "TPL-ORDER-SHIPPED")).getErrcode());
    }

    @Test
    void pushMessagesReadFromWeChatKeys() throws Exception {
        // formObject returns Object, so the cast is needed. Capitalised keys such as ToUserName
        // fill the properties only because the mapper ignores case.
        ScanQRCodeMessage scan = (ScanQRCodeMessage) JsonUtil.formObject("{\"ToUserName\":\"gh_1\",\"FromUserName\":\"o-alice\","
                + "\"CreateTime\":1474479401,\"MsgType\":\"event\",\"Event\":\"SCAN\",\"EventKey\":\"123\",\"Ticket\":\"t-1\"}", ScanQRCodeMessage.class);
        assertEquals("gh_1", scan.getToUserName());
        assertEquals("o-alice", scan.getFromUserName());
        assertEquals(1474479401L, scan.getCreateTime());
        assertEquals("SCAN", scan.getEvent());
        assertEquals("SCAN", scan.getMsgType());
        assertEquals("123", scan.getEventKey());
        SubscribeEvent subscribe = (SubscribeEvent) JsonUtil.formObject("{\"ToUserName\":\"gh_1\",\"FromUserName\":\"o-alice\","
                + "\"CreateTime\":1474479401,\"MsgType\":\"event\",\"Event\":\"subscribe\",\"EventKey\":\"\"}", SubscribeEvent.class);
        assertEquals("event", subscribe.getMsgType());
        assertEquals("subscribe", subscribe.getEvent());
        // An empty EventKey stays an empty string rather than null.
        assertEquals("", subscribe.getEventKey());
    }
}
