/*
 * Writes comma-joined rows through a buffered writer and overwrites any existing file. I/O
 * failures are printed, not thrown. Fields go out as given, with no quoting, and close() must be
 * called to flush.
 */
package app.heartrate;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class CsvWriter {
    private BufferedWriter writer = null;

    public CsvWriter(File csv) throws IOException {
        writer = new BufferedWriter(new FileWriter(csv));
    }

    public void close() {
        try {
            if (writer != null) writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void writeRow(String[] row) {
        try {
            writer.write(String.join(",", row));
            writer.newLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
