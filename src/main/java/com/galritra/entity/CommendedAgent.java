/*
 * Agent recommendation record. It is created either empty, as type 1, or from a WeakJSONObject, as
 * type 2, so mCommendedAgentType records which path built it.
 */
package com.galritra.entity;

import com.galritra.util.WeakJSONObject;

import java.io.Serializable;

import org.json.JSONException;

public class CommendedAgent implements Serializable {
	/** 用户名 */
	public String agentUserName;
	/** 姓名 */
	public String agentTrueName;
	/** 头像地址 */
	public String agentFace;
	/** userId */
	public int agentUserID;
	/** 是否是默认的 */
	public boolean isDefault;
	/** 默认为1是推荐界面 */
	public int mCommendedAgentType;

	public CommendedAgent() {
		mCommendedAgentType = 1;
	}

	/**
	 * A null json returns early and leaves the type at 0 with all fields unset. is_default is
	 * optional and stays false when absent.
	 */
	public CommendedAgent(WeakJSONObject json) throws JSONException {
		if (json == null) {
			return;
		}
		this.agentUserName = json.getString("agent_user_name");
		this.agentTrueName = json.getString("true_name");
		this.agentUserID = json.getInt("agent_user_id");
		this.agentFace = json.getString("avatar_url");
		if (json.has("is_default")) {
			this.isDefault = json.getBoolean("is_default");
		}
		mCommendedAgentType = 2;
	}

}
