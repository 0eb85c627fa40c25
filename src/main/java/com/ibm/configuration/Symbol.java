/*
 * Keeps a symbol's keys in an ordered Vector whose element 0 is created as a 'symbol-id' key
 * holding the symbol's name, with the remaining keys following in insertion order. Lookups by name
 * scan the keys linearly and give null, or 0 for counts, when the name is missing, while getKeyAt
 * and keyAt index the Vector directly. putKey adds a key or replaces one by name, so a name
 * appears once through these methods, and putKeys merges another symbol's keys for 'use'. display
 * writes the symbol as a define...end block.
 */
package com.ibm.configuration;

import java.io.PrintStream;
import java.util.Vector;

/**
** Each symbol represents a group of key/value pairs.
**
** A symbol always have a symbol id key as first key. This is the symbol
** identifier.
**
*/
public class Symbol
{
  // ========================================================================
  // Attributes
  // ========================================================================
  private Configuration	configuration = null;
  /**
   * Key objects in order; index 0 is the symbol-id key, so loops over ordinary keys start at 1.
   */
  private Vector	keys = null;

  // ========================================================================
  // Symbol constructors
  // ========================================================================
  protected Symbol(Configuration configuration, String symbol)
  {
    this.configuration = configuration;
    keys = new Vector();
    // Key 0 stores the symbol name as its value; symbolId reads it back.
    keys.addElement(new Key(this, "symbol-id", symbol));
  }
  
  // ========================================================================
  // Symbol public methods
  // ========================================================================
  public String getSymbol()
  {
    return symbolId();
  }
  
  public int getKeysCount()
  {
    return keys.size();
  }
  
  private boolean badIndex(int index)
  {
    if((index < 0) || (index >= keys.size()))
    {
      return true;
    }
    return false;
  }

  private boolean badKey(Key key)
  {
    if(key == null)
    {
      return true;
    }
    return false;
  }
  
  public Key getKey(int index)
  {
    if(badIndex(index) == true)
    {
      return null;
    }
    return (Key)keys.elementAt(index);
  }
  
  public Key getKey(String name)
  {
    // A missing name gives index -1, which badIndex rejects, so the result is null.
    return getKey(keyIndex(name));
  }
  
  public Key[] getKeys()
  {
    // Returns a new array holding the same Key objects, including the symbol-id key at index 0.
    return (Key[])keys.toArray(new Key[keys.size()]);
  }
  
  public int getValuesCount(String name)
  {
    Key	key = null;
    
    key = getKey(name);
    if(badKey(key) == true)
    {
      return 0;
    }
    else
    {
      return key.getValuesCount();
    }
  }
  
  public String getValue(String name)
  {
    Key	key = null;
    
    key = getKey(name);
    if(badKey(key) == true)
    {
      return null;
    }
    else
    {
      return key.getValue();
    }
  }

  public String getValue(String name, int valueIndex)
  {
    Key	key = null;
    
    key = getKey(name);
    if(badKey(key) == true)
    {
      return null;
    }
    else
    {
      return key.getValue(valueIndex);
    }
  }

  public String getValue(String name, String infoName)
  {
    Key	key = null;
    
    key = getKey(name);
    if(badKey(key) == true)
    {
      return null;
    }
    else
    {
      return key.getValue(infoName);
    }
  }

  protected String getValue(String name, int valueIndex, String infoName)
  {
    Key	key = null;
    
    key = getKey(name);
    if(badKey(key) == true)
    {
      return null;
    }
    else
    {
      return key.getValue(valueIndex, infoName);
    }
  }
  
  protected Key getKeyAt(int index)
  {
    // Unlike getKey(int), there is no range check; an out-of-range index makes Vector.elementAt
    // throw ArrayIndexOutOfBoundsException.
    return (Key)keys.elementAt(index);
  }
  
  protected void setConfiguration(Configuration configuration)
  {
    this.configuration = configuration;
  }

  
  // ========================================================================
  // Symbol protected methods
  // ========================================================================
  protected String symbolId()
  {
    // The name is the first value of key 0, rendered as a string by Value.getValue.
    return keyAt(0).valueAt(0).getValue();
  }

  /**
   * Returns the index of the first key with that keyword, -1 when none matches, or -2 when the
   * Vector is null. name must not be null because name.equals is called on it.
   */
  protected int keyIndex(String name)
  {
    int	i = 0;
    
    if(keys == null)
    {
      return -2;
    }
    for(i = 0; i < keys.size(); i++)
    {
      if(name.equals(keyAt(i).getKeyword()) == true)
      {
        return i;
      }
    }
    return -1;
  }
  
  private int keyIndex(Key key)
  {
    return keyIndex(key.getKeyword());
  }

  protected Key key(String name)
  {
    int	i = 0;
    
    i = keyIndex(name);
    if(i == -1)
    {
      return null;
    }
    else
    {
      return keyAt(i);
    }
  }
  
  private int getKeyIndex(String name)
      throws ConfigurationException
  {
    int	i = 0;
    
    i = keyIndex(name);
    // Turns both failure codes from keyIndex into exceptions, naming the symbol when the keyword
    // is missing.
    switch(i)
    {
      case -2:
        throw new ConfigurationException("Symbol keywords set to null !");
      case -1:
        throw new ConfigurationException("Keyword '" + name + 
            "' not found in symbol '" + symbolId() + "'");
      default:
        return i;
    }
  }
 
  protected Key putKey(String name)
  {
    Key	key = null;
    
    // Get-or-create: an existing key of the same name is returned unchanged, so parsing "a=1" and
    // then "a+=2" works on one Key.
    key = key(name);
    if(key == null)
    {
      key = new Key(name);
      keys.addElement(key);
      key.setSymbol(this);
    }
    return key;
  }
  
  protected void putKey(Key key)
  {
    int	i = 0;
    
    // A key with the same keyword is replaced in place, keeping the order; otherwise the key is
    // appended. Either way it is attached to this symbol.
    i = keyIndex(key);
    if(i == -1)
    {
      keys.addElement(key);
    }
    else
    {
      keys.setElementAt(key, i);
    }
    key.setSymbol(this);
  }
  
  protected void putKeys(Symbol symbol)
  {
    int	i = 0;
    
    // Starting at 1 skips the source's symbol-id key, so this symbol keeps its own name. Example:
    // keys [id, a, b] merged with source [id2, b, c] give [id, a, b from the source, c].
    for(i = 1; i < symbol.keys.size(); i++)
    {
      putKey(new Key(this, symbol.getKeyAt(i)));
    }
  }
  
  private Key keyAt(int index)
  {
    return (Key)keys.elementAt(index);
  }
  
  
  // ========================================================================
  // Symbol display methods
  // ========================================================================
  protected void display(PrintStream out, String prefix)
  {
    int	i = 0;
    
    out.print(prefix);
    out.print("define ");
    out.println(symbolId());
    // Key 0 is printed as the define line, so only keys from index 1 are listed, each indented two
    // more spaces.
    for(i = 1; i < keys.size(); i++)
    {
      keyAt(i).display(out, new StringBuffer().append(prefix).append("  ").toString());
    }
    out.print(prefix);
    out.println("end");
  }
  
  protected void display(String prefix)
  {
    display(System.out, prefix);
  }
}
