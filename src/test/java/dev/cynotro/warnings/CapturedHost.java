package dev.cynotro.warnings;

import example.Host;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** The example host with what it prints kept, for the tests that read it. */
public final class CapturedHost {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    public final Host host;

    public CapturedHost(String... addOns) {
        host = new Host(new PrintStream(out, true), addOns);
    }

    /** Runs the host lines and returns what they printed. */
    public String run(String... lines) {
        int from = out.toString().length();
        for (String line : lines) host.run(line);
        return out.toString().substring(from);
    }
}
