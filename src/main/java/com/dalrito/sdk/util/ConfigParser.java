package com.dalrito.sdk.util;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads the attributes of a tag such as <code>&lt;ConfExt sc="0.5" si="2"/&gt;</code>. */
public class ConfigParser
{
    private static final Pattern attribute = Pattern.compile("([\\w.:-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");


    /** @return attribute names mapped to their values */
    public static HashMap<String, String> parse(String tag)
    {
        HashMap<String, String> attributes = new HashMap<String, String>();
        Matcher m = attribute.matcher(tag);
        while(m.find())
            attributes.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        return attributes;
    }
}
