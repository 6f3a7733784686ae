/*
 * Runs the example cache admin servlet on embedded Jetty once per class and calls /cache.do over
 * HTTP. Each test checks the reply text and the "loads" entry of the "dictionary" cache, which
 * rises by one on each load.
 */
package com.meltano.common.action;

import static org.junit.Assert.assertEquals;

import com.meltano.common.example.CacheAdminExample;
import com.meltano.common.support.cache.EhCacheManager;
import com.meltano.common.support.util.SpringContextUtil;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CacheManagerActionTest {

	private static Server server;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port, and get reads it back from the server URI.
		server = CacheAdminExample.start(0);
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static String get(String query) throws Exception {
		URL url = new URL("http://127.0.0.1:" + server.getURI().getPort() + "/cache.do?" + query);
		try (InputStream in = url.openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static Object loads() {
		// Reads the counter straight from the cache bean, so this check does not depend on any
		// HTTP reply.
		return SpringContextUtil.getApplicationContext().getBean(EhCacheManager.class)
				.getCache("dictionary").get("loads").get();
	}

	@Test
	public void listsAndReloadsCachesAsJson() throws Exception {
		// A callback parameter wraps the JSON reply as cb(...);.
		assertEquals("cb({\"caches\":[\"dictionary\"]});", get("action=list&callback=cb"));
		Object before = loads();
		assertEquals("{\"success\":\"缓存刷新成功\"}", get("action=reloadCache&cacheName=dictionary"));
		assertEquals((Integer) before + 1, loads());
		// reloadAll keeps the caches alive, so later reloads still work
		assertEquals("{\"success\":\"缓存刷新成功\"}", get("action=reloadAll"));
		assertEquals("{\"success\":\"缓存刷新成功\"}", get("action=reloadCache&cacheName=dictionary"));
		// There have been three loads since before: the first dictionary reload, reloadAll, and
		// the second dictionary reload.
		assertEquals((Integer) before + 3, loads());
	}
}
