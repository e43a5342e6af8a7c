package com.dalrito.sdk.util;

import java.io.IOException;
import java.io.Reader;

/**
 * Finds terminated pieces of text in a stream read chunk by chunk.
 * A piece may straddle chunk boundaries.
 */
public class TextChunkScanner
{
    private static final int CHUNK_SIZE = 4096;

    private final char[] chunk = new char[CHUNK_SIZE];
    private final StringBuilder buffer = new StringBuilder();
    private TerminatedText open = null;


    /**
     * Reads the next chunk. While a text found by {@link #findTerminated} lacks its
     * terminator, the chunk goes to that text.
     * @return false at the end of the stream
     */
    public boolean readChunk(Reader reader) throws IOException
    {
        int len = reader.read(chunk);
        if(len < 0)
            return false;
        if(open != null)
            complete(open.append(chunk, 0, len));
        else
            buffer.append(chunk, 0, len);
        return true;
    }


    /**
     * Looks for {@code start} in the text read so far; the text before it is dropped.
     * @param start beginning of the text
     * @param terminators any of them ends the text
     * @return the text beginning at {@code start}, whose {@link TerminatedText#getText()}
     * is null until a terminator has been read, or null if {@code start} was not found
     */
    public TerminatedText findTerminated(String start, String[] terminators)
    {
        int i = buffer.indexOf(start);
        if(i < 0)
        {
            // keep what may be the beginning of a start split by a chunk boundary
            buffer.delete(0, Math.max(0, buffer.length() - start.length() + 1));
            return null;
        }
        TerminatedText text = new TerminatedText(start.length(), terminators);
        char[] rest = new char[buffer.length() - i];
        buffer.getChars(i, buffer.length(), rest, 0);
        buffer.setLength(0);
        open = text;
        complete(text.append(rest, 0, rest.length));
        return text;
    }


    private void complete(String remainder)
    {
        if(remainder != null)
        {
            buffer.append(remainder);
            open = null;
        }
    }
}
