/*
 * Encrypts written bytes with ECBmodeBlowFish in 8-byte blocks. Each full block is written to the
 * wrapped stream at once. close pads and writes one final block that records how many of its bytes
 * are data, which BFInputStream uses to drop the padding.
 */
package com.ibm.blowfish;

import java.io.IOException;
import java.io.OutputStream;

/* OtherClasses Referenced
 * DCBAconvertionException
 * ECBmodeBlowFish
 * BFinitValues
 */

public class BFOutputStream extends OutputStream {
    private OutputStream out;
    private ECBmodeBlowFish cipher;
    private byte[] inBuf=new byte[8];
    private byte[] outBuf=new byte[8];
    /**
     * Number of bytes waiting in inBuf, 0 to 7 between calls.
     */
    private int pos;

  public BFOutputStream(OutputStream str) throws DCBAconvertionException {
    byte[] defaultKey = BFinitValues.a_2;
    cipher=new ECBmodeBlowFish(defaultKey);
    pos=0;
    out=str;
  }

  public BFOutputStream(byte[] key, OutputStream str) throws IOException {
  try {cipher=new ECBmodeBlowFish(key);}
  catch(Exception err) {throw new IOException(err.getMessage());}
  pos=0;
  out=str;
  }

// Writes last block and closes underlying stream.
  public void close() throws IOException {
  // Padding example: with 3 bytes waiting, slots 3..7 are set to 3, so the decrypted last byte
  // reads 3. With none waiting, a whole block of zeros is written, meaning no data.
  byte xb=(byte)pos;
  while(pos<outBuf.length) {inBuf[pos]=xb;pos++;}
  try {cipher.BFencipher(inBuf,outBuf);}
  catch(DCBAconvertionException err){throw new IOException(err.getMessage());}
  out.write(outBuf);
  out.close();
  }

  /**
   * Waiting bytes stay in inBuf; only full blocks have reached the wrapped stream.
   */
  public void flush() throws IOException {out.flush();}

  /**
   * pos is advanced first, so it equals 8 exactly when this byte completes a block; that block is
   * then encrypted and written, and pos returns to 0.
   */
  public void write(int _b) throws IOException {
  pos++;
  if(pos<inBuf.length) {
  inBuf[pos-1]=(byte)_b;
  return;
  }
  inBuf[pos-1]=(byte)_b;
  pos=0;
  try {cipher.BFencipher(inBuf,outBuf);}
  catch(DCBAconvertionException err){throw new IOException(err.getMessage());}
  out.write(outBuf);
}
}
