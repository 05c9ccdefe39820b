package dorriria.core.util;

import dorriria.util.FileUtil;

import java.io.File;
import java.nio.file.Path;

public class PathJanitor {
    private final Path root;

    public PathJanitor(File root) {
        this.root = FileUtil.canonicalFile(root).toPath();
    }

    /**
     * Relative to the root when the file lies under it, else absolute.
     */
    public String formatAsDisplayPath(File f) {
        Path path = FileUtil.canonicalFile(f).toPath();
        if (path.startsWith(this.root)) return this.root.relativize(path).toString();
        return f.getAbsolutePath();
    }
}
