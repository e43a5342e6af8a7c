package com.dalrito.sdk.util;

/**
 * Text from a start up to the first of its terminators, filled by {@link TextChunkScanner}.
 */
public class TerminatedText
{
    private final String[] terminators;
    private final StringBuilder collected = new StringBuilder();
    private int searchFrom;
    private String text = null;


    TerminatedText(int startLength, String[] terminators)
    {
        this.terminators = terminators;
        this.searchFrom = startLength;
    }


    /** @return the text including its start and terminator, or null if no terminator has been read yet */
    public String getText()
    {
        return text;
    }


    /**
     * Appends characters read after the start.
     * @return the characters that follow the terminator, or null if no terminator has been read yet
     */
    String append(char[] chars, int offset, int len)
    {
        collected.append(chars, offset, len);
        int end = -1;
        int longest = 0;
        for(String t : terminators)
        {
            int i = collected.indexOf(t, searchFrom);
            if(i >= 0 && (end < 0 || i + t.length() < end))
                end = i + t.length();
            longest = Math.max(longest, t.length());
        }
        if(end < 0)
        {
            searchFrom = Math.max(searchFrom, collected.length() - longest + 1);
            return null;
        }
        text = collected.substring(0, end);
        String remainder = collected.substring(end);
        collected.setLength(0);
        return remainder;
    }
}
