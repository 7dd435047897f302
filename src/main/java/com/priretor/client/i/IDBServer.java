package com.priretor.client.i;

import com.priretor.common.vo.BioStateVo;

public interface IDBServer {

	int saveOtherVfyRecord(String sysId, String personNo, String bioType, String bioFrom, String vfyDate, String vfyResult, String clientIp, String clientUser, String chlid, String state);

	BioStateVo getBioState(String sysId, String personNo, String bioType);

	String getBioStateStr(String sysId, String personNo, String bioType);
}
