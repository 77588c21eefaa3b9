/*
 * Checks NetTool.sendPostRequest against a loopback HttpServer and against a port with nothing
 * listening. It also checks the sign that NetTool.GetPartnerInfoParams computes by redoing the MD5
 * in the test.
 */
package com.evmenex.dfyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetToolTest {

	@Test
	public void postReturnsTheBodyOrNothingWhenTheServerIsUnreachable() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The handler answers "got\n" plus the request body, with 405 for any method other
			// than POST. The expected "gota=1&b=2" has no newline, so sendPostRequest must join
			// the reply lines without line breaks.
			byte[] reply = ("got\n" + new String(exchange.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
			exchange.sendResponseHeaders("POST".equals(exchange.getRequestMethod()) ? 200 : 405, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		try {
			assertEquals("gota=1&b=2", NetTool.sendPostRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/", "a=1&b=2"));
		} finally {
			server.stop(0);
		}

		int closedPort;
		// Binding port 0 and then closing the socket gives a port with nothing listening. The
		// request there is expected to return an empty string.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		assertEquals("", NetTool.sendPostRequest("http://127.0.0.1:" + closedPort + "/", "a=1"));
	}

	@Test
	public void partnerParamsAreSignedWithTheMiddleOfTheKeyedMd5() throws Exception {
		Map<String, String> params = NetTool.GetPartnerInfoParams("1001", "2");
		assertEquals("1001", params.get("partner_id"));
		assertEquals("2", params.get("type"));
		// The signed text is partner_id, type, timestamp and SIGN_KEY joined in that order with no
		// separators. %032x pads the BigInteger hex with leading zeros back to 32 digits.
		String signed = "10012" + params.get("timestamp") + Constant.SIGN_KEY;
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8"))));
		// sign is the 24 characters from index 3 up to index 27 of that lowercase hex (27 - 3 =
		// 24), which the regex below also checks.
		assertEquals(md5.substring(3, 27), params.get("sign"));
		assertTrue(params.get("sign").matches("[0-9a-f]{24}"));
	}
}
