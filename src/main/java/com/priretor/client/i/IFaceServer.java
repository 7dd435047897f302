package com.priretor.client.i;

public interface IFaceServer {

	int input(String sysId, String ptBioFace, String ptBioFaceIR, String personNo, String bioFrom, String clientIp, String clientUser, String chlid, String imageFrom, String devType, String devId, String state, String key);

	int input(String sysId, String ptBioFace, String ptBioFaceIR, String personNo, String bioFrom, String clientIp, String clientUser, String chlid, String imageFrom, String devType, String devId, String state);

	int verify(String sysId, String ptBioFace, String personNo, String bioFrom, String clientIp, String clientUser, String chlid, String state, String key);

	int verify(String sysId, String ptBioFace, String personNo, String bioFrom, String clientIp, String clientUser, String chlid, String state);

	String getPhoto(String sysId, String personNo, String key, String appid);

	String getPhoto(String sysId, String personNo);
}
