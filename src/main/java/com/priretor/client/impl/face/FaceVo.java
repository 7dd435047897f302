/*
 * Holds the identity, client and device fields of one face request. Values are fixed by a
 * constructor and only read through getters, as there are no setters.
 */
package com.priretor.client.impl.face;

public class FaceVo
{
    private String sysId;
    private String personNo;
    private String bioFrom;
    private String clientIp;
    private String clientUser;
    private String chlid;
    private String state;
    private String imageFrom;
    private String devType;
    private String devId;

    /**
     * The parameter order differs from the field order: imageFrom, devType and devId come before
     * state. Positional callers must follow this order, not the declaration order.
     */
    public FaceVo(String sysId, String personNo, String bioFrom, String clientIp, String clientUser, String chlid, String imageFrom, String devType, String devId, String state)
    {
        this.sysId = sysId;
        this.personNo = personNo;
        this.bioFrom = bioFrom;
        this.clientIp = clientIp;
        this.clientUser = clientUser;
        this.chlid = chlid;
        this.imageFrom = imageFrom;
        this.devType = devType;
        this.devId = devId;
        this.state = state;
    }
    
    /**
     * Leaves imageFrom, devType and devId null. UniHttpClientFace builds verification requests
     * with this constructor, and HttpClientFace.verifyFace never reads those three fields.
     */
    public FaceVo(String sysId, String personNo, String bioFrom, String clientIp, String clientUser, String chlid, String state)
    {
        this.sysId = sysId;
        this.personNo = personNo;
        this.bioFrom = bioFrom;
        this.clientIp = clientIp;
        this.clientUser = clientUser;
        this.chlid = chlid;
        this.state = state;
    }

    public String getSysId()
    {
        return sysId;
    }

    public String getPersonNo()
    {
        return personNo;
    }

    public String getBioFrom()
    {
        return bioFrom;
    }

    public String getClientIp()
    {
        return clientIp;
    }

    public String getClientUser()
    {
        return clientUser;
    }

    public String getChlid()
    {
        return chlid;
    }

    public String getImageFrom()
    {
        return imageFrom;
    }

    public String getDevType()
    {
        return devType;
    }

    public String getDevId()
    {
        return devId;
    }

    public String getState()
    {
        return state;
    }

}
