/* Host stand-in: cleans HTML text; keeps a basic set of formatting tags (without attributes), drops
   every other tag, comments, and script and style elements with their content. */
package com.hp.ixretia.platform.cleaner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlCleaner {

    private static final Set<String> SAFE_TAGS = new HashSet<String>(Arrays.asList(
            "b", "i", "u", "em", "strong", "p", "br", "ul", "ol", "li"));

    private static final Pattern DROPPED = Pattern.compile(
            "(?is)<!--.*?-->|<(script|style)\\b[^>]*>.*?</\\1\\s*>");

    private static final Pattern TAG = Pattern.compile("<\\s*(/?)\\s*([a-zA-Z][a-zA-Z0-9]*)[^>]*?(/?)\\s*>");

    /**
     * Returns the cleaned text, or null for null.
     */
    public String cleanHtml(String html) {
        if (html == null) {
            return null;
        }
        String text = DROPPED.matcher(html).replaceAll("");
        Matcher m = TAG.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String name = m.group(2);
            String kept = "";
            if (SAFE_TAGS.contains(name.toLowerCase(Locale.ENGLISH))) {
                kept = "<" + m.group(1) + name + m.group(3) + ">";
            }
            m.appendReplacement(out, Matcher.quoteReplacement(kept));
        }
        m.appendTail(out);
        return out.toString();
    }
}
