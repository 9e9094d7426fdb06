/*
 * Holds one user's line as the server sends it (userid, sequence, usermob, province and area) with
 * plain accessors; the phone number is read and written through the phoneNumber accessors.
 */
package com.unicom.iap.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 用户号码信息：服务端下发的 mob，字段为 userid、sequence、usermob、province、area。
 * usermob 即 phoneNumber。
 */
public class Mob {

	private String userid;

	private String sequence;

	private String usermob;

	private String province;

	private String area;

	public Mob() {
	}

	/**
	 * Only this constructor assigns sequence, since no accessor for it is declared.
	 */
	public Mob(String userid, String sequence, String usermob,
			String province, String area) {
		this.userid = userid;
		this.sequence = sequence;
		this.usermob = usermob;
		this.province = province;
		this.area = area;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getPhoneNumber() {
		return usermob;
	}

	/**
	 * Only the setter carries the usermob name, so parsing JSON with fastjson fills usermob from
	 * that key; getPhoneNumber has no annotation.
	 */
	@JSONField(name = "usermob")
	public void setPhoneNumber(String phoneNumber) {
		this.usermob = phoneNumber;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}
}
