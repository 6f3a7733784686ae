/*
 * Stand-in for the maker's queue library (not served): a message whose header names its queue
 * and whose body is a map. Only the members the programs call.
 */
package com.meltano.video.queue.bean;

import java.util.LinkedHashMap;
import java.util.Map;

public class MessagePipe {

	private String header;

	private Map<String, Object> body = new LinkedHashMap<String, Object>();

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public Map<String, Object> getBody() {
		return body;
	}

	public void addBody(String key, Object value) {
		body.put(key, value);
	}
}
