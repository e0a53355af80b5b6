/*
 * Login data that ControlUI fills and StorageHelper saves; a password login clears mobile and
 * token, while a phone login only sets them.
 */
package com.cyvatix.sdk.inner.base;

import java.util.HashSet;
import java.util.Set;

/**
 * What the SDK keeps on the device: the last account, the phone login token and the accounts whose bind tip is off.
 */
public class LocalData {

    public String username = "";
    public String password = "";
    public String mobile = "";
    public String token = "";
    public Set<String> noTip = new HashSet<String>();
}
