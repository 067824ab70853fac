/*
 * Carries the error flag, message and numeric code that Gson reads from a login-step reply. All
 * three are boxed types, so a missing key makes its getter return null rather than a default.
 */
package com.oblavo.whatswhat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the replies of register.php and verify.php.
 */
public class LoginResponse {
    @SerializedName("error")
    @Expose
    private Boolean error;
    @SerializedName("error_msg")
    @Expose
    private String errorMsg;
    @SerializedName("error_code")
    @Expose
    private Integer error_code;

    public Boolean getError() {
        return error;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public Integer getError_code() {
        return error_code;
    }
}
