package com.priretor.client.i;

import com.priretor.client.impl.finger.FingerPhoto;

public interface IFingerServer {

	int input(String fingerIds, int fingerNum, String sysId, String ptBioFinger, String ptBioFinger1, String personNo, String bioFrom, String clientIp, String clientUser,
			String chlid, String imageFrom, String devType, String devId, String state, String key);

	int verify(String fingerId, String sysId, String ptBioFinger, String personNo, String bioFrom, String clientIp, String clientUser, String chlid, String state, String key);

	String getFingerNum(String sysId, String personNo);

	String getPhotoPath(String sysId, String personNo);

	FingerPhoto getPhoto(String sysId, String personNo, String key, String appid);
}
