/*
 * Four String fields with direct getters and setters and no conversion. Unset fields stay null.
 */
package com.meltano.process.bean;

/**
 * One entry of a kafkamonitor message's content, saved as a row of TL_KAFKA_MONITOR.
 */
public class MirrorBean {

	private String parttion;
	/**
	 * Held as text, not a number, so arithmetic or numeric ordering needs a parse first. As
	 * strings, "9" sorts after "10".
	 */
	private String lastOffset;
	private String time;
	private String topic;

	public String getParttion() {
		return parttion;
	}

	public void setParttion(String parttion) {
		this.parttion = parttion;
	}

	public String getLastOffset() {
		return lastOffset;
	}

	public void setLastOffset(String lastOffset) {
		this.lastOffset = lastOffset;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}
}
