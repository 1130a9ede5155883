// Stand-in for the Facebook SDK's LoginResult (Facebook is not here): no login ever succeeds, so
// none is made.
package com.facebook.login;

public class LoginResult {
    private LoginResult() {
    }
}
