/*
 * Holds one payment: NativePay fills the product fields from Unity's JSON and the team and server
 * fields from the cached role data; saleId and extra stay unset when the JSON lacks them.
 */
package com.evmenex.dfyx.data;

import org.json.JSONObject;

public class VOPay {
	public String productName;//商品名称
	public String productDesc;//商品描述
	public String productId;//商品id
	public int money;//金额
	public int diamond;//钻石数
	public String orderId;//订单号
	public String submitTime;//提交时间
	public int saleId;
	public JSONObject extra;
	public String teamId;//角色id
	public String teamName;//角色名称
	public String teamLevel;//角色等级
	public String serverId;//区服id
	public String serverName;//区服名称
}
