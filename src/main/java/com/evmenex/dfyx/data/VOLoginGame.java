/*
 * Parses game login data from JSON; field initializers run after super(data), so each reads the
 * parsed object, and any missing key except partyName makes the constructor throw JSONException.
 */
package com.evmenex.dfyx.data;

import org.json.JSONException;
import org.json.JSONObject;

public class VOLoginGame extends JSONObject{
    public String partyName =  "";//渠道名称
    public String serverId=getString("serverid");// 游戏中所需的服务器id
    public String serverName=getString("servername");// 服务器名称
    public String roleId=getString("roleid");// 游戏角色id
    public String roleName=getString("rolename");// 游戏角色名称
    public String roleLevel=getString("rolelevel");// 游戏角色等级
    public boolean isFirstCreate=getBoolean("isFirstCreate");// 是否第一次创建角色
    public String vip=getString("vip");
    public String balance=getString("balance");
	
	public VOLoginGame(String data) throws JSONException {
		super(data);
	}
}
