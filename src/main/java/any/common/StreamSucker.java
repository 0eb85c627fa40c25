package any.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.log4j.Logger;

/** This class reads a stream to its end on a thread of its own, so that
 *  a process writing much to it can't block while its other stream is read.
 * */
public class StreamSucker extends Thread {

    private static Logger log = Logger.getLogger(StreamSucker.class);

    private BufferedReader reader;
    private String prefix;
    private List lines;
    private IOException error;

    /**
     * Creates a daemon thread that reads the reader to its end.
     *
     * @param reader the stream to read
     * @param prefix the text that each logged line starts with
     * @param lines the list that each line is added to, or null
     */
    private StreamSucker(BufferedReader reader, String prefix, List lines) {
        this.reader = reader;
        this.prefix = prefix;
        this.lines = lines;
        // As a daemon, the thread can't keep the JVM alive when a process never closes its error
        // stream.
        setDaemon(true);
    }

    /**
     * Reads the process's error stream to its end on a thread of its own,
     * logging each line with the prefix.
     *
     * @param process the process whose error stream is read
     * @param prefix the text that each logged line starts with
     */
    public static void eatErrorStream(Process process, String prefix) {
        // The thread is not returned here, so the caller can't wait for it or see its error.
        eatErrorStream(process, prefix, null);
    }

    /**
     * Reads the process's error stream to its end on a thread of its own,
     * logging each line with the prefix and adding it to the list.
     *
     * @param process the process whose error stream is read
     * @param prefix the text that each logged line starts with
     * @param lines the list that each line is added to, or null
     * @return the started thread, to join before the list is used
     */
    public static StreamSucker eatErrorStream(Process process, String prefix, List lines) {
        // The bytes are decoded in the platform's default charset.
        StreamSucker sucker = new StreamSucker(new BufferedReader(new InputStreamReader(process.getErrorStream())), prefix, lines);
        sucker.start();
        return sucker;
    }

    /**
     * Gives the error that ended the reading, if one did.
     *
     * @return the error, or null where the stream was read to its end
     */
    public IOException getError() {
        return error;
    }

    /**
     * Reads and logs each line until the stream ends, then closes it.
     */
    public void run() {
        try {
            String line;
            // readLine gives null only once the process has closed its error stream, mostly when
            // it exits.
            while ((line = reader.readLine()) != null) {
                log.debug(prefix + line);
                if (lines != null) {
                    lines.add(line);
                }
            }
        }
        catch (IOException ex) {
            log.debug("Error stream closed: " + ex.toString());
            // This is set on the reading thread without locking; read it only after join(), which
            // makes the write visible.
            error = ex;
        }
        finally {
            try {
                // Closing here also runs after a read error; a failure to close is dropped and
                // leaves error as it was.
                reader.close();
            }
            catch (IOException ex) {
            }
        }
    }
}
