/*
 * Keys a LoginDetails props string must supply; their ordinals index its value array.
 */
package com.fendalia.msal4j;

public enum LoginPropKey {

	APP_ID, AUTHORITY, SCOPES;
}
