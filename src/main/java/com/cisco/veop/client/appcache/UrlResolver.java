package com.cisco.veop.client.appcache;

import com.cisco.veop.sf_sdk.appserver.json.AppServer;

import java.net.URI;

/**
 * Makes the address of a stream the back end gives playable: a relative address is taken
 * against the back end's address.
 */
public class UrlResolver {

    private static final UrlResolver instance = new UrlResolver();

    public static UrlResolver getInstance() {
        return instance;
    }

    public String resolveUrl(String url) {
        if (url == null || URI.create(url).isAbsolute()) {
            return url;
        }
        return URI.create(AppServer.getInstance().getSettings().getServerUrl()).resolve(url).toString();
    }
}
