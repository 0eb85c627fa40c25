package unix.any;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

import unix.any.filesearch.FileSearchUtils;

/*******************************************************************************
 * 
 * The FileSearchV1 collector searches a file for a string and returns the
 * lines of the file that contain the string. Case insensitive searching
 * is allowed using the IGNORECASE parameter. Comment lines can be excluded 
 * using the COMMENT_DELIM parameter and line continuation indicator can be specified.
 * The collector uses the /bin/sed utility to perform the search.
 * 
 ******************************************************************************/
public class FileSearchV1 extends UnixCollector {
	private static final int RELEASE = 9;

	// Create the logger
	private static Logger log = org.apache.log4j.Logger
			.getLogger(FileSearchV1.class);

	private static final String[] TABLENAME = new String[] { "UNIX_FILE_SEARCH_V1" };

	private static final String DESCRIPTION = "Description: Searches a file for a string and returns the name of the file and the lines with the matching string.\n"
			+ "If the search string occurs on more than one line in the file, "
			+ "each occurrence is returned in a separate row.\n"
			+ " Command: /bin/sed \n" + " Default Parameters:\n" + "Parameter Name:\n" + " IGNORECASE Default Value: 1 (true) \n"
			+"COMMENT_DELIM Default Value: none\n"
			+"LINE_CONT_DELIM Default Value: none";

	/**
	 * Checks reach these names by index, so reordering them changes which parameter each check
	 * reads.
	 */
	private static final String[] PARAMETERS = new String[] { "FILENAME",
			"SEARCHSTRING", "IGNORECASE", "COMMENT_DELIM", "LINE_CONT_DELIM",
			"SEARCH_METHOD" };

	private static final String[] COMPATIBLE_OS = { "AIX", "HP-UX", "LINUX",
			"SUNOS"};

	/* Table layout definitions. */
    private static final CollectorTable.Column[][] TABLE_DEFINITION={{
		new CollectorTable.Column("FILENAME",Types.VARCHAR, 512, "not null"),
		new CollectorTable.Column("SEARCHSTRING",Types.VARCHAR, 128),
		new CollectorTable.Column("LINE",Types.VARCHAR, 4096),
	}};
	
	private static final String DEFAULT_SED = "/bin/sed";

	private final String COLLECTOR_NAME = getClass().getName();

	private static final String EXECUTE_METHOD_NAME = "executeV2()";

	private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

	/**
	 * The collector's own catalog is the class name followed by Messages.
	 */
	private final String COLLECTOR_MESSAGE_CATALOG = COLLECTOR_NAME
			+ "Messages";

	/**
	 * These values are matched against SEARCH_METHOD as their decimal strings.
	 */
	private static final short SEARCH_TYPE_NORMAL = 0;

	private static final short SEARCH_TYPE_WILDCARD = 1;
	
	private static final short SEARCH_TYPE_INDIRECT = 2;
	
	private static final short SEARCH_TYPE_INDIRECT_CONFIG_FILE = 3;
	
	private static final short SEARCH_TYPE_INDIRECT_COMMAND = 4;

	/**
	 * Gets a list of operating systems with which this collector is compatible.
	 * 
	 * @return String[] containing the operating system compatibility list
	 */
	public String[] getCompatibleOS() {
		return COMPATIBLE_OS;
	}

	/**
	 * Returns the release number for a collector.
	 * 
	 * @return the release number
	 */
	public int getReleaseNumber() {
		return RELEASE;
	}

	/**
	 * Gets the collector description.
	 * 
	 * @return The collector description
	 */
	public String getDescription() {
		return DESCRIPTION;
	}

	/**
	 * Gets the list of parameter names needed by this collector.
	 * 
	 * @return Vector containing the collector parameter name list
	 */
	public Vector getParameters() {
		// A new Vector is returned on every call, so callers can change it without touching
		// PARAMETERS.
		Vector params = new Vector();
		params.addAll(Arrays.asList(PARAMETERS));
		return params;
	}

