/*
 * Parses a JSON reply into seven string fields named after its keys. getString throws
 * JSONException for any missing key, so construction fails instead of leaving a field null, unlike
 * Chat's lenient parsing.
 */
package com.solvivo.home.chat.manager.tools;

import java.io.Serializable;

import org.json.JSONObject;

public class ChatMessage implements Serializable {

	private static final long serialVersionUID = 1L;
	public String wsurl;
	public String desc;
	public String publickey;
	public String ip;
	public String port;
	public String state;
	public String username;
	
	/**
	 * 解析chat json 数据
	 */
	public ChatMessage(String result) throws Exception {
		JSONObject mjson = new JSONObject(result);		
		this.wsurl = mjson.getString("wsurl");
		this.desc = mjson.getString("desc");
		this.publickey = mjson.getString("publickey");
		this.ip = mjson.getString("ip");
		this.port = mjson.getString("port");
		this.state = mjson.getString("state");
		this.username = mjson.getString("username");
	}
}
