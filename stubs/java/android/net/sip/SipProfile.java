package android.net.sip;

import java.text.ParseException;

/**
 * Stand-in for android.net.sip.SipProfile of the Android platform (absent from the android-all jar
 * used here): the account's user, domain, password and options, built by SipProfile.Builder.
 */
public class SipProfile {
    private String userName;
    private String domain;
    private String password;
    private String authUserName;
    private String displayName;
    /**
     * The outbound proxy and keep-alive flag are stored, but this stub has no getters for them,
     * while the platform class exposes getProxyAddress and getSendKeepAlive.
     */
    private String outboundProxy;
    private int port = 5060;
    private boolean sendKeepAlive;
    private boolean autoRegistration = true;

    private SipProfile() {
    }

    public String getUriString() {
        return "sip:" + userName + "@" + domain + (port == 5060 ? "" : ":" + port);
    }

    public String getUserName() {
        return userName;
    }

    public String getSipDomain() {
        return domain;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPassword() {
        return password;
    }

    public String getAuthUserName() {
        return authUserName;
    }

    public boolean getAutoRegistration() {
        return autoRegistration;
    }

    public static class Builder {
        private final SipProfile profile = new SipProfile();

        /** Like the platform, a user or domain that cannot form a SIP URI throws ParseException. */
        public Builder(String username, String serverDomain) throws ParseException {
            if (username == null || username.isEmpty() || serverDomain == null || serverDomain.isEmpty()
                    || username.matches(".*[\\s@:].*") || serverDomain.matches(".*[\\s@].*")) {
                throw new ParseException("Invalid SIP URI: sip:" + username + "@" + serverDomain, 0);
            }
            profile.userName = username;
            profile.domain = serverDomain;
        }

        public Builder setPassword(String password) {
            profile.password = password;
            return this;
        }

        public Builder setAuthUserName(String name) {
            profile.authUserName = name;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            profile.displayName = displayName;
            return this;
        }

        public Builder setOutboundProxy(String outboundProxy) {
            profile.outboundProxy = outboundProxy;
            return this;
        }

        public Builder setPort(int port) throws IllegalArgumentException {
            if (port > 65535 || port < 1000) {
                throw new IllegalArgumentException("incorrect port number: " + port);
            }
            profile.port = port;
            return this;
        }

        public Builder setSendKeepAlive(boolean flag) {
            profile.sendKeepAlive = flag;
            return this;
        }

        public Builder setAutoRegistration(boolean flag) {
            profile.autoRegistration = flag;
            return this;
        }

        public SipProfile build() {
            if (profile.displayName == null) {
                profile.displayName = profile.userName;
            }
            return profile;
        }
    }
}
