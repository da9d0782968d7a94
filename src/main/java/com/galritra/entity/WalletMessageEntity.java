package com.galritra.entity;

import java.util.List;

/**
 * Detail of one wallet transaction: its name and the steps it went through.
 */
public class WalletMessageEntity {
	public String name;
	public List<StatusModelBean> statusModel;

	/**
	 * One step; Check 1 means the step is reached.
	 */
	public static class StatusModelBean {
		public String name;
		public String CreateTime;
		public int Check;
	}
}