	/**
	 * Gets a list of the tables in which this collector places data.
	 * 
	 * @return CollectorTable[] represents each table in which this collector
	 *         places data.
	 */
	public CollectorTable[] getTables() {
		final CollectorTable[] tables = new CollectorTable[TABLENAME.length];
		
		for (int i = 0; i < TABLENAME.length; i++) {
			tables[i] = new CollectorTable(TABLENAME[i]);
			for (int j = 0; j < TABLE_DEFINITION[i].length; j++) {
				tables[i].addColumn(TABLE_DEFINITION[i][j]);
			}
		}

		return tables;
	}

	/**
	 * Executes the collector
	 * 
	 * @return Messages[] containing information for the data vector
	 */
	public Message[] executeV2() {
		if (isNotInitialized) {
			initLog4j();
		}
		if (log.isDebugEnabled()) {
			log.debug(COLLECTOR_NAME + "." + " " + "Release: "
					+ getReleaseNumber());
		}
		File command = null;
		String commandStr = "";
		String[] cmdExec = null;
		

		try {
			logMethodEntry(log, EXECUTE_METHOD_NAME);
			// Verify the command specified is available
			command = new File(DEFAULT_SED);
			// sed must exist before any parameter is checked; otherwise only the missing-command
			// error is returned.
			if (!command.exists()) {
				return new Message[] { /* HCVHC0005E=The {0} command was not found. */
				errorMessage("HCVHC0005E", COMMON_MESSAGE_CATALOG,
						"The {0} command was not found.",
						new Object[] { DEFAULT_SED }) };
			}

			// Validate the FILENAME parameter (mandatory)
			Vector paramF = getParameterValues(PARAMETERS[0]);
			log.debug("Parameter: " + PARAMETERS[0]);
			this.removeNullEmptyValues(paramF);
			if (paramF.isEmpty()) {
				return new Message[] { /* Required parameter {0} is missing. */

				errorMessage("HCVHC0008E", COMMON_MESSAGE_CATALOG,
						"Required parameter {0} is missing.",
						new Object[] { PARAMETERS[0] }) };
			}

			// Validate the SEARCHSTRING parameter (mandatory)
			Vector paramS = getParameterValues(PARAMETERS[1]);
			log.debug("Parameter: " + PARAMETERS[1]);
			this.removeNullEmptyValues(paramS);
			if (paramS.isEmpty()) {
				return new Message[] { /* Required parameter {0} is missing. */

				errorMessage("HCVHC0008E", COMMON_MESSAGE_CATALOG,
						"Required parameter {0} is missing.",
						new Object[] { PARAMETERS[1] }) };
			}
			// Several search strings are allowed only with a single file, and several files only
			// with a single search string.
			if ((paramS.size() > 1) && (paramF.size() > 1))
			{
				return new Message[] { /* HCVHC0010E=Parameter {0} cannot have more than one value. */
						errorMessage("HCVHC0010E", COMMON_MESSAGE_CATALOG,
								"Parameter {0} cannot have more than one value.",
								new Object[] { PARAMETERS[1] }) };
			}
			
			for (int i = 0; i < paramS.size(); i++) {
				String value = (String) paramS.get(i);
				int idx = 0;
				// A backslash may only precede another backslash, ? or *. So "a\*b" is accepted,
				// while "a\n" or a trailing backslash is rejected. The regex translation below
				// relies on this.
				while ((idx = value.indexOf('\\', idx)) != -1) {
					idx++;
					if (value.length() > idx
							&& (value.charAt(idx) == '\\'
									|| value.charAt(idx) == '?' || value
									.charAt(idx) == '*')) {
						idx++;
					} else {
						return new Message[] { /*
						 * An incorrect value
						 * {0} for parameter {1}
						 * was specified.
						 * 
						 */
						errorMessage("HCVHC0030E", COMMON_MESSAGE_CATALOG,
								"An incorrect value {0} for parameter {1} was specified.",
								new Object[] { value, PARAMETERS[1] }) };
					}
				}
			}

			
			Vector paramI = getParameterValues(PARAMETERS[2]);
			log.debug("Parameter: " + PARAMETERS[2]);
			this.removeNullEmptyValues(paramI);
			// Check the value of the IGNORECASE parameter.
			if (!paramI.isEmpty()) {
				if (paramI.size() > 1) {
					return new Message[] { /*
					 * Parameter {0} cannot have
					 * more than one value.
					 */
					errorMessage("HCVHC0010E", COMMON_MESSAGE_CATALOG,
							"Parameter {0} cannot have more than one value.",
							new Object[] { PARAMETERS[2] }) };
				} else {
					String ignoreStr = (String) paramI.elementAt(0);
					if (!(ignoreStr.equals("1") || ignoreStr.equals("0"))) {
						return new Message[] { /*
						 * An incorrect value
						 * {0} for parameter {1}
						 * was specified.
						 * 
						 */
						errorMessage("HCVHC0030E", COMMON_MESSAGE_CATALOG,
								"An incorrect value {0} for parameter {1} was specified.",
								new Object[] { ignoreStr, PARAMETERS[2] }) };
					}
				}
			}
			
			Vector paramC = getParameterValues(PARAMETERS[3]);
			log.debug("Parameter: " + PARAMETERS[3]);
			this.removeNullEmptyValues(paramC);
			// Check the value of the COMMENT_DELIM parameter.
			if (paramC.size() > 1) {
				return new Message[] { /*
				 * Parameter {0} cannot have more than one value.
				 */
				errorMessage("HCVHC0010E", COMMON_MESSAGE_CATALOG,
						"Parameter {0} cannot have more than one value.",
						new Object[] { PARAMETERS[3] }) };
			}
			
			
			// Validate the set of line continuation indicator characters
			Vector paramL = getParameterValues(PARAMETERS[4]);
			log.debug("Parameter: " + PARAMETERS[4]);
			this.removeNullEmptyValues(paramL);
			// Check the value of the LINE_CONT_DELIM parameter.
			if (!paramL.isEmpty()) {
				if (paramL.size() > 1) {
					return new Message[] { /*
					 * Parameter {0} cannot have
					 * more than one value.
					 */
					errorMessage("HCVHC0010E", COMMON_MESSAGE_CATALOG,
							"Parameter {0} cannot have more than one value.",
							new Object[] { PARAMETERS[4] }) };
				} else {
					String lineConStr = (String) paramL.elementAt(0);
					if (lineConStr != null) {
						lineConStr = lineConStr.trim();
						// The trimmed delimiter must be exactly one of / \ $ ^ %.
						if (!(lineConStr.equals("/") ||
								lineConStr.equals("\\") || lineConStr.equals("$") || lineConStr
								.equals("^")|| lineConStr.equals("%"))) {
							return new Message[] { /*
							 * An incorrect value
							 * {0} for parameter {1}
							 * was specified.
							 * 
							 */
							errorMessage("HCVHC0030E", COMMON_MESSAGE_CATALOG,
									"An incorrect value {0} for parameter {1} was specified.",
									new Object[] { lineConStr, PARAMETERS[4] }) };
						}

						// Validate line continuation delimiter and comment delimiter
						if (paramC.size() > 0) {
							String commentChar = (String) paramC.elementAt(0);
							// Both values are compared trimmed, so " #" and "#" count as equal.
							if (lineConStr.trim().equals(commentChar.trim())) {
								return new Message[] { /*
								 * The COMMENT_DELIM and LINE_CONT_DELIM parameters must have different values.
								 */
								errorMessage("HCVUA0070E", COLLECTOR_MESSAGE_CATALOG,
										"The LINE_CONT_DELIM and COMMENT_DELIM parameters must have different values.") };
							}
						}
					}
				}
			}
			
			Vector paramSM = getParameterValues(PARAMETERS[5]);
			log.debug("Parameter: " + PARAMETERS[5]);
			this.removeNullEmptyValues(paramSM);
			// Check the value of the SEARCH_METHOD parameter.
			if (paramSM.size() > 1) {
				return new Message[] { /*
				 * Parameter {0} cannot have
				 * more than one value.
				 */
				errorMessage("HCVHC0010E", COMMON_MESSAGE_CATALOG,
						"Parameter {0} cannot have more than one value.",
						new Object[] { PARAMETERS[5] }) };
			}
			int searchMethod=SEARCH_TYPE_NORMAL;
			if (paramSM.size() > 0) {
				String smStr = (String) paramSM.elementAt(0);
				// Only the exact strings "0" to "4" are accepted, so Integer.parseInt below cannot
				// fail.
				if (!(smStr.equals(String.valueOf(SEARCH_TYPE_WILDCARD))
						|| smStr.equals(String.valueOf(SEARCH_TYPE_NORMAL))
						|| smStr.equals(String.valueOf(SEARCH_TYPE_INDIRECT))
						|| smStr.equals(String.valueOf(SEARCH_TYPE_INDIRECT_CONFIG_FILE))
						|| smStr.equals(String.valueOf(SEARCH_TYPE_INDIRECT_COMMAND)))) {
					return new Message[] { /*
					 * An incorrect value
					 * {0} for parameter {1}
					 * was specified.
					 * 
					 */
					errorMessage("HCVHC0030E", COMMON_MESSAGE_CATALOG,
							"An incorrect value {0} for parameter {1} was specified.",
							new Object[] { smStr, PARAMETERS[5] }) };
				}
				searchMethod = Integer.parseInt(smStr);
			}
			
			// Initialize the output structures
			Message[] stats = new Message[TABLENAME.length];
			Vector[] columns = new Vector[TABLENAME.length];
			CollectorTable[] tables = getTables();
			
			
			for (int i = 0; i < TABLENAME.length; i++) {
				stats[i] = new Message(TABLENAME[i]);
				columns[i] = tables[i].getColumns();
				String[] headers = new String[columns[i].size()];
				for (int j = 0; j < columns[i].size(); j++) {
					headers[j] = ((CollectorTable.Column) columns[i]
							.elementAt(j)).getName();
				}
				// The first element of each data vector is the header row of column names; data
				// rows follow.
				stats[i].getDataVector().addElement(headers);
			}

			// Now we have to execute the sed command to get the data
			String transformedFileName = null;
			BufferedReader pin = null;
			BufferedReader perror = null;
			Process pid = null;
			File tempFile = null;
			String lineConStr = null;
			String commentChar = null;
			String ignoreStr = null;
			int ignoreCase = 1;
			
			if (paramL.size() > 0) {
				lineConStr = (String) paramL.elementAt(0);	
			}
			if (lineConStr != null)
				lineConStr = "\\" + lineConStr.trim();
			
			if (paramC.size() > 0) {
				commentChar = (String) paramC.elementAt(0);
			}
			if(commentChar != null && commentChar.trim().equals(""))
				commentChar = null;
			
			if (paramI.size() > 0) {
			    ignoreStr = (String) paramI.elementAt(0);
			}
			if (ignoreStr != null) {
			    // Only "0" or "1" can reach here; with no IGNORECASE value, case is ignored.
			    ignoreCase = Integer.parseInt(ignoreStr);
			} else {
			    ignoreCase = 1;
			}
			
			
			for (int fileIndex = 0; fileIndex < paramF.size(); fileIndex++) {
				transformedFileName = paramF.elementAt(fileIndex).toString();
				
				ArrayList actualFileNames = new ArrayList();
				
				if (searchMethod==SEARCH_TYPE_NORMAL) {
				    // File names containing | are rejected for normal and wildcard searches.
				    if (transformedFileName == null || transformedFileName.indexOf("|")>=0){
						return new Message[] { /*
						 * An incorrect value
						 * {0} for parameter {1}
						 * was specified.
						 * 
						 */
						errorMessage("HCVHC0030E", COMMON_MESSAGE_CATALOG,
								"An incorrect value {0} for parameter {1} was specified.",
								new Object[] { transformedFileName, PARAMETERS[0] }) };
					}
					actualFileNames.add(transformedFileName);

				} else if (searchMethod==SEARCH_TYPE_WILDCARD) {

					if (transformedFileName == null || transformedFileName.indexOf("|")>=0){
						return new Message[] { /*
						 * An incorrect value
						 * {0} for parameter {1}
						 * was specified.
						 * 
						 */
						errorMessage("HCVHC0030E", COMMON_MESSAGE_CATALOG,
								"An incorrect value {0} for parameter {1} was specified.",
								new Object[] { transformedFileName, PARAMETERS[0] }) };
					}
					
					// Every name returned by the wildcard expansion is searched in turn.
					actualFileNames = FileSearchUtils.getActualNamesForWildcardSearch(transformedFileName);
					
				} else if (searchMethod==SEARCH_TYPE_INDIRECT) {
					String tempName = null;
					// Any failure to resolve the indirect name, or a blank result, is reported as
					// an incorrect FILENAME value.
					try {
						tempName = FileSearchUtils.getActualNameForIndirectSearch(transformedFileName);
					} catch (Exception p_e) {
						return new Message[] { /*
						 * An incorrect value
						 * {0} for parameter {1}
						 * was specified.
						 * 
						 */
						errorMessage("HCVHC0030E", COMMON_MESSAGE_CATALOG,
								"An incorrect value {0} for parameter {1} was specified.",
								new Object[] { transformedFileName, PARAMETERS[0] }) };
					}
					if (tempName == null || "".equals(tempName.trim())) {
						return new Message[] { /*
						 * An incorrect value
						 * {0} for parameter {1}
						 * was specified.
						 * 
						 */
						errorMessage("HCVHC0030E", COMMON_MESSAGE_CATALOG,
								"An incorrect value {0} for parameter {1} was specified.",
								new Object[] { transformedFileName, PARAMETERS[0] }) };
					}
					actualFileNames.add(tempName);

				} else if (searchMethod==SEARCH_TYPE_INDIRECT_CONFIG_FILE) {
					String tempName = null;
					try {
						tempName = FileSearchUtils.getActualNameForIndirectSearchStartFlag(transformedFileName,false);
					} catch (Exception p_e) {
						return new Message[] { /*
						 * An incorrect value
						 * {0} for parameter {1}
						 * was specified.
						 * 
						 */
						errorMessage("HCVHC0030E", COMMON_MESSAGE_CATALOG,
								"An incorrect value {0} for parameter {1} was specified.",
								new Object[] { transformedFileName, PARAMETERS[0] }) };
					}
					if (tempName == null || "".equals(tempName.trim())) {
						return new Message[] { /*
						 * An incorrect value
						 * {0} for parameter {1}
						 * was specified.
						 * 
						 */
						errorMessage("HCVHC0030E", COMMON_MESSAGE_CATALOG,
								"An incorrect value {0} for parameter {1} was specified.",
								new Object[] { transformedFileName, PARAMETERS[0] }) };
					}
					actualFileNames.add(tempName);

				} else if (searchMethod==SEARCH_TYPE_INDIRECT_COMMAND) {
					
					String tempName = null;
					try {
						tempName = FileSearchUtils.getActualNameForIndirectSearchStartFlag(transformedFileName,true);	
					} catch (Exception p_e) {
						return new Message[] { /*
						 * An incorrect value
						 * {0} for parameter {1}
						 * was specified.
						 * 
						 */
						errorMessage("HCVHC0030E", COMMON_MESSAGE_CATALOG,
								"An incorrect value {0} for parameter {1} was specified.",
								new Object[] { transformedFileName, PARAMETERS[0] }) };
					}
					if (tempName == null || "".equals(tempName.trim())) {
						return new Message[] { /*
						 * An incorrect value
						 * {0} for parameter {1}
						 * was specified.
						 * 
						 */
						errorMessage("HCVHC0030E", COMMON_MESSAGE_CATALOG,
								"An incorrect value {0} for parameter {1} was specified.",
								new Object[] { transformedFileName, PARAMETERS[0] }) };
					}
					actualFileNames.add(tempName);

				}
				/* Search each resolved file name; a missing file yields a row with only the file name. */
				String fileNameFromIterator = "";
				for (Iterator iFileNames = actualFileNames.iterator(); iFileNames.hasNext(); ) {
					fileNameFromIterator = (String)iFileNames.next();
					transformedFileName = fileNameFromIterator;
					
					File dataFile = new File(transformedFileName);
					// A missing file gets a row with only FILENAME set. SEARCHSTRING stays null
					// and no search runs.
					if (!dataFile.exists()) {
						Object[] record = new Object[columns[0].size()];
						record[0] = transformedFileName;
						stats[0].getDataVector().addElement(record);
						// go to the next file
						continue;
					}
					
					// Escape characters that the shell interprets inside double quotes
					int idx = 0;
					while (idx < transformedFileName.length()) {
						char ch = transformedFileName.charAt(idx);
						if (ch == '"' || ch == '\\' || ch == '$' || ch == '`') {
							transformedFileName = transformedFileName.substring(0, idx) + 
								"\\" + 
								transformedFileName.substring(idx);
							idx+=2;
						} else {
							idx++;
						}
					}
					transformedFileName = "\""+transformedFileName+"\"";

					for (int searchIndex = 0; searchIndex < paramS.size(); searchIndex++) {
						
						StringBuffer transformedSearchStr = null;
						String searchStr = paramS.elementAt(searchIndex).toString();
						if (ignoreCase == 1)
							transformedSearchStr = new StringBuffer(searchStr.toLowerCase());
						else
							transformedSearchStr = new StringBuffer(searchStr);
						// Turns the wildcard search string into a sed basic regular expression.
						// The characters / $ ^ and . get a backslash so they match literally. An
						// unescaped * becomes .* and an unescaped ? becomes a single dot. For
						// example, "a.b*" becomes "a\.b.*".
						for (idx = 0; idx < transformedSearchStr.length(); idx++) {
							switch (transformedSearchStr.charAt(idx)) {
							case '/':
							case '$':
							case '^':
							case '.': {
								transformedSearchStr.insert(idx, '\\');
								idx++;
								break;
							}
							case '*': {
								if (idx == 0) {
									transformedSearchStr.insert(0, '.');
									idx++;
								} else if (idx > 0
										&& transformedSearchStr
												.charAt(idx - 1) != '\\') {
									transformedSearchStr.insert(idx, '.');
									idx++;
								} else {
									// The * follows a backslash, so count the whole run of
									// backslashes before it; iCnt ends at run length plus one. An
									// even run (odd iCnt) is all escaped backslashes, so * is
									// still a wildcard: "a\\*" becomes "a\\.*". An odd run leaves
									// "\*", which sed matches as a literal star.
									int iCnt = 2;
									while ((idx - iCnt >= 0)
											&& transformedSearchStr
													.charAt(idx - iCnt) == '\\')
										iCnt++;
									if (iCnt % 2 != 0) {
										transformedSearchStr.insert(idx, '.');
										idx++;
									} else {
										transformedSearchStr.setCharAt(idx,
												'*');
									}
								}
								break;
							}
							case '?': {
								if (idx == 0) {
									transformedSearchStr.setCharAt(0, '.');
								} else if (idx > 0
										&& transformedSearchStr
												.charAt(idx - 1) != '\\') {
									transformedSearchStr.setCharAt(idx, '.');
								} else {
									// Same backslash count as for *. With an odd run, the escaping
									// backslash is deleted, because ? is already literal in a sed
									// basic expression: "a\?" becomes "a?". The index steps back
									// so the loop resumes after the ?.
									int iCnt = 2;
									while ((idx - iCnt >= 0)
											&& transformedSearchStr
													.charAt(idx - iCnt) == '\\')
										iCnt++;
									if (iCnt % 2 != 0) {
										transformedSearchStr
												.setCharAt(idx, '.');
									} else {
										transformedSearchStr
												.deleteCharAt(--idx);
									}
								}
								break;
							}
							default:
								break;
							}
						}

						String finalSearchString = null;
						// Each letter becomes a bracket pair so sed matches either case. For
						// example, "ab" becomes "[Aa][Bb]". This runs after escaping, and no
						// escape sequence contains a letter, so no escape is split.
						if (ignoreCase == 1) {
							StringBuffer szbf = new StringBuffer(
									transformedSearchStr.length() * 2);
							char achSearch[] = transformedSearchStr.toString()
									.toCharArray();
							String szCh = "";
							for (int iCnt = 0; iCnt < achSearch.length; iCnt++) {
								szCh = String.valueOf(achSearch[iCnt]);
								if (Character.isLetter(achSearch[iCnt])) {
									szbf.append("[")
											.append(szCh.toUpperCase()).append(
													szCh.toLowerCase()).append(
													"]");
								} else
									szbf.append(szCh);
							}
							finalSearchString = szbf.toString();
						} else
							finalSearchString = transformedSearchStr.toString();

						StringBuffer sbcmd = new StringBuffer(DEFAULT_SED);
						// With a continuation delimiter, a line ending in it is joined to the next
						// one: N appends the next line, the s command drops the delimiter and
						// newline, and t jumps back to join again. The search then runs on the
						// joined line.
						if (lineConStr != null) { 
							sbcmd.append(" -n -e :lbljoin -e '/").append(
									lineConStr).append("$/N; s/").append(
									lineConStr); 
							// A single quote cannot appear inside a shell single-quoted argument,
							// so the sed script goes to a temporary file passed with -f instead.
							if (finalSearchString.indexOf("'") > -1) {
								tempFile = File.createTempFile("jac_sed_", "cmd");
								PrintWriter out = new PrintWriter (new BufferedWriter(new FileWriter(tempFile))); 
								out.println("/"+finalSearchString+"/P");
								out.flush();
								out.close();
								sbcmd.append("\\n//;tlbljoin' -f ")
									.append(tempFile.getAbsolutePath()).append(" ");
							} else {
								sbcmd.append("\\n//;tlbljoin' -e '/").append(
									finalSearchString).append("/P' ");
							}
						}
						else {
							if (finalSearchString.indexOf("'") > -1) {
								tempFile = File.createTempFile("jac_sed_", "cmd");
								PrintWriter out = new PrintWriter (new BufferedWriter(new FileWriter(tempFile))); 
								out.println("/"+finalSearchString+"/P");
								out.flush();
								out.close();
								sbcmd.append(" -n -f ")
									.append(tempFile.getAbsolutePath()).append(" ");
							} else {
								sbcmd.append(" -n -e '/").append(finalSearchString)
									.append("/P' ");
							}
						}
						commandStr = sbcmd.append(transformedFileName)
								.toString();

						// The whole command goes to the shell as one argument, so the quoting
						// built above is read by the shell, not by exec.
						cmdExec = new String[] { UNIX_SHELL, SHELL_FLAG, commandStr };

						try {
							pid = Runtime.getRuntime().exec(cmdExec);
						} catch (IOException e) {
							stackTrace(e, this, EXECUTE_METHOD_NAME);
							return new Message[] { /*
							 * An error occurred
							 * running the {0}
							 * command.
							 * 
							 */
							errorMessage("HCVHC0006E", COMMON_MESSAGE_CATALOG,
									"An error occurred running the {0} command.",
									new Object[] { DEFAULT_SED }) };
						}
						try {
							// Process the output
							pin = new BufferedReader(new InputStreamReader(pid
									.getInputStream()));

							String line = null;
							int matchCnt = 0;
							// Each output line is trimmed before the comment test, so indented
							// comment lines are dropped too.
							if ((line = pin.readLine()) != null) {
								do {
								line = line.trim();
								if (commentChar == null || !line.startsWith(commentChar)) {
									matchCnt++;
									Object[] record = new Object[columns[0].size()];
									// Rows carry the unescaped, unquoted file name.
									record[0] = fileNameFromIterator;
									record[1] = paramS.elementAt(searchIndex).toString();
									record[2] = line;
									stats[0].getDataVector().addElement(record);
								}
								//read the next line 
								} while ((line = pin.readLine()) != null);
							}
							// Every file and search string pair yields at least one row; with no
							// kept lines, LINE is null.
							if (matchCnt == 0) {
								// Insert a row
								Object[] record = new Object[columns[0].size()];
								record[0] = fileNameFromIterator;
								record[1] = paramS.elementAt(searchIndex).toString();
								record[2] = null;
								stats[0].getDataVector().addElement(record);
							}

							// Standard output is fully read before waiting, so sed cannot block on
							// a full pipe. Standard error is read only on a non-zero exit. That
							// exit returns an error and drops every row collected so far.
							int rc = pid.waitFor();
							if (rc != NORMAL_EXIT_CODE) {
								perror = new BufferedReader(
										new InputStreamReader(pid
												.getErrorStream()));
								StringBuffer errorLine = new StringBuffer("");
								while ((line = perror.readLine()) != null) {
									errorLine.append(line);
								}
								return new Message[] { /*
								 * The {0} command
								 * returned the
								 * following error
								 * message: {1}.
								 */
								errorMessage("HCVHC0004E", COMMON_MESSAGE_CATALOG,
									"The {0} command returned the following error message: {1}.",
									new Object[] { DEFAULT_SED, errorLine.toString() }) };
							}

						} catch (IOException e) {
							stackTrace(e, this, EXECUTE_METHOD_NAME);
							return new Message[] { /*
							 * An error occurred
							 * while reading the
							 * output from the {0}
							 * command.
							 * 
							 */
							errorMessage("HCVHC0007E", COMMON_MESSAGE_CATALOG,
									"An error occurred while reading the output from the {0} command.",
									new Object[] { DEFAULT_SED }) };
						} finally {
							if (perror != null) {
								try {
									perror.close();
								} catch (Exception ex) {
								}
							}
							if (pin != null) {
								try {
									pin.close();
								} catch (Exception ex) {
								}
							}
							// The field is cleared so a later search without a script file does
							// not delete it again.
							if (tempFile != null) {
								try {
									tempFile.delete();
									tempFile = null;
								} catch (Exception ex) {
								}
							}
							// Destroyed in finally so an early return or read failure leaves no
							// running sed.
							if (pid != null) {
								pid.destroy();
							}
						}
					}

				}
			}

			return stats;
		} catch (Exception e) {
			stackTrace(e, this, EXECUTE_METHOD_NAME);
			return new Message[] { /*
			 * The {0} collector encountered an exception in the {1} method. The
			 * following exception was not handled: {2}
			 */
			errorMessage("HCVHC0000E", COMMON_MESSAGE_CATALOG,
					"The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}",
					new Object[] { COLLECTOR_NAME, EXECUTE_METHOD_NAME,
							e.getClass().getName() }) };
		} finally {
			logMethodExit(log, EXECUTE_METHOD_NAME);
		}

	}

	/**
	 * This method will iterate through a Vector of Strings and remove any which
	 * are null or contain only whitespace.
	 * 
	 * @param p_Vector
	 *            the Vector of objects whose null or empty values are to be removed.
	 * 
	 */
	private void removeNullEmptyValues(Vector p_Vector) {

		String strObj = null;
		final String METHOD_NAME = "removeNullEmptyValues()";

		logMethodEntry(log, METHOD_NAME);
		// After a removal the index steps back so the element shifted into this slot is still
		// checked. For example, ["", "", "a"] becomes ["a"].
		for (int i = 0; i < p_Vector.size(); i++) {
			strObj = (String) p_Vector.elementAt(i);
			log.debug("Value from vector: "+strObj);
			if (strObj == null || strObj.trim().length() == 0) {
				/* Remove the element from Vector. */
				p_Vector.remove(i);
				/* Actual object has been removed, place index pointer back. */
				i--;
			}
		}
		logMethodExit(log, METHOD_NAME);
	}

}
