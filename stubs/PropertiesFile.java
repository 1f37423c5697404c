// Stand-in for the server's plugin API: a plain replacement written from msgMe's calls, not the real server.

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/** A key=value file in the working directory, read when made, re-read by load() and written by each setString(). */
public class PropertiesFile {
    private final Path path;
    private final Properties properties = new Properties();

    public PropertiesFile(String fileName) {
        path = Path.of(fileName);
        try {
            load();
        } catch (IOException e) {
            // not there yet: starts empty
        }
    }

    public void load() throws IOException {
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            properties.clear();
            properties.load(reader);
        }
    }

    /** "" for a missing key. */
    public String getString(String key) {
        return properties.getProperty(key, "");
    }

    public void setString(String key, String value) {
        properties.setProperty(key, value);
        try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
            properties.store(writer, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public boolean containsKey(String key) {
        return properties.containsKey(key);
    }
}
