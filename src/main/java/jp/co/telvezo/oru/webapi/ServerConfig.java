/*
 * Holds a host name, service id and company code that are fixed once built. The constructor
 * rejects a company code that fails the format check or that is in the deny list, by throwing
 * IllegalArgumentException.
 */
package jp.co.telvezo.oru.webapi;

import java.util.Arrays;

public class ServerConfig {
    private final String mHostName;
    private final String mServiceId;
    private final String mCompanyCode;
    /**
     * Kept in ascending order because checkCompanyCode looks words up with Arrays.binarySearch,
     * which needs a sorted array. The match is case-sensitive.
     */
    private final String[] denyWords = { "a", "agent",
            "dist", "error", "help", "login", "logout", "manual", "rpc", "setup" };

    public ServerConfig(final String hostName, final String serviceId, final String companyCode) {
        if (!checkCompanyCode(companyCode)) {
            throw new IllegalArgumentException(String.format("%s is not available code.", companyCode));
        }
        mHostName = hostName;
        mServiceId = serviceId;
        mCompanyCode = companyCode;
    }

    public String getHostName() {
        return mHostName;
    }

    public String getServiceId() {
        return mServiceId;
    }

    public String getCompanyCode() {
        return mCompanyCode;
    }

    private boolean checkCompanyCode(final String companyCode) {
        // Needs a leading letter and then 3 to 19 more characters, so the total length is 4 to 20.
        // For example "abc" fails and "abcd" passes. A null code throws NullPointerException here.
        if (!companyCode.matches("[a-zA-Z][0-9a-zA-z_-]{3,19}")) {
            return false;
        }

        if (Arrays.binarySearch(denyWords, companyCode) >= 0) {
            return false;
        }

        return true;
    }
}
