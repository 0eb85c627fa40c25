/*
 * Turns a character stream into Symbol objects registered on a Configuration. Characters come
 * through readChar, which serves up to two pushed-back characters before the stream. readToken
 * groups the characters into one shared Token, skipping blanks and '#' comments, and holds at most
 * one pushed-back token in nextToken. parseStream calls parseSymbol for each block; parseSymbol
 * hands each line to parseUse, parseEnd or parseKey, and parseKey passes values to parseValue and
 * parseInfo. Each read overwrites the current token object, so a token needed after another read
 * is first copied into a new Token.
 */
package com.ibm.configuration;

import java.io.InputStream;

/**
** Class defining the parser used to parse grammar files into
** configuration objects.
**
** The grammar looks like this:
**
**      # '#' starts a comment up to the end of the line
**      symbol
**      use xxx yyy
**      key=value, info1=value1, info3="value3"
**      key+=value
**
** A symbol definition ends at the next identifier standing alone on a
** line or at the end of file.
**
*/
public class Parser
{
  // ========================================================================
  // Attributes
  // ========================================================================
  private InputStream	stream	= null;			// Stream
  /**
   * Set when a read from the stream returns -1; characters replayed from the pushback slots leave
   * it unchanged.
   */
  private boolean	eos	= false;		// End of file
  /**
   * Incremented for each character read and decremented for each character pushed back.
   */
  private int		count	= 0;			// Characters counter
  /**
   * Starts at 1 and is incremented by readNewlineToken, so error messages can report it as the
   * current line.
   */
  private int		lines	= 1;			// Lines counter
  /**
   * First pushback slot, or -1 when empty; readChar serves it before reading the stream.
   */
  private int		next	=  -1;			// Next char
  /**
   * Second pushback slot, needed when parseEnd pushes a newline back in front of a character that
   * readNewlineToken has already pushed back.
   */
  private int		nextAfter =  -1;		// Char to read after next
  /**
   * Reused for every token, so its contents change on each readToken call that does not return a
   * pending token.
   */
  private Token		token	= null;			// Current token
  /**
   * One-token pushback; when non-null, readToken returns it instead of lexing.
   */
  private Token		nextToken = null;		// Next token
  
  
  // ========================================================================
  // Parser constructor
  // ========================================================================
  protected Parser()
  {
    // Created here because readToken clears the current token before filling it.
    token = new Token();
  }
  
  
  // ========================================================================
  // Parser reset methods
  // ========================================================================
  protected void reset()
  {
    // Restores every field to its starting value, so one Parser can parse several streams in turn.
    stream = null;
    eos    = false;
    count  = 0;
    lines  = 1;
    next   = -1;
    nextAfter = -1;
    token = new Token();
    nextToken = null;
  }
  
  protected void reset(InputStream stream)
  {
    // Runs first because reset() sets the stream field to null.
    reset();
    this.stream = stream;
  }

  
  // ========================================================================
  // Parser characters methods
  // ========================================================================
  private int readChar()
  {
    int c  = -1;

    // Pushed-back characters are served first, and the second slot shifts into the first. Since -1
    // marks an empty slot, a pushed-back end of stream makes the next call read the stream again.
    if(next != -1)
    {
      c    = next;
      next = nextAfter;
      nextAfter = -1;
    }
    else
    {
      try
      {
        c = stream.read();
      }
      catch(Exception e)
      {
        // A read failure is printed and then handled like end of stream, because c is still -1.
        System.out.println(e.getMessage());
      }
      eos = (c == -1);
    }
    if(eos == false)
    {
      count++;
    }
    return c;
  }
  
  private void unreadChar(int c)
  {
    // Pushback works as a two-deep stack with the newest character read first. Example: with
    // next='k', unreadChar('\n') leaves next='\n' and nextAfter='k', so reads yield '\n' and then
    // 'k'.
    nextAfter = next;
    next = c;
    count--;
  }
  
