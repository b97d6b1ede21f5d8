/*
 * Gson fills the private field from the login reply, and with no setter deserialization is the
 * only thing that sets it.
 */
package com.synevo.watergy.model;

/**
 * The reply of /api/api-token-auth/: {"token": "..."}.
 */
public class Token {
    private String token;

    public String getToken() {
        return token;
    }
}
