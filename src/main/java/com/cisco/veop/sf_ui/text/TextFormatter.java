package com.cisco.veop.sf_ui.text;

import java.util.Locale;

/**
 * Letter case of a kind of UI text. The case can be changed later (by the UI configuration), and
 * every text formatted afterwards follows it.
 */
public class TextFormatter {
    public enum LetterCase {
        UPPERCASE,
        LOWERCASE,
        REGULAR
    }

    private LetterCase letterCase;

    public TextFormatter(LetterCase letterCase) {
        this.letterCase = letterCase;
    }

    public void setLetterCase(LetterCase letterCase) {
        this.letterCase = letterCase;
    }

    /**
     * Applies the formatter's case in the current locale. A null formatter or a REGULAR case leaves
     * the text as it is, and a null text stays null.
     */
    public static String apply(TextFormatter formatter, String text) {
        if (formatter == null || text == null) {
            return text;
        }
        switch (formatter.letterCase) {
            case UPPERCASE:
                return text.toUpperCase(Locale.getDefault());
            case LOWERCASE:
                return text.toLowerCase(Locale.getDefault());
            default:
                return text;
        }
    }
}
