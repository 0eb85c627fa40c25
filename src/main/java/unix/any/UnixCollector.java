package unix.any;

import any.common.StreamSucker;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.JACException;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;
import com.ibm.jacx.AbstractCollector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * <p>
 * Abstract base class for UNIX collectors.
 * 
 */
public abstract class UnixCollector extends AbstractCollector {
	/**
	 * Constant for space unix command delimiter parameter.
	 */
	protected static final String SPACE = " ";

	/**
	 * Constant for equal sign unix command delimiter parameter.
	 */
	protected static final String EQUAL = "=";

	/**
	 * Constant for double quote unix command delimiter parameter.
	 */
	protected static final String QUOTE = "\"";

	/**
	 * Constant for single quote unix command delimiter parameter.
	 */
	protected static final String SINGLE_QUOTE = "'";

	/**
	 * Constant for unix shell command;
	 */
	protected static final String UNIX_SHELL = "/bin/sh";

	/**
	 * Constant for shell flag unix command parameter.
	 */
	protected static final String SHELL_FLAG = "-c";

	/**
	 * Constant for unix locale setting.
	 */
	protected static final String UNIX_LOCALE = "LANG=C";

	/**
	 * Constant for unix95 locale setting.
	 */
	protected static final String UNIX95_LOCALE = "UNIX95=y LANG=C";

	/**
	 * Constant for set normal exit code from process.
	 */
	protected static final int NORMAL_EXIT_CODE = 0;

	/**
	 * Constant for <i>prepareReturnMessages</i> method name.
	 */
	private static final String PREPARE_MESSAGES_METHOD_NAME = "prepareReturnMessages()";

	/**
	 * Constant for <i>formEmptyRunContext</i> method name.
	 */
	private static final String FORM_EMPTY_RUN_CONTEXT_METHOD_NAME = "formEmptyRunContext()";

	/**
	 * Constant for <i>removeNullOrEmptyValues</i> method name.
	 */
	private static final String REMOVE_VALUE_METHOD_NAME = "removeNullOrEmptyValues()";

	/**
	 * Constant for <i>getUnixCommand</i> method name.
	 */
	private static final String GET_UNIX_COMMAND_METHOD_NAME = "getUnixCommand()";

	/**
	 * Constant for <i>getOutputFromCommand</i> method name.
	 */
	private static final String GET_OUTPUT_FROM_COMMAND_METHOD_NAME = "getOutputFromCommand()";

	/**
	 * Constant for <i>readFile</i> method name.
	 */
	private static final String READ_FILE_METHOD_NAME = "readFile()";

	/**
	 * Constant for release message.
	 */
	protected static final String RELEASE_MSG = "Release: ";

	/**
	 * Constant for ending execution message.
	 */
	protected static final String END_EXEC_MSG = "ending execution";

	/**
	 * Constant for dash message.
	 */
	protected static final String DASH_MSG = " - ";

	/**
	 * Constant for exception message.
	 */
	protected static final String EXCEPTION_MSG = "Exception during collector instance execution: ";

	/**
	 * Constant for running command message.
	 */
	protected static final String RUN_COMMAND_MSG = "Running command: ";

	/**
	 * Constant for reading file message.
	 */
	protected static final String READ_FILE_MSG = "Reading file: ";

	/**
	 * Constant for read line message.
	 */
	protected static final String READ_LINE_MSG = "Read line: ";

	/**
	 * Constant for read error line message.
	 */
	protected static final String READ_ERROR_LINE_MSG = "Read error line: ";

	/**
	 * Constant for process line message.
	 */
	protected static final String PROCESS_LINE_MSG = "Process line: ";

	/**
	 * Constant for message catalog entry for unexpected exception.
	 */
	protected static final String HCVHC0000E = "HCVHC0000E";

	/**
	 * Constant for message catalog entry for file reading.
	 */
	protected static final String HCVHC0002E = "HCVHC0002E";

	/**
	 * Constant for message catalog entry for running unix command.
	 */
	protected static final String HCVHC0006E = "HCVHC0006E";

	/**
	 * Constant for message catalog entry for reading output from unix command.
	 */
	protected static final String HCVHC0007E = "HCVHC0007E";

