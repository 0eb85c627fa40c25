/*
 * Decrypts a stream of 8-byte cipher blocks, such as BFOutputStream writes, with ECBmodeBlowFish.
 * read() pulls whole blocks and always holds the newest one undecrypted in prevBuf, so when the
 * source ends it knows which block was last. That last block ends in a byte whose low four bits
 * say how many of its bytes are data. Bytes are returned one at a time from the decrypted block in
 * buf.
 */
package com.ibm.blowfish;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BFInputStream extends InputStream {

    private InputStream source;     // Original input stream.
    private ECBmodeBlowFish cipher;

    /**
     * Current decrypted block; count is how many of its bytes are valid and pos is the next one to
     * return.
     */
    protected byte[] buf = new byte[8];
    protected int count = 0;
    /**
     * Newest cipher block, held back until it is known whether another follows.
     */
    private byte[] prevBuf = null;
    protected int pos = 0;
    protected boolean EOS = false;   // End Of Stream

    public BFInputStream(InputStream str) throws IOException {
        byte[] defaultKey = BFinitValues.a_2;
        try {
            cipher = new ECBmodeBlowFish(defaultKey);
        }

        catch(Exception err) {
            throw new IOException(err.getMessage());
        }

        // Buffer size matches the block size.
        source = new BufferedInputStream(str,buf.length);
    }

    public BFInputStream(byte[] key, InputStream str) throws IOException {
        try {
            cipher = new ECBmodeBlowFish(key);
        }

        catch(Exception err) {
            throw new IOException(err.getMessage());
        }

        source=new BufferedInputStream(str,buf.length);
    }
    
    public void close() throws IOException {
        source.close();
    }

  public int read() throws IOException {
    // Loops until buf has an unreturned byte; the first block alone yields nothing, so one pass
    // may not be enough.
    while(pos>=count) {
    if(EOS) return -1;
    try {
        byte[] newIn=new byte[buf.length];
        count=source.read(buf);
        // count is -1 only when the source ended before any byte of this block.
        while((count!=-1)&&(count<buf.length)) { // a pipe may hand over fewer bytes at a time
            int n=source.read(buf,count,buf.length-count);
            if(n==-1) break;
            count+=n;
        }
        
        // A partial block means the data is not a whole number of blocks.
        if((count!=-1)&&(count<buf.length)) {
            throw new IOException("Unexpected end of Stream, misaligned data byte count.");
        }

        // The held block is the last one: it is decrypted into buf, and its final byte gives the
        // data count, for example 3 means only buf[0..2] are returned.
        if(count==-1) {
            // Last block holds the number of valid bytes in its final byte.
            cipher.BFdecipher(prevBuf,buf);
            count=buf[buf.length-1]&0xF;
            EOS=true;

            // The mask keeps count between 0 and 15, so this rejects 9 to 15.
            if((count<0)||(count>buf.length)) {
                throw new IOException("Malformed end of stream, Unknown control value.");
        }

        }

        else if(prevBuf==null) {
            prevBuf=buf;
            buf=newIn;
            count=0;
        }

        else {
            byte[] tmp=prevBuf;
            prevBuf=buf;
            buf=tmp;
            cipher.BFdecipher(buf,buf);
        }

        pos=0;
    }

    catch(DCBAconvertionException err) {throw new IOException(err.getMessage());}
    }
    // Masked so bytes come back as 0..255 and -1 stays the end-of-stream marker.
    int r=buf[pos]&0xFF;
    pos++;
    return r;
}
}
