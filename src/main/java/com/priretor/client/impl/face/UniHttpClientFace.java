/*
 * Carries out enrollment, verification and photo retrieval for IFaceServer using two
 * collaborators. ClientFile stores and fetches image data, and HttpClientFace tells the central
 * service about it. Enrollment and verification first upload each non-empty image string to get a
 * file path: the visible image goes as bioType "2" and the infrared image as "3". The path is then
 * sent with the request fields. Overloads that take a key use the keyed ClientFile methods, and
 * the others use the keyless ones. Both collaborators must be set through their setters before any
 * call.
 */
package com.priretor.client.impl.face;

import com.priretor.client.file.ClientFile;
import com.priretor.client.i.IFaceServer;
import com.priretor.common.face.VerifyResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Base64;

public class UniHttpClientFace implements IFaceServer
{
    private static final Logger log = LoggerFactory.getLogger(UniHttpClientFace.class);

    private HttpClientFace httpClientFace;
    private ClientFile clientFile;

    @Override
    public int input(String sysId, String ptBioFace, String ptBioFaceIR, String personNo, String bioFrom, String clientIp, String clientUser, String chlid, String imageFrom, String devType, String devId, String state, String key)
    {
        return myInput(sysId, ptBioFace, ptBioFaceIR, personNo, bioFrom, clientIp, clientUser, chlid, imageFrom, devType, devId, state, key);
    }

    @Override
    public int input(String sysId, String ptBioFace, String ptBioFaceIR, String personNo, String bioFrom, String clientIp, String clientUser, String chlid, String imageFrom, String devType, String devId, String state)
    {
        // A null key makes myInput choose the keyless upload methods.
        return myInput(sysId, ptBioFace, ptBioFaceIR, personNo, bioFrom, clientIp, clientUser, chlid, imageFrom, devType, devId, state, null);

    }

    /**
     * Returns 1 whenever it completes, even when both images are null or empty and nothing is
     * sent. Upload or input failures escape as exceptions, for example the IllegalStateException
     * from HttpClientFace.inputFace.
     */
    private int myInput(String sysId, String ptBioFace, String ptBioFaceIR, String personNo, String bioFrom, String clientIp, String clientUser, String chlid, String imageFrom, String devType, String devId, String state, String key)
    {
        String bioType = null;
        String filePath = null;

        FaceVo faceInputVo = new FaceVo(sysId, personNo, bioFrom, clientIp, clientUser, chlid, imageFrom, devType, devId, state);

        // Null and empty strings both count as "no image", so that image is neither uploaded nor
        // registered.
        if (ptBioFace != null && !ptBioFace.equals(""))
        {
            bioType = "2";
            // 图像上传
            if (key != null)
            {
                // Upload type "1" is used for enrollment, while verification uses "0".
                filePath = fileUpload(key, ptBioFace, "1");
            }
            else
            {
                filePath = fileUpload(ptBioFace, "1");
            }
            // The visible image is uploaded and registered before the infrared one. If this step
            // throws, the infrared image is not processed.
            inputFace(bioType, filePath, faceInputVo);
        }

        if (ptBioFaceIR != null && !ptBioFaceIR.equals(""))
        {
            bioType = "3";
            // 图像上传
            if (key != null)
            {
                filePath = fileUpload(key, ptBioFaceIR, "1");
            }
            else
            {
                filePath = fileUpload(ptBioFaceIR, "1");
            }
            inputFace(bioType, filePath, faceInputVo);
        }

        return 1;
    }

    private void inputFace(String bioType, String filePath, FaceVo faceInputVo)
    {
        httpClientFace.inputFace(bioType, filePath, faceInputVo);
    }

    private String fileUpload(String key, String fileString, String uploadType)
    {
        return clientFile.fileUpload(key, fileString, uploadType);
    }

    private String fileUpload(String fileString, String uploadType)
    {
        return clientFile.fileUpload(fileString, uploadType);
    }

