/*
 * Response with no fields of its own beyond the common result and message.
 */
package com.renlalin.vpnsdk.rest.model;

public class AddClientResponse extends CommonResponse {
}
