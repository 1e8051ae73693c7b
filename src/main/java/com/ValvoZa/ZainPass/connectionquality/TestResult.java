package com.ValvoZa.ZainPass.connectionquality;

import java.net.URL;

/**
 * The Class TestResult captures the transfer rate, ping output, status and server URL of a test.
 */
final class TestResult {
    /** The bytesPerSecond. */
    private double bytesPerSecond;

    /** The pingOutput. */
    private String pingOutput;

    /** The server. */
    private URL server;

    /** The status. */
    private boolean status;

    /**
     * Instantiates a new test result.
     *
     * @param bytesPerSecond the bytes per second
     * @param status the status
     */
    protected TestResult(double bytesPerSecond, boolean status) {
        // This constructor is for transfer tests. pingOutput stays null.
        this.bytesPerSecond = bytesPerSecond;
        this.status = status;
    }

    /**
     * Instantiates a new test result.
     *
     * @param ping the ping
     * @param status the status
     */
    protected TestResult(String ping, boolean status) {
        // This constructor is for latency tests. bytesPerSecond stays 0, and server stays null
        // until setServer is called.
        this.pingOutput = ping;
        this.status = status;
    }

    /**
     * Gets the bytes per second.
     *
     * @return the bytes per second
     */
    public final double getBytesPerSecond() {
        return bytesPerSecond;
    }

    /**
     * Gets the ping output.
     *
     * @return the ping output
     */
    public final String getPingOutput() {
        return pingOutput;
    }

    /**
     * Gets the server.
     *
     * @return the server
     */
    public final URL getServer() {
        return server;
    }

    /**
     * Gets the status.
     *
     * @return the status
     */
    public final boolean getStatus() {
        return status;
    }

    /**
     * Sets the server.
     *
     * @param server the new server
     */
    public final void setServer(URL server) {
        this.server = server;
    }
}
