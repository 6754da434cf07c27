/*
 * Wraps a string map of startup settings that is looked up by the names of the Keys constants.
 */
package com.ixrevex.bootstrap;

import java.io.File;
import java.util.Map;

/**
 * Settings worked out before anything else starts.
 */
public final class BootstrapConfiguration {
    public enum Keys { HOME_DIRECTORY_PATH, PRODUCT }

    public enum Product { CLI }

    private final Map<String, String> map;

    public BootstrapConfiguration(final Map<String, String> map) {
        this.map = map;
    }

    public String get(final Keys key) {
        // PRODUCT reads the entry named "PRODUCT"; an absent entry gives null.
        return map.get(key.toString());
    }

    public File getHomeDirectory() {
        // Falls back to the working directory "." when no home path is set.
        return new File(map.getOrDefault(Keys.HOME_DIRECTORY_PATH.toString(), "."));
    }
}
