/*
 * Stand-in for the maker's queue library (not served): hands messages on to Redis through jedis.
 * Each queue is a Redis list named "mq:" + queue name holding the JSON of each message body;
 * sendMessage pushes on the left, reciveBatchMessage pops from the right (oldest first). Host and
 * port come from the system properties redis.host and redis.port (default 127.0.0.1:6379).
 * A person puts a message on queue "order" with: redis-cli LPUSH mq:order '{"userid":"..."}'
 */
package com.meltano.video.queue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.meltano.video.queue.bean.MessagePipe;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public class MessageService {

	public static final String KEY_PREFIX = "mq:";

	private final ObjectMapper mapper = new ObjectMapper();

	private final JedisPool pool = new JedisPool(System.getProperty("redis.host", "127.0.0.1"),
			Integer.getInteger("redis.port", 6379));

	public void sendMessage(MessagePipe pipe) {
		try (Jedis jedis = pool.getResource()) {
			jedis.lpush(KEY_PREFIX + pipe.getHeader(), mapper.writeValueAsString(pipe.getBody()));
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Takes at most max messages off the queue; an empty list when the queue is empty.
	 */
	public List<MessagePipe> reciveBatchMessage(String queue, int max) {
		List<MessagePipe> list = new ArrayList<MessagePipe>();
		try (Jedis jedis = pool.getResource()) {
			String json;
			while (list.size() < max && (json = jedis.rpop(KEY_PREFIX + queue)) != null) {
				MessagePipe pipe = new MessagePipe();
				pipe.setHeader(queue);
				pipe.getBody().putAll(mapper.readValue(json, Map.class));
				list.add(pipe);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		return list;
	}
}
