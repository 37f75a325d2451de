package com.cisco.veop.sf_ui.parser;

/**
 * Holder of the language list item that EventTextFormatter.fillLanguageItem fills.
 */
public class TextParser {
    public static class Item {
        public String code;
        public String label;
        public boolean enabled;
    }
}
