/*
 * Builds user objects for tests: a proxy UserInfo that answers only country, currency and
 * toString, and a UserModule over a fixed UserConfig holding a given info and transaction config.
 */
package app.user;

import com.torlatro.android.entities.CountryId;
import com.torlatro.android.entities.CurrencyId;
import com.torlatro.android.entities.TransactionConfig;
import com.torlatro.android.entities.UserConfig;
import com.torlatro.android.entities.UserInfo;

import java.lang.reflect.Proxy;

/** Signed-in users for tests: a UserInfo answering only country and currency. */
public final class TestUsers {
    private TestUsers() {
    }

    public static UserInfo userInfo(CountryId country, CurrencyId currency) {
        // The dynamic proxy answers by method name, and every other method returns null, which the
        // proxy mechanism accepts only for reference return types.
        return (UserInfo) Proxy.newProxyInstance(UserInfo.class.getClassLoader(), new Class<?>[] {UserInfo.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getCountryId":
                            return country;
                        case "getCurrency":
                            return currency;
                        case "toString":
                            return "user in " + country;
                        default:
                            return null;
                    }
                });
    }

    public static UserModule module(UserInfo info, TransactionConfig config) {
        UserConfig userConfig = new UserConfig() {
            @Override
            public UserInfo getUserInfo() {
                return info;
            }

            @Override
            public String getUserInfoHash() {
                // Both hashes are empty; nothing here derives them from the info or the config.
                return "";
            }

            @Override
            public String getTransactionConfigHash() {
                return "";
            }

            @Override
            public TransactionConfig getTransactionConfig() {
                return config;
            }
        };
        // The lambda hands out the same UserConfig on every call.
        return new UserModule(() -> userConfig);
    }
}
