package com.elvalio.itelmobiledialer.signalling;

/**
 * Holds the app's feature configuration.
 */
public final class SIPProvider {
    private static final Config CONFIG = new Config();

    private SIPProvider() {
    }

    public static Config getConfig() {
        return CONFIG;
    }

    /** Feature switches: VOIP calling and UI customization. */
    public static final class Config {
        public boolean VOIP = true;
        public boolean enableCustomization = false;
    }
}
