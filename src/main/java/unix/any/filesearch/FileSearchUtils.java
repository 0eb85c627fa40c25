package unix.any.filesearch;

import any.common.CollectorException;
import any.common.InputFixableStreamReader;
import any.common.StreamSucker;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Static helpers that run /bin/sh commands or walk directories to turn search expressions into
 * file names or values.
 */
public class FileSearchUtils
{
  private final static String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";
  private static Logger log = Logger.getLogger(FileSearchUtils.class);
  
  public FileSearchUtils()
  {
  }
  
  
  /**
   * Gets the value of the specified String in the specified file (fileName).
   * 
   * @param fileName
   * @param tag
   * @return the text after the first "=" of the first matching line, or an empty String
   * @throws CollectorException
   */
  public static String getFileTagValueFromFile(String fileName, String tag) throws CollectorException
  {
    String result = "";
    Process pid = null;
    
    String searchCommand = "/bin/grep " + tag + " " + fileName;
    pid = runArrayCommand(new String[] { "/bin/sh", "-c", searchCommand });
      
    ArrayList searchResult = readLines(pid);
    if (searchResult.size() > 0)
    {
      String line = (String)searchResult.get(0);
      // If the line holds no "=", indexOf gives -1 and the whole trimmed line is returned, so "KEY
      // = /opt/x" yields "/opt/x" but "KEY /opt/x" yields "KEY /opt/x".
      result = line.substring(line.indexOf("=")+1).trim();
    }
    if (pid != null)
    {
      // The process is destroyed only after readLines has read its output and waited for it.
      pid.destroy();
    }
    return result;
  }
  
  /**
   * Retrieves the list of filenames which match the specified String, using find
   * 
   * @param searchString
   * @return the found file names, empty if find did not succeed
   * @throws CollectorException
   */
  public static ArrayList getFileNamesFromSearch(String searchString) throws CollectorException
  {
    ArrayList result = new ArrayList();
    Process pid = null;
    pid = runArrayCommand(new String[] { "/bin/sh", "-c", "find "+searchString });
    
    result = readFindLines(pid);
    if (pid != null)
    {
      try
      {
        pid.destroy();
      } catch (Exception e) {}
    }
    return result;    
  }
  
  /**
   * Runs the specified command.
   * 
   * @param searchCommand
   * @return Process the started process.
   * @throws CollectorException
   */
  private static Process runArrayCommand(String[] searchCommand) throws CollectorException
  {
    try 
    {
      return Runtime.getRuntime().exec(searchCommand);  
    } catch (IOException e)
    {
      log.error("Error occured in runCommand : "+e);
      throw new CollectorException("HCVHC0006E", COMMON_MESSAGE_CATALOG,
                                     "An error occurred running the {0} command: {1}",
                                     new Object[] { searchCommand, e.getMessage() });
    }
  }
  
  /**
   * Reads the result of the specified process.
   * 
   * @param pid the process.
   * @return ArrayList the list of strings returned. 
   * @throws CollectorException
   */
  private static ArrayList readLines(Process pid) throws CollectorException
  {
    BufferedReader pin = null;
    ArrayList result = new ArrayList();
    try
    {
      // stderr is handed to StreamSucker before stdout is read, so the loop below reads only
      // stdout.
      StreamSucker.eatErrorStream(pid,"String err: ");
      pin = new BufferedReader(new InputFixableStreamReader(pid.getInputStream()));
      String line = null;
      if ((line = pin.readLine()) != null)
       {
         do
         {
           // Lines are trimmed, so callers never see leading or trailing blanks.
           result.add(line.trim());
         }
         while ((line = pin.readLine()) != null);
       }
       // Waiting only after stdout reaches end of stream keeps a child with more output than the
       // pipe holds from blocking before it can exit.
       int rc = pid.waitFor();
       if (rc > 1) // grep exits 1 when no line holds the tag
       {
         log.error("Error occured in readLines while waiting for a command execution");
         throw new CollectorException("HCVHC0004E", COMMON_MESSAGE_CATALOG,
                                        "An error occurred while reading the output.",
                                        new Object[] { } );                                     
       }
    }
    catch (IOException e)
    {
      log.error("Error occured in readLines : " + e.getMessage());
      throw new CollectorException("HCVHC0007E", COMMON_MESSAGE_CATALOG,
                                     "An error occurred while reading the output: ",
                                     new Object[] { e.getMessage() } );
    } catch (InterruptedException ie) 
    {
      log.error("Error occured in readLines : " + ie.getMessage());
      throw new CollectorException("HCVHC0007E", COMMON_MESSAGE_CATALOG,
                                     "An error occurred while reading the output: ",
                                     new Object[] { ie.getMessage() } );
    }
    finally
    {
      if (pin != null)
      {
        try
        {
         pin.close();
        } catch (Exception e) {}        
      }
    }
    
    return result;
  }

