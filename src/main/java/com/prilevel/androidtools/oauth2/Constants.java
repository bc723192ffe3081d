/*
 * String names of the OAuth 2 header, form fields and grant type values used in this package.
 */
package com.prilevel.androidtools.oauth2;

class Constants {

    // Header params
    public static final String HEADER_AUTHORIZATION = "Authorization";

    // Post params
    public static final String POST_CLIENT_ID = "client_id";
    public static final String POST_CLIENT_SECRET = "client_secret";
    public static final String POST_REFRESH_TOKEN = "refresh_token";
    public static final String POST_USERNAME = "username";
    public static final String POST_PASSWORD = "password";
    public static final String POST_SCOPE = "scope";
    public static final String POST_GRANT_TYPE = "grant_type";

    // Post param values
    public static final String GRANT_TYPE_PASSWORD = "password";
    public static final String GRANT_TYPE_REFRESH = "refresh_token";

}
