/*
 * Starts an embedded Jetty server whose single DispatcherServlet builds its Spring MVC context
 * from cache-example-servlet.xml on the classpath. That servlet takes each request ending in .do,
 * and main keeps the server running until it stops.
 */
package com.meltano.common.example;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * Example: CacheManagerAction in Spring MVC's DispatcherServlet (cache-example-servlet.xml) on an
 * embedded Jetty. Try /cache.do?action=list, ?action=reloadCache&amp;cacheName=dictionary and
 * ?action=reloadAll on the printed port.
 */
public class CacheAdminExample {

	public static Server start(int port) throws Exception {
		ServletContextHandler context = new ServletContextHandler();
		ServletHolder holder = new ServletHolder(new DispatcherServlet());
		holder.setInitParameter("contextConfigLocation", "classpath:cache-example-servlet.xml");
		context.addServlet(holder, "*.do");
		Server server = new Server(port);
		server.setHandler(context);
		// start returns once the server is up, so callers can read the bound port at once.
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		// The port defaults to 8080, and 0 picks a free port, which the printed URL shows.
		Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("cache admin on http://127.0.0.1:" + server.getURI().getPort() + "/cache.do?action=list");
		server.join();
	}
}
