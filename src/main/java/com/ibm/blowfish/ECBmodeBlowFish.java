/*
 * A 16-round Feistel block cipher on 64-bit blocks, held as two ints. It keeps four 256-entry
 * S-boxes and an 18-entry P-array that are copied from BFinitValues and then mixed with the key in
 * keyInitialization. Both constructors run that step, so the tables are ready before any call. The
 * byte-array methods split data into 8-byte blocks through DCBAconvertion and cipher each block
 * independently, so equal input blocks give equal output blocks.
 */
package com.ibm.blowfish;

/* OtherClasses Referenced
 * DCBAconvertionException
 * BFinitValues
 */

public class ECBmodeBlowFish {
    private int[] sBox0=new int[256];
    private int[] sBox1=new int[256];
    private int[] sBox2=new int[256];
    private int[] sBox3=new int[256];
    private int[] pArray=new int[18];
    /**
     * 64 bytes, of which only the first 8 are read to seed the schedule.
     */
    private byte[] zeros=new byte[8*8];
    
    //    Default ctor
    public ECBmodeBlowFish() throws DCBAconvertionException {
        byte[] key = BFinitValues.a_2;
        keyInitialization(key);
    }

    public ECBmodeBlowFish(byte[] key) throws DCBAconvertionException {
        keyInitialization(key);
    }

    /**
     * The tables are copied afresh every time, so calling this again with another key does not
     * build on the previous key.
     */
    public void keyInitialization(byte[] key) throws DCBAconvertionException {
        System.arraycopy(BFinitValues.a, 0, sBox0, 0, 256);
        System.arraycopy(BFinitValues.b, 0, sBox1, 0, 256);
        System.arraycopy(BFinitValues.c, 0, sBox2, 0, 256);
        System.arraycopy(BFinitValues.d, 0, sBox3, 0, 256);
        System.arraycopy(BFinitValues.e, 0, pArray, 0, 18);

        // An empty key leaves the copied tables unmixed.
        if(key.length==0) return;
        int k=0;
        // Packs key bytes four at a time, big-endian, into one int per P entry and cycles through
        // the key as needed.
        for(int i=0;i<18;i++) {
            int data=0;
            for(int j=0;j<4;j++) { // 32 bits of key data per P-array entry
                data=(data<<8)|(0xFF&key[k]);
                k++;
                if(k>=key.length-1) k=0; // a one-byte key wraps at once
            }
            pArray[i]=(pArray[i]&0xFF)^data;
        }

        for(int i=0;i<zeros.length;i++) zeros[i]=0x00; // 64 bytes
        int[] ctrl=DCBAconvertion.ByteBuff2IntArray(zeros);
        
        // Starting from an all-zero block, each encryption's output replaces the next two table
        // entries: the P-array, then S-boxes 0 to 3, which is 9 + 4*128 = 521 encryptions. Every
        // encryption uses the entries already replaced, so this order decides the final tables.
        for(int i=0;i<18;i+=2) {
            ctrl=BFencipher(ctrl);
            pArray[i]= ctrl[0];
            pArray[i+1]=ctrl[1];
        }

        for(int i=0;i<256;i+=2) {
            ctrl=BFencipher(ctrl);
            sBox0[i]=ctrl[0];
            sBox0[i+1]=ctrl[1];
        }

        for(int i=0;i<256;i+=2) {
            ctrl=BFencipher(ctrl);
            sBox1[i]=ctrl[0];
            sBox1[i+1]=ctrl[1];
        }

        for(int i=0;i<256;i+=2) {
            ctrl=BFencipher(ctrl);
            sBox2[i]=ctrl[0];
            sBox2[i+1]=ctrl[1];
        }

        for(int i=0;i<256;i+=2) {
            ctrl=BFencipher(ctrl);
            sBox3[i]=ctrl[0];
            sBox3[i+1]=ctrl[1];
        }
    }

    /**
     * Each round XORs the left half with a P entry, mixes F of it into the right half and swaps;
     * the swap after the last round is undone before P[16] and P[17] are applied.
     */
    protected int[] BFencipher(final int[] xps) {
        int[] r=new int[2];
        int xl=xps[0];
        int xr=xps[1];
        int t;
        for(int i=0;i<16;i++) {
            xl=xl^((pArray[i])&0xFF);
            xr=F(xl)^xr;
            t=xl;
            xl=xr;
            xr=t;
        }
        t=xl;
        xl=xr;
        xr=t;
        xr=xr^((pArray[16])&0xFF);
        xl=xl^((pArray[17])&0xFF);
        r[0]=xl;
        r[1]=xr;
        return r;
    }

    /**
     * Same round structure as BFencipher, with P entries taken in reverse order: 17 down to 2,
     * then 1 and 0.
     */
    protected int[] BFdecipher(final int[] xps) {
        int[] r=new int[2];
        int xl=xps[0];
        int xr=xps[1];
        int t;
        for(int i=17;i>1;i--) {
            xl=xl^((pArray[i])&0xFF);
            xr=F(xl)^xr;
            t=xl;
            xl=xr;
            xr=t;
        }
        t=xl;
        xl=xr;
        xr=t;
        xr=xr^((pArray[1])&0xFF);
        xl=xl^((pArray[0])&0xFF);
        r[0]=xl;
        r[1]=xr;
        return r;
    }

    /**
     * Splits val into four bytes, high to low, each indexing one S-box; >>> keeps the top index in
     * 0..255. The lookups are combined by add, XOR and add, with int wraparound.
     */
    protected int F(final int val) {
        int x=((sBox0[val>>>24])&0xFF)+((sBox1[val>>16&0xFF])&0xFF);
        x=x^((sBox2[val>>8&0xFF])&0xFF);
        x=x+((sBox3[val&0xFF])&0xFF);
        return x;
    }

    public void BFencipher(final byte[] inputData, byte[] outputData)

//    Processes inputData in 8-byte blocks, trailing bytes are ignored.
//    outputData must be at least as long as the processed part.
        throws DCBAconvertionException {
        int xbl = 8;
        byte[] ob = new byte[xbl];
        int xitr=inputData.length;

        // Example: 20 input bytes give 16 processed and the last 4 untouched.
        xitr=xitr-(xitr%xbl);
        for(int i=0;i<xitr;i+=xbl) {
        // Each block is copied out to ob before outputData is written, so input and output may be
        // the same array, as BFInputStream does.
        System.arraycopy(inputData,i,ob,0,xbl);
        ob=DCBAconvertion.intArray2ByteBuff(BFencipher(DCBAconvertion.ByteBuff2IntArray(ob)));
        System.arraycopy(ob,0,outputData,i,xbl);
        }

    }

  public void BFdecipher(final byte[] inputData, byte[] outputData)
    throws DCBAconvertionException {
  int xbl=8;
  byte[] ob=new byte[xbl];
  int xitr=inputData.length;

  // Rounded down to whole blocks, as in BFencipher.
  xitr=xitr-(xitr%xbl);

  for(int i=0;i<xitr;i+=xbl) {
  System.arraycopy(inputData,i,ob,0,xbl);
  ob=DCBAconvertion.intArray2ByteBuff(BFdecipher(DCBAconvertion.ByteBuff2IntArray(ob)));
  System.arraycopy(ob,0,outputData,i,xbl);
  }
  }

}
