/*
 * Login callback with four outcomes: account details, failure, captcha or token.
 */
package com.renlalin.vpnsdk.interfaces;

import com.renlalin.vpnsdk.AccountDetails;

public interface LoginListener {
    /**
     * Failure causes: failed login, missing permission, or no active plan.
     */
    enum FailReason {
        LOGIN_FAILED,
        NO_PERMISSION,
        NO_ACTIVE_PLAN
    }

    void onLoginSuccess(AccountDetails details);

    void onLoginFailed(FailReason reason);

    void onCaptchaRequired(String captcha);

    void onShortToken(String token);
}
