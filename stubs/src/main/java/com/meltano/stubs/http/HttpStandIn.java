/*
 * Stand-in for the partners' HTTP interfaces: one small JDK HTTP server with a handler for each
 * path that a brought-in class calls. Port: the first argument, else the system property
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
		server.createContext("/ecb/userCheck", new UserCheckHandler());
		server.start();
		return server;
	}
}
