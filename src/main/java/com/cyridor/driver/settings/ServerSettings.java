/*
 * Groups the auth and service server settings with the debug and cache-lookup flags, and copy
 * clones the nested settings through their own copy methods so the clone shares no settings object
 * with its source.
 */
package com.cyridor.driver.settings;

public class ServerSettings {
    public AuthServerSetting auth_server;
    public ServiceServerSetting service_server;
    public boolean debug = false;
    public boolean use_cache_lookup = true;

    public ServerSettings()
    {

    }

    public ServerSettings copy()
    {
        ServerSettings n = new ServerSettings();
        // Both nested settings must be set before copy is called, since the no-argument
        // constructor leaves them null.
        n.auth_server = this.auth_server.copy();
        n.service_server = this.service_server.copy();
        n.use_cache_lookup = this.use_cache_lookup;
        n.debug = this.debug;
        return n;
    }

    public ServerSettings(String protocol, String domain)
    {
        auth_server = new AuthServerSetting(protocol, domain);
        this.service_server = new ServiceServerSetting();
        this.use_cache_lookup = true;
    }

}
