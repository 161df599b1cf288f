// Stand-in for Adobe Mobile SDK's VisitorID (a customer identifier synced to the Identity extension).
package com.adobe.marketing.mobile;

public class VisitorID {
    private final String idType;
    private final String id;

    public VisitorID(String idType, String id) {
        this.idType = idType;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getIdType() {
        return idType;
    }
}
