/*
 * Mutable holder for one shake-lottery reply, with one boolean and nine String fields written
 * through setters and read back through getters.
 */
package com.galritra.entity;

/**
 * The shake lottery: the remaining chances (CanTimes, CountDown "-1" = disabled, LuckName) and
 * the result of one draw (Status, Message, Award*, ProPath).
 */
public class ShakePrize {
	/**
	 * A primitive, so it reads false until setStatus runs, whereas every String field starts null.
	 */
	private boolean status;
	/**
	 * userId and awardId can be set but have no getter here, so code that needs them later must
	 * keep its own copy.
	 */
	private String userId;
	private String message;
	/**
	 * canTimes and countDown are kept as text, not numbers, so any caller that counts or compares
	 * with them must parse the string first.
	 */
	private String canTimes;
	private String countDown;
	private String luckName;
	private String awardId;
	private String awardName;
	private String awardPic;
	private String proPath;

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCanTimes() {
		return canTimes;
	}

	public void setCanTimes(String canTimes) {
		this.canTimes = canTimes;
	}

	public String getCountDown() {
		return countDown;
	}

	public void setCountDown(String countDown) {
		this.countDown = countDown;
	}

	public String getLuckName() {
		return luckName;
	}

	public void setLuckName(String luckName) {
		this.luckName = luckName;
	}

	public void setAwardId(String awardId) {
		this.awardId = awardId;
	}

	public String getAwardName() {
		return awardName;
	}

	public void setAwardName(String awardName) {
		this.awardName = awardName;
	}

	public String getAwardPic() {
		return awardPic;
	}

	public void setAwardPic(String awardPic) {
		this.awardPic = awardPic;
	}

	public String getProPath() {
		return proPath;
	}

	public void setProPath(String proPath) {
		this.proPath = proPath;
	}
}