	/**
	 * <code>Logger</code> instance.
	 */
	private static Logger log = Logger.getLogger(UnixCollector.class);

	/**
	 * Shared by all collectors in the process: addMessage on any instance changes the text every
	 * other instance sees for that ID.
	 */
	private static Hashtable messages = new Hashtable();

	static {
		messages
				.put(HCVHC0000E,
						"The {0} collector encountered an exception in the {1} method.  The following exception was not handled: {2}.");
		messages.put(HCVHC0002E, "An error occurred reading the file {0}");
		messages.put(HCVHC0006E, "An error occurred running the {0} command.");
		messages
				.put(HCVHC0007E,
						"An error occurred while reading the output from the {0} command.");
	}

	/**
	 * Name of the concrete collector class.
	 */
	protected final String COLLECTOR_NAME = this.getClass().getName();

	/**
	 * Constant for common component message catalog.
	 */
	protected static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

	/**
	 * Operating system name, as reported by the os.name property.
	 */
	private String osName = null;

	/**
	 * <p>
	 * Construct an <code>instance</code> of this class.
	 * </p>
	 * 
	 * 
	 */
	public UnixCollector() {
		super();
		// Read once here; getUnixCommand compares it to "HP-UX" exactly.
		osName = System.getProperty("os.name");
	}

	/**
	 * <p>
	 * Start this <code>UnixCollector</code>.
	 * </p>
	 * 
	 * @throws JACException
	 *             if an error occurs.
	 */
	public void start() throws JACException {
		super.start();
	}

	protected String getOsName() {
		return osName;
	}

	/**
	 * <p>
	 * Prepare messages to be returned from all UNIX collectors.
	 * 
	 * @param theTableNames
	 *            list of table names to be used for message initilization.
	 * 
	 * @return Message[] instance array.
	 */
	protected Message[] prepareReturnMessages(String[] theTableNames) {
		logMethodEntry(log, PREPARE_MESSAGES_METHOD_NAME);

		Message[] returnMessages = null;

		returnMessages = new Message[theTableNames.length];

		String[] headers = null;

		Vector[] columns = new Vector[theTableNames.length];

		// Table i of getTables must describe theTableNames[i], and there must be at least as many
		// tables as names.
		CollectorV2.CollectorTable[] tables = getTables();

		for (int i = 0; i < theTableNames.length; i++) {
			returnMessages[i] = new Message(theTableNames[i]);

			columns[i] = tables[i].getColumns();
			headers = new String[columns[i].size()];

			for (int j = 0; j < columns[i].size(); j++) {
				headers[j] = ((CollectorV2.CollectorTable.Column) columns[i].elementAt(j))
						.getName();
			}
			// Row 0 of each message is the header of column names in column order;
			// formEmptyRunContext relies on it being the only row when nothing was collected.
			returnMessages[i].getDataVector().addElement(headers);

		}

		logMethodExit(log, PREPARE_MESSAGES_METHOD_NAME);

		return returnMessages;
	}

	/**
	 * <p>Removes null or empty values from a List representing a line from output 
	 * of a unix command.
	 * 
	 * @param theValues the list to inspect for null or empty values.
	 * 
	 * 
	 */
	protected void removeNullOrEmptyValues(List theValues) {
		logMethodEntry(log, REMOVE_VALUE_METHOD_NAME);

		String s;
		// Stepping i back after a removal rechecks the element that moved into slot i. Example:
		// ["a", "", " ", "b"] becomes ["a", "b"]; whitespace-only counts as empty. Every element
		// must be a String or null.
		for (int i = 0; i < theValues.size(); i++) {
			s = (String) theValues.get(i);
			if (s == null || s.trim().length() == 0) {
				theValues.remove(i);
				i--;
			}
		}

		logMethodExit(log, REMOVE_VALUE_METHOD_NAME);
	}

