/*
 * Produces one client response for a SASL-style exchange from the username and access token given
 * at construction. The first evaluateChallenge call builds that response and sets the shared
 * complete flag, and later calls get an empty array. wrap and unwrap throw IllegalStateException
 * whether or not the exchange is complete. getNegotiatedProperty throws until the flag is set and
 * then returns null.
 */
package com.google.oauth2;

import java.io.UnsupportedEncodingException;
import java.util.logging.Logger;

public class OAuth2SaslClient {

    private static final Logger logger = Logger.getLogger(OAuth2SaslClient.class.getName());

    public static final String QOP = "javax.security.sasl.qop";

    private final String username;
    private final String accessToken;
    /**
     * Set by the first evaluateChallenge call and never cleared, so it decides whether any later
     * call returns an empty response.
     */
    private boolean complete = false;

    public OAuth2SaslClient(String username, String accessToken) {
        this.username = username;
        this.accessToken = accessToken;
    }

    public String getMechanismName() {
        return "";
    }

    public boolean hasInitialResponse() {
        return true;
    }

    public byte[] evaluateChallenge(byte[] challenge) throws SaslException {
        if (complete) {
            return new byte[0];
        } else {
            String response = String.format("", accessToken, username);
            try {
                // Encodes the response as UTF-8 and falls back to the platform default charset if
                // that name is rejected. The finally block sets complete on both paths, so the
                // response is produced only once.
                return response.getBytes("utf-8");
            } catch (UnsupportedEncodingException ex) {
                return response.getBytes();
            } finally {
                // return only one response
                complete = true;
            }
        }
    }

    public boolean isComplete() {
        return complete;
    }

    public byte[] unwrap(byte[] incoming, int offset, int len) throws SaslException {
        if (complete) {
            throw new IllegalStateException();
        } else {
            throw new IllegalStateException();
        }
    }

    public byte[] wrap(byte[] outgoing, int offset, int len) throws SaslException {
        if (!complete) {
            throw new IllegalStateException();
        } else {
            throw new IllegalStateException();
        }
    }

    public Object getNegotiatedProperty(String propName) {
        if (!isComplete()) {
            throw new IllegalStateException();
        }
        return null;
    }

    public void dispose() throws SaslException {
    }
}
