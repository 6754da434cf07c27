/*
 * Runs CliLauncher.main in-process with stdout and stderr captured, and checks its output and the
 * requests it sends to a local HTTP server started on a free port. The three tests cover the usage
 * text, forwarding the arguments to a server given with -s, and starting the framework under a
 * temporary home after querying the activation URL.
 */
package com.ixrevex.cli_launcher;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CliLauncherTest {
    @Rule
    public final TemporaryFolder home = new TemporaryFolder();

    /**
     * The server handler sets this to the method, URI and body of the last request, and the tests
     * read it after the call.
     */
    private String request;

    @Test
    public void printsUsage() {
        assertTrue(run().startsWith("Usage: cli"));
        // With -s but neither a file nor TML, an error line is printed before the usage.
        assertTrue(run("-s", "x").startsWith("must specify a file or TML\nUsage: cli"));
    }

    @Test
    public void sendsArgumentsToServer() throws Exception {
        System.setProperty("launch4j.exedir", home.getRoot().toString());
        final String address = "127.0.0.1:" + serve("1\n2\n");
        // Every argument is posted as a UTF-8 body joined by CRLF, and the server's answer is
        // printed unchanged; é checks the round trip.
        assertEquals("1\n2\n", run("-s", address, "-f", "é.tml"));
        assertEquals("POST / -s\r\n" + address + "\r\n-f\r\né.tml", request);
    }

    @Test
    public void runsFrameworkInHome() throws Exception {
        // The executable folder sits three levels below the temporary root, yet the log is
        // expected at the root's logs/cli.log.
        System.setProperty("launch4j.exedir", home.newFolder("x", "y", "amd64").toString());
        System.setProperty("ixrevex.activation.url", "http://127.0.0.1:" + serve("ixrevex.activation.message=no"));
        final Thread launcher = new Thread(() -> run("-f", "a.tml"));
        launcher.start();
        // The launcher must still be running after 3 seconds while the framework runs; the test
        // then interrupts it and waits for it to end.
        launcher.join(3000);
        assertTrue(launcher.isAlive());
        launcher.interrupt();
        launcher.join();
        // The trailing space comes from the empty GET body.
        assertEquals("GET /?product=CLI ", request);
        // The logged map holds the server's one key, which shows that the activation answer
        // reached the log file.
        assertTrue(Files.readString(new File(home.getRoot(), "logs/cli.log").toPath()).contains("{ixrevex.activation.message=no}"));
    }

    private int serve(final String answer) throws Exception {
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            // A length of 0 selects chunked transfer, so the answer can be written after the
            // headers.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(answer.getBytes(UTF_8));
            exchange.close();
        });
        server.start();
        // Port 0 at creation lets the system choose a free port, which is read back here.
        return server.getAddress().getPort();
    }

    private static String run(final String... argv) {
        final ByteArrayOutputStream captured = new ByteArrayOutputStream();
        final PrintStream stdout = System.out;
        final PrintStream stderr = System.err;
        System.setOut(new PrintStream(captured, true, UTF_8));
        // stderr shares the captured stream, so error messages appear in the returned text in the
        // order they were written.
        System.setErr(System.out);
        CliLauncher.main(argv);
        System.setOut(stdout);
        System.setErr(stderr);
        return captured.toString(UTF_8);
    }
}
