/*
 * Part of the stand-in for the app's REST server: the media storage. Uploaded videos and thumbs
 * and the seed's media files are kept in a temporary directory and served over HTTP GET.
 */
package server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

final class Media {

    static final String PATH = "/media/files/";

    private final Path mDir;
    private String mBaseUrl;
    private int mNext = 1;

    Media() throws IOException {
        mDir = Files.createTempDirectory("server-media");
    }

    void setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    /**
     * Keeps the data under a new name made from the original one and answers its address.
     */
    synchronized String store(String fileName, byte[] data) throws IOException {
        String name = (mNext++) + "_" + sanitize(fileName);
        Files.write(mDir.resolve(name), data);
        return mBaseUrl + PATH + name;
    }

    /**
     * A seed media entry: an http(s) address stays as it is; a path (relative to the seed's
     * directory) is copied into the storage.
     */
    String importFile(Path seedDir, String value) throws IOException {
        if (value.startsWith("http://") || value.startsWith("https://")) {
            return value;
        }
        Path file = seedDir.resolve(value);
        return store(file.getFileName().toString(), Files.readAllBytes(file));
    }

    /**
     * The stored file for a name taken from an address, or null when there is none.
     */
    Path file(String name) {
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
            return null;
        }
        Path file = mDir.resolve(name);
        return Files.isRegularFile(file) ? file : null;
    }

    void delete() {
        try (Stream<Path> files = Files.walk(mDir)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
        }
    }

    private static String sanitize(String fileName) {
        String name = fileName == null ? "" : fileName.replaceAll("[^A-Za-z0-9._-]", "");
        while (name.startsWith(".")) {
            name = name.substring(1);
        }
        return name.isEmpty() ? "file" : name;
    }
}
