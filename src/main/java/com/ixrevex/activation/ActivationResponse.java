/*
 * Holds the key/value map from an activation answer and hands the same map out for use as OSGi
 * framework properties.
 */
package com.ixrevex.activation;

import java.util.Map;

/**
 * Properties answered by the licence (activation) server.
 */
public final class ActivationResponse {
    private final Map<String, String> properties;

    ActivationResponse(final Map<String, String> properties) {
        this.properties = properties;
    }

    public Map<String, String> toOsgiProperties() {
        return properties;
    }
}
