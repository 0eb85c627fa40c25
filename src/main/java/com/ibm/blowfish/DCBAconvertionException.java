/*
 * Checked exception for failed byte/int conversions and cipher setup, with an optional severity
 * level.
 */
package com.ibm.blowfish;

public class DCBAconvertionException extends Exception {
    /**
     * Level 0 is the default and makes all four checks false; levels 1 to 4 map to wrong, warn,
     * error and fatal.
     */
    private int level = 0;
    
    public DCBAconvertionException(String what) {
        super(what);
    }
    
    public DCBAconvertionException(String what, int _level) {
        super(what);
        level = _level;
    }
    
    public boolean isFatal() {if(4==level) return true; else return false;}
    public boolean isError() {if(3==level) return true; else return false;}
    public boolean isWarn()  {if(2==level) return true; else return false;}
    public boolean isWrong() {if(1==level) return true; else return false;}
}
