/*
 * Implements IDBServer by delegating each call to an injected HttpClientDB. The save method packs
 * its flat arguments into a FaceVo, forwards them and reduces the reply to an integer code, while
 * the two state queries pass straight through. setHttpClientDB must run before any method is
 * called.
 */
package com.priretor.client.impl.db;

import com.priretor.client.i.IDBServer;
import com.priretor.client.impl.face.FaceVo;
import com.priretor.common.face.VerifyResult;
import com.priretor.common.vo.BioStateVo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UniHttpClientDB implements IDBServer {
    private static final Logger log = LoggerFactory.getLogger(UniHttpClientDB.class);
    private HttpClientDB httpClientDB;

    @Override
    public int saveOtherVfyRecord(String sysId, String personNo, String bioType, String bioFrom, String vfyDate, String vfyResult, String clientIp, String clientUser, String chlid, String state) {
        // FaceVo takes the identity and client fields in this order, while bioType, vfyDate and
        // vfyResult travel as separate arguments.
        FaceVo faceVerifyVo = new FaceVo(sysId, personNo, bioFrom, clientIp, clientUser, chlid, state);
        VerifyResult result = saveOtherVfyRecord(bioType, vfyDate, vfyResult,
                faceVerifyVo);
        // The method returns 1 only for a non-null result whose retValue is true. It returns 2 for
        // a false retValue and for the null that HttpClientDB gives after any caught failure.
        if (result != null && result.isRetValue())
            return 1;
        return 2;
    }
    
    private VerifyResult saveOtherVfyRecord(String bioType, String vfyDate, String vfyResult, FaceVo faceVerifyVo) {
        return httpClientDB.saveVfy( bioType, vfyDate, vfyResult, faceVerifyVo );
    }

    public void setHttpClientDB(HttpClientDB httpClientDB) {
        this.httpClientDB = httpClientDB;
    }

    @Override
    public BioStateVo getBioState(String sysId, String personNo, String bioType) {
        return httpClientDB.getBioState( sysId, personNo, bioType );
    }

    @Override
    public String getBioStateStr(String sysId, String personNo, String bioType) {
        return httpClientDB.getBioStateStr( sysId, personNo, bioType );
    }

}
