/*
 * Starts an OSGi framework found through ServiceLoader, installs every .jar in the home bundles
 * folder, starts all bundles, and stops the framework on request. The framework is kept in a
 * field, so start must run before getState or stop, which otherwise fail with
 * NullPointerException. Storage lives in the home cache folder and is cleaned when the framework
 * first initialises.
 */
package com.ixrevex.osgi;

import com.google.common.collect.Maps;
import com.ixrevex.bootstrap.BootstrapConfiguration;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Runs the bundles in HOME/bundles, with its storage in HOME/cache.
 */
public final class OsgiFramework {
    private final BootstrapConfiguration configuration;
    private Framework framework;

    public OsgiFramework(final BootstrapConfiguration configuration) {
        this.configuration = configuration;
    }

    public void start(final Map<String, Object> properties) {
        final File home = configuration.getHomeDirectory();
        // Each value is turned into a string with String.valueOf so that objects can be passed in,
        // and the HashMap copy lets the storage keys be added.
        final Map<String, String> frameworkProperties = new HashMap<>(Maps.transformValues(properties, String::valueOf));
        frameworkProperties.put(Constants.FRAMEWORK_STORAGE, new File(home, "cache").getPath());
        frameworkProperties.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        // Takes the first FrameworkFactory on the class path; if there is none, next() throws
        // NoSuchElementException.
        framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(frameworkProperties);
        try {
            framework.start();
            // listFiles returns null when the folder is missing, and the loop then installs
            // nothing.
            final File[] jars = new File(home, "bundles").listFiles((directory, name) -> name.endsWith(".jar"));
            for (final File jar : jars == null ? new File[0] : jars) {
                framework.getBundleContext().installBundle(jar.toURI().toString());
            }
            // getBundles includes the system bundle, which is already active, so starting it has
            // no effect.
            for (final Bundle bundle : framework.getBundleContext().getBundles()) {
                bundle.start();
            }
        } catch (final BundleException e) {
            // An install or start failure stops the framework before rethrowing, so no
            // half-started framework is left running.
            stop();
            throw new IllegalStateException(e);
        }
    }

    public int getState() {
        return framework.getState();
    }

    public void stop() {
        try {
            framework.stop();
            // A timeout of 0 waits with no time limit until the framework has fully stopped.
            framework.waitForStop(0);
        } catch (final BundleException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
