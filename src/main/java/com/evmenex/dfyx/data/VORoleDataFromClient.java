/*
 * Plain holder for role data sent from the client; only appName and notifyUrl have preset values,
 * and the other strings start null.
 */
package com.evmenex.dfyx.data;

public class VORoleDataFromClient {
	public String appName = "DFYX";
	public String nickName;//角色昵称
	public String uid;//渠道用户id
	public String serverId;//区服id
	public String serverName;//区服名称
	public String roleId;//角色id
	public long roleCTime;//角色创建时间
	public String roleLevel;//角色等级
	public String notifyUrl = "http://203.0.113.10:8081";
	public String roleName;
}
