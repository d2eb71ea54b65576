package com.lanremex.laxasfit.network.exception;

/**
 * A failed request: code "1002" when the server can't be reached, else the server's code.
 */
public class ApiException extends Exception {
    public static final String NO_NETWORK = "1002";
    public static final String NO_LOGIN = "1001";
    private final String code;
    private final String displayMessage;

    public ApiException(String code, String displayMessage) {
        super(code + ": " + displayMessage);
        this.code = code;
        this.displayMessage = displayMessage;
    }

    public String getCode() {
        return code;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }
}
