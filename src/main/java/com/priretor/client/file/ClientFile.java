/*
 * Uploads and downloads files on a file server at a fixed host and port, using the shared
 * asynchronous HTTP client and blocking until each reply arrives. An upload builds a JSON policy
 * from platform, type and the caller's upload type, Base64-encodes it and signs that text with a
 * key. It then sends policy, signature and file bytes as one multipart POST to /upload and returns
 * the URL parsed from the reply, or an empty string on a caught failure. A download sends a GET to
 * /filesave with app id, file name, nonce, timestamp and an MD5 signature as query parameters, and
 * returns the body bytes, or null on failure. Platform, type, default key and default app id come
 * from setters and stay null until set.
 */
package com.priretor.client.file;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.priretor.client.AsyncHttpClientSingleton;
import com.priretor.common.SignUtil;
import com.ning.http.client.AsyncCompletionHandler;
import com.ning.http.client.AsyncHttpClient;
import com.ning.http.client.ListenableFuture;
import com.ning.http.client.Request;
import com.ning.http.client.RequestBuilder;
import com.ning.http.client.Response;
import com.ning.http.client.multipart.ByteArrayPart;
import com.ning.http.client.multipart.StringPart;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.security.SecureRandom;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientFile {

    
	private static final Logger log = LoggerFactory.getLogger(ClientFile.class);
	/**
	 * Written into the policy JSON under platform, and sent as a JSON null until setPlatform runs.
	 */
	private String platform;
	private String type;
	/**
	 * Signing key for the overloads that take no key argument.
	 */
	private String defaultFileKey;
    /**
     * Read only by the one-argument fileDownload.
     */
    private String defaultAppId;
    private String fileServerAddr;
	private String fileServerPort;
	
    public ClientFile(String fileServerAddr, String fileServerPort) {
        super();
        this.fileServerAddr = fileServerAddr;
        this.fileServerPort = fileServerPort;
    }

    /**
     * Signs with defaultFileKey, so setDefaultFileKey must run before this overload is used.
     */
    public String fileUpload(String base64data, String uploadType) {
	    return upload(defaultFileKey, base64data, uploadType);
	}
	
	public String fileUpload(String key, String base64data, String uploadType) {
	    return upload(key, base64data, uploadType);
	}
	
    /**
     * Routes to upload1, so the choice between this and fileUpload decides whether the input is
     * Base64 text or the content itself.
     */
    public String fileUpload1(String key, String base64data, String uploadType) {
        return upload1(key, base64data, uploadType);
	}
	
	    // Uploads the raw bytes of the given string without Base64 decoding
	    private String upload1(String key, String base64data, String uploadType) {
	    Map<String, String> data = new HashMap<>();
        data.put("platform", platform);
        data.put("type", type);
        data.put("iov", uploadType);

        ObjectMapper mapper = new ObjectMapper();
        Map<String, String> params = new HashMap<>();
        try {
            params.put("data", mapper.writeValueAsString(data));
            params.put("signature", SignUtil.gereatorSign(Base64.getEncoder().encodeToString(params.get("data").getBytes("UTF-8")), key));

            // getBytes() with no charset uses the platform default charset, so non-ASCII input can
            // produce different bytes on different machines.
            byte[] bytedata = base64data.getBytes();
            AsyncHttpClient asyncHttpClient = AsyncHttpClientSingleton.getInstance().asyncHttpClient();
            ListenableFuture<Response> f = asyncHttpClient.executeRequest(uploadByteParts("http://" + fileServerAddr + ":" + fileServerPort + "/upload", bytedata, params));
            Response res = f.get();
            String result = res.getResponseBody("UTF-8");
            ResponseMessage responseMessage = mapper.readValue(result, ResponseMessage.class);
            log.info("response is :{}", result);
            log.info("responseMessage :{}", responseMessage.getUrl());
            return responseMessage.getUrl();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached after any caught failure, so callers get an empty string instead of an
        // exception.
        return "";
    }
	    
    private String upload(String key, String base64data, String uploadType) {
        Map<String, String> data = new HashMap<>();
        data.put("platform", platform);
        data.put("type", type);
        data.put("iov", uploadType);

        ObjectMapper mapper = new ObjectMapper();
        Map<String, String> params = new HashMap<>();
        try {
            // The JSON has keys platform, type and iov in HashMap order. It is Base64-encoded here
            // for signing and again in uploadByteParts for the policy part, so the signature and
            // the policy come from the same bytes.
            params.put("data", mapper.writeValueAsString(data));
            params.put("signature", SignUtil.gereatorSign(Base64.getEncoder().encodeToString(params.get("data").getBytes("UTF-8")), key));

            // The MIME decoder skips line breaks and other characters outside the alphabet, so
            // wrapped Base64 is accepted. Malformed padding throws IllegalArgumentException, which
            // is not among the caught types and reaches the caller.
            byte[] bytedata = Base64.getMimeDecoder().decode(base64data);
            AsyncHttpClient asyncHttpClient = AsyncHttpClientSingleton.getInstance().asyncHttpClient();
            ListenableFuture<Response> f = asyncHttpClient.executeRequest(uploadByteParts("http://" + fileServerAddr + ":" + fileServerPort + "/upload", bytedata, params));
            // Blocks until the upload completes, and a failed transfer comes back from get() as an
            // ExecutionException.
            Response res = f.get();
            String result = res.getResponseBody("UTF-8");
            // The reply must be JSON that maps onto ResponseMessage, and its url field becomes the
            // return value.
            ResponseMessage responseMessage = mapper.readValue(result, ResponseMessage.class);
            log.info("response is :{}", result);
            log.info("responseMessage :{}", responseMessage.getUrl());
            return responseMessage.getUrl();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
	
    private byte[] download(String key, String filePath, String appid){
        AsyncHttpClient asyncHttpClient = AsyncHttpClientSingleton.getInstance().asyncHttpClient();
        Future<Response> fres;
        Response data_res;
        Calendar calendar = Calendar.getInstance();
        log.debug("fileDownload String filePath:{},String serverAddr:{},String serverPor:{}t,String appid:{}", filePath,fileServerAddr,fileServerPort,appid);
        String Timestamp = String.valueOf(calendar.getTimeInMillis());
        String Nonce = String.valueOf(new SecureRandom().nextLong());
        // The signature input order is appid, filePath, nonce, timestamp, key, which differs from
        // HttpRequest's appid, timestamp, nonce, key.
        String sign = SignUtil.MD5(appid+filePath+Nonce+Timestamp + key);
        try {
            fres = asyncHttpClient.prepareGet("http://" + fileServerAddr + ":" + fileServerPort + "/filesave")
                    .addQueryParam("AppKey", appid)
                    .addQueryParam("FileName", filePath)
                    .addQueryParam("Nonce", Nonce)
                    .addQueryParam("Signature", sign)
                    .addQueryParam("Timestamp", Timestamp)
                    .execute(new AsyncCompletionHandler<Response>() {
                    @Override
                    public Response onCompleted(Response response) throws Exception {
                        return response;
                    }
                    @Override
                    public void onThrowable(Throwable t) {
                        log.error("发生错误");
                    }});
            data_res = fres.get();
            // Returns the body bytes as received, and the status code is not inspected.
            return data_res.getResponseBodyAsBytes();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        // Null tells each of the three fileDownload overloads that a caught failure occurred.
        return null;
    }
    
    public byte[] fileDownload(String key, String filePath, String appid){
        return download(key, filePath, appid);
    }
    
    /**
     * Uses defaultFileKey with an app id supplied by the caller.
     */
    public byte[] fileDownload(String filePath, String appid){
        return download(defaultFileKey, filePath, appid);
    }
    
    public byte[] fileDownload(String filePath){
        return download(defaultFileKey, filePath, defaultAppId);
    }
    
	/**
	 * Builds three parts: policy is the Base64 of param's data JSON, signature is passed through
	 * as already computed, and file carries the bytes as application/octet-stream. param must hold
	 * both the data key and the signature key.
	 */
	private Request uploadByteParts(String uploadUrl, byte[] diskFile, Map<String, String> param) throws UnsupportedEncodingException {
        RequestBuilder builder = new RequestBuilder("POST");
        builder.setUrl(uploadUrl);
        builder.setBodyEncoding("UTF-8");
        builder.addBodyPart(new StringPart("policy", Base64.getEncoder().encodeToString(param.get("data").getBytes("UTF-8"))));
        builder.addBodyPart(new StringPart("signature", param.get("signature")));
        builder.addBodyPart(new ByteArrayPart("file", diskFile, "application/octet-stream", null));
        return builder.build();
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

	public void setType(String type) {
        this.type = type;
    }

    public void setDefaultFileKey(String defaultFileKey) {
        this.defaultFileKey = defaultFileKey;
    }

    public void setDefaultAppId(String defaultAppId) {
        this.defaultAppId = defaultAppId;
    }

}
