/*
 * Checks that toJSON with a key AES-encrypts each value with that key, omits an entry whose value
 * is null, and adds an unencrypted resultcode of "0".
 */
package com.meltano.common.pipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.meltano.common.util.AESUtil;

import net.sf.json.JSONObject;

import org.junit.Test;

public class DataOutPipeTest {

	@Test
	public void encryptedReplyLeavesANullValueOut() throws Exception {
		DataOutPipe pipe = new DataOutPipe();
		pipe.add("a", "x");
		pipe.add("b", null);

		JSONObject reply = JSONObject.fromObject(pipe.toJSON("secret"));

		assertEquals("x", AESUtil.decrypt(reply.getString("a"), "secret"));
		assertFalse(reply.containsKey("b"));
		assertEquals("0", reply.getString("resultcode"));
	}
}
