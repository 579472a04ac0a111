/*
 * Stand-in for the host's list of the debug probes plugged into USB (what the probes' USB drivers enumerate):
 * here the list is a text file that the system property com.ti.debug.probes.file names.
 */
package com.ti.debug.probes;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The debug probes connected to the host.
 */
public final class ConnectedProbes {

    /** The system property naming the file that lists the connected probes. */
    public static final String FILE_PROPERTY = "com.ti.debug.probes.file";

    /**
     * A connected probe.
     *
     * @param type          its connection type, for example TIXDS110_Connection
     * @param serialNumber  its serial number
     * @param device        the device it reports, or null
     */
    public record Probe(String type, String serialNumber, String device) {
    }

    private ConnectedProbes() {
    }

    /**
     * Reads the connected probes, in the order the file lists them, one a line:
     * {@code <connection type> <serial number> [<device>]}; blank lines and lines starting with # are skipped.
     * The file is read again on every call, so editing it plugs probes in and out.
     *
     * @return the connected probes; none when the property names no file
     * @throws IOException if the named file can't be read or a line lacks the serial number
     */
    public static List<Probe> list() throws IOException {
        List<Probe> probes = new ArrayList<Probe>();
        String file = System.getProperty(FILE_PROPERTY);
        if (file == null || file.isBlank())
            return probes;
        for (String line : Files.readAllLines(Path.of(file))) {
            String[] fields = line.trim().split("\\s+");
            if (fields[0].isEmpty() || fields[0].startsWith("#"))
                continue;
            if (fields.length < 2)
                throw new IOException(file + ": connection type and serial number expected: " + line);
            probes.add(new Probe(fields[0], fields[1], fields.length > 2 ? fields[2] : null));
        }
        return probes;
    }
}