  /**
   * Reads the result of the specified process.
   * 
   * @param pid the process.
   * @return ArrayList the list of strings returned, empty if the process failed.
   * @throws CollectorException
   */
  private static ArrayList readFindLines(Process pid) throws CollectorException
  {
    BufferedReader pin = null;
    ArrayList result = new ArrayList();
    try
    {
      StreamSucker.eatErrorStream(pid,"String err: ");
      pin = new BufferedReader(new InputFixableStreamReader(pid.getInputStream()));
      String line = null;
      if ((line = pin.readLine()) != null)
       {
         do
         {
           result.add(line.trim());
         }
         while ((line = pin.readLine()) != null);
       }
       int rc = pid.waitFor();
       // Any non-zero exit from find discards every line already read, so one failing path empties
       // the whole result.
       if (rc == 0)
       {
         return result;
       }
       return new ArrayList();
    }
    catch (IOException e)
    {
      log.error("Error occured in readLines : " + e.getMessage());
      throw new CollectorException("HCVHC0007E", COMMON_MESSAGE_CATALOG,
                                     "An error occurred while reading the output: ",
                                     new Object[] { e.getMessage() } );
    } catch (InterruptedException ie) 
    {
      log.error("Error occured in readLines : " + ie.getMessage());
      throw new CollectorException("HCVHC0007E", COMMON_MESSAGE_CATALOG,
                                     "An error occurred while reading the output: ",
                                     new Object[] { ie.getMessage() } );
    }
    finally
    {
      if (pin != null)
      {
        try
        {
         pin.close();
        } catch (Exception e) {}        
      }
    }
  }  
   
  /**
   * Lists the files in the specified directory.
   * If recursive is true, the listing will extend to the sub directories.
   * 
   * @param dirName the directory name
   * @param recurs recursive flag
   * @return ArrayList the absolute names of the files found.
   */
  public static ArrayList retrieveFiles(String dirName, boolean recurs)
  {
    ArrayList result = new ArrayList();
    File directory = new File(dirName);
    if (!(directory.exists() && directory.isDirectory()))
    {
      return result;
    }
    File files[];    
    try
    {
      files = directory.listFiles();
      // A null from listFiles ends up in the catch below, which logs it and returns the names
      // gathered so far.
      for (int i=0; i < files.length ; i++)
      {
         // Names are built from the absolute path, so results are absolute even for a relative
         // dirName.
         String fileName = directory.getAbsolutePath() + File.separator + files[i].getName();
         // Directories themselves are never added; without recurs their contents are skipped
         // entirely.
         if (files[i].isDirectory())
         {
           if (recurs)
           {
             result.addAll(retrieveFiles(fileName, recurs));
           }

         }
         else
         {
           result.add(fileName);
         }
       }
    } catch (Exception e) 
    { 
      log.error("Error occured in retrieveFiles : " + e.getMessage());
    }
    return result;
  } 

  /**
   * Finds out the actual names of the item based on the name search syntax.
   * 
   * @param name The name to find out with the search syntax.
   * @return The actual names for the specified name.
   * @throws CollectorException
   */
  public static ArrayList getActualNamesForWildcardSearch(String name) throws CollectorException
  {
    ArrayList result = new ArrayList();
    if (name.endsWith("/*"))
    {
      result = retrieveFiles(name.substring(0,name.length() - 2),true);
    } else
    {
      if (name.endsWith("/**")) 
      {
        result = retrieveFiles(name.substring(0,name.length() - 3),false);
      }
      else
      {
        result = getFileNamesFromSearch(name);
        // With no match the pattern itself is returned, so the list always has at least one entry.
        if (result.isEmpty()) result.add(name);
      }
    }
    return result;
  }
  
