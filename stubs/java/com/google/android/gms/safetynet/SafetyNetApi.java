/*
 * Stand-in for SafetyNetApi of Google Play services' SafetyNet library (play-services-safetynet).
 * Only the members the project calls. It talks to no server and to no Google Play services app.
 */
package com.google.android.gms.safetynet;

public interface SafetyNetApi {

    class AttestationResponse {

        private final String _jwsResult;

        AttestationResponse(String jwsResult) {
            _jwsResult = jwsResult;
        }

        public String getJwsResult() {
            return _jwsResult;
        }
    }
}
