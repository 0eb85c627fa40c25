package com.ibm.configuration;

import java.io.PrintStream;
import java.util.Vector;

/**
** A key value is a string. It is composed of infos, each info being composed
** of a name and a value.
**
** Valid values are composed of at least one info. The first info can have
** no name. The length of the name vector is the number of valid infos for
** the key.
**
** Without info, the key value name vector is empty but valid, in contrary
** to a nulled key value that has a null name vector.
**
*/
public class Value
{
  // ========================================================================
  // Attributes
  // ========================================================================
  private Key		key	= null;			// Parent key
  /**
   * names and infos are parallel. Entry i of each forms one info, and a null name marks an unnamed
   * info.
   */
  private Vector	names	= null;			// Info names
  private Vector	infos	= null;			// Info values
  
  
  // ========================================================================
  // Value constructors
  // ========================================================================
  protected Value()
  {
    names = new Vector();
    infos = new Vector();
  }
  
  protected Value(Key key)
  {
    this();
    this.key = key;
  }
  
  protected Value(String value)
  {
    this();
    putInfo(value);
  }
  
  protected Value(Key key, Value value)
  {
    int	i = 0;			// Counter
    
    this.key = key;
    names = new Vector();
    infos = new Vector();
    for(i = 0; i < value.names.size(); i++)
    {
      // Entries go into new vectors, so later puts on either Value do not affect the other. The
      // String entries are shared, which is harmless since strings are immutable.
      names.addElement(value.names.elementAt(i));
      infos.addElement(value.infos.elementAt(i));
    }
  }

  
  // ========================================================================
  // Value index methods
  // ========================================================================
  protected String nameAt(int index)
  {
    if(names == null)
    {
      return null;
    }
    return (String)names.elementAt(index);
  }
  
  protected String infoAt(int index)
  {
    if(infos == null)
    {
      return null;
    }
    return (String)infos.elementAt(index);
  }
  
  protected int indexOf(String name)
  {
    // Returns -2 when there is no name vector and -1 when the name is absent. Vector.indexOf(null)
    // finds the first unnamed entry, so getInfo(null) returns the first unnamed info.
    if(names == null)
    {
      return -2;
    }
    return names.indexOf(name);
  }
  

  // ========================================================================
  // Value protected methods
  // ========================================================================
  protected String getName(String name)
  {
    int	i = 0;
    
    i = indexOf(name);
    switch(i)
    {
      case -2:
        return null;
      case -1:
        return null;
      default:
        return nameAt(i);
    }
  }

  protected String getInfo(String name)
  {
    int	i = 0;
    
    i = indexOf(name);
    switch(i)
    {
      case -2:
        return null;
      case -1:
        return null;
      default:
        return infoAt(i);
    }
  }
  
  protected String putInfo(String info)
  {
    if((names == null) || (infos == null))
    {
      return null;
    }
    // Unnamed infos are always appended, so they can repeat. Named infos stay unique.
    names.addElement(null);
    infos.addElement(info);
    return info;
  }
  
  protected String putInfo(String name, String info)
  {
    int	i = 0;
    
    i = indexOf(name);
    switch(i)
    {
      case -2:
        return null;
      case -1:
        names.addElement(name);
        infos.addElement(info);
        return info;
      default:
        // An existing name is overwritten in place. For example, putInfo("n","a") then
        // putInfo("n","b") leaves one info, n=b.
        names.setElementAt(name, i);
        infos.setElementAt(info, i);
        return info;
    }
  }
  
  protected String getValue()
  {
    int					i = 0;
    StringBuffer	value = new StringBuffer();
    
    // ----------------------------------------------------------------------
    // Check if value infos vector exists
    // ----------------------------------------------------------------------
    if(infos == null)
    {
      return null;
    }
    if(infos.size() == 0)
    {
      // An empty but valid value gives "", while a nulled value gives null.
      return "";
    }
    
    // ----------------------------------------------------------------------
    // Scan value infos vector
    // ----------------------------------------------------------------------
    if(names.elementAt(0) != null)
    {
      // Example: infos (null,"a") and ("x","b") give "a, x=b". No quoting is done here, unlike
      // display.
      value.append((String)names.elementAt(0)).append("=");
    }
    value.append((String)infos.elementAt(0));
    for(i = 1; i < infos.size(); i++)
    {
      value.append(", ");
      if(names.elementAt(i) != null)
      {
        value.append((String)names.elementAt(i)).append("=");
      }
      value.append((String)infos.elementAt(i));
    }
    return value.toString();
  }
  
  protected void setKey(Key key)
  {
    this.key = key;
  }

  protected Key getKey()
  {
    return key;
  }
  
  protected Symbol getSymbol()
  {
    // Requires a parent key. Value() and Value(String) leave key null.
    return key.getSymbol();
  }

  
  // ========================================================================
  // Value display methods
  // ========================================================================
  private void displayInfo(PrintStream out, int infoIndex)
  {
    if(nameAt(infoIndex) != null)
    {
      out.print(nameAt(infoIndex));
      out.print("=");
    }
    // The info is quoted when it holds a character an identifier cannot contain, such as a space.
    if(Parser.displayAsString(infoAt(infoIndex)) == true)
    {
      out.print("\"");
      out.print(infoAt(infoIndex));
      out.print("\"");
    }
    else
    {
      out.print(infoAt(infoIndex));
    }
  }

  protected void display(PrintStream out)
  {
    int i = 0;

    // Expects at least one info, since index 0 is read unconditionally.
    displayInfo(out, 0);
    for(i = 1; i < infos.size(); i++)
    {
      out.print(", ");
      displayInfo(out, i);
    }
    out.println(";");
  }
  
  protected void display()
  {
    display(System.out);
  }
}