  /**
   * Extracts the actual name from the specified String which is composed of
   * the file name to look for and the string it contains.
   * 
   * @param name The name to extract the value from.
   * @return The actual name for the specified name.
   * @throws CollectorException
   */
  public static String getActualNameForIndirectSearch(String name) throws CollectorException
  {
    String result = "";
    String fn = "";
    String ft = "";
    // Null, blank, or pipe-less input gives an empty String without running grep.
    if (name == null || "".equals(name.trim()) || name.indexOf("|") < 0)
    {
      return result;
    }
    // Only the first "|" splits, so "/etc/f.conf | KEY" searches /etc/f.conf for KEY.
    fn = name.substring(0,name.indexOf("|")).trim();
    try 
    {
      ft = name.substring(name.indexOf("|") + 1).trim();
    } catch (StringIndexOutOfBoundsException se)
    {
      return result;      
    }
    result = getFileTagValueFromFile(fn,ft);
    
    return result;
  } 
  
  /**
   * Extracts the actual name from the specified String or Command that contains
   * the file name or Command to execute, the tag to search for and a flag; the
   * value returned is the token that follows the flag in the matching line.
   * 
   * @param name The value to extract in find value form
   * @param isCommand true if the first part is a command to run instead of a file
   * @return The actual name for the specified name.
   * @throws CollectorException
   */
  public static String getActualNameForIndirectSearchStartFlag(String name, boolean isCommand) throws CollectorException
  {
    if (name == null || "".equals(name.trim()) || name.indexOf("|") < 0)
    {
      return null;
    }
    // Empty and blank parts are dropped, so "f||TAG|-p" still counts as three; for "f|TAG|-p" the
    // token after "-p" in the matching line is returned.
    ArrayList params = getTokens(name,"|");
    if (params.size() != 3)
    {
      return null;
    }
    String line = "";
    if (isCommand)
    {
      line = getFileTagValueFromCommandOutput((String)params.get(0),(String)params.get(1));
    } else
    {
      line = getFileTagValueFromFile((String)params.get(0),(String)params.get(1));
    }
    if (line != null && !"".equals(line))
    {
      ArrayList sr = getTokens(line," ");
      String tmp; 
      String flag = (String)params.get(2);
      Iterator i = sr.iterator();
      while (i.hasNext())
      {
        tmp = (String)i.next();
        // The first occurrence of the flag that has a token after it wins; a flag that ends the
        // line yields nothing.
        if (flag.equals(tmp) && i.hasNext())
        {
          return (String)i.next();
        }
      }
    }

    // Unlike getActualNameForIndirectSearch, this returns null rather than an empty String when
    // nothing is found.
    return null;
  } 
  
  /**
   * Runs the specified command and gets the value of the first output line
   * containing the specified tag.
   * 
   * @param cmd
   * @param tag
   * @return the text after the first "=" of the first matching line, or an empty String
   * @throws CollectorException
   */
  private static String getFileTagValueFromCommandOutput(String cmd, String tag) throws CollectorException
  {
    
    String result = "";
    Process pid = null;
    
    // The exit status of a pipeline is that of its last command, so readLines checks grep's status
    // rather than that of cmd.
    String searchCommand = cmd + " | grep " + tag;
    pid = runArrayCommand(new String[] { "/bin/sh", "-c", searchCommand });
      
    ArrayList searchResult = readLines(pid);
    if (searchResult.size() > 0)
    {
      String line = (String)searchResult.get(0);
      result = line.substring(line.indexOf("=")+1).trim();
    }
    if (pid != null)
    {
      pid.destroy();
    }
    return result;
  }
  
  /**
   * Every character of separator acts as a delimiter, and consecutive delimiters give no empty
   * tokens.
   */
  private static ArrayList  getTokens(String s, String separator)
  {
    ArrayList result = new ArrayList();
    StringTokenizer st = new StringTokenizer(s,separator);
    String tok;
    while (st.hasMoreTokens())
    {
      tok = ((String)st.nextElement()).trim();
      // Tokens that are only whitespace become empty after trim and are skipped.
      if (!"".equals(tok))
      {
        result.add(tok);
      }
    }
    return result;
  }
  
}
