/*
 * Compresses a city log file into a numbered gzip archive for a given date, and trims the
 * directory's city log files down to a maximum count. archive first writes the gzip to a temporary
 * file in the same directory. It then picks the next free sequence number for that date and moves
 * the temporary file into place. retain lists only files whose names match OWNED, orders them
 * oldest first with the protected archive last, and deletes from the front.
 */
package org.com.bunkercore.worldgen.logging;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

/** 只管理符合本类命名规则的城市日志归档文件。 */
final class CityLogArchives {
    /**
     * Matches "city-<date>-N.txt.gz" archives and plain "city-N.txt" files, where N is positive
     * with no leading zero; retain never touches other names.
     */
    private static final Pattern OWNED = Pattern.compile("city-(?:[0-9]{4}-[0-9]{2}-[0-9]{2}-[1-9][0-9]*\\.txt\\.gz|[1-9][0-9]*\\.txt)");

    private CityLogArchives() {}

    static Path archive(Path directory, Path source, LocalDate date) throws IOException {
        // A missing or empty source returns null, and no temporary file is created.
        if (!Files.exists(source) || Files.size(source) == 0L) return null;
        Path temp = Files.createTempFile(directory, ".city-archive-", ".tmp");
        try {
            try (InputStream in = Files.newInputStream(source);
                 GZIPOutputStream out = new GZIPOutputStream(Files.newOutputStream(temp), 64 * 1024)) {
                in.transferTo(out);
            }
            String prefix = "city-" + date + "-";
            long next = 1L;
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(directory, prefix + "*.txt.gz")) {
                for (Path item : stream) {
                    String name = item.getFileName().toString();
                    try {
                        long value = Long.parseLong(name.substring(prefix.length(), name.length() - ".txt.gz".length()));
                        // The sequence becomes one past the highest numeric suffix, so existing
                        // suffixes 1 and 3 give 4; non-numeric suffixes are skipped.
                        if (value >= next && value < Long.MAX_VALUE) next = value + 1L;
                    } catch (NumberFormatException ignored) {}
                }
            }
            Path target = directory.resolve(prefix + next + ".txt.gz");
            Files.move(temp, target);
            return target;
        } finally {
            // After a successful move the temporary path no longer exists, so this only removes
            // leftovers when compression or the move failed.
            Files.deleteIfExists(temp);
        }
    }

    static void retain(Path directory, int maximum, Path protectedArchive) throws IOException {
        record Archive(Path path, long modified) {}
        List<Archive> archives = new ArrayList<>();
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(directory)) {
            for (Path path : stream) {
                if (OWNED.matcher(path.getFileName().toString()).matches()
                        && Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)) {
                    archives.add(new Archive(path, Files.getLastModifiedTime(path).toMillis()));
                }
            }
        }
        // False sorts before true, so the protected archive goes last and, with a limit of at
        // least one, is never deleted. Ties in modification time fall back to the path string so
        // the order is fixed.
        archives.sort(Comparator.comparing((Archive archive) -> archive.path.equals(protectedArchive))
                .thenComparingLong(Archive::modified).thenComparing(archive -> archive.path.toString()));
        // A maximum of zero or less still keeps one file; five matching files with maximum 2
        // delete the three oldest.
        int limit = Math.max(1, maximum);
        for (int i = 0; i < archives.size() - limit; i++) {
            Files.deleteIfExists(archives.get(i).path);
        }
    }
}
