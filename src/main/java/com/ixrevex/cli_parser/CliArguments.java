/*
 * Option fields that JCommander sets from the command line, with each flag bound to one public
 * field.
 */
package com.ixrevex.cli_parser;

import com.beust.jcommander.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Command-line arguments, filled by JCommander.
 */
public final class CliArguments {
    @Parameter(names = {"-h", "--help"}, help = true, description = "Print the usage")
    public boolean help;

    @Parameter(names = {"-f", "--file"}, description = "File to run")
    public String filePath;

    @Parameter(names = {"-s", "--server"}, description = "Server HOST[:PORT] to run on")
    public String server;

    /**
     * Collects, in order, every argument that is not an option as the main parameter; the list
     * starts empty, not null.
     */
    @Parameter(description = "TML")
    public List<String> tml = new ArrayList<>();
}
