/*
 * Exercises the UnixCollector helpers through a FileSearchV1 that is started before each test.
 * They cover building a shell command, running it to collect its output lines, error lines and
 * exit code, reading a file with or without comment lines, preparing a message for each table,
 * filling empty tables, and building ERROR_LOG messages by message id.
 */
package unix.any;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The UnixCollector helpers that UNIX collectors rest on, called on a FileSearchV1.
 */
public class UnixCollectorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final FileSearchV1 collector = new FileSearchV1();

	private final Logger log = Logger.getLogger(UnixCollectorTest.class);

	@Before
	public void start() throws Exception {
		collector.start();
	}

	@Test(timeout = 30000)
	public void runsAUnixCommandAndCollectsItsOutputOrErrors() throws Exception {
		String[] cmd = collector.getUnixCommand("echo", "one; echo two");
		// The command and its argument are joined with a space and run by /bin/sh -c with LANG=C,
		// so the ';' in the argument starts a second command.
		assertArrayEquals(new String[] { "/bin/sh", "-c", "LANG=C echo one; echo two" }, cmd);
		List lines = new ArrayList();
		List errors = new ArrayList();
		assertEquals(0, collector.getOutputFromCommand(cmd, lines, errors));
		assertEquals(Arrays.asList("one", "two"), lines);
		assertTrue(errors.isEmpty());

		lines.clear();
		// The exit status is returned, with standard output and standard error kept in separate
		// lists.
		int rc = collector.getOutputFromCommand(collector.getUnixCommand("echo out; echo bad >&2; exit 3", null),
				lines, errors);
		assertEquals(3, rc);
		assertEquals(Arrays.asList("out"), lines);
		assertEquals(Arrays.asList("bad"), errors);

		// more than a pipe holds on the stream that is read last, or not kept
		lines.clear();
		errors.clear();
		// 30000 lines to standard error is more than a pipe holds, so the call returns only if
		// both streams are drained while the process runs. The last call passes null lists, and
		// the output is simply not kept.
		assertEquals(1, collector.getOutputFromCommand(collector.getUnixCommand("seq 30000 >&2; echo out; exit 1", null),
				lines, errors));
		assertEquals(Arrays.asList("out"), lines);
		assertEquals(30000, errors.size());
		assertEquals(0, collector.getOutputFromCommand(collector.getUnixCommand("seq 30000", null), null, null));
	}

	@Test
	public void readsAFileWithOrWithoutComments() throws Exception {
		File f = tmp.newFile("r.conf");
		FileWriter w = new FileWriter(f);
		w.write("  # comment\nvalue\n");
		w.close();
		// With true, a line whose first non-blank character is '#' is dropped.
		assertEquals(Arrays.asList("value"), collector.readFile(f.getPath(), true));
		assertEquals(Arrays.asList("  # comment", "value"), collector.readFile(f.getPath(), false));
		try {
			collector.readFile(new File(tmp.getRoot(), "missing").getPath(), false);
			fail("a missing file was read");
		} catch (LocalizedException e) {
			// A missing file raises a LocalizedException with id HCVHC0002E rather than returning
			// an empty list.
			assertEquals("HCVHC0002E", e.getMessageKey());
		}
	}

	@Test
	public void preparesMessagesAndFillsEmptyTables() {
		Message[] messages = collector.prepareReturnMessages(new String[] { "UNIX_FILE_SEARCH_V1" });
		assertEquals("UNIX_FILE_SEARCH_V1", messages[0].getTable());
		// The first row of the prepared message holds the table's column names.
		assertArrayEquals(new Object[] { "FILENAME", "SEARCHSTRING", "LINE" },
				(Object[]) messages[0].getDataVector().get(0));
		collector.formEmptyRunContext(messages);
		assertEquals(2, messages[0].getDataVector().size());
		// An empty table gets one record of nulls, one for each column.
		assertArrayEquals(new Object[3], (Object[]) messages[0].getDataVector().get(1));
		// a table that has records is left as it is
		collector.formEmptyRunContext(messages);
		assertEquals(2, messages[0].getDataVector().size());
	}

	@Test
	public void logFatalReturnsAnErrorForKnownMessages() {
		Message[] messages = collector.logFatal(log, "HCVHC0002E", new Object[] { "x.conf" });
		assertEquals("ERROR_LOG", messages[0].getTable());
		// The id column is null, and the text starts with the id followed by ": ".
		assertArrayEquals(new Object[] { null, "HCVHC0002E: An error occurred reading the file x.conf" },
				(Object[]) messages[0].getDataVector().get(1));
		// An id that has no known text gives null instead of a message.
		assertNull(collector.logFatal(log, "HCVXX9999E", null));
	}
}
