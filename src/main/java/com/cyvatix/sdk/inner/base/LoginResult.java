/*
 * Immutable channel login that ControlUI builds from the server's uid, username and extension
 * fields. It goes to notifyLoginSuccess either at once or after the bind tip.
 */
package com.cyvatix.sdk.inner.base;

/**
 * A channel login: uid, user name and the extension (JSON text {"uid","username","token"}) the merge server checks.
 */
public class LoginResult {

    private String uuid;
    private String username;
    private String extension;

    public LoginResult(String uuid, String username, String extension) {
        this.uuid = uuid;
        this.username = username;
        this.extension = extension;
    }

    public String getUuid() {
        return uuid;
    }

    public String getUsername() {
        return username;
    }

    public String getExtension() {
        return extension;
    }
}