  private static boolean isBlank(int c)
  {
    if(" \t".indexOf(c) >= 0)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  private static boolean isDelimiter(int c)
  {
    if(" \t\n\r,;)".indexOf(c) >= 0)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  private static boolean isDigit(int c)
  {
    if("0123456789".indexOf(c) >= 0)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  private static boolean isUpper(int c)
  {
    if("ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(c) >= 0)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  private static boolean isLower(int c)
  {
    if("abcdefghijklmnopqrstuvwxyz".indexOf(c) >= 0)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  private static boolean isLetter(int c)
  {
    if((isLower(c) == true) || (isUpper(c) == true))
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  /**
   * Accepts digits, ASCII letters, '-', '_' and '.'; readIdentifierToken applies it to every
   * character after the first.
   */
  private static boolean isIdentifier(int c)
  {
    if((isDigit(c)  == true) ||
       (isLetter(c) == true) ||
       ("-_.".indexOf(c) >= 0))
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  /**
   * Returns true when any character falls outside the identifier set, so the text would not lex
   * back as one identifier and needs quotes. For example "a b" gives true, "host-1.x" gives false,
   * and the empty string gives false.
   */
  protected static boolean displayAsString(String s)
  {
    int	i = 0;
    
    for(i = 0; i < s.length(); i++)
    {
      if(isIdentifier(s.charAt(i)) == false)
      {
        return true;
      }
    }
    return false;
  }
  

  // ========================================================================
  // Parser tokens methods
  // ========================================================================
  private void readToken()
  {
    int c = -1;
    
    // A token pushed back by unreadToken or parseEnd is returned as is, without reading any
    // characters.
    if(nextToken != null)
    {
      token = nextToken;
      nextToken = null;
    }
    else
    {
      token.clear();
      // Blanks and comments are skipped. A comment stops before its line end, so the next pass
      // reads the newline, which is neither blank nor '#', and leaves the loop with it.
      do 
      {
        c = readChar();        
        if(readEosToken(c) == true)
        {
          return;
        }
      }
      while((parseBlank(c) == true) || (parseComment(c) == true));
      // The recognisers are tried in turn on the same first character, and readUnknownToken wraps
      // whatever none accepts in an UNKNOWN token. Example: "+x" gives '+' as UNKNOWN, then "x" as
      // an identifier on the next call.
      if(readNewlineToken(c) == true)
      {
        return;
      }
      if(readOperatorToken(c) == true)
      {
        return;
      }
      if(readStringToken(c) == true)
      {
        return;
      }
      if(readIdentifierToken(c) == true)
      {
        return;
      }
      readUnknownToken(c);
    }
  }
  
  private void unreadToken(Token token)
  {
    // Only one token can be pending; a second call before it is read replaces the first.
    nextToken = token;
  }

  private boolean parseBlank(int c)
  {
    if(" \t".indexOf(c) >= 0)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  private boolean parseComment(int c)
  {
    if(c != '#')
    {
      return false;                             // Not a comment
    }
    // Consumes text up to the line end but not the line end itself, which is pushed back so a
    // newline token is still produced. A comment that reaches end of stream stops at -1 with
    // nothing pushed back.
    for(;;)
    {
      c = readChar();
      if(c == -1)
      {
        return true;                            // Comment til EOF
      }
      else if((c == '\n') || (c == '\r'))
      {
        break;                                  // New line
      }
    }
    unreadChar(c);
    return true;                                // "#" and end of line
  }

  private boolean readEosToken(int c)
  {
    if(c != -1)
    {
      return false;
    }
    // End of stream met while skipping blanks or a comment also ends up here, so the token is
    // always EOS in that case.
    token.clear();
    token.set("<eos>", Token.EOS);
    return true;
  }

  private boolean readNewlineToken(int c)
  {
    // This local shadows the pushback field of the same name; unreadChar still writes the field.
    int next = 0;
    
    if((c != '\n') && (c != '\r'))
    {
      return false;
    }
    token.clear();
    token.append(c);
    next = readChar();
    // A "\r\n" or "\n\r" pair forms one newline token, while "\n\n" gives two tokens, each counted
    // as a line.
    if(((c == '\n') && (next == '\r')) || ((c == '\r') && (next == '\n')))
    {
      token.append(next);
    }
    else
    {
      unreadChar(next);
    }
    // Each newline token is counted when lexed; parseEnd undoes the count when it pushes a newline
    // back to be lexed again.
    lines++;
    token.type = Token.NEWLINE;
    return true;
  }

  private boolean readOperatorToken(int c)
  {
    int	n = 0;
    
    switch(c)
    {
      case '=':
        token.set("=", Token.AFFECT);
        return true;
      case '+':
        // '+' is an operator only when '=' follows; otherwise that character is pushed back and
        // '+' passes on to the later recognisers.
        n = readChar();
        if(n == '=')
        {
          token.set("+=", Token.APPEND);
          return true;
        }
        unreadChar(n);
        return false;
      case ',':
        token.set(",", Token.COMMA);
        return true;
      case ';':
        token.set(";", Token.SEMICOLON);
        return true;
    }
    return false;
  }
  
  private boolean readStringToken(int c)
  {
    int n = -1;

    switch(c)
    {
      case '\"':
        // No escapes are handled. The text runs to the next double quote, may span lines without
        // changing the line count, and may be empty. Without a closing quote the stream is read to
        // its end, and the opening quote becomes an UNKNOWN token.
        token.clear();
        for(;;)
        {
          n = readChar();
          if(n == '\"')
          {
            token.type = Token.STRING;
            return true;
          }
          if(n == -1)
          {
            return false;                       // Unterminated string
          }
          token.append(n);
        }
      default:
        return false;
    }
  }
  
  private boolean readIdentifierToken(int c)
  {
    // An identifier must start with a digit or a letter, so "1.2.3" and "a-b" are identifiers,
    // while "-a" lexes as an UNKNOWN '-' followed by "a".
    if((isDigit(c) == false) && (isLetter(c) == false))
    {
      return false;
    }
    token.clear();
    do
    {
      token.append(c);
      c = readChar();
    }
    while(isIdentifier(c) == true);
    // The first character that cannot continue the identifier is pushed back so the next token
    // starts with it.
    unreadChar(c);
    token.type = Token.IDENTIFIER;
    return true;
  }
  
  private boolean readUnknownToken(int c)
  {
    token.clear();
    token.append(c);
    return true;
  }
  
  
  // ========================================================================
  // Parser grammar methods
  // ========================================================================
  protected void parseStream(InputStream stream, Configuration config)
      throws ConfigurationException
  {
    reset(stream);
    for(;;)
    {
      readToken();
      if(token.isEos() == true)
      {
        break;
      }
      else if(token.isNewline() == true)
      {
        continue;
      }
      else if(parseSymbol(config) == true)
      {
        continue;
      }
    }
  }

  private boolean parseSymbol(Configuration config)
      throws ConfigurationException
  {
    Symbol	symbol    = null;
    String	symbolId  = "";
    
    // ----------------------------------------------------------------------
    // Check for symbol key
    // ----------------------------------------------------------------------
    if(token.isIdentifier() == false)
    {
      // The symbol name must be an identifier other than the reserved word 'use', standing alone
      // on its line.
      throw parserException("bad symbol identifier found " +
          token.asExternalString());
    }
    checkIdentifier();
    checkReservedWord();
    symbolId = token.asString();
    
    // ----------------------------------------------------------------------
    // Check for end of line after symbol key
    // ----------------------------------------------------------------------
    readToken();
    if(token.isNewline() == false)
    {
      throw parserException("newline expected after symbol identifier " +
          "but got " + token.asExternalString());
    }

    // ----------------------------------------------------------------------
    // Now parse each keys
    // ----------------------------------------------------------------------
    symbol = new Symbol(config, symbolId);
    // parseEnd must run before parseKey because it looks past an identifier. Example: a line "b"
    // alone ends the current symbol and starts one named b, while on a line "c=2" parseEnd puts
    // "c" back so parseKey parses it as a key.
    for(;;)
    {
      readToken();
      if(parseNewline() == true)
      {
        continue;
      }
      if(parseUse(config, symbol) == true)
      {
        continue;
      }
      if(parseEnd() == true)
      {
        config.setSymbol(symbol);
        return true;
      }
      if(parseKey(symbol) == true)
      {
        continue;
      }
      throw parserException("unexpected " + token.asExternalString() + 
          " in symbol definition");
    }
  }
  
  private boolean parseNewline()
  {
    return token.isNewline();
  }

  private boolean parseUse(Configuration config, Symbol symbol)
      throws ConfigurationException
  {
    // Handles "use a b ..." with at least one name. Each name is resolved and its keys are copied
    // at once, so a later name replaces same-named keys copied from an earlier one. The closing
    // newline or end of stream is consumed here.
    if(token.equals("use") == false)
    {
      return false;
    }
    readToken();
    checkUnexpectedEos();
    checkUnexpectedNewline();
    checkIdentifier();
    processUse(config, symbol, token.asString());
    for(;;)
    {
      readToken();
      if((token.isNewline() == true) || (token.isEos() == true))
      {
        return true;
      }
      checkIdentifier();
      processUse(config, symbol, token.asString());
    }
  }

  private boolean parseEnd()
  {
    Token	store;
    
    // End of stream ends the symbol without consuming anything.
    if(token.isEos() == true)
    {
      return true;
    }
    if(token.isIdentifier() == true)
    {
      // The copy is needed because readToken overwrites the shared token object.
      store = new Token();
      store.set(token);
      readToken();
      if(token.isNewline() == true)
      {
        // The newline is pushed back as a character so it is lexed again, and lines is decremented
        // to cancel the second count; the identifier becomes the pending token. parseStream then
        // reads the identifier, and parseSymbol finds its newline. Only '\n' is pushed back, so a
        // "\r\n" pair is read again as a single '\n'.
        unreadChar('\n');
        lines--;
        unreadToken(store);
        return true;
      }
      else
      {
        // Not an end: the identifier becomes current again and the token after it stays pending,
        // so parseKey sees the same sequence as without the lookahead.
        nextToken = token;
        token = store;
      }
    }
    return false;
  }
  
  private void processUse(Configuration config, Symbol symbol, String keyword)
      throws ConfigurationException
  {
    Symbol	use = null;
    
    // An unknown name is an error; otherwise putKeys copies every key of that symbol except its
    // symbol-id.
    use = config.getSymbol(keyword);
    if(use == null)
    {
      throw parserException("unknown symbol '" + keyword + "'");
    }
    symbol.putKeys(use);
  }

  private boolean parseKey(Symbol symbol)
      throws ConfigurationException
  {
    Key		key = null;
    
    if(token.isIdentifier() == false)
    {
      return false;
    }
    // putKey returns the existing key of that name if there is one, so a repeated key name in a
    // symbol reaches the same Key; '=' then leads to setValue and '+=' to addValue.
    key = symbol.putKey(token.asString());
    readToken();
    if(token.isAffect() == true)
    {
      return parseValue(key, false);
    }
    if(token.isAppend() == true)
    {
      return parseValue(key, true);
    }
    throw parserException("'=' expected in key but got " + 
        token.asExternalString());
  }
  
  private boolean parseValue(Key key, boolean append)
      throws ConfigurationException
  {
    Value	value = null;
    
    value = new Value(key);
    // Infos are collected while commas follow, and the value must then end at a newline or end of
    // stream. Example: "key=value, info1=value1, info3=\"value3\"" yields the unnamed info value
    // followed by the named infos info1 and info3.
    for(;;)
    {
      parseInfo(value);
      readToken();
      if(token.isComma() == false)
      {
        break;
      }
    }
    if((token.isNewline() == false) && (token.isEos() == false))
    {
      throw parserException("',' expected in key value but got " +
          token.asExternalString());
    }
    if(append == true)
    {
      key.addValue(value);
    }
    else
    {
      key.setValue(value);
    }
    return true;
  }

  private boolean parseInfo(Value value)
      throws ConfigurationException
  {
    Token	name = new Token();
    Token	info = new Token();
    
    // Reads either a lone identifier or string, or name=value with an identifier name. The first
    // token is copied because the next read reuses the token object.
    readToken();
    info.set(token);
    readToken();
    if((token.isComma() == true) || (token.isNewline() == true) ||
      (token.isEos() == true))
    {
      if((info.isIdentifier() == false) && (info.isString() == false))
      {
        throw parserException("bad information value " + info.asExternalString());
      }
      // The terminator is pushed back so parseValue's next read sees it and decides whether
      // another info follows.
      unreadToken(token);
      value.putInfo(info.asString());
      return true;
    }
    if(token.isAffect() == true)
    {
      name.set(info);
      if(name.isIdentifier() == false)
      {
        throw parserException("bad information name " + name.asExternalString());
      }
      // After a name and '=', the value must be one identifier or string. It is consumed here, so
      // parseValue's next read gets the token after it.
      readToken();
      if((token.isIdentifier() == false) && (token.isString() == false))
      {
        throw parserException("bad information value " + token.asExternalString());
      }
      info.set(token);
      value.putInfo(name.asString(), info.asString());
      return true;
    }
    throw parserException(
        "'=' or ',' expected in key value but got " + token.asExternalString());
  }

  private void checkIdentifier()
      throws ConfigurationException
  {
    if(token.isIdentifier() == false)
    {
      throw parserException("bad identifier " + token.asExternalString());
    }
  }
  
  private void checkUnexpectedEos()
      throws ConfigurationException
  {
    if(token.isEos() == true)
    {
      throw parserException("unexpected end of file !");
    }
  }

  private void checkUnexpectedNewline()
      throws ConfigurationException
  {
    if(token.isNewline() == true)
    {
      throw parserException("unexpected newline !");
    }
  }

  private void checkReservedWord()
      throws ConfigurationException
  {
    // Token.equals compares the exact characters, so only lowercase 'use' is reserved, and a
    // quoted "use" matches too.
    if(token.equals("use") == true)
    {
      throw parserException("reserved word " + token.asExternalString());
    }
  }


  // ========================================================================
  // Parser error methods
  // ========================================================================
  private ConfigurationException parserException(String reason)
  {
    // lines is one more than the newlines lexed so far, so the message names the line of the
    // current token; when that token is itself a newline, it already names the following line.
    return new ConfigurationException("Parser error at line " + lines +
        ": " + reason);
  }


  // ========================================================================
  // Private token class
  // ========================================================================
  private class Token
  {
    // ----------------------------------------------------------------------
    // Attributes
    // ----------------------------------------------------------------------
    protected int	type	= 0;				// Token type
    /**
     * Token text; for a string token it holds the characters between the quotes, without the
     * quotes.
     */
    protected StringBuffer	token = null;			// Token name
    
    // ----------------------------------------------------------------------
    // Token type flags
    // ----------------------------------------------------------------------
    private static final int UNKNOWN	=  0;		// Unknown
    private static final int EOS	=  1;		// End of file
    private static final int NEWLINE	=  2;		// New line
    private static final int COMMA	=  3;		// Comma
    private static final int SEMICOLON  =  4;		// Semi colon
    private static final int AFFECT	=  5;		// Affectation
    private static final int APPEND	=  6;		// Append
    private static final int USE	=  9;		// Use
    private static final int IDENTIFIER = 10;		// Identifier
    private static final int STRING	= 11;		// String
    
    // ----------------------------------------------------------------------
    // Type test methods
    // ----------------------------------------------------------------------
    protected boolean isEos()
    {
      if(type == EOS)
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    
    protected boolean isNewline()
    {
      if(type == NEWLINE)
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    
    protected boolean isComma()
    {
      if(type == COMMA)
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    
    protected boolean isSemicolon()
    {
      if(type == SEMICOLON)
      {
        return true;
      }
      else
      {
        return false;
      }
    }
 
    protected boolean isAffect()
    {
      if(type == AFFECT)
      {
        return true;
      }
      else
      {
        return false;
      }
    }

    protected boolean isAppend()
    {
      if(type == APPEND)
      {
        return true;
      }
      else
      {
        return false;
      }
    }

    protected boolean isUse()
    {
      if(type == USE)
      {
        return true;
      }
      else
      {
        return false;
      }
    }

    protected boolean isIdentifier()
    {
      if(type == IDENTIFIER)
      {
        return true;
      }
      else
      {
        return false;
      }
    }

    protected boolean isString()
    {
      if(type == STRING)
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    
    // ----------------------------------------------------------------------
    // Token constructor
    // ----------------------------------------------------------------------
    protected Token()
    {
      token = new StringBuffer();
    }
    
    
    // ----------------------------------------------------------------------
    // Token access methods
    // ----------------------------------------------------------------------
    protected void clear()
    {
      // Resets the type to UNKNOWN, so a token made from a stray character keeps that type.
      type = UNKNOWN;
      token.setLength(0);
    }
    
    protected void append(int c)
    {
      token.append((char)c);
    }
    
    protected void set(String s, int type)
    {
      this.type = type;
      token.setLength(0);
      token.append(s);
    }
    
    /**
     * Copies the text and type into this object's own buffer, so the copy survives later reads
     * that clear the source.
     */
    protected void set(Token t)
    {
      set(t.token.toString(), t.type);
    }
    
    /**
     * Overloads rather than overrides Object.equals. It compares the text case-sensitively and
     * ignores the type.
     */
    protected boolean equals(String s)
    {
      int	i = 0;
      
      // --------------------------------------------------------------------
      // Check string length
      // --------------------------------------------------------------------
      if(token.length() != s.length())
      {
        return false;
      }
      
      // --------------------------------------------------------------------
      // Check string content
      // --------------------------------------------------------------------
      for(i = 0; i < token.length(); i++)
      {
        if(token.charAt(i) != s.charAt(i))
        {
          return false;
        }
      }
      return true;
    }
    
    protected String asString()
    {
      return token.toString();
    }
    
    protected String asExternalString()
    {
      // Renders the token for error messages: identifiers as they are, strings inside double
      // quotes, and other types as a fixed label, so an UNKNOWN token's character is not shown.
      switch(type)
      {
        case UNKNOWN:
          return "<unknown>";
        case EOS:
          return "<eos>";
        case NEWLINE:
          return "<newline>";
        case COMMA:
          return "','";
        case SEMICOLON:
          return "';'";
        case AFFECT:
          return "'='";
        case APPEND:
          return "'+='";
        case USE:
          return "use";
        case IDENTIFIER:
          return token.toString();
        case STRING:
          return new StringBuffer().append("\"").append(token).append("\"").toString();
      }
      return new StringBuffer().append("bad token type ").append(type).toString();
    }
  }
}
