/*
 * Sends face requests to a central service as JSON strings through an injected HttpRequest, at
 * three paths: /face/input, /face/verify and /face/path. Each public method copies its string
 * arguments into a map, serializes it with Jackson and hands it to a private helper for its path.
 * Every helper goes through httpRequest(type, params), which adds the stored address and port. The
 * address, port and HttpRequest are set through setters, and setHttpRequest must run before any
 * request method. Failures are handled in two ways: inputFace rethrows them as
 * IllegalStateException, while verifyFace and getFacePath print the stack trace and return null.
 */
package com.priretor.client.impl.face;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.priretor.client.HttpRequest;
import com.priretor.common.face.VerifyResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpClientFace
{
    private static final Logger log = LoggerFactory.getLogger(HttpClientFace.class);

    /**
     * Passed unchanged with every request. Nothing here checks the format or whether a value is
     * set.
     */
    private String centerAddr;
    private String centerPort;

    /**
     * Every request goes through this delegate. If it is unset, the first request throws
     * NullPointerException.
     */
    private HttpRequest httpRequest;

    /**
     * Posts to /face/input. Null field values are written into the JSON as null. A failed request
     * throws IllegalStateException. A null faceInputVo throws NullPointerException.
     */
    public void inputFace(String bioType, String filePath, FaceVo faceInputVo)
    {

        try
        {
            String sysId = faceInputVo.getSysId();
            String personNo = faceInputVo.getPersonNo();
            String bioFrom = faceInputVo.getBioFrom();
            String clientIp = faceInputVo.getClientIp();
            String clientUser = faceInputVo.getClientUser();
            String chlid = faceInputVo.getChlid();
            String imageFrom = faceInputVo.getImageFrom();
            String devType = faceInputVo.getDevType();
            String devId = faceInputVo.getDevId();
            String state = faceInputVo.getState();
            
            // A new mapper is built on every call, so no mapper state is shared between threads.
            ObjectMapper mapper = new ObjectMapper();
            // Serialization follows HashMap iteration order, so the order of keys in the JSON is
            // not fixed.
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

            // A serialization failure raises JsonProcessingException, which is a subclass of
            // IOException, so the IOException clause below catches it.
            String str_data = mapper.writeValueAsString(params_data);
            inputFaceHttpRequest(str_data);
        }
        catch (ExecutionException e)
        {
            throw new IllegalStateException(e);
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag before wrapping, so callers higher up can still see that
            // the thread was interrupted.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }

    }

    /**
     * Sends the same map as inputFace but without imageFrom, devType and devId, and returns the
     * parsed reply. If any request, JSON or interrupt failure is caught, the result is null. A
     * null faceInputVo throws NullPointerException, because no clause catches it.
     */
    public VerifyResult verifyFace(String bioType, String filePath, FaceVo faceInputVo)
    {

        try
        {
            String sysId = faceInputVo.getSysId();
            String personNo = faceInputVo.getPersonNo();
            String bioFrom = faceInputVo.getBioFrom();
            String clientIp = faceInputVo.getClientIp();
            String clientUser = faceInputVo.getClientUser();
            String chlid = faceInputVo.getChlid();
            String state = faceInputVo.getState();
            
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

            String str_data = mapper.writeValueAsString(params_data);
            return verifyFaceHttpRequest(str_data);
        }
        catch (ExecutionException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
        // Reached only after one of the catch clauses above has run.
        return null;

    }

    /**
     * Sends only sysId and personNo. The stored path comes back in the message of the returned
     * VerifyResult, or the result is null on failure.
     */
    public VerifyResult getFacePath(String sysId, String personNo)
    {
        Map<String, String> params_data = new HashMap<String, String>();
        params_data.put("sysId", sysId);
        params_data.put("personNo", personNo);
        ObjectMapper mapper = new ObjectMapper();
        try
        {
            String str_data = mapper.writeValueAsString(params_data);
            return getFacePathHttpRequest(str_data);
        }
        catch (JsonProcessingException e)
        {
            e.printStackTrace();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
        catch (ExecutionException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    private VerifyResult getFacePathHttpRequest(String httpParamsString) throws InterruptedException, ExecutionException, IOException
    {
        String httpRequestType = "/face/path";
        String response = httpRequest(httpRequestType, httpParamsString);
        ObjectMapper mapper = new ObjectMapper();
        log.debug("response :{}", response);
        // The reply must be JSON that maps onto VerifyResult. A parse failure raises an
        // IOException subtype, which the caller catches.
        VerifyResult verifyResult = mapper.readValue(response, VerifyResult.class);
        log.debug("verifyResult retValue:{},message:{}", verifyResult.isRetValue(), verifyResult.getMessage());
        return verifyResult;
    }

    private VerifyResult verifyFaceHttpRequest(String httpParamsString) throws InterruptedException, ExecutionException, IOException
    {
        String httpRequestType = "/face/verify";
        String response = httpRequest(httpRequestType, httpParamsString);
        ObjectMapper mapper = new ObjectMapper();

        // Unlike the path lookup, the raw response is not logged here; only the parsed flag and
        // message are.
        VerifyResult verifyResult = mapper.readValue(response, VerifyResult.class);
        log.debug("verifyResult retValue:{},message:{}", verifyResult.isRetValue(), verifyResult.getMessage());
        return verifyResult;
    }

    private void inputFaceHttpRequest(String httpParamsString) throws InterruptedException, ExecutionException, IOException
    {
        String httpRequestType = "/face/input";
        // The response body is discarded, so only an exception tells the caller that enrollment
        // failed.
        httpRequest(httpRequestType, httpParamsString);
    }

    private String httpRequest(String httpRequestType, String httpParamsString) throws InterruptedException, ExecutionException, IOException
    {

        return httpRequest.httpRequest(centerAddr, centerPort, httpRequestType, httpParamsString);

    }

    public void setCenterAddr(String centerAddr)
    {
        this.centerAddr = centerAddr;
    }

    public void setCenterPort(String centerPort)
    {
        this.centerPort = centerPort;
    }

    public void setHttpRequest(HttpRequest httpRequest)
    {
        this.httpRequest = httpRequest;
    }

}
