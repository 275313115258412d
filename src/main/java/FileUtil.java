import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class FileUtil {
    /**
     * Collects matching paths during one listFiles call; it is emptied at the end of each call, so
     * results never carry over to the next.
     */
    private Vector results = new Vector(0, 1);

    public final String[] listFiles(String path, String[] extensions, int unusedDepth) {
        // Scanning with depth 1 lists only the given directory's own entries, without descending
        // into subdirectories.
        collectFiles(path, extensions, 1);
        String[] filePaths = new String[this.results.size()];
        for (int i = 0; i < this.results.size(); i++) {
            filePaths[i] = (String) this.results.elementAt(i);
        }
        if (this.results != null) {
            this.results.removeAllElements();
        }
        return filePaths;
    }

    /**
     * Returns an open stream for a regular file, or null when the path is missing, is a directory,
     * or the open fails. When sizeOut is non-null, its first slot receives the file size truncated
     * to int, and a zero-size file also yields null. Passing null skips that size check, so an
     * empty file still yields a stream.
     */
    public static InputStream openFile(String path, int[] sizeOut) {
        InputStream stream = null;
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open(new StringBuffer().append("file:///").append(path).toString(), Connector.READ);
            if (fc.exists()) {
                if (fc.isDirectory()) {
                    fc.close();
                    fc = null;
                } else {
                    if (sizeOut == null) {
                        stream = fc.openInputStream();
                        fc.close();
                        fc = null;
                        return stream;
                    }
                    sizeOut[0] = (int) fc.fileSize();
                    if (sizeOut[0] > 0) {
                        stream = fc.openInputStream();
                        fc.close();
                        fc = null;
                        return stream;
                    }
                }
            } else {
                fc.close();
                fc = null;
            }
        } catch (Exception e) {
        } finally {
            try {
                if (fc != null) {
                    fc.close();
                }
            } catch (Exception ee) {
            }
        }
        return stream;
    }

    /**
     * Replaces the whole content: a new file is created, an existing one is cut to zero length,
     * then data is written. Null data leaves an empty file and still returns true; a null path or
     * any exception returns false.
     */
    public static boolean writeFile(String path, byte[] data) {
        if (path == null) {
            return false;
        }
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open(new StringBuffer().append("file:///").append(path).toString(), Connector.READ_WRITE);
            if (!fc.exists()) {
                fc.create();
            } else {
                fc.truncate(0);
            }
            if (data != null) {
                OutputStream os = fc.openOutputStream();
                if (os != null) {
                    os.write(data);
                    os.flush();
                    os.close();
                }
            }
            fc.close();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (fc != null) {
                    fc.close();
                }
            } catch (Exception ee) {
            }
        }
    }

    /**
     * Writes data after the current end of the file, creating the file when it is missing.
     * Example: an existing 120-byte file gets the new bytes starting at offset 120; a missing or
     * empty file is written from offset 0.
     */
    public static boolean appendFile(String path, byte[] data) {
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open(new StringBuffer().append("file:///").append(path).toString(), Connector.READ_WRITE);
            long offset = 0;
            if (!fc.exists()) {
                fc.create();
            } else {
                offset = fc.fileSize();
            }
            if (offset == 0) {
                fc.truncate(0);
            }
            if (data != null) {
                OutputStream os = fc.openOutputStream(offset);
                if (os != null) {
                    os.write(data);
                    os.flush();
                    os.close();
                }
            }
            fc.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fc != null) {
                    fc.close();
                }
            } catch (Exception ee) {
            }
        }
    }

    /**
     * Returns true when the file was deleted or was already absent; false only when opening or
     * deleting throws.
     */
    public static boolean deleteFile(String path) {
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open(new StringBuffer().append("file:///").append(path).toString(), Connector.READ_WRITE);
            if (fc.exists()) {
                fc.delete();
            }
            fc.close();
            return true;
        } catch (Exception e) {
            try {
                if (fc != null) {
                    fc.close();
                }
                return false;
            } catch (IOException e2) {
                e2.printStackTrace();
                return false;
            }
        } finally {
            try {
                if (fc != null) {
                    fc.close();
                }
            } catch (Exception ee) {
            }
        }
    }

    /**
     * Creates an empty file if none exists; an existing file is left untouched and still counts as
     * success.
     */
    public static boolean createFile(String path) {
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open(new StringBuffer().append("file:///").append(path).toString());
            if (!fc.exists()) {
                fc.create();
            }
            fc.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fc != null) {
                    fc.close();
                }
            } catch (Exception ee) {
            }
        }
    }

    /**
     * Same pattern as createFile but makes a directory with mkdir; an existing entry of that name
     * counts as success.
     */
    public static boolean createDirectory(String path) {
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open(new StringBuffer().append("file:///").append(path).toString());
            if (!fc.exists()) {
                fc.mkdir();
            }
            fc.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fc != null) {
                    fc.close();
                }
            } catch (Exception ee) {
            }
        }
    }

    /**
     * Returns false both when the path is absent and when opening the connection fails.
     */
    public static boolean fileExists(String path) {
        FileConnection fc = null;
        boolean exists = false;
        try {
            fc = (FileConnection) Connector.open(new StringBuffer().append("file:///").append(path).toString(), Connector.READ);
            if (fc.exists()) {
                exists = true;
            } else {
                exists = false;
            }
            fc.close();
            fc = null;
        } catch (Exception e) {
        } finally {
            try {
                if (fc != null) {
                    fc.close();
                }
            } catch (Exception ee) {
            }
        }
        return exists;
    }

    /**
     * Recursive scan that appends full paths, the directory path plus the entry name, to results.
     * Depth counts down per level and stops at zero. At depth 1, subdirectory entries are not
     * entered but are handled like files, so with no extension filter they are added too. The path
     * must end with a separator because entry names are appended to it directly.
     */
    private void collectFiles(String path, String[] extensions, int depth) {
        if (depth == 0) {
            return;
        }
        FileConnection fc = null;
        Enumeration entries = null;
        String entry = "";
        try {
            fc = (FileConnection) Connector.open(new StringBuffer().append("file:///").append(path).toString(), Connector.READ);
            if (fc != null) {
                if (!fc.exists()) {
                    fc.close();
                    return;
                }
            }
            if (fc != null) {
                if (fc.isDirectory()) {
                    entries = fc.list();
                    fc.close();
                    while (entries.hasMoreElements()) {
                        entry = (String) entries.nextElement();
                        // Entries containing '/' are subdirectories
                        if (entry.indexOf('/') != -1 && depth != 1) {
                            collectFiles(new StringBuffer().append(path).append(entry).toString(), extensions, depth - 1);
                        } else if (extensions == null) {
                            this.results.addElement(new StringBuffer().append(path).append(entry).toString());
                        } else {
                            // With a filter, an entry is added at most once: the loop stops at the
                            // first suffix that matches, and the suffix check is case-sensitive.
                            for (int i = 0; i < extensions.length; i++) {
                                if (entry.endsWith(extensions[i])) {
                                    this.results.addElement(new StringBuffer().append(path).append(entry).toString());
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            if (fc != null) {
                fc.close();
            }
        } catch (Exception e) {
        } finally {
            try {
                if (fc != null) {
                    fc.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Probes baseName.ext, then baseName1.ext, baseName2.ext and so on inside dir until one does
     * not exist, and returns only the chosen base name, without dir or extension. Example: if
     * song.m3u and song1.m3u exist, the counter reaches 2 and the result is "song2". If opening a
     * connection throws, the name built from the counter reached so far is returned unchecked.
     */
    public static String uniqueFileName(String dir, String baseName, String ext) {
        int counter = 0;
        try {
            boolean found = false;
            while (!found) {
                StringBuffer nameBuf = new StringBuffer();
                nameBuf.append(dir).append(baseName);
                nameBuf.append(counter == 0 ? "" : new StringBuffer().append(counter).toString());
                nameBuf.append(".").append(ext);
                FileConnection fc = (FileConnection) Connector.open(new StringBuffer().append("file:///").append(nameBuf.toString()).toString(), Connector.READ_WRITE);
                if (!fc.exists()) {
                    found = true;
                } else {
                    counter++;
                }
                fc.close();
            }
        } catch (Exception e) {
        }
        return new StringBuffer().append(baseName).append(counter == 0 ? "" : new StringBuffer().append(counter).toString()).toString();
    }

    /**
     * Renames a file within its own parent directory to newBaseName.ext. It returns false when the
     * target name already exists or the source is missing. rename is given only the new name, not
     * a path.
     */
    public static boolean renameFile(String oldPath, String newBaseName, String ext) {
        FileConnection fc = null;
        try {
            StringBuffer newPath = new StringBuffer();
            newPath.append(CommonUtils.getParentPath(oldPath));
            newPath.append(newBaseName);
            newPath.append(".").append(ext);
            fc = (FileConnection) Connector.open(new StringBuffer().append("file:///").append(newPath.toString()).toString(), Connector.READ_WRITE);
            if (fc.exists()) {
                return false;
            }
            fc.close();
            fc = null;
            fc = (FileConnection) Connector.open(new StringBuffer().append("file:///").append(oldPath).toString(), Connector.READ_WRITE);
            if (!fc.exists()) {
                fc.close();
                return false;
            }
            fc.rename(new StringBuffer().append(newBaseName).append(".").append(ext).toString());
            fc.close();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (fc != null) {
                    fc.close();
                }
            } catch (Exception ee) {
            }
        }
    }

    /**
     * Reports the free space of the file system holding the path, in bytes, or 0 when the path is
     * missing or the query fails.
     */
    public static long getAvailableSize(String path) {
        FileConnection fc = null;
        long size = 0;
        try {
            fc = (FileConnection) Connector.open(new StringBuffer().append("file:///").append(path).toString(), Connector.READ_WRITE);
            if (!fc.exists()) {
                fc.close();
                return 0;
            }
            size = fc.availableSize();
            fc.close();
        } catch (Exception e) {
        } finally {
            try {
                if (fc != null) {
                    fc.close();
                }
            } catch (Exception ee) {
            }
        }
        return size;
    }
}
