package com.dratavik.remote;

public class RemoteGetter {

    /**
     * The push server's base URL: the system property push.server, by default this machine.
     */
    public String address() {
        return System.getProperty("push.server", "http://localhost:8088");
    }
}
