/*
 * Decodes characters from a byte stream and, when the decoder reports a malformed or unmappable
 * byte sequence, returns a replacement char instead of failing. Every byte the decoder takes
 * passes through an anonymous InputStream that records it in regenerationBuf, and each successful
 * read() clears that record. On a CharacterCodingException, read() counts the error and calls
 * recreateReader. That method drops the first recorded byte, pushes the rest back onto the
 * PushbackInputStream and builds a fresh InputStreamReader, so decoding resumes one byte past
 * where the failed sequence began. Raw bytes can also be copied to the debug log through
 * RawStreamLogger.
 */
package any.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.apache.log4j.Logger;

/** This class reads character stream from specified input stream.
 *  It replaces bad character in case if coding error occured and
 *  rebuild stream reader.
 * */
public class InputFixableStreamReader extends Reader {

    private static final char DEFAULT_BAD_CHAR_REPLACEMENT = '#';
    /**
     * Serves as both the pushback capacity and the RegenerationBuf size, so everything recorded
     * can always be unread.
     */
    private static final int REGENERATE_BUFLEN = 32;
    
    /**
     * Char handed back once for each decoding failure.
     */
    private char badCharReplecement; 
    
    private InputStreamReader internalReader;
    private PushbackInputStream inStream;
    /**
     * Bytes taken by the current decoder since the last successfully decoded char.
     */
    private RegenerationBuf regenerationBuf = new RegenerationBuf();
    /**
     * Null selects the platform default charset in recreateReader.
     */
    private String encoding;
    private static Logger log = Logger.getLogger(InputFixableStreamReader.class);
    
    /**
     * When true, each byte read is also copied to rawStreamLogger, which is flushed on close.
     */
    private boolean streamLogger = false;
    private RawStreamLogger rawStreamLogger = new RawStreamLogger();
    /**
     * Incremented once per CharacterCodingException caught in read().
     */
    private int numberOfErrors;

    public InputFixableStreamReader(InputStream inStream) throws IOException {
        this(inStream, DEFAULT_BAD_CHAR_REPLACEMENT);
    }
    
    public InputFixableStreamReader(InputStream inStream, char badCharReplecement) throws IOException {
        this.badCharReplecement = badCharReplecement;
        this.inStream = new PushbackInputStream(inStream, REGENERATE_BUFLEN);
        // With no encoding set, recreateReader uses the default charset, so this exception is
        // printed rather than passed on.
        try {
            recreateReader();
        }
        catch (UnsupportedEncodingException ex) {
            System.out.println("Unexpected exception: ");
            ex.printStackTrace();
        }
    }

    public InputFixableStreamReader(InputStream inStream, String enc) throws UnsupportedEncodingException, IOException {
        this(inStream, enc, DEFAULT_BAD_CHAR_REPLACEMENT);
    }
        
    public InputFixableStreamReader(InputStream inStream, String enc, char badCharReplecement) throws UnsupportedEncodingException, IOException {
        this.badCharReplecement = badCharReplecement;
        this.inStream = new PushbackInputStream(inStream, REGENERATE_BUFLEN);
        this.encoding = enc;
        // An unknown charset name makes Charset.forName throw its own runtime exception here, not
        // UnsupportedEncodingException.
        recreateReader();
    }
    
    /**
     * Must run before any read and again after each decoding failure, because a decoder that has
     * thrown may hold state from the bad sequence.
     */
    private void recreateReader() throws UnsupportedEncodingException, IOException
    {
        // Captured as final so the anonymous stream below can reach it.
        final PushbackInputStream myStr = inStream;
        log.debug("recreateReader: " + regenerationBuf);
        
        // Example: the decoder took bytes A B C before failing, so the buffer holds A B C; after
        // pop and unread, B C are pushed back and the new decoder starts at B.
        if( !regenerationBuf.isEmpty() ) {
            // On the stream're going to regenerate some bytes 
            regenerationBuf.pop();  // Drop error triggered byte
            regenerationBuf.unread(myStr);
        }
        
        InputStream ins = 
            new InputStream() {
                // Hands over at most one byte per call, and each byte goes through read() below so
                // it is recorded.
                public int read(byte[] b, int off, int len) throws IOException {
                    if (len > 0) {
                        int c = read();
                        if (c == -1) {
                            return -1;
                        }
                        b[off] = (byte)c;
                        return 1;
                    } else {
                        return 0;
                    }
                }

                public int read() throws IOException {
                    int ch = myStr.read();    
                    regenerationBuf.push( ch );
                    if( streamLogger && ch>=0 ) rawStreamLogger.save((byte)ch);
                    return ch;
                }
                
                // Closing this wrapper also closes the shared pushback stream, which ends the
                // whole reader.
                public void close() throws IOException {
                    myStr.close();
                    super.close();
                }
            };
            
        // A decoder of its own reports bad bytes instead of replacing them
        if( encoding != null )
            internalReader = new InputStreamReader(ins, Charset.forName(encoding).newDecoder());
        else
            internalReader = new InputStreamReader(ins, Charset.defaultCharset().newDecoder());
    }

