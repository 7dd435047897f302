/*
 * Sends biometric verification records and state queries to a central service over signed HTTP
 * POSTs and maps the JSON replies back to objects. Each public method packs its arguments into a
 * string map, serializes it to JSON and hands it through a private helper to the injected
 * HttpRequest, using the configured center address and port and its own path. Replies are parsed
 * as VerifyResult. For state queries the message field is read: getBioState parses it again as
 * JSON into a BioStateVo, and getBioStateStr returns it as text. Any caught failure is printed and
 * turned into a null result, and the address, port and HttpRequest setters must all run before the
 * first call.
 */
package com.priretor.client.impl.db;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.priretor.client.HttpRequest;
import com.priretor.client.impl.face.FaceVo;
import com.priretor.common.face.VerifyResult;
import com.priretor.common.vo.BioStateVo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpClientDB {

    private static final Logger log = LoggerFactory.getLogger(HttpClientDB.class);
    
    private String centerAddr;
    private String centerPort;
    
    /**
     * Supplies the app id and key used to sign every request, and must be injected through
     * setHttpRequest before any call.
     */
    private HttpRequest httpRequest;

    /**
     * Seven of the ten record fields come from faceInputVo, while bioType, vfyDate and vfyResult
     * arrive separately. Null values stay in the map and are sent as JSON nulls.
     */
    public VerifyResult saveVfy(String bioType, String vfyDate, String vfyResult, FaceVo faceInputVo) {
        String sysId = faceInputVo.getSysId();
            String personNo = faceInputVo.getPersonNo();
            String bioFrom = faceInputVo.getBioFrom();
            String clientIp = faceInputVo.getClientIp();
            String clientUser = faceInputVo.getClientUser();
            String chlid = faceInputVo.getChlid();
            String state = faceInputVo.getState();
            
            ObjectMapper mapper = new ObjectMapper();
            Map<String, String> params_data = new HashMap<>();
            params_data.put("sysId", sysId);
            params_data.put("personNo", personNo);
            params_data.put("bioType", bioType);
            params_data.put("bioFrom", bioFrom);
            params_data.put("clientIp", clientIp);
            params_data.put("clientUser", clientUser);
            params_data.put("chlid", chlid);
            params_data.put("state", state);
        params_data.put("vfyDate", vfyDate);
        params_data.put("vfyResult", vfyResult);
          
            try {
                String str_data = mapper.writeValueAsString(params_data);
                return saveVfyRecordHttpRequest(str_data);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                 e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                e.printStackTrace();
            }
            return null;
        }
    
    
    private VerifyResult saveVfyRecordHttpRequest(String str_data) throws InterruptedException, ExecutionException, IOException {
        String httpRequestType = "/db/svfyr";
        String response = httpRequest(httpRequestType,str_data);
        
        ObjectMapper mapper = new ObjectMapper();
        // The whole reply body must map onto VerifyResult. A reply that does not parse throws an
        // IOException subclass back to saveVfy, which returns null.
        VerifyResult verifyResult = mapper.readValue(response, VerifyResult.class);
        log.debug("verifyResult retValue:{},message:{}",verifyResult.isRetValue(),verifyResult.getMessage());
        return verifyResult;
    }

    private String httpRequest(String httpRequestType, String httpParamsString) throws InterruptedException, ExecutionException, IOException {
        return httpRequest.httpRequest(centerAddr,centerPort,httpRequestType,httpParamsString);
    }
    
    public void setCenterAddr(String centerAddr) {
        this.centerAddr = centerAddr;
    }

    public void setCenterPort(String centerPort) {
        this.centerPort = centerPort;
    }


    public void setHttpRequest(HttpRequest httpRequest) {
        this.httpRequest = httpRequest;
    }


    /**
     * Queries by sysId, personNo and bioType, and returns null on any caught failure or when the
     * reply has no message.
     */
    public BioStateVo getBioState(String sysId, String personNo, String bioType) {
        ObjectMapper mapper = new ObjectMapper();
        Map<String, String> params_data = new HashMap<>();
        params_data.put("sysId", sysId);
        params_data.put("personNo", personNo);
        params_data.put("bioType", bioType);
          
        try {
            String str_data = mapper.writeValueAsString(params_data);
            return myGetBioState(str_data);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
             e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
        return null;
    }


    private BioStateVo myGetBioState(String str_data) throws InterruptedException, ExecutionException, IOException {
        String httpRequestType = "/db/biostate";
        String response = httpRequest(httpRequestType,str_data);
        
        log.debug("response.getmessage , {}", response);
        ObjectMapper mapper = new ObjectMapper();
        VerifyResult verifyResult = mapper.readValue(response, VerifyResult.class);
        // The message field holds a JSON document of its own, so a second readValue decodes it
        // into BioStateVo. A null message returns null without a second parse.
        if (verifyResult.getMessage() != null){
            log.debug("verifyResult.getMessage() {}",verifyResult.getMessage());
            return mapper.readValue(verifyResult.getMessage(), BioStateVo.class);
        } else {
            return null;
        }
    }


    public String getBioStateStr(String sysId, String personNo, String bioType) {
        ObjectMapper mapper = new ObjectMapper();
        Map<String, String> params_data = new HashMap<>();
        params_data.put("sysId", sysId);
        params_data.put("personNo", personNo);
        params_data.put("bioType", bioType);

        try {
            String str_data = mapper.writeValueAsString(params_data);
            return myGetBioStateStr(str_data);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
        return null;
    }


    private String myGetBioStateStr(String str_data) throws InterruptedException, ExecutionException, IOException {
        // Same request shape as getBioState but on its own path, and the message text is returned
        // undecoded.
        String httpRequestType = "/db/biostatestr";
        String response = httpRequest(httpRequestType,str_data);

        log.debug("response.getmessage , {}", response);
        ObjectMapper mapper = new ObjectMapper();
        VerifyResult verifyResult = mapper.readValue(response, VerifyResult.class);
        // Both branches return the message value, null or not.
        if (verifyResult.getMessage() != null){
            return verifyResult.getMessage();
        } else {
            return null;
        }
    }


}
