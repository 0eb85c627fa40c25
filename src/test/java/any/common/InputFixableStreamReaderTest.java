/*
 * Checks that InputFixableStreamReader, read through a BufferedReader, puts '#' in place of bytes
 * it can't decode, keeps reading past them and counts them.
 */
package any.common;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;

import org.junit.Test;

/**
 * The reader that FileSearchUtils reads a command's output through.
 */
public class InputFixableStreamReaderTest {

    @Test
    public void replacesAndCountsBadBytesAndReadsOn() throws Exception {
        byte[] bytes = { 'a', (byte) 0xFF, 'b', (byte) 0xC3, 'c', (byte) 0xC3, (byte) 0xA9, '\n', 'd' };
        InputFixableStreamReader reader = new InputFixableStreamReader(new ByteArrayInputStream(bytes), "UTF-8");
        BufferedReader lines = new BufferedReader(reader);
        assertEquals("a#b#c\u00E9", lines.readLine());
        assertEquals("d", lines.readLine());
        // The count is taken after both lines are read, and the first line holds two '#', so two
        // errors are counted.
        assertEquals(2, reader.getNumberOfErrors());
    }
}
