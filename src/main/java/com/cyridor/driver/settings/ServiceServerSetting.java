/*
 * Holds the service server's protocol, domain and port, defaulting to https on port 9090, and copy
 * returns a separate instance with the same three values.
 */
package com.cyridor.driver.settings;

public class ServiceServerSetting {
    public String protocol = "https";
    public String domain = "";
    public int port = 9090;

    public ServiceServerSetting()
    {

    }

    public ServiceServerSetting copy()
    {
        ServiceServerSetting n = new ServiceServerSetting();
        n.protocol = this.protocol;
        n.domain = this.domain;
        n.port = this.port;
        return n;
    }

    public ServiceServerSetting(String protocol, String domain, int port)
    {
        this.protocol = protocol;
        this.domain = domain;
        this.port = port;
    }

}
