package dorriria.util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

public class FileUtil {
    public static final FileFilter FILEFILTER_ALL = f -> true;

    /**
     * The absolute file when the canonical one cannot be had.
     */
    public static File canonicalFile(File f) {
        try {
            return f.getCanonicalFile();
        } catch (IOException e) {
            return f.getAbsoluteFile();
        }
    }
}
