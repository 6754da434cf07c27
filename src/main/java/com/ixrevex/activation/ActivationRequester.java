/*
 * Fetches activation settings with an HTTP GET to the URL in the system property
 * ixrevex.activation.url, passing the configured product as the product query parameter, and wraps
 * the parsed answer in an ActivationResponse. A failed request does not throw; it yields
 * activated=false with the exception text as the message. Either outcome is logged before it is
 * returned.
 */
package com.ixrevex.activation;

import com.google.common.collect.Maps;
import com.ixrevex.bootstrap.BootstrapConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Asks the licence server at the URL in the system property ixrevex.activation.url.
 */
public final class ActivationRequester {
    private static final Logger LOGGER = Logger.getLogger(ActivationRequester.class.getName());

    private final BootstrapConfiguration configuration;

    public ActivationRequester(final BootstrapConfiguration configuration) {
        this.configuration = configuration;
    }

    public ActivationResponse requestActivation() {
        final Properties properties = new Properties();
        try (final InputStream in = new URL(System.getProperty("ixrevex.activation.url") + "?product=" + configuration.get(BootstrapConfiguration.Keys.PRODUCT)).openStream()) {
            // The body is read as a Java properties file, so an answer of
            // "ixrevex.activation.message=no" gives that single key.
            properties.load(in);
        } catch (final IOException e) {
            properties.setProperty("ixrevex.activation.activated", "false");
            properties.setProperty("ixrevex.activation.message", e.toString());
        }
        LOGGER.info(properties.toString());
        return new ActivationResponse(Maps.fromProperties(properties));
    }
}
