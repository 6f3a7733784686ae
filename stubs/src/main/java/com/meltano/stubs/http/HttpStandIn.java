/*
 * Stand-in for the partners' HTTP interfaces: one small JDK HTTP server with a handler for each
 * path that the code calls. Port: the first argument, else the system property
 * stubs.http.port, else 18080 (the port 004_ecb's config.properties points at).
 */
package com.meltano.stubs.http;

import java.io.IOException;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

public class HttpStandIn {

	private static final int DEFAULT_PORT = 18080;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubs.http.port", DEFAULT_PORT);
		start(port);
		System.out.println("HTTP stand-in listening on port " + port);
	}

	/**
	 * Starts the server with every handler; the caller stops it with {@code stop(0)}.
	 */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/ecb", new EcbHandler());
		server.createContext("/smsbusi/sms/send", new SmsSendHandler());
		server.createContext("/huawei/sign", new HuaweiSignHandler());
		server.createContext("/huawei/notify", new HuaweiNotifyHandler());
		server.createContext("/videoif/order.do", new VideoifOrderHandler());
		server.createContext("/intensive/syncOrder", new IntensiveSyncHandler());
		server.createContext("/channel/orderSync", new ChannelOrderSyncHandler());
		server.createContext("/video-activity/joinActivity", new JoinActivityHandler());
		server.createContext("/vip/give", new GiveVipHandler());
		server.createContext("/mq/recive", new MqReciveHandler());
		server.createContext("/cap", new CapHandler());
		server.createContext("/vac", new VacHandler());
		server.createContext("/videoif/cancelOrder.do", new CancelOrderHandler());
		server.createContext("/rest/n/partner/cucc/callback/check/active", new KuaishouActiveHandler());
		server.createContext("/shareorder/cancel", new ShareCancelHandler());
		server.createContext("/shareorder/selectallow", new ShareFlowHandler());
		server.createContext("/xsbusi/sms/send", new SmsSendHandler());
		server.createContext("/videoif/channelSmsSend.do", new ChannelSmsSendHandler());
		server.createContext("/smsorder/channelSmsSend.do", new ChannelSmsSendHandler());
		server.createContext("/caporder/qry5g", new Qry5gHandler());
		server.createContext("/sms-platform/sms", new HnSmsHandler());
		server.createContext("/flowrunout/notify", new FlowRunoutHandler());
		server.createContext("/foreign/getCpid", new PreferredCpHandler());
		server.createContext("/backbusi/vip", new BackBusiVipHandler());
		server.createContext("/backbusi/groupvip", new BackBusiVipHandler());
		server.createContext("/vipretry/callback", new VipRetryCallbackHandler());
		server.createContext("/pointshop/callback", new PointShopCallbackHandler());
		server.createContext("/shareorder/order", new ShareOrderHandler());
		server.createContext("/colorseal/notify", new ColorSealHandler());
		server.createContext("/colorseal/set", new ColorSealHandler());
		server.createContext("/mangtv/push", new MangtvPushHandler());
		server.createContext("/csmakeup/order", new CsmakeupHandler());
		server.createContext("/csmakeup/cancel", new CsmakeupHandler());
		server.createContext("/douyin/push", new DouyinPushHandler());
		server.createContext("/youtu/vip", new YoutuVipHandler());
		server.createContext("/tw/push", new TwPushHandler());
		server.createContext("/kuaishou/push", new KuaishouPushHandler());
		server.createContext("/video-activity/continueOrder", new ActivityOrderHandler());
		server.createContext("/video-activity/continueVip", new ActivityOrderHandler());
		server.createContext("/video-activity/order", new ActivityOrderHandler());
		server.createContext("/caporder/queryCap", new QueryCapHandler());
		server.createContext("/taobao/callback", new TaobCallbackHandler());
		server.createContext("/ecb/userCheck", new UserCheckHandler());
		server.createContext("/flow/orderPkg", new FlowOrderHandler());
		server.createContext("/ecbjoin/query", new EcbJoinHandler());
		server.createContext("/video-activity/notify", new ActivityNotifyHandler());
		server.createContext("/video-activity/notifyOrder", new ActivityNotifyHandler());
		server.createContext("/video-activity/notifyVip", new ActivityNotifyHandler());
		server.createContext("/video-activity/cacheOper", new CacheOperHandler());
		server.createContext("/activity/order", new ActivityOrderHandler());
		server.createContext("/activity/joinActivity", new ParamCheckHandler("resultcode", "errorinfo", "userid", "userval", "timestamp", "signature", "activetype", "usertype"));
		server.createContext("/cycle/cancel", new CycleCancelHandler());
		server.createContext("/fakeid", new FakeidHandler());
		server.createContext("/woplusmall/api/flowOrder", new MusicFlowOrderHandler());
		server.createContext("/orderpush/query", new OrderPushQueryHandler());
		server.createContext("/ecbif/product", new EcbProductHandler());
		server.createContext("/ecbif/order", new EcbOrderHandler());
		server.createContext("/video-sms/sendSms.do", new SendSmsXmlHandler());
		server.start();
		return server;
	}
}
