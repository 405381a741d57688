package com.talmero.booktime.httpserver.utils;

/**
 * Settings of the local web server.
 */
public class Constant {

    public static class Config {
        /** The folder the server serves; set by WebService before it starts the server. */
        public static String webRoot;
        /** The port the server listens on. */
        public static int port = 18090;
    }
}
