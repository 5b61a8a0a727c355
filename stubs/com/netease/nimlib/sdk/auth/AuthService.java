// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InvocationFuture;

/** Log in and out of the IM service. */
public interface AuthService {
    /** Succeeds for a token the server issued to the account; fails with 302 otherwise. */
    InvocationFuture<LoginInfo> login(LoginInfo info);

    void logout();
}
