/*
 * Request header names; only the authorization header is declared.
 */
package com.velrivik.tsmart.interfaces;

/** Names of the request headers the cloud reads. */
public interface HttpBaseParam {
    String PARAM_AUTHORIZATION = "Authorization";
}
