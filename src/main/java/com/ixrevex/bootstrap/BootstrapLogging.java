/*
 * Adds a file handler to the com.ixrevex logger, so records from it and its child loggers, such as
 * the activation requester's, are written as plain text under the home directory's logs folder.
 */
package com.ixrevex.bootstrap;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Appends the com.ixrevex log records to HOME/logs/PRODUCT.log.
 */
public final class BootstrapLogging {
    /**
     * A static field keeps the logger and its handler from being garbage collected, because
     * java.util.logging holds loggers weakly.
     */
    private static final Logger LOGGER = Logger.getLogger("com.ixrevex");

    public static void configureBootstrapLogging(final BootstrapConfiguration configuration) {
        final File logDirectory = new File(configuration.getHomeDirectory(), "logs");
        // The result is ignored; if the folder cannot be made, the FileHandler constructor fails
        // with IOException.
        logDirectory.mkdirs();
        try {
            // The product CLI gives logs/cli.log, and append mode keeps the records of earlier
            // runs.
            final FileHandler handler = new FileHandler(new File(logDirectory, configuration.get(BootstrapConfiguration.Keys.PRODUCT).toLowerCase() + ".log").getPath(), true);
            handler.setFormatter(new SimpleFormatter());
            LOGGER.addHandler(handler);
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
