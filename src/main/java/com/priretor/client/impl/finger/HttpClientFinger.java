/*
 * Builds JSON request bodies for finger input, verify, count and path lookups, and sends them
 * through an injected HttpRequest to one configured address and port. Each public method copies
 * its arguments and FingerVo fields into a string map, serializes the map with Jackson, and passes
 * the text to the private httpRequest together with an endpoint path. Input discards the response
 * and wraps checked failures in IllegalStateException. The other three methods parse the response
 * into VerifyResult and return null after catching a checked exception. centerAddr, centerPort and
 * httpRequest must be set through the setters before any request.
 */
package com.priretor.client.impl.finger;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.priretor.client.HttpRequest;
import com.priretor.common.face.VerifyResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpClientFinger {

	private static final Logger log = LoggerFactory.getLogger(HttpClientFinger.class);

	/**
	 * Passed unchanged on every request and null until setCenterAddr runs.
	 */
	private String centerAddr;

	private String centerPort;

	/**
	 * If this is never set, the first request throws NullPointerException, which none of the catch
	 * blocks here handle.
	 */
	private HttpRequest httpRequest;

	/**
	 * 录入指纹
	 * @param bioType
	 * @param filePath
	 * @param fingerInputVo
	 */
	public void inputFinger(String bioType, String filePath, FingerVo fingerInputVo) {
		// Delegates with an empty fingerId, so the JSON still carries a fingerId key whose value
		// is an empty string.
		inputFinger(bioType, filePath, fingerInputVo, "");
	}

	/**
	 * 录入指纹
	 * @param bioType
	 * @param filePath
	 * @param fingerInputVo
	 * @param fingerId
	 */
	public void inputFinger(String bioType, String filePath, FingerVo fingerInputVo, String fingerId) {
		// A failed request throws IllegalStateException, so the caller knows the input was not
		// stored.
		try {
			String sysId = fingerInputVo.getSysId();
			String personNo = fingerInputVo.getPersonNo();
			String bioFrom = fingerInputVo.getBioFrom();
			String clientIp = fingerInputVo.getClientIp();
			String clientUser = fingerInputVo.getClientUser();
			String chlid = fingerInputVo.getChlid();
			String imageFrom = fingerInputVo.getImageFrom();
			String devType = fingerInputVo.getDevType();
			String devId = fingerInputVo.getDevId();
			String state = fingerInputVo.getState();
			String flagId = fingerInputVo.getFlagId();
			ObjectMapper mapper = new ObjectMapper();
			// A HashMap keeps no key order, so the JSON fields appear in no fixed order, and the
			// default ObjectMapper writes null values as JSON null.
			Map<String, String> params_data = new HashMap<String, String>();

			params_data.put("filePath", filePath);
			
			params_data.put("sysId", sysId);
			params_data.put("personNo", personNo);
			params_data.put("bioType", bioType);
			params_data.put("bioFrom", bioFrom);
			params_data.put("clientIp", clientIp);
			params_data.put("clientUser", clientUser);
			params_data.put("chlid", chlid);
			params_data.put("imageFrom", imageFrom);
			params_data.put("devType", devType);
			params_data.put("devId", devId);
			params_data.put("state", state);	
			// fingerId comes from the argument, not from the FingerVo; the FingerVo's fingerIds
			// and fingerNum are never sent.
			params_data.put("fingerId", fingerId);
			params_data.put("flagId", flagId);
			String str_data = mapper.writeValueAsString(params_data);
			// The server reply is ignored, so only an exception tells the caller that the input
			// failed.
			inputFingerHttpRequest(str_data);
		} catch (ExecutionException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} catch (InterruptedException e) {
			// Restores the interrupt flag before wrapping, so callers further up can still see the
			// interruption.
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		}

	}

	/**
	 * 请求serverCenter录入指纹
	 * 
	 * @param httpParamsString
	 * @throws ExecutionException
	 * @throws IOException
	 * @throws InterruptedException
	 */
	private void inputFingerHttpRequest(String httpParamsString) throws InterruptedException, ExecutionException, IOException {
		String httpRequestType = "/finger/input";
			httpRequest(httpRequestType, httpParamsString);

	}

	/**
	 * http请求
	 * 
	 * @param httpRequestType
	 * @param httpParamsString
	 * @return
	 * @throws InterruptedException
	 * @throws ExecutionException
	 * @throws IOException
	 */
	private String httpRequest(String httpRequestType, String httpParamsString) throws InterruptedException, ExecutionException, IOException {
		// Every endpoint goes through this method, so all requests share one address, port and
		// transport, and the returned string is the text the parsers below read as JSON.
		return httpRequest.httpRequest(centerAddr, centerPort, httpRequestType, httpParamsString);
	}

	/**
	 * 校验指纹
	 * @param bioType
	 * @param filePath
	 * @param fingerVo
	 * @param fingerId
	 * @return
	 */
	public VerifyResult verifyFinger(String bioType, String filePath, FingerVo fingerVo, String fingerId) {
		// Unlike inputFinger, this method prints failures, does not rethrow them, and falls
		// through to return null.
		try {
			String sysId = fingerVo.getSysId();
			String personNo = fingerVo.getPersonNo();
			String bioFrom = fingerVo.getBioFrom();
			String clientIp = fingerVo.getClientIp();
			String clientUser = fingerVo.getClientUser();
			String chlid = fingerVo.getChlid();
			// Only the seven fields that the short FingerVo constructor sets are read, so no
			// device, image or flag fields are sent.
			String state = fingerVo.getState();
			ObjectMapper mapper = new ObjectMapper();
			Map<String, String> params_data = new HashMap<String, String>();
			params_data.put("filePath", filePath);
			params_data.put("sysId", sysId);
			params_data.put("personNo", personNo);
			params_data.put("bioType", bioType);
			params_data.put("bioFrom", bioFrom);
			params_data.put("clientIp", clientIp);
			params_data.put("clientUser", clientUser);
			params_data.put("chlid", chlid);
			params_data.put("state", state);
			params_data.put("fingerId", fingerId);
			String str_data = mapper.writeValueAsString(params_data);
			return verifyFingerHttpRequest(str_data);
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			e.printStackTrace();
		}
		// Reached only after a caught checked exception; UniHttpClientFinger.verify maps this null
		// to failure code 2.
		return null;
	}

	/**
	 * 请求serverCenter校验指纹
	 * 
	 * @param str_data
	 * @return
	 * @throws ExecutionException 
	 * @throws IOException 
	 * @throws InterruptedException 
	 */
	private VerifyResult verifyFingerHttpRequest(String str_data) throws InterruptedException, ExecutionException, IOException {

		String httpRequestType = "/finger/verify";
		String response = httpRequest(httpRequestType, str_data);

		ObjectMapper mapper = new ObjectMapper();
		// A body that does not map to VerifyResult throws a Jackson exception, which is an
		// IOException, so verifyFinger catches it and returns null.
		VerifyResult verifyResult = mapper.readValue(response, VerifyResult.class);

		log.debug("verifyResult retValue:{},message:{}", verifyResult.isRetValue(), verifyResult.getMessage());

		return verifyResult;
	}

	/**
	 * 获取指纹数量
	 * 
	 * @param sysId
	 * @param personNo
	 * @return
	 */
	public VerifyResult getFingerNum(String sysId, String personNo) {
		// The body holds only sysId and personNo; the count comes back as the VerifyResult
		// message, which UniHttpClientFinger.getFingerNum returns as a string.
		String httpRequestType = "/finger/fingernum";
		Map<String, String> params_data = new HashMap<String, String>();
		params_data.put("sysId", sysId);
		params_data.put("personNo", personNo);

		ObjectMapper mapper = new ObjectMapper();
		String str_data;
		VerifyResult verifyResult = null;
		// JsonParseException and JsonMappingException extend JsonProcessingException, which
		// extends IOException, so the catches must go from narrow to wide to compile, and each one
		// only prints.
		try {
			str_data = mapper.writeValueAsString(params_data);

			String response = httpRequest(httpRequestType, str_data);

			verifyResult = mapper.readValue(response, VerifyResult.class);
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// A null here means a checked exception was caught above; the guard keeps the log call
		// from throwing.
		if (verifyResult != null)
			log.debug("verifyResult retValue:{},message:{}", verifyResult.isRetValue(), verifyResult.getMessage());

		return verifyResult;
	}

	/**
	 * 获取原始指纹相对路径
	 * 
	 * @param sysId
	 * @param personNo
	 * @return
	 */
	public VerifyResult getFingerPhotoPath(String sysId, String personNo) {
		// Same request shape as getFingerNum on another endpoint; the VerifyResult message carries
		// the relative photo path that UniHttpClientFinger.getPhoto downloads.
		String httpRequestType = "/finger/path";
		Map<String, String> params_data = new HashMap<String, String>();
		params_data.put("sysId", sysId);
		params_data.put("personNo", personNo);

		ObjectMapper mapper = new ObjectMapper();
		String str_data;
		VerifyResult verifyResult = null;
		// Same failure rule as getFingerNum: any checked exception leaves verifyResult null.
		try {
			str_data = mapper.writeValueAsString(params_data);

			String response = httpRequest(httpRequestType, str_data);

			verifyResult = mapper.readValue(response, VerifyResult.class);
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (verifyResult != null)
			log.debug("verifyResult retValue:{},message:{}", verifyResult.isRetValue(), verifyResult.getMessage());

		return verifyResult;
	}

	/**
	 * Configuration is injected through these setters, because no constructor takes these values.
	 */
	public void setCenterAddr(String centerAddr) {
		this.centerAddr = centerAddr;
	}

	public void setCenterPort(String centerPort) {
		this.centerPort = centerPort;
	}

	public void setHttpRequest(HttpRequest httpRequest) {
		this.httpRequest = httpRequest;
	}

}