    /**
     * Fills the array by calling read() once per char, so every replacement char counts as one
     * char read; returns the count so far when the stream ends.
     */
    public int read(char cbuf[], int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        int c = read();
        if (c == -1) {
            return -1;
        }
        cbuf[off++] = (char)c;
        int i;
        for (i = 1; i < len; i++) {
            if ((c = read()) == -1) { // If end of stream occured 
                return i;
            }
            cbuf[off++] = (char)c;
        }
        return i;
    }
    
    /**
     * On success the recorded bytes are no longer needed, including at end of stream when ret is
     * -1. On failure the reader is rebuilt before the replacement is returned, so the next call
     * resumes decoding.
     */
    public int read() throws IOException {
        try {
            int ret = internalReader.read();
            regenerationBuf.reset(); // Symbol is successfully decoded. 
            return ret;
        }
        catch(CharacterCodingException ex) {
            log.debug("Fixable stream error: " + ex.toString());
            numberOfErrors++;
            recreateReader();
            return badCharReplecement;
        }
    }

    public String getEncoding() {
        return internalReader.getEncoding();
    }

    public boolean ready() throws IOException {
        return internalReader.ready();        
    }
    
    public void close() throws IOException {
        internalReader.close();
        if( streamLogger ) rawStreamLogger.close();
    }

    public int getNumberOfErrors()
    {
        return numberOfErrors;
    }
    
    // Handy function for use in if-else statements
    public boolean hasError()
    {
        return (numberOfErrors!=0);
    }
    


    //------------------------------------------------------------------
    static class RegenerationBuf {
    
        /**
         * Live bytes lie between tempStreamBufStart (inclusive) and tempStreamBufEnd (exclusive).
         */
        private int BUFLEN = REGENERATE_BUFLEN;
        private byte[] tempStreamBuf = new byte[BUFLEN];
        private int tempStreamBufEnd = 0;
        private int tempStreamBufStart = 0;
    
        /**
         * Pushes all live bytes back in their original order, so the stream yields them again
         * before any new bytes, then empties the buffer.
         */
        public void unread(PushbackInputStream is) throws IOException {
            if( isEmpty() ) return;
            is.unread(tempStreamBuf, tempStreamBufStart, tempStreamBufEnd - tempStreamBufStart);
            log.debug("UNREAD " + (tempStreamBufEnd - tempStreamBufStart) + " bytes");
            reset();
        }
    
        /**
         * When the array is full, live bytes are shifted to the front to make room. Example:
         * start=1, end=32 copies 31 bytes, leaving start=0 and end=31, and the new byte goes at
         * 31. If start is 0, all 32 slots are live and it throws.
         */
        public void push(int chr) {
            if (tempStreamBufEnd >= BUFLEN) {
                if (tempStreamBufStart == 0) {
                    throw new RuntimeException("Exceed buffer length");
                }
                System.arraycopy(tempStreamBuf, tempStreamBufStart, tempStreamBuf, 0, tempStreamBufEnd - tempStreamBufStart);
                tempStreamBufEnd -= tempStreamBufStart;
                tempStreamBufStart = 0;
            }
            tempStreamBuf[tempStreamBufEnd++] = (byte)chr;
        }
    
        /**
         * Returns the oldest live byte as a sign-extended int, and resets both indices once the
         * buffer empties.
         */
        public int pop() {
            if (isEmpty()) {
                throw new RuntimeException("Empty buffer");
            }
            int ret = tempStreamBuf[tempStreamBufStart++];
            if (isEmpty()) {
                tempStreamBufEnd = 0;
                tempStreamBufStart = 0;
            }
            return ret;
        }
        
        public void reset() {
            tempStreamBufEnd = 0;
            tempStreamBufStart = 0;
        }
        
        public boolean isEmpty() {
            return tempStreamBufStart >= tempStreamBufEnd;
        }
        
        public String toString() {
            return "start=" + tempStreamBufStart + "  end=" + tempStreamBufEnd;
        }
    }
    
    
    //------------------------------------------------------------------
    static class RawStreamLogger {
        
        /**
         * Bytes are collected up to this size and then logged in one debug message.
         */
        private static final int BUFLEN = 1024; 
        private byte[] buf =new byte[BUFLEN];
        private int length;
        
        public RawStreamLogger() {            
        }
        
        public void save(byte b) 
        {
            if( length >= BUFLEN ) flush();
            buf[length++]=b;
        }
        
        public void flush()
        {
            if( length>0 )
            {
                // Bytes are turned into text with the platform default charset.
                log.debug("Input stream \n---\n" + new String(buf,0,length) + "\n---");
                length = 0;
            }
        }
        
        public void close()
        {
            flush();
        }
    }    
}
