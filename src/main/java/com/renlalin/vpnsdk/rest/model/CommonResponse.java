/*
 * Base for responses: a result string and a message, read through getters.
 */
package com.renlalin.vpnsdk.rest.model;

public class CommonResponse {
    String result;
    String message;

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
