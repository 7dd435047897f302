package com.priretor.common.vo;

/**
 * Bio state read from the message of /db/biostate.
 */
public class BioStateVo {

	private String sysId;

	private String personNo;

	private String bioType;

	private String state;

	public String getSysId() {
		return sysId;
	}

	public String getPersonNo() {
		return personNo;
	}

	public String getBioType() {
		return bioType;
	}

	public String getState() {
		return state;
	}
}
