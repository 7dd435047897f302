package com.priretor.client.impl.finger;

import com.priretor.client.file.ClientFile;
import com.priretor.client.i.IFingerServer;
import com.priretor.common.face.VerifyResult;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UniHttpClientFinger implements IFingerServer {

	private static final Logger log = LoggerFactory.getLogger(UniHttpClientFinger.class);

	private HttpClientFinger httpClientFinger;

	private ClientFile clientFile;

	public void setHttpClientFinger(HttpClientFinger httpClientFinger) {
		this.httpClientFinger = httpClientFinger;
	}

	/**
	 * 指纹录入
	 * @param ptBioFinger 指纹原始图像
	 * @param ptBioFinger1 指纹缩略图
	 * @param fingerNum 指纹数量
	 * @param sysId 平台系统Id
	 * @param personNo 人口库
	 * @param bioFrom 
	 * @param imageFrom	
	 * @param state	
	 * @param devId
	 * @param devType
	 * @param clientIp
	 */
	@Override
	public int input(String fingerIds, int fingerNum, String sysId, String ptBioFinger, String ptBioFinger1, String personNo, String bioFrom, String clientIp, String clientUser,
			String chlid, String imageFrom, String devType, String devId, String state, String key) {
		String bioType = null;
		String filePath = null;
		String fingerNumStr = String.valueOf(fingerNum);
		// One flagId per call ties together every finger and the thumbnail stored from the same
		// input.
		String flagId = UUID.randomUUID().toString();
		FingerVo fingerVo = new FingerVo(sysId, personNo, bioFrom, clientIp, clientUser, chlid, state, imageFrom, devType, devId, fingerIds, fingerNumStr, flagId);
		//原始指纹图像
		if (ptBioFinger != null && !ptBioFinger.equals("")) {
			bioType = "1";
			String[] fingers = imageSplit(ptBioFinger, fingerNum);
			for (int i = 0; i < fingerNum; i++) {
				filePath = fileUpload(key, fingers[i], "3");
				// fingerIds must hold two characters per finger, at least 2*fingerNum in all; e.g.
				// "0106" with fingerNum 2 gives "01" and "06".
				String fingerId = fingerIds.substring(i * 2, i * 2 + 2);
				log.debug("finger filepath{} : {} ", i,filePath);
				inputFinger(bioType, filePath, fingerVo, fingerId);
			}
		}
		//缩略图
		if (ptBioFinger1 != null && !ptBioFinger1.equals("")) {
			// bioType 1 marks the original images and 0 the thumbnail.
			bioType = "0";
			// The thumbnail is stored with fingerIds and "_" in front; getPhoto reads that
			// sequence back as seq.
			filePath = fileUpload1(key, fingerIds + "_" + ptBioFinger1, "4");
			log.debug("filePath 缩略图 : {}", filePath);
				inputFinger(bioType, filePath, fingerVo);
		}
		// Always 1; upload failures do not change the return value, and a failed request throws.
		return 1;
	}

	/**
	 * 录入指纹
	 * @param bioType
	 * @param filePath
	 * @param fingerInputVo
	 */
	private void inputFinger(String bioType, String filePath, FingerVo fingerInputVo, String fingerId) {
		httpClientFinger.inputFinger(bioType, filePath, fingerInputVo, fingerId);
	}

	/**
	 * 录入指纹
	 * @param bioType
	 * @param filePath
	 * @param fingerInputVo
	 */
	private void inputFinger(String bioType, String filePath, FingerVo fingerInputVo) {
		httpClientFinger.inputFinger(bioType, filePath, fingerInputVo);
	}

	/**
	 * 缩略图处理
	 * 
	 * @param key
	 * @param fileString
	 * @param uploadType
	 * @return
	 */
	private String fileUpload1(String key, String fileString, String uploadType) {
		return clientFile.fileUpload1(key, fileString, uploadType);
	}

	/**
	 * 原图处理
	 * 
	 * @param key
	 * @param fileString
	 * @param uploadType
	 * @return
	 */
	private String fileUpload(String key, String fileString, String uploadType) {
		return clientFile.fileUpload(key, fileString, uploadType);
	}

	// 按前缀后的长度头部（每枚9位）把多指图像拆成各指数据
	private String[] imageSplit(String imageString, int number) {
		// The input must start with this prefix; only its length is used, its text is not checked.
		String prefix = "BJEW_FPIMAGE_";
		// Each finger takes 9 head characters; e.g. number 2 with head "00000012_00000034_" gives
		// lengths 12 and 34, so the fingers are body[0,12) and body[12,46).
		int headNum = number * 9;
		String head = imageString.substring(prefix.length(), prefix.length() + headNum);
		String body = imageString.substring(prefix.length() + headNum);

		String[] lens = head.split("_");
		String[] result = new String[lens.length];
		for (int i = 0; i < number; i++) {
			result[i] = body.substring(0, Integer.valueOf(lens[i]));
			body = body.substring(Integer.valueOf(lens[i]));
		}
		return result;
	}

	/**
	 * 指纹核查
	 * 
	 * @param ptBioFinger
	 * @param sysId
	 * @param personNo
	 * @param bioFrom
	 * @param clientIp
	 * @return 核查结果 1 成功，2 失败
	 */
	@Override
	public int verify(String fingerId, String sysId, String ptBioFinger, String personNo, String bioFrom, String clientIp, String clientUser, String chlid, String state, String key) {
		String bioType = null;
		String filePath = null;
		FingerVo fingerVo = new FingerVo(sysId, personNo, bioFrom, clientIp, clientUser, chlid, state);

		if (ptBioFinger != null && !ptBioFinger.equals("")) {
			bioType = "1";
			filePath = fileUpload(key, ptBioFinger, "2");
			VerifyResult verifyResult = verifyFinger(bioType, filePath, fingerVo, fingerId);
			// A null result from a failed request counts as a failure.
			if(verifyResult != null && verifyResult.isRetValue()){
				return 1;
			}
		}
		
		// 2 also covers an empty image, where nothing is uploaded or verified.
		return 2;
	}

	/**
	 * 指纹校验
	 * 
	 * @param filePath
	 * @param fingerVo
	 * @param fingerId
	 * @return 校验结果
	 */
	private VerifyResult verifyFinger(String bioType, String filePath, FingerVo fingerVo, String fingerId) {
		return httpClientFinger.verifyFinger(bioType, filePath, fingerVo, fingerId);
	}

	/**
	 * 获取指纹数
	 * 
	 * @param sysId
	 * @param personNo
	 * 
	 * @return fingerNum 指纹数
	 */
	@Override
	public String getFingerNum(String sysId, String personNo) {
		VerifyResult verifyResult = httpClientFinger.getFingerNum(sysId, personNo);
		log.debug("verifyResult : {}",verifyResult==null);
		// Null when the request or the parse failed.
		if(verifyResult==null){
			return null;
		}
		return verifyResult.getMessage();
	}

	/**
	 * 获取指纹图相对路径
	 * @param sysId 
	 * @param personNo 
	 * @return 
	 */
	@Override
	public String getPhotoPath(String sysId, String personNo) {
		VerifyResult verifyResult = httpClientFinger.getFingerPhotoPath(sysId, personNo);
		return verifyResult.getMessage();
	}

	@Override
	public FingerPhoto getPhoto(String sysId, String personNo, String key, String appid) {
		String filePath = getPhotoPath(sysId, personNo);
		log.debug("getPhoto filePath:{}",filePath);
		byte[] bytes = clientFile.fileDownload(key, filePath, appid);
		// A missing download gives null, not an empty FingerPhoto.
		if(bytes==null){
			return null;
		}
		// Decoded with the platform default charset.
		String result = new String(bytes);
		log.debug("getPhoto result:{}",result);
		// Text before the first "_" is the finger id sequence, two characters per finger.
		int first = result.indexOf("_");
		String seq = result.substring(0,first);
		log.debug("getPhoto seq:{}",seq);
		int num = seq.length()/2;
		log.debug("getPhoto num:{}",num);
		
		// Worked: seq "0106" gives num 2 and len 14+18 = 32; head is result[5,37), skipping the
		// "_", and body starts at 37.
		int len = "/BJEW/FPSMALL/".length()+num*9;
		log.debug("getPhoto len:{}",len);
		log.debug("getPhoto seq.length()+1:{}",seq.length()+1);
		int subEnd = seq.length()+1+len;
		log.debug("getPhoto subEnd:{}",subEnd);
		String head = result.substring(seq.length()+1,subEnd);
		log.debug("getPhoto head:{}",head);
		log.debug("getPhoto head.length():{}",head.length());
		System.out.println(head);
		String newHead = head.replace("/", "_");
		
		String body = result.substring(subEnd);
		// The message is the head with underscores for slashes, followed by the unchanged body.
		String newMessage = newHead+body;
		log.debug("newMessage : {}",newMessage);
		FingerPhoto fingerPhoto = new FingerPhoto(seq, newMessage);
		return fingerPhoto;
	}

	public void setClientFile(ClientFile clientFile) {
		this.clientFile = clientFile;
	}

}
