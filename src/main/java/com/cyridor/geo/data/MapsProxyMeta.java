/*
 * Describes a maps proxy request by company, app and reason; build fills all three and stores its
 * platform argument in app.
 */
package com.cyridor.geo.data;

public class MapsProxyMeta {
    public int company_id;
    public String app;
    public String reason;


    public static MapsProxyMeta build(String platform, String reason, int company_id) {
        MapsProxyMeta m = new MapsProxyMeta();
        m.app = platform;
        m.reason = reason;
        m.company_id = company_id;
        return m;
    }

}
