/*
 * Part of the stand-in for the app's backend API, which can't be had (see StubServer).
 */
package stubserver;

import org.json.JSONObject;

import java.util.Map;

/**
 * Start and account: login (LoginActivity), check_login (SplashScreenActivity.checkUserLogin) and
 * the forgot-password page the login screen opens in a browser.
 */
final class StartApi {

    static final String MATCHED = "Username and Password are matched";
    static final String USERNAME_CHANGED = "Username has been changed";
    static final String PASSWORD_CHANGED = "Password has been changed";
    static final String NOT_LOGGED_IN = "Not logged in";

    private StartApi() {
    }

    static void register(Map<String, Endpoint> endpoints) {
        endpoints.put("login", StartApi::login);
        endpoints.put("check_login", StartApi::checkLogin);
        endpoints.put("forgot_password", StartApi::forgotPassword);
    }

    /**
     * Form username, password (plain) → {"v":"true","user_id":..,"password":token,"customer":bool},
     * or {"v":"false"} for an unknown user or a wrong password.
     */
    static String login(Call call) throws Exception {
        Data.User user = call.data.userByName(call.param("username"));
        if (user == null || !user.password.equals(call.param("password"))) {
            return new JSONObject().put("v", "false").toString();
        }
        return new JSONObject()
                .put("v", "true")
                .put("user_id", user.userId)
                .put("password", user.token)
                .put("customer", user.customer)
                .toString();
    }

    /**
     * Form username, password (the token login gave) → {"status":..}: matched; "Not logged in"
     * (the app then opens Login quietly) when either is empty, as after a log-out; "Username has
     * been changed" for an unknown username; "Password has been changed" for a stale token.
     */
    static String checkLogin(Call call) throws Exception {
        String username = call.param("username");
        String token = call.param("password");
        String status;
        if (username == null || username.isEmpty() || token == null || token.isEmpty()) {
            status = NOT_LOGGED_IN;
        } else {
            Data.User user = call.data.userByName(username);
            if (user == null) {
                status = USERNAME_CHANGED;
            } else if (!user.token.equals(token)) {
                status = PASSWORD_CHANGED;
            } else {
                status = MATCHED;
            }
        }
        return new JSONObject().put("status", status).toString();
    }

    /** GET: the page the login screen opens. HTML. */
    static String forgotPassword(Call call) {
        call.contentType = "text/html; charset=utf-8";
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Forgot password</title></head>\n"
                + "<body>\n<h1>Forgot password</h1>\n</body></html>\n";
    }
}