    @Override
    public int verify(String sysId, String ptBioFace, String personNo, String bioFrom, String clientIp, String clientUser, String chlid, String state, String key)
    {
        return verify(sysId, ptBioFace, null, personNo, bioFrom, clientIp, clientUser, chlid, state, key);
    }

    @Override
    public int verify(String sysId, String ptBioFace, String personNo, String bioFrom, String clientIp, String clientUser, String chlid, String state)
    {
        return verify(sysId, ptBioFace, null, personNo, bioFrom, clientIp, clientUser, chlid, state, null);
    }

    /**
     * Returns 1 on the first accepted match and 2 otherwise. For example, if ptBioFace is null or
     * empty, no request is made and the result is 2. If the service rejects the image or
     * verifyFace returns null after an error, the result is also 2.
     */
    private int verify(String sysId, String ptBioFace, String ptBioFaceIR, String personNo, String bioFrom, String clientIp, String clientUser, String chlid, String state, String key)
    {
        String bioType = null;
        String filePath = null;

        FaceVo faceVerifyVo = new FaceVo(sysId, personNo, bioFrom, clientIp, clientUser, chlid, state);

        VerifyResult result;

        if (ptBioFace != null && !ptBioFace.equals(""))
        {
            bioType = "2";
            // 图像上传
            if (key != null)
            {
                filePath = fileUpload(key, ptBioFace, "0");
            }
            else
            {
                filePath = fileUpload(ptBioFace, "0");

            }

            result = verifyFace(bioType, filePath, faceVerifyVo);
            // A null result means the request failed, and it is treated the same as a rejected
            // match instead of causing an error.
            if (result != null && result.isRetValue())
            {
                return 1;
            }
        }

        if (ptBioFaceIR != null && !ptBioFaceIR.equals(""))
        {
            bioType = "3";
            // 图像上传

            if (key != null)
            {
                filePath = fileUpload(key, ptBioFaceIR, "0");
            }
            else
            {
                filePath = fileUpload(ptBioFaceIR, "0");

            }
            result = verifyFace(bioType, filePath, faceVerifyVo);
            if (result != null && result.isRetValue())
            {
                return 1;
            }
        }
        return 2;
    }

    private VerifyResult verifyFace(String bioType, String filePath, FaceVo faceVerifyVo)
    {
        return httpClientFace.verifyFace(bioType, filePath, faceVerifyVo);
    }

    @Override
    public String getPhoto(String sysId, String personNo, String key, String appid)
    {

        VerifyResult verifyResult = httpClientFace.getFacePath(sysId, personNo);
        if (verifyResult != null && verifyResult.getMessage() != null && !verifyResult.getMessage().equals(""))
        {
            String filePath = verifyResult.getMessage();
            log.debug("getPhoto filePath:{}", filePath);
            byte[] bytes = clientFile.fileDownload(key, filePath, appid);
            // The MIME encoder splits the Base64 output into lines of at most 76 characters
            // separated by CRLF, so callers get multi-line text.
            Base64.Encoder enc = Base64.getMimeEncoder();
            if (bytes == null)
                return null;
            return enc.encodeToString(bytes);

        }

        return null;
    }

    @Override
    public String getPhoto(String sysId, String personNo)
    {
        VerifyResult verifyResult = httpClientFace.getFacePath(sysId, personNo);

        if (verifyResult != null && verifyResult.getMessage() != null && !verifyResult.getMessage().equals(""))
        {
            String filePath = verifyResult.getMessage();
            log.debug("getPhoto filePath default:{}", filePath);
            byte[] bytes = clientFile.fileDownload(filePath);
            Base64.Encoder enc = Base64.getMimeEncoder();
            if (bytes == null)
                return null;
            return enc.encodeToString(bytes);

        }

        return null;
    }

    public void setHttpClientFace(HttpClientFace httpClientFace)
    {
        this.httpClientFace = httpClientFace;
    }

    public void setClientFile(ClientFile clientFile)
    {
        this.clientFile = clientFile;
    }

}