	/**
	 * <p>Forms the "empty" run context for any table that had no records processed.
	 * 
	 * @param theMessages the previously intialized Message[] instance.
	 * 
	 * @return Message[].
	 */
	protected Message[] formEmptyRunContext(Message[] theMessages) {
		logMethodEntry(log, FORM_EMPTY_RUN_CONTEXT_METHOD_NAME);
		Object[] row = null;
		CollectorV2.CollectorTable[] tables = getTables();
		for (int i = 0; i < theMessages.length; i++) {
			// A size of one means only the header row is present. Such a table gets one row of
			// nulls, one per column, e.g. three columns give {null, null, null}; tables with data
			// are left alone. Message i must belong to table i.
			if (theMessages[i].getDataVector().size() == 1) {
				row = new Object[tables[i].getColumns().size()];
				theMessages[i].getDataVector().add(row);
			}
		}

		logMethodExit(log, FORM_EMPTY_RUN_CONTEXT_METHOD_NAME);
		return theMessages;
	}

	/**
	 * <p>Generates the array of String needed to execute the UNIX command specified.
	 * 
	 * @param aCommand the unix command to be run.
	 * @param aParam the option list of parameters to pass to the unix command.
	 * 
	 * @return String[].
	 */
	protected String[] getUnixCommand(String aCommand, String aParam) {
		logMethodEntry(log, GET_UNIX_COMMAND_METHOD_NAME);
		String[] cmdArr = null;
		// The command runs through /bin/sh -c, so it and aParam form one shell line and the shell
		// handles their quoting, wildcards and redirection. The LANG=C prefix applies to that
		// command only and keeps its output in the C locale. Example: "ps", "-ef" gives
		// {"/bin/sh", "-c", "LANG=C ps -ef"}; on HP-UX the line also sets UNIX95=y.
		if (aParam != null) {
			if (osName.equals("HP-UX")) {
				cmdArr = new String[] {
						UNIX_SHELL,
						SHELL_FLAG,
						UNIX95_LOCALE + SPACE + aCommand + SPACE + aParam };
			} else {
				cmdArr = new String[] { UNIX_SHELL, SHELL_FLAG,
						UNIX_LOCALE + SPACE + aCommand + SPACE + aParam };
			}
		} else {
			if (osName.equals("HP-UX")) {
				cmdArr = new String[] { UNIX_SHELL, SHELL_FLAG,
						UNIX95_LOCALE + SPACE + aCommand };
			} else {
				cmdArr = new String[] { UNIX_SHELL, SHELL_FLAG,
						UNIX_LOCALE + SPACE + aCommand };
			}
		}

		logMethodExit(log, GET_UNIX_COMMAND_METHOD_NAME);
		return cmdArr;
	}

	/**
	 * <p>Executes the string array of unix commands.  If theLines and theErrors parm
	 * references are not <code>null</code>, the results of the unix command will be
	 * placed into persisted in these lists.
	 * 
	 * @param anCmdArr the unix command string array to run.
	 * @param theLines the <code>List</code> used to persist the results from the unix command.
	 * @param theErrors a <code>List</code> used to persist any errors encountered during
	 * processing.
	 * 
	 * @return int.
	 * 
	 * @throws LocalizedException the LocalizedException if an error occurs.
	 */
	protected final int getOutputFromCommand(String[] anCmdArr, List theLines,
			List theErrors) throws LocalizedException {
		logMethodEntry(log, GET_OUTPUT_FROM_COMMAND_METHOD_NAME);

		int exitCode = NORMAL_EXIT_CODE;

		String cmd = "";

		Process process = null;

		BufferedReader br = null;

		InputStreamReader isr = null;

		InputStream is = null;

		String line = null;

		// Built only for logging and error messages; it ends with a trailing space.
		for (int i = 0; i < anCmdArr.length; i++) {
			cmd = cmd + anCmdArr[i] + SPACE;
		}

		logDebug(log, RUN_COMMAND_MSG + cmd);

		try {

			// A single element is split on whitespace by exec(String); more elements are passed as
			// the argument vector without further splitting.
			if (anCmdArr.length == 1) {
				process = Runtime.getRuntime().exec(anCmdArr[0]);
			} else {
				process = Runtime.getRuntime().exec(anCmdArr);
			}

			is = process.getInputStream();
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);

		} catch (IOException e) {
			// A launch failure adds the exception text to theErrors before HCVHC0006E is thrown.
			String msg = e.getMessage();
			if (theErrors != null) {
				theErrors.add(msg);
			}
			logException(log, e, GET_OUTPUT_FROM_COMMAND_METHOD_NAME);
			logMethodExit(log, GET_OUTPUT_FROM_COMMAND_METHOD_NAME);
			throw new LocalizedException(HCVHC0006E, COMMON_MESSAGE_CATALOG,
					getMessageText(HCVHC0006E), new Object[] { cmd });
		}

