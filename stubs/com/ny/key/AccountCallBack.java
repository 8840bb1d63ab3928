// Stand-in for the com.ny.key account SDK callback (not public): receives the key.
package com.ny.key;

public interface AccountCallBack {
    void callshowInfro(String key);
}
