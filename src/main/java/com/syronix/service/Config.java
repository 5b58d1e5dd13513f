/*
 * Hands out one lazily built Config with a fixed service address; synchronized so threads racing
 * on first use share one instance.
 */
package com.syronix.service;

/**
 * Where the topic service (SOAP) is reached.
 */
public class Config {
    private static Config instance;
    private final String webServiceUrl = "http://www.admin.transitportal.example/Services/SmartSyncService.svc";

    public static synchronized Config getInstance() {
        if (instance == null) {
            instance = new Config();
        }
        return instance;
    }

    public String getWebServiceUrl() {
        return webServiceUrl;
    }
}
