/*
 * Carries one person's finger request fields as plain strings, set through one of two constructors
 * and afterwards only read through getters. The full constructor sets every field. The
 * seven-argument constructor leaves imageFrom, devType, devId, fingerIds, fingerNum and flagId
 * null.
 */
package com.priretor.client.impl.finger;

public class FingerVo {

	private String sysId;

	private String personNo;

	private String bioFrom;

	private String clientIp;

	private String clientUser;

	private String chlid;

	private String state;
	
	private String imageFrom;
	
	private String devType;

	private String devId;
	
	private String fingerIds;
	
	private String fingerNum;
	
	private String flagId;

	/**
	 * Takes all thirteen values, including device details, the finger id string and a finger count
	 * that the caller has already turned into text.
	 */
	public FingerVo(String sysId, String personNo, String bioFrom, String clientIp, String clientUser, String chlid,
			String state, String imageFrom, String devType, String devId, String fingerIds, String fingerNum, String flagId) {
		this.sysId = sysId;
		this.personNo = personNo;
		this.bioFrom = bioFrom;
		this.clientIp = clientIp;
		this.clientUser = clientUser;
		this.chlid = chlid;
		this.state = state;
		this.imageFrom = imageFrom;
		this.devType = devType;
		this.devId = devId;
		this.fingerIds = fingerIds;
		this.fingerNum = fingerNum;
		this.flagId = flagId;
	}

	/**
	 * Getters for the six fields this constructor skips return null; HttpClientFinger.verifyFinger
	 * reads only the seven fields set here.
	 */
	public FingerVo(String sysId, String personNo, String bioFrom, String clientIp, String clientUser, String chlid,
			String state) {
		this.sysId = sysId;
		this.personNo = personNo;
		this.bioFrom = bioFrom;
		this.clientIp = clientIp;
		this.clientUser = clientUser;
		this.chlid = chlid;
		this.state = state;
	}

	public String getSysId() {
		return sysId;
	}

	public String getPersonNo() {
		return personNo;
	}

	public String getBioFrom() {
		return bioFrom;
	}

	public String getClientIp() {
		return clientIp;
	}

	public String getClientUser() {
		return clientUser;
	}

	public String getChlid() {
		return chlid;
	}

	public String getState() {
		return state;
	}

	public String getImageFrom() {
		return imageFrom;
	}

	public String getDevType() {
		return devType;
	}

	public String getDevId() {
		return devId;
	}

	public String getFingerIds() {
		return fingerIds;
	}

	public String getFingerNum() {
		return fingerNum;
	}

	public String getFlagId() {
		return flagId;
	}
	
	
	
}
