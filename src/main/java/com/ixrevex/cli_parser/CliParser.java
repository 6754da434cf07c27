/*
 * Binds one CliArguments object to a JCommander built with the program name cli, whose usage text
 * starts "Usage: cli".
 */
package com.ixrevex.cli_parser;

import com.beust.jcommander.JCommander;

/**
 * Parses the launcher's command line and prints its usage.
 */
public final class CliParser {
    private final CliArguments arguments = new CliArguments();
    private final JCommander commander = JCommander.newBuilder().addObject(arguments).programName("cli").build();

    public CliArguments parse(final String[] argv) {
        // Each call fills the same arguments object, so values from earlier calls stay unless they
        // are overwritten; unknown options make JCommander throw.
        commander.parse(argv);
        return arguments;
    }

    public void usage() {
        commander.usage();
    }
}
