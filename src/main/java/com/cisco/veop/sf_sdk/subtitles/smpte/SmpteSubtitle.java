package com.cisco.veop.sf_sdk.subtitles.smpte;

import android.util.Xml;

import com.cisco.veop.sf_sdk.log.ErrorLogger;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * One SMPTE-TT cue carried in the timed ID3 metadata of a stream: a paragraph of the document
 * with its language (xml:lang, inherited from the enclosing elements), its text and when it is
 * shown, in uptime ms (SystemClock.uptimeMillis): the time the document arrived plus the cue's
 * begin and end offsets.
 */
public class SmpteSubtitle {

    private static final String XML_NAMESPACE = "http://www.w3.org/XML/1998/namespace";

    private final String language;
    private final String text;
    private final long startTime;
    private final long endTime;

    private SmpteSubtitle(String language, String text, long startTime, long endTime) {
        this.language = language;
        this.text = text;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getLanguage() {
        return language;
    }

    public String getText() {
        return text;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Reads the cues of the document in data[start, end), which arrived at receivedAt (uptime
     * ms). Returns null when the bytes are not a well-formed document.
     */
    public static List<SmpteSubtitle> parse(byte[] data, int start, int end, long receivedAt) {
        List<SmpteSubtitle> cues = new ArrayList<>();
        if (start >= end) {
            return cues;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new StringReader(new String(data, start, end - start, StandardCharsets.UTF_8)));
            // The language in force at each open element.
            Deque<String> languages = new ArrayDeque<>();
            languages.push("");
            StringBuilder text = null;
            long begin = 0;
            long finish = 0;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String lang = parser.getAttributeValue(XML_NAMESPACE, "lang");
                    languages.push(lang != null ? lang : languages.peek());
                    if (parser.getName().equals("p")) {
                        text = new StringBuilder();
                        begin = parseTime(parser.getAttributeValue(null, "begin"));
                        finish = parseTime(parser.getAttributeValue(null, "end"));
                    } else if (parser.getName().equals("br") && text != null) {
                        text.append('\n');
                    }
                } else if (event == XmlPullParser.TEXT && text != null) {
                    text.append(parser.getText().replaceAll("\\s+", " "));
                } else if (event == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("p") && text != null) {
                        cues.add(new SmpteSubtitle(languages.peek(), text.toString().replaceAll(" *\n *", "\n").trim(), receivedAt + begin, receivedAt + finish));
                        text = null;
                    }
                    languages.pop();
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return null;
        }
        return cues;
    }

    /**
     * A TTML time expression in ms: a clock time "hh:mm:ss[.fff]" or an offset "n[.n]" with the
     * metric h, m, s or ms. A missing value is 0.
     */
    static long parseTime(String value) {
        if (value == null || value.isEmpty()) {
            return 0;
        }
        if (value.contains(":")) {
            String[] parts = value.split(":");
            return Math.round(((Long.parseLong(parts[0]) * 60 + Long.parseLong(parts[1])) * 60 + Double.parseDouble(parts[2])) * 1000);
        }
        if (value.endsWith("ms")) {
            return Math.round(Double.parseDouble(value.substring(0, value.length() - 2)));
        }
        double amount = Double.parseDouble(value.substring(0, value.length() - 1));
        switch (value.charAt(value.length() - 1)) {
            case 'h':
                return Math.round(amount * 3600000);
            case 'm':
                return Math.round(amount * 60000);
            default:
                return Math.round(amount * 1000);
        }
    }
}
