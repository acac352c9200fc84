/*
 * Starts the local stub, builds a Spring context by hand with the app settings a host would
 * supply, then prints a token, a user's details, a mini-program login and the result of one
 * template send. The settings must be added before scan and refresh so that beans created during
 * refresh can read them from the environment.
 */
package example;

import com.obravex.sysframework.wechat.boot.TokenUtil;
import com.obravex.sysframework.wechat.boot.WxUserInfoUtils;
import com.obravex.sysframework.wechat.boot.model.WxUserInfo;
import com.obravex.sysframework.wechat.boot.template.WxTemplateBody;
import com.obravex.sysframework.wechat.boot.template.WxTemplateRespondBody;
import com.obravex.sysframework.wechat.boot.template.WxTemplateUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

import weixin.WeChatApiStub;

/**
 * The README's example: a host application's part, against the WeChat API stand-in in stubs/.
 */
public class WeChatExample {

    public static void main(String[] args) throws Exception {
        WeChatApiStub.start();
        Map<String, Object> settings = new HashMap<>();
        settings.put("weChat.weapp.appID", "wx0000000000000001");
        settings.put("weChat.weapp.appsecret", "secret-of-app-1");
        settings.put("weChat.alive", "7000000");
        // try-with-resources closes the context, and with it the beans, when the block ends, even
        // after an exception.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
            // addFirst gives these settings priority over the other property sources, such as
            // system properties or environment variables with the same names.
            context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("host", settings));
            context.scan("com.obravex.sysframework");
            // refresh must come after scan, because refresh creates the scanned beans and a
            // context refreshes only once.
            context.refresh();

            System.out.println("access token: " + context.getBean(TokenUtil.class).getToken());
            WxUserInfoUtils users = context.getBean(WxUserInfoUtils.class);
            // o-alice must be a user of the configured app in the stub's data, or the stub answers
            // errcode 40003.
            WxUserInfo info = users.getDetailUserInfo("o-alice");
            System.out.println("user info: " + info.getNickname() + ", " + info.getCity() + ", qr scene " + info.getQrScene());
            WxUserInfo login = users.getUserOpenId("code-alice");
            System.out.println("mini-program login: openid " + login.getOpenid() + ", session key " + login.getSessionKey());

            WxTemplateBody body = new WxTemplateBody();
            body.setTouser("o-alice");
            body.setTemplateId("TPL-ORDER-SHIPPED");
            body.setData(Collections.singletonMap("keyword1", Collections.singletonMap("value", "shipped")));
            // A rejected message shows as a nonzero errcode here rather than as an exception, as
            // the test of an unknown recipient expects.
            WxTemplateRespondBody sent = context.getBean(WxTemplateUtil.class).sendTemplateMessage(body);
            System.out.println("template message: errcode " + sent.getErrcode() + ", msgid " + sent.getMsgid());
        }
        // the stand-in's server thread would keep the JVM alive
        System.exit(0);
    }
}
