/*
 * Runs FileSearchV1 and FileSearchV1test the way the host does, on files written into a temporary
 * folder made for each test, and compares what comes back as plain strings. The parameters are
 * handed in, start() and then executeV2() are called, and the single returned message is
 * flattened: its table name first, then each record's values joined by '|'. The tests cover how
 * search strings match, comment and continuation handling, search methods 1 to 4 for finding the
 * files, the test variant's table, and the ERROR_LOG row for each kind of rejected parameter.
 */
package unix.any;

import static org.junit.Assert.assertEquals;

import com.ibm.jac.Message;
import com.ibm.jacx.AbstractCollector;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import unix.any.filesearch.FileSearchUtils;

/**
 * Runs FileSearchV1 as the host does, on files written in a temporary folder.
 */
public class FileSearchV1JobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Hands the NAME=VALUE parameters to the collector, starts and runs it.
	 */
	private static Message[] run(AbstractCollector collector, String[] params) throws Exception {
		// Each parameter is split at its first '='. A name given twice gets two values, which is
		// what rejectsBadParameters relies on to trigger its "more than one value" errors.
		for (int i = 0; i < params.length; i++) {
			int eq = params[i].indexOf('=');
			collector.addParameterValue(params[i].substring(0, eq), params[i].substring(eq + 1));
		}
		// start() comes before executeV2(), as in the host, so that logging is set up before the
		// run.
		collector.start();
		return collector.executeV2();
	}

	/**
	 * The records of the only message, its table first, each row's values joined by '|'.
	 */
	private static List rows(Message[] messages) {
		// A run that fails returns one ERROR_LOG message instead of the result table, so exactly
		// one message is expected either way.
		assertEquals(1, messages.length);
		List rows = new ArrayList();
		rows.add(messages[0].getTable());
		// Index 0 of the data vector holds the column headers; the loop starts at 1, and the table
		// name takes the headers' place as element 0.
		for (int i = 1; i < messages[0].getDataVector().size(); i++) {
			Object[] row = (Object[]) messages[0].getDataVector().get(i);
			StringBuffer sb = new StringBuffer();
			for (int j = 0; j < row.length; j++) {
				// StringBuffer.append(Object) writes a null value as "null", which is why a file
				// or search string with no match reads as "...|null" in the expected rows.
				sb.append(j == 0 ? "" : "|").append(row[j]);
			}
			rows.add(sb.toString());
		}
		return rows;
	}

	/**
	 * The records of a FileSearchV1 run, sorted, for folders listed in no set order.
	 */
	private static List sortedRows(String[] params) throws Exception {
		List rows = rows(run(new FileSearchV1(), params));
		// Only the records are sorted, so the table name stays first. They sort as text:
		// "d/a.conf" < "d/c.txt" < "d/sub/b.conf", because 'c' comes before 's'.
		Collections.sort(rows.subList(1, rows.size()));
		return rows;
	}

	private File write(String name, String text) throws IOException {
		File f = new File(tmp.getRoot(), name);
		// Creates folders such as "d/sub" for nested names.
		f.getParentFile().mkdirs();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	@Test
	public void searchesAFileForEachSearchString() throws Exception {
		String f = write("s.txt", "alpha beta\nAlpha*Beta\nit's here\nwhat?\nwhat\n").getPath();
		// One row is returned for each matching line, grouped by search string in the order given.
		// By default case is ignored, so "alpha" also matches "Alpha*Beta". '?' and '*' act as
		// wildcards, and a backslash makes them literal. A search string that matches nothing
		// still gets a row with a null line.
		assertEquals(Arrays.asList("UNIX_FILE_SEARCH_V1",
				f + "|alpha|alpha beta", f + "|alpha|Alpha*Beta",
				f + "|a?pha*beta|alpha beta", f + "|a?pha*beta|Alpha*Beta",
				f + "|a\\*b|Alpha*Beta",
				f + "|it's|it's here",
				f + "|what\\?|what?",
				f + "|zzz|null"),
				rows(run(new FileSearchV1(), new String[] { "FILENAME=" + f, "SEARCHSTRING=alpha",
						"SEARCHSTRING=a?pha*beta", "SEARCHSTRING=a\\*b", "SEARCHSTRING=it's",
						"SEARCHSTRING=what\\?", "SEARCHSTRING=zzz" })));
		String missing = new File(tmp.getRoot(), "missing").getPath();
		// With IGNORECASE=0, "Alpha" matches only "Alpha*Beta". A file that isn't there still gets
		// a row, with null for both the search string and the line.
		assertEquals(Arrays.asList("UNIX_FILE_SEARCH_V1", f + "|Alpha|Alpha*Beta", missing + "|null|null"),
				rows(run(new FileSearchV1(), new String[] { "FILENAME=" + f, "FILENAME=" + missing,
						"SEARCHSTRING=Alpha", "IGNORECASE=0" })));
	}

	@Test
	public void dropsCommentLinesAndJoinsContinuedLines() throws Exception {
		String f = write("c.txt", "alpha one\n;alpha two\nkey = one \\\ntwo three\n").getPath();
		// The line starting with ';' gives no row. The line ending in '\' loses the backslash and
		// is joined to the next line, so "three" is found in "key = one two three".
		assertEquals(Arrays.asList("UNIX_FILE_SEARCH_V1", f + "|alpha|alpha one", f + "|three|key = one two three"),
				rows(run(new FileSearchV1(), new String[] { "FILENAME=" + f, "SEARCHSTRING=alpha",
						"SEARCHSTRING=three", "COMMENT_DELIM=;", "LINE_CONT_DELIM=\\" })));
	}

	@Test
	public void findsTheFilesOfAFolderOrAFindExpression() throws Exception {
		String a = write("d/a.conf", "port=1\n").getPath();
		String b = write("d/sub/b.conf", "port=2\n").getPath();
		String c = write("d/c.txt", "port=3\n").getPath();
		String d = new File(tmp.getRoot(), "d").getPath();
		assertEquals(Arrays.asList("UNIX_FILE_SEARCH_V1", a + "|port|port=1", c + "|port|port=3", b + "|port|port=2"),
				sortedRows(new String[] { "SEARCH_METHOD=1", "FILENAME=" + d + "/*", "SEARCHSTRING=port" }));
		assertEquals(Arrays.asList("UNIX_FILE_SEARCH_V1", a + "|port|port=1", c + "|port|port=3"),
				sortedRows(new String[] { "SEARCH_METHOD=1", "FILENAME=" + d + "/**", "SEARCHSTRING=port" }));
		assertEquals(Arrays.asList("UNIX_FILE_SEARCH_V1", a + "|port|port=1", b + "|port|port=2"),
				sortedRows(new String[] { "SEARCH_METHOD=1", "FILENAME=" + d + " -name \"*.conf\"",
						"SEARCHSTRING=port" }));
		// a find that fails leaves the expression itself, as a file that is not there
		assertEquals(Arrays.asList("UNIX_FILE_SEARCH_V1", d + "/none -name x|null|null"),
				sortedRows(new String[] { "SEARCH_METHOD=1", "FILENAME=" + d + "/none -name x",
						"SEARCHSTRING=port" }));
	}

	/**
	 * The timeout stops the run if method 4 hangs, as it would if the command's flood of error
	 * output were left unread.
	 */
	@Test(timeout = 30000)
	public void readsTheFileNameFromAFileOrACommand() throws Exception {
		String target = write("target.conf", "port=1\n").getPath();
		// The pointer file gives the target's name in two forms: as the whole value of CONF, and
		// as the word after "-f" in OPTS.
		String ptr = write("ptr", "CONF=" + target + "\nOPTS= -f " + target + " -v\n").getPath();
		List expected = Arrays.asList("UNIX_FILE_SEARCH_V1", target + "|port|port=1");
		// Method 2 takes "file|KEY" and uses KEY's value in that file as the name; method 3 takes
		// "file|KEY|flag" and uses the word after the flag.
		assertEquals(expected, rows(run(new FileSearchV1(), new String[] { "SEARCH_METHOD=2",
				"FILENAME=" + ptr + "|CONF", "SEARCHSTRING=port" })));
		assertEquals(expected, rows(run(new FileSearchV1(), new String[] { "SEARCH_METHOD=3",
				"FILENAME=" + ptr + "|OPTS|-f", "SEARCHSTRING=port" })));
		// the command writes more to standard error than a pipe holds
		assertEquals(expected, rows(run(new FileSearchV1(), new String[] { "SEARCH_METHOD=4",
				"FILENAME=seq 30000 >&2; cat " + ptr + "|OPTS|-f", "SEARCHSTRING=port" })));
	}

	@Test
	public void testVariantReportsIntoTestTables() throws Exception {
		String f = write("t.txt", "port=1\n").getPath();
		// The test variant reports into UNIX_FILE_SEARCH_T1 instead of UNIX_FILE_SEARCH_V1, but
		// its errors still go to ERROR_LOG.
		assertEquals(Arrays.asList("UNIX_FILE_SEARCH_T1", f + "|port|port=1"),
				rows(run(new FileSearchV1test(), new String[] { "FILENAME=" + f, "SEARCHSTRING=port" })));
		assertEquals(Arrays.asList("ERROR_LOG", "HCVHC0008E|Required parameter SEARCHSTRING is missing."),
				rows(run(new FileSearchV1test(), new String[] { "FILENAME=" + f })));
	}

	/**
	 * The ERROR_LOG row of a FileSearchV1 run.
	 */
	private static String error(String[] params) throws Exception {
		List rows = rows(run(new FileSearchV1(), params));
		assertEquals("ERROR_LOG", rows.get(0));
		// Two entries means the table name plus exactly one error record.
		assertEquals(2, rows.size());
		return (String) rows.get(1);
	}

	@Test
	public void rejectsBadParameters() throws Exception {
		assertEquals("HCVHC0008E|Required parameter FILENAME is missing.",
				error(new String[] { "SEARCHSTRING=a" }));
		// A value made only of blanks counts as missing.
		assertEquals("HCVHC0008E|Required parameter SEARCHSTRING is missing.",
				error(new String[] { "FILENAME=f", "SEARCHSTRING= " }));
		// Several FILENAME values or several SEARCHSTRING values are each accepted elsewhere; only
		// both together are rejected, with the error naming SEARCHSTRING.
		assertEquals("HCVHC0010E|Parameter SEARCHSTRING cannot have more than one value.",
				error(new String[] { "FILENAME=f", "FILENAME=g", "SEARCHSTRING=a", "SEARCHSTRING=b" }));
		// A backslash is accepted before '*' or '?' but not before a plain letter.
		assertEquals("HCVHC0030E|An incorrect value a\\b for parameter SEARCHSTRING was specified.",
				error(new String[] { "FILENAME=f", "SEARCHSTRING=a\\b" }));
		assertEquals("HCVHC0030E|An incorrect value 2 for parameter IGNORECASE was specified.",
				error(new String[] { "FILENAME=f", "SEARCHSTRING=a", "IGNORECASE=2" }));
		assertEquals("HCVHC0010E|Parameter COMMENT_DELIM cannot have more than one value.",
				error(new String[] { "FILENAME=f", "SEARCHSTRING=a", "COMMENT_DELIM=#", "COMMENT_DELIM=;" }));
		// "\\" is accepted as LINE_CONT_DELIM elsewhere, but "x" is rejected.
		assertEquals("HCVHC0030E|An incorrect value x for parameter LINE_CONT_DELIM was specified.",
				error(new String[] { "FILENAME=f", "SEARCHSTRING=a", "LINE_CONT_DELIM=x" }));
		assertEquals("HCVUA0070E|HCVUA0070E The LINE_CONT_DELIM and COMMENT_DELIM parameters must have different values.",
				error(new String[] { "FILENAME=f", "SEARCHSTRING=a", "COMMENT_DELIM=%", "LINE_CONT_DELIM=%" }));
		assertEquals("HCVHC0030E|An incorrect value 7 for parameter SEARCH_METHOD was specified.",
				error(new String[] { "FILENAME=f", "SEARCHSTRING=a", "SEARCH_METHOD=7" }));
		// Under the default search method, a '|' in FILENAME is rejected.
		assertEquals("HCVHC0030E|An incorrect value f|g for parameter FILENAME was specified.",
				error(new String[] { "FILENAME=f|g", "SEARCHSTRING=a" }));
	}

	@Test
	public void reportsFileNamesThatCannotBeResolvedOrSearched() throws Exception {
		String ptr = write("ptr", "OPTS= -f x\n").getPath();
		assertEquals("HCVHC0030E|An incorrect value " + ptr + "|NOPE for parameter FILENAME was specified.",
				error(new String[] { "SEARCH_METHOD=2", "FILENAME=" + ptr + "|NOPE", "SEARCHSTRING=a" }));
		// An unknown key resolves to the empty string, which the collector then rejects as an
		// incorrect FILENAME.
		assertEquals("", FileSearchUtils.getActualNameForIndirectSearch(ptr + "|NOPE"));
		assertEquals("HCVHC0030E|An incorrect value " + ptr + "|OPTS|-g for parameter FILENAME was specified.",
				error(new String[] { "SEARCH_METHOD=3", "FILENAME=" + ptr + "|OPTS|-g", "SEARCHSTRING=a" }));
		// Searching a folder under the default method fails in sed. Only the text up to ": " is
		// compared, because the rest is sed's own message.
		String row = error(new String[] { "FILENAME=" + tmp.getRoot().getPath(), "SEARCHSTRING=a" });
		assertEquals("HCVHC0004E|The /bin/sed command returned the following error message: ",
				row.substring(0, row.indexOf(':') + 2));
	}
}