		try {

			// Read the error stream on a thread of its own, so that neither pipe fills
			List errorLines = new Vector();
			StreamSucker errorSucker = StreamSucker.eatErrorStream(process, READ_ERROR_LINE_MSG, errorLines);

			// Standard output is read to its end before waiting, so the child cannot block on a
			// full pipe; theLines may be null to discard it.
			while ((line = br.readLine()) != null) {
				logDebug(log, READ_LINE_MSG + line);
				if (theLines != null) {
					theLines.add(line);
				}
			}

			// The reader thread is joined only after the process ends, so all error lines have
			// been gathered. An error it recorded is rethrown and handled by the catches below.
			exitCode = process.waitFor();
			errorSucker.join();
			if (errorSucker.getError() != null) {
				throw errorSucker.getError();
			}

			// Error output reaches theErrors only on a non-zero exit; on success it is dropped. A
			// non-zero exit code is returned, not thrown.
			if (exitCode != NORMAL_EXIT_CODE) {
				if (theErrors != null) {
					theErrors.addAll(errorLines);
				}
			}

		} catch (IOException e) {
			logException(log, e, GET_OUTPUT_FROM_COMMAND_METHOD_NAME);
			logMethodExit(log, GET_OUTPUT_FROM_COMMAND_METHOD_NAME);
			throw new LocalizedException(HCVHC0007E, COMMON_MESSAGE_CATALOG,
							getMessageText(HCVHC0007E), new Object[] { cmd });
		} catch (Exception e) {
			// This also covers an interrupted waitFor, reported as HCVHC0000E with the exception
			// class name.
			logException(log, e, GET_OUTPUT_FROM_COMMAND_METHOD_NAME);
			logMethodExit(log, GET_OUTPUT_FROM_COMMAND_METHOD_NAME);
			throw new LocalizedException(HCVHC0000E, COMMON_MESSAGE_CATALOG,
							getMessageText(HCVHC0000E), new Object[] {
											COLLECTOR_NAME,
											GET_OUTPUT_FROM_COMMAND_METHOD_NAME,
											e.getClass().getName() });
		} finally {

			if (br != null) {
				try {
					br.close();
				} catch (final Exception ex) {
				}
			}

			if (isr != null) {
				try {
					isr.close();
				} catch (final Exception ex) {
				}
			}

			if (is != null) {
				try {
					is.close();
				} catch (final Exception ex) {
				}
			}

			// Runs on every path, including failed reads.
			if (process != null) {
				process.destroy();
			}

		}

		logMethodExit(log, GET_OUTPUT_FROM_COMMAND_METHOD_NAME);

