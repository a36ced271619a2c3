package app.chats.ui;

import androidx.core.util.AtomicFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One file per name in the user's cache folder: "chats" holds the sorted list, "u_" plus a peer
 * id that peer's summary. AtomicFile keeps a half-written file from replacing a good one.
 */
public final class ChatsDiskCache {
    public final File dir;
    public volatile boolean closed;

    public ChatsDiskCache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public byte[] read(String name) {
        try {
            return new AtomicFile(new File(dir, name)).readFully();
        } catch (IOException e) {
            return null;
        }
    }

    public void write(String name, byte[] data) {
        if (closed) return;
        AtomicFile file = new AtomicFile(new File(dir, name));
        FileOutputStream out = null;
        try {
            out = file.startWrite();
            out.write(data);
            file.finishWrite(out);
        } catch (IOException e) {
            if (out != null) file.failWrite(out);
        }
    }

    public void delete(String name) { new AtomicFile(new File(dir, name)).delete(); }

    // Writes after close are dropped; what is on disk stays for the next start.
    public void close() { closed = true; }
}
