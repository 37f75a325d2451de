package com.cisco.veop.sf_sdk.log;

/**
 * The stack for http and https with the platform's TLS defaults: the {@link SslHttpStack}, whose
 * SSL settings and extra headers stay unset.
 */
public class DefaultHttpStack extends SslHttpStack {
}