		return exitCode;

	}

	/**
	 * <p>Reads the contents of the file, placing each line into an elements
	 * contained in a <code>List</code>.
	 * 
	 * @param aFileName the name of file to read.
	 * @param anIgnoreComments a boolean indicator which can be set to
	 * ignore comment lines; (<code>true</code>) or (<code>false</code>) 
	 * to include comment lines.
	 * 
	 * @return List.
	 * 
	 * @throws LocalizedException the LocalizedException if an error occurs.
	 */
	protected List readFile(String aFileName, boolean anIgnoreComments)
			throws LocalizedException {

		logMethodEntry(log, READ_FILE_METHOD_NAME);

		List lines = new Vector();

		BufferedReader br = null;

		FileReader fr = null;

		File file = null;

		file = new File(aFileName);

		// A missing or unreadable file throws HCVHC0002E instead of returning null.
		if (file.exists() && file.canRead()) {

			logDebug(log, READ_FILE_MSG + aFileName);

			try {
				String line = null;

				fr = new FileReader(aFileName);
				br = new BufferedReader(fr);

				while ((line = br.readLine()) != null) {
					logDebug(log, READ_LINE_MSG + line);
					// A comment line is one whose first non-blank character is "#"; other lines,
					// blank ones included, are always kept.
					if (line.trim().startsWith("#")) {
						if (!anIgnoreComments) {
							lines.add(line);
						}
					} else {
						lines.add(line);
					}

				}
			} catch (IOException e) {
				logException(log, e, READ_FILE_METHOD_NAME);
				logMethodExit(log, READ_FILE_METHOD_NAME);
				throw new LocalizedException(HCVHC0002E, READ_FILE_METHOD_NAME,
						getMessageText(HCVHC0002E), new Object[] { aFileName });
			} catch (Exception e) {
				logException(log, e, READ_FILE_METHOD_NAME);
				logMethodExit(log, READ_FILE_METHOD_NAME);
				throw new LocalizedException(HCVHC0000E, COMMON_MESSAGE_CATALOG,
								getMessageText(HCVHC0000E), new Object[] {
												COLLECTOR_NAME,
												READ_FILE_METHOD_NAME,
												e.getClass().getName() });
			} finally {
				if (fr != null) {
					try {
						fr.close();
					} catch (final Exception ex) {
					}
				}

				if (br != null) {
					try {
						br.close();
					} catch (final Exception ex) {
					}
				}
			}

			// Callers get null, not an empty list, when no line was kept, e.g. a file of only
			// comments read with anIgnoreComments true.
			if (lines.size() == 0) {
				lines = null;
			}

			logMethodExit(log, READ_FILE_METHOD_NAME);

			return lines;
		} else {
			logMethodExit(log, READ_FILE_METHOD_NAME);
			throw new LocalizedException(HCVHC0002E, READ_FILE_METHOD_NAME,
					getMessageText(HCVHC0002E), new Object[] { aFileName });
		}

	}

	protected void addMessage(String aMessageID, String aMessageText) {
		messages.put(aMessageID, aMessageText);
	}

	/* utility methods */

	/**
	 * Entry into a method
	 * 
	 * @param aMethodName
	 *            the name of the method
	 */
	public void logMethodEntry(Logger aLogger, String aMethodName) {
		entry(this, aMethodName);
		if (aLogger.isDebugEnabled()) {
			aLogger.debug(aMethodName + DASH_MSG + "starting execution");
		}
	}

	/**
	 * Exit from a method without return value
	 * 
	 * @param aMethodName
	 *            the name of the specified method.
	 */
	public void logMethodExit(Logger aLogger, String aMethodName) {
		exit(this, aMethodName);
		if (aLogger.isDebugEnabled()) {
			aLogger.debug(aMethodName + DASH_MSG + END_EXEC_MSG);
		}
	}

	/**
	 * Log exception
	 * 
	 * @param anException
	 *            the exception to be traced
	 * @param aMethodName
	 *            the name of the specified method.
	 */
	public void logException(Logger aLogger, Throwable anException,
			String aMethodName) {
		stackTrace(anException, this, aMethodName);
		if (aLogger.isEnabledFor(Priority.ERROR)) {
			aLogger.error(EXCEPTION_MSG + anException);
			// The stack trace goes in a second error entry after the summary line.
			StringWriter sw = new StringWriter();
			PrintWriter pw = null;
			try {
				pw = new PrintWriter(sw);
				anException.printStackTrace(pw);
				aLogger.error(sw.toString());
				pw.close();
			} catch (final Exception ex) {
				// empty catch block
			}
		}
	} // logException()

	/**
	 * Log localized exception
	 * 
	 * @param aLogger
	 *            the Logger to use
	 * @param anException
	 *            the exception to be traced
	 * @param aMethodName
	 *            the name of the specified method.
	 */
	protected void logLocalizedException(Logger aLogger,
			LocalizedException anException, String aMethodName) {
		stackTrace(anException, this, aMethodName);
		if (aLogger.isEnabledFor(Priority.ERROR)) {

			String msgKey = anException.getMessageKey();
			String msg = anException.getDefaultMessage();
			Object[] params = anException.getMessageParameters();

			// Formatting is skipped when there is no placeholder, so plain text keeps its
			// apostrophes, which MessageFormat would treat as quotes. Example: "can't open" stays
			// as is.
			if (msg.indexOf("{") != -1) {
				msg = java.text.MessageFormat.format(msg, params);
			}

			msg = msgKey + SPACE + msg;

			aLogger.error(EXCEPTION_MSG + msg);
		}
	} // logLocalizedException()

	/**
	 * Log fatal message
	 * 
	 * @param aLogger
	 *            the logger instance to use
	 * @param aMessageID
	 *            the message id
	 * @param theParams
	 *            the optional parameters for the message
	 */
	protected Message[] logFatal(Logger aLogger, String aMessageID,
			Object[] theParams) {
		Message[] message = null;
		String text = "";
		// An unknown ID returns null and still logs the fatal line, with empty text.
		if (messages.containsKey(aMessageID)) {
			text = (String) messages.get(aMessageID);
			if (text.indexOf("{") != -1) {
				text = java.text.MessageFormat.format(text, theParams);
			}
			message = new Message[] { errorMessage(aMessageID + ":" + SPACE
					+ text) };
		}

		aLogger.fatal("Execution of collector instance has failed: "
				+ aMessageID + SPACE + text);

		return message;
	} // logFatal()

	/**
	 * Log localized fatal message
	 * 
	 * @param aLogger
	 *            the logger instance to use
	 * @param anException
	 *            the exception being logged
	 */
	protected Message[] logFatal(Logger aLogger,
			LocalizedException anException) {
		Message[] message = null;

		String msgKey = anException.getMessageKey();
		String msg = anException.getDefaultMessage();
		Object[] params = anException.getMessageParameters();

		if (msg.indexOf("{") != -1) {
			msg = java.text.MessageFormat.format(msg, params);
		}

		msg = msgKey + SPACE + msg;

		// The returned message is built from the exception itself; msg is used only for the log
		// line.
		message = new Message[] { errorMessage(anException) };

		aLogger.fatal("Execution of collector instance has failed: " + msg);

		return message;
	} // logFatal()

	/**
	 * Log message
	 * 
	 * @param aLogger
	 *            the logger to use
	 * @param aMessageID
	 *            the message identification
	 * @param theParams
	 *            optional message parameters
	 * @param aPriority
	 *            the priority for the message
	 */
	protected void logMessage(Logger aLogger, String aMessageID,
			Object[] theParams, Priority aPriority) {
		String text = "";
		// Unknown IDs log with empty text; the parameters are still passed on.
		if (messages.containsKey(aMessageID)) {
			text = (String) messages.get(aMessageID);
			if (text.indexOf("{") != -1) {
				text = java.text.MessageFormat.format(text, theParams);
			}
		}

		super.logMessage(aMessageID, COMMON_MESSAGE_CATALOG, text, theParams);
		aLogger.log(aPriority, aMessageID + SPACE + text);
	} // logMessage()

	/**
	 * Log message
	 * 
	 * @param aLogger
	 *            the logger to use
	 * @param aMessage
	 *            the message text
	 * @param aPriority
	 *            the priority for the message
	 */
	public void logMessage(Logger aLogger, String aMessage, Priority aPriority) {
		if (aLogger.isEnabledFor(aPriority)) {
			aLogger.log(aPriority, aMessage);
		}
	} // logMessage()

	/**
	 * Log debugging output
	 * 
	 * @param aLogger
	 *            the logger to use
	 * @param aMessage
	 *            the debugging text
	 */
	public void logDebug(Logger aLogger, String aMessage) {
		if (aLogger.isDebugEnabled()) {
			aLogger.debug(aMessage);
		}
	} // logDebug()

	/**
	 * Log informational message
	 * 
	 * @param aLogger
	 *            the logger to use
	 * @param anInfo
	 *            the informational message
	 */
	protected void logInfo(Logger aLogger, String anInfo) {
		if (aLogger.isInfoEnabled()) {
			aLogger.info(anInfo);
		}
	} // logInfo()

	protected String getMessageText(String aMessageID) {
		String text = "";
		// Unknown IDs give an empty string, never null.
		if (messages.containsKey(aMessageID)) {
			text = (String) messages.get(aMessageID);
		}
		return text;
	}
}
