/*
 * Parses command-line arguments and either runs the CLI locally inside an embedded OSGi framework
 * or forwards the raw arguments to a remote server over HTTP. After checking that arguments exist
 * and that a file or TML was given, it builds a bootstrap configuration, setting the home
 * directory from the launch4j exedir property and the product to CLI, then configures logging from
 * it. Without a server option it requests activation, starts the framework with the activation
 * properties plus every raw argument, and waits until the framework leaves ACTIVE. With a server
 * option it POSTs the arguments and echoes the reply to stdout.
 */
package com.ixrevex.cli_launcher;

import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableMap;
import com.google.common.net.HostAndPort;
import com.ixrevex.activation.ActivationRequester;
import com.ixrevex.activation.ActivationResponse;
import com.ixrevex.bootstrap.BootstrapConfiguration;
import com.ixrevex.bootstrap.BootstrapLogging;
import com.ixrevex.cli_parser.CliArguments;
import com.ixrevex.cli_parser.CliParser;
import com.ixrevex.osgi.OsgiFramework;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.osgi.framework.Bundle;

public final class CliLauncher {
    public static void main(final String[] argv) {
        new CliLauncher().__main(argv);
    }

    private CliLauncher() {
    }

    private void __main(final String[] argv) {
        final CliParser parser = new CliParser();
        final CliArguments arguments = parser.parse(argv);

        // The parser has already run by this point, so parse() is also called with an empty array
        // before usage is shown.
        if (argv.length == 0) {
            parser.usage();
            return;
        }
        if (arguments.help) {
            parser.usage();
            return;
        }
        // At least one input is required: a file path, or a TML list that is not empty.
        if (arguments.filePath == null && arguments.tml.isEmpty()) {
            System.err.println("must specify a file or TML");
            parser.usage();
            return;
        }

        final Map<String, String> bootstrapConfigurationMap = new HashMap<>();
        final String exedir = System.getProperty("launch4j.exedir");
        // If the property is absent or does not name a directory, no home directory key is put in
        // the map.
        if (exedir != null) {
            final File exeDirectoryPath = new File(exedir);
            if (exeDirectoryPath.isDirectory()) {
                // An amd64 directory sits three levels below home, e.g. /opt/app/bin/win/amd64
                // resolves to /opt/app.
                if (exeDirectoryPath.getName().equals("amd64")) {
                    bootstrapConfigurationMap.put(BootstrapConfiguration.Keys.HOME_DIRECTORY_PATH.toString(), exeDirectoryPath.getParentFile().getParentFile().getParentFile().toString());
                } else {
                    bootstrapConfigurationMap.put(BootstrapConfiguration.Keys.HOME_DIRECTORY_PATH.toString(), exeDirectoryPath.toString());
                }
            }
        }
        bootstrapConfigurationMap.put(BootstrapConfiguration.Keys.PRODUCT.toString(), BootstrapConfiguration.Product.CLI.toString());
        // The configuration is built from an immutable copy, so later changes to the HashMap do
        // not reach it.
        final BootstrapConfiguration bootstrapConfiguration = new BootstrapConfiguration(ImmutableMap.copyOf(bootstrapConfigurationMap));
        BootstrapLogging.configureBootstrapLogging(bootstrapConfiguration);

        if (arguments.server == null) {
            // Activation is requested before the framework is created, because its properties seed
            // the framework configuration.
            final ActivationResponse activationResponse = new ActivationRequester(bootstrapConfiguration).requestActivation();
            final OsgiFramework osgiFramework = new OsgiFramework(bootstrapConfiguration);

            final ImmutableMap.Builder<String, Object> configMapBuilder = ImmutableMap.builder();

            // ImmutableMap.Builder.build() throws on duplicate keys, so activation properties must
            // not use a "ixrevex.cli.argv." key.
            configMapBuilder.putAll(activationResponse.toOsgiProperties());

            for (int argI = 0; argI < argv.length; ++argI) {
                // Each raw argument goes in under its index, e.g. argv[0] becomes
                // "ixrevex.cli.argv.0".
                configMapBuilder.put("ixrevex.cli.argv." + argI, argv[argI]);
            }

            osgiFramework.start(configMapBuilder.build());

            // Polls every 100 ms until the framework leaves ACTIVE; an interrupt ends the wait, and
            // stop() still runs.
            while (osgiFramework.getState() == Bundle.ACTIVE) {
                try {
                    Thread.sleep(100);
                } catch (final InterruptedException e) {
                    break;
                }
            }

            osgiFramework.stop();
        } else {
            final HostAndPort serverHostAndPort = HostAndPort.fromString(arguments.server);

            try {
                final URL serverUrl = new URL("http://" + serverHostAndPort.getHost() + ":" + serverHostAndPort.getPortOrDefault(8082));

                // The arguments are joined with CRLF, e.g. ["-f", "a.tml"] is sent as
                // "-f\r\na.tml".
                final String argvJoined = StringUtils.join(argv, "\r\n");
                final byte[] argvBytes = argvJoined.getBytes(Charsets.UTF_8);

                final HttpURLConnection connection = (HttpURLConnection) serverUrl.openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                // The header counts encoded bytes rather than characters, so multi-byte UTF-8
                // arguments give the right length.
                connection.setRequestProperty("Content-Length", Integer.toString(argvBytes.length));
                connection.setRequestProperty("Content-Type", "text/plain;charset=utf-8");

                try (final DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
                    out.write(argvBytes);
                }

                // The reply is decoded with the platform default charset, because the reader is
                // created without one.
                try (final BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        System.out.println(line);
                    }
                }
            } catch (final IOException e) {
                // I/O failures print to stdout, and the launcher exits with status 1.
                e.printStackTrace(System.out);
                System.exit(1);
            }
        }
    }
}
