/*
 * Holds one chat message record whose public fields mirror the columns of the chat tables. The
 * String constructor parses a JSON message and URL-decodes each value through getString. It then
 * fills in fields that are not read from the JSON: the receiver, the local username chosen from
 * login state or device identifiers, isComMsg, and user_key. equals and hashCode use only
 * user_key, so two Chat objects with the same key are equal whatever their other fields hold.
 */
package com.solvivo.home.chat.manager.tools;

import com.solvivo.home.SFJApplication;
import com.solvivo.home.chat.service.ChatService;
import com.solvivo.home.net.Apn;
import com.solvivo.home.utils.StringUtils;

import java.io.Serializable;
import java.net.URLDecoder;

import org.json.JSONObject;

public class Chat implements Serializable {

	private static final long serialVersionUID = 1L;
	public long _id = 0;// _id 表key 本地表示
	public String command;// 命令
	public String messageid;// 消息ID
	public String form;// 消息来自账号的信息
	public String sendto;// 消息发给哪个账号
	public String message;// 消息内容
	public String messagetime;// 消息发送时间
	public String datetime;// 数据库存储时间
	public String type;// 消息请求的类型，如果是请求开启任务需要填入需要开启的任务类型，如果不指定则为在线用户的任务列表
	public String clienttype;// 用户类型
	public String sendtime;// 本地发送消息时间
	public String state = "0";// 状态
	public Integer isComMsg = 0;// 本地自己表示
	public Integer newcount = 0;// 未读消息
	public String username;
	public String tousername;
	public String user_key;
	public String houseid;
	public String agentname;
	public String agentId;
	public String agentcity;
	public String falg = "0";
	public String messagekey;
	public String agenthead;
	public String dataname;
	public String houseType;
	public String videoInfo;
	public String messagetype;
	public String toagentname;
	public String msgContent;
	public String business_id;
	public String token;

	/**
	 * 构造器
	 */
	public Chat() {
	}

	/**
	 * 解析 remoterResult 数据
	 */
	public Chat(String result) throws Exception {
		JSONObject mjson = new JSONObject(result);
		this.command = getString(mjson, "command");
		this.messageid = getString(mjson, "messageid");
		this.form = getString(mjson, "form");
		this.sendtime = getString(mjson, "sendtime");
		// The receiver is not read from the JSON; it is always this device, written as "hc:" plus
		// ChatService.imei.
		this.sendto = "hc:" + ChatService.imei;
		this.message = getString(mjson, "message");
		this.messagetime = getString(mjson, "messagetime");
		this.type = getString(mjson, "type");
		this.clienttype = getString(mjson, "clienttype");
		// Replaces the field's default "0"; a missing or empty state becomes "".
		this.state = getString(mjson, "state");
		this.agentname = getString(mjson, "agentname");// 当前聊天经纪人
		this.agentId = getString(mjson, "agentId");// 当前聊天经纪人
		this.agentcity = getString(mjson, "agentcity");// 当前聊天经纪人
		this.token = getString(mjson, "token");
		this.msgContent = getString(mjson, "msgContent");
		this.business_id = getString(mjson, "business_id");
		this.houseType = getString(mjson, "housetype");
		this.toagentname=getString(mjson, "toagentname");
		// Every parsed message gets isComMsg 1, and the sender form becomes tousername, the other
		// party in the key built below.
		this.isComMsg = 1;
		this.tousername = form;
		// Logged in gives "hl:" plus the user name. Otherwise the name is "hc:" plus the base64
		// MAC address when imei is empty, or the same "hc:"+imei string as sendto.
		if (SFJApplication.getInstance().getLoginState()) {
			this.username = "hl:" + SFJApplication.getInstance().getUserInfo().username;
		} else {
			if (StringUtils.isNullOrEmpty(ChatService.imei)) {
				this.username = "hc:" + Apn.base64MacAdrress;
			} else {
				this.username = sendto;
			}
		}
		// Media and video commands all take the suffix "chat" instead of their own command name.
		// For example, username hl:u1, form x and command img give "hl:u1_x_chat", while command
		// text gives "hl:u1_x_text".
		if ("img".equals(command) || "video".equals(command)
				|| "voice".equals(command) || "handupvideo".equals(command)
				|| "reqvideo".equals(command)) {
			this.user_key = this.username + "_" + tousername + "_" + "chat";
		} else {
			this.user_key = this.username + "_" + tousername + "_" + command;
		}
	}

	@Override
	public String toString() {
		// Only the fields up to agentcity are printed; later fields such as messagekey, msgContent
		// and token are left out.
		return "Chat [_id=" + _id + ", command=" + command + ", messageid=" + messageid + ", form=" + form + ", sendto=" + sendto + ", message="
				+ message + ", messagetime=" + messagetime + ", datetime=" + datetime + ", type=" + type + ", clienttype=" + clienttype
				+ ", sendtime=" + sendtime + ", state=" + state + ", isComMsg=" + isComMsg + ", newcount=" + newcount + ", username=" + username
				+ ", tousername=" + tousername + ", user_key=" + user_key + ", houseid=" + houseid + ", agentname=" + agentname + ", AgentId="
				+ agentId + ", agentcity=" + agentcity + "]";
	}

	/**
	 * 获取节点值
	 * 
	 * @param mjson
	 * @param node
	 * @return
	 */
	private String getString(JSONObject mjson, String node) {
		// A missing key or any read failure gives "". An empty value stays "". If decoding throws,
		// the raw string is kept. URLDecoder also turns '+' into a space, so "a%20b+c" becomes "a
		// b c".
		String resultString = "";
		try {
			resultString = mjson.getString(node);
			if (StringUtils.isNullOrEmpty(resultString)) {
				resultString = "";
			} else {
				try {
					resultString = URLDecoder.decode(resultString, "utf-8");
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
		return resultString;
	}

	@Override
	public int hashCode() {
		// Hashes user_key alone, which matches equals; a null key gives 31 * 1 + 0 = 31.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((user_key == null) ? 0 : user_key.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Equal means the same runtime class and equal user_key values, or both keys null; _id,
		// message and all other fields are ignored.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Chat other = (Chat) obj;
		if (user_key == null) {
			if (other.user_key != null)
				return false;
		} else if (!user_key.equals(other.user_key))
			return false;
		return true;
	}

}
