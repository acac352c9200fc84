package com.obravex.sysframework.wechat.boot.msg.event;

/**
 * No fields of its own; the sample below is a subscribe event, where EventKey arrives empty.
 */
public class SubscribeEvent extends BaseEvent {
/**
 * <xml><ToUserName><![CDATA[]]></ToUserName>
<FromUserName><![CDATA[]]></FromUserName>
<CreateTime>1474479401</CreateTime>
<MsgType><![CDATA[event]]></MsgType>
<Event><![CDATA[subscribe]]></Event>
<EventKey><![CDATA[]]></EventKey>
</xml>
 */
}
