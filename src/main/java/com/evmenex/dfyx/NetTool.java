/*
 * Static HTTP and signing helpers. sendPostRequest posts a raw body and returns the response text,
 * and GetPartnerInfoParams builds a parameter map with a timestamp and an MD5-derived sign. The
 * two methods do not call each other and share no state.
 */
package com.evmenex.dfyx;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class NetTool {

	/**
	 * Errors never propagate: any exception is printed, and the lines read so far, possibly none,
	 * are returned.
	 */
	public static String sendPostRequest(String url, String param) {
		PrintWriter out = null;
		BufferedReader in = null;
		String result = "";
		try {
			URL realUrl = new URL(url);
			URLConnection conn = realUrl.openConnection();
			// 设置通用的请求属性
			conn.setRequestProperty("accept", "*/*");

			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("user-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
			// 发送POST请求必须设置如下两行
			conn.setDoOutput(true);
			conn.setDoInput(true);
			// 获取URLConnection对象对应的输出流
			out = new PrintWriter(conn.getOutputStream());
			// 发送请求参数
			out.print(param);
			// flush输出流的缓冲
			out.flush();
			// 定义BufferedReader输入流来读取URL的响应
			in = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				// Lines are joined with no separator, so a response of a and b on two lines
				// returns ab.
				result += line;
			}
		} catch (Exception e) {
			System.out.println("\ufffd\ufffd\ufffd\ufffd POST \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3\ufffd\ufffd" + e);
			e.printStackTrace();
		}
		// 使用finally块来关闭输出流、输入流
		finally {
			// Closes whichever streams were opened, even after a failure.
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}
	
	public static HashMap<String, String> GetPartnerInfoParams(
			String partnerID, String type) {
		
		HashMap<String, String> urlEncodeParams = new HashMap<String, String>();
		// The same millisecond timestamp string goes into both the signed text and the timestamp
		// parameter.
		String timestamp = "" + System.currentTimeMillis();
		// The sign input is partnerID, type, timestamp and SIGN_KEY concatenated; only the first
		// three are logged.
		String strNeedEncode = partnerID + type + timestamp + Constant.SIGN_KEY;
		Log.i("Unity>>>", "strEncode base "+partnerID + type + timestamp);
		
		// Keeps characters 3 through 26 of the hash string, 24 in all; a hash string shorter than
		// 27 characters throws.
		String strEncode = Tools.string2MD5(strNeedEncode).substring(3, 27);
		

	
		urlEncodeParams.put("partner_id", partnerID);
		urlEncodeParams.put("type", type);
		urlEncodeParams.put("timestamp", timestamp);
		// Lowercased only after the substring is taken.
		strEncode = strEncode.toLowerCase();
	
		urlEncodeParams.put("sign", strEncode);
		Log.i("Unity>>>", "strEncode:" + strEncode);
		return urlEncodeParams;
	}
}
