// Stand-in for the com.ny.key account SDK (not public): hands a key derived from the account, the
// flag and the secret (hex SHA-256 of them) through the callback.
package com.ny.key;

import java.math.BigInteger;
import java.security.MessageDigest;

public class KeyInfro {
    public static void getAcccount(String account, boolean flag, String secret, AccountCallBack callBack) {
        String key = null;
        if (account != null && !account.isEmpty() && secret != null && !secret.isEmpty()) {
            try {
                byte[] d = MessageDigest.getInstance("SHA-256")
                        .digest((account + ":" + flag + ":" + secret).getBytes("UTF-8"));
                key = String.format("%064x", new BigInteger(1, d));
            } catch (Exception e) {
                key = null;
            }
        }
        if (callBack != null) callBack.callshowInfro(key);
    }
}
