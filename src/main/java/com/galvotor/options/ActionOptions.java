/*
 * Options subclass for actions that adds no members.
 */
package com.galvotor.options;

import com.galvotor.config.Config;

public class ActionOptions extends Options {
    public ActionOptions(Config config) {
        super(config);
    }
}
