/*
 * Converts between bytes and 32-bit ints in big-endian order, where the first byte is most
 * significant. ECBmodeBlowFish uses it to turn each 8-byte block into an int pair and back.
 */
package com.ibm.blowfish;

public class DCBAconvertion {

    public static final int ByteBuff2Int(byte[] buff) throws DCBAconvertionException {
        if(buff.length<4) throw convertError("Byte buffer is too short ("+buff.length+"<4)");
        int a,b,c,d;
        // Lower bytes are masked because Java bytes sign-extend: 0xFF is -1, and -1<<16 is
        // 0xFFFF0000 until the mask cuts it to 0x00FF0000. The top byte needs no mask since
        // shifting by 24 pushes the extension out.
        a=buff[0]<<24;
        b=(buff[1]<<16)&0x00FF0000;
        c=(buff[2]<<8)&0x0000FF00;
        d=buff[3]&0xFF;
        return a|b|c|d;
    }

  /**
   * Only the first 8 bytes are read, so longer buffers are accepted.
   */
  public static final int[] ByteBuff2IntArray(byte[] buff) throws DCBAconvertionException {
  int[] r=new int[2];

  if(buff.length<8)
      throw convertError("Byte buffer is too short ("+buff.length+"<8)");

  r[0]=buff[0]<<24;
  r[0]|=(buff[1]<<16)&0x00FF0000;
  r[0]|=(buff[2]<<8)&0x0000FF00;
  r[0]|=buff[3]&0xFF;

  r[1]=buff[4]<<24;
  r[1]|=(buff[5]<<16)&0x00FF0000;
  r[1]|=(buff[6]<<8)&0x0000FF00;
  r[1]|=buff[7]&0xFF;

  return r;
  }

  /**
   * Only data[0] and data[1] are used; a shorter array throws ArrayIndexOutOfBoundsException.
   */
  public static final byte[] intArray2ByteBuff(int data[]) {
  byte[] r=new byte[8];
  
  r[0]=(byte)(data[0]>>>24);
  r[1]=(byte)(data[0]>>>16);
  r[2]=(byte)(data[0]>>>8);
  r[3]=(byte)(data[0]);

  r[4]=(byte)(data[1]>>>24);
  r[5]=(byte)(data[1]>>>16);
  r[6]=(byte)(data[1]>>>8);
  r[7]=(byte)(data[1]);
  return r;
  }

  /**
   * Writes into the caller's buffer instead of allocating, and only its first 8 bytes.
   */
  public static void Ints2ByteBuff(int data0, int data1, byte buff[])
    throws DCBAconvertionException {
  int xbl=8;

  if(buff.length<xbl) {
  String err="Byte buffer is too short ("+buff.length+"<"+xbl+")";
  throw new DCBAconvertionException(
              "Unable To Integer Pair to byte buffer:"+err);
  }

  buff[0]=(byte)(data0>>>24);
  buff[1]=(byte)(data0>>>16);
  buff[2]=(byte)(data0>>>8);
  buff[3]=(byte)(data0);

  buff[4]=(byte)(data1>>>24);
  buff[5]=(byte)(data1>>>16);
  buff[6]=(byte)(data1>>>8);
  buff[7]=(byte)(data1);
  }

    public static byte[] Int2ByteBuff(int dt) {
    byte[] r = new byte[4];

    r[0]=(byte)(dt>>>24);
    r[1]=(byte)(dt>>>16);
    r[2]=(byte)(dt>>>8);
    r[3]=(byte)dt;
    return r;
  }

  private static DCBAconvertionException convertError(String err) {
  return new DCBAconvertionException("Unable To convert byte array to int:"+err);
  }

}
