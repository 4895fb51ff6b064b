package com.galvotor.options;

import com.galvotor.config.Config;

/**
 * Base for option sets, holding the Config that subclasses read from.
 */
public class Options {
    protected Config config;

    public Options(Config config) {
        this.config = config;
    }
}
