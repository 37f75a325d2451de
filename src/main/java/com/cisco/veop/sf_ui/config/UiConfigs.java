package com.cisco.veop.sf_ui.config;

/**
 * The configuration objects a UiConfigParser fills.
 */
public final class UiConfigs
{
    private UiConfigs()
    {
    }

    public static class UiConfig
    {
        /**
         * Set once the document's object has been read to its end.
         */
        public boolean parsed = false;
    }
}
