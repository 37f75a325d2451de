package com.cisco.veop.sf_sdk.appserver;

import com.cisco.veop.sf_sdk.appserver.json.AppServer;
import com.cisco.veop.sf_sdk.log.ErrorLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds the endpoints of the back end's services ("csds"): the back end lists them, and an endpoint
 * that fails is passed over for the next one of the same service while another remains.
 */
public class ServiceDiscovery {

    /** An endpoint of a service. */
    public static class Endpoint {
        public final String name;
        public String baseUrl;

        public Endpoint(String name, String baseUrl) {
            this.name = name;
            this.baseUrl = baseUrl;
        }
    }

    private static ServiceDiscovery instance = null;

    private List<Endpoint> endpoints = null;
    private final Set<Endpoint> failed = new HashSet<Endpoint>();

    public static synchronized ServiceDiscovery getInstance() {
        if (instance == null) {
            instance = new ServiceDiscovery();
        }
        return instance;
    }

    /**
     * Returns the first endpoint of the service that has not failed; when all have failed, they are
     * tried again from the first. Null when the back end lists none (or cannot be reached).
     */
    public synchronized Endpoint getEndpoint(String service) {
        List<Endpoint> candidates = candidates(service);
        if (candidates.isEmpty()) {
            failed.clear();
            candidates = candidates(service);
        }
        return candidates.isEmpty() ? null : candidates.get(0);
    }

    public synchronized void reportSuccess(Endpoint endpoint) {
        failed.remove(endpoint);
    }

    /**
     * Marks the endpoint failed.
     * @return true when another endpoint of its service remains to be tried
     */
    public synchronized boolean reportFailure(Endpoint endpoint, IOException error) {
        ErrorLogger.logException(error);
        failed.add(endpoint);
        return !candidates(endpoint.name).isEmpty();
    }

    private List<Endpoint> candidates(String service) {
        if (endpoints == null) {
            try {
                final List<Endpoint> list = new ArrayList<Endpoint>();
                for (final Map<String, Object> endpoint : AppServer.getInstance().fetchEndpoints()) {
                    list.add(new Endpoint((String) endpoint.get("name"), (String) endpoint.get("baseUrl")));
                }
                endpoints = list;
            } catch (IOException e) {
                // asked again at the next call
                ErrorLogger.logException(e);
                return new ArrayList<Endpoint>();
            }
        }
        final List<Endpoint> list = new ArrayList<Endpoint>();
        for (final Endpoint endpoint : endpoints) {
            if (endpoint.name.equals(service) && !failed.contains(endpoint)) {
                list.add(endpoint);
            }
        }
        return list;
    }
}
