// Stands in for the QQ open SDK's file tracer (com.tencent.open.a, not served): buffers log lines and appends them
// to a dated file in the settings' folder, starting a new file past the largest size and dropping files past the
// count or age kept.
package com.tencent.open.a;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class a extends i {

    private final b config;
    private final StringBuilder buffer = new StringBuilder();
    private long lastWrite = System.currentTimeMillis();
    private boolean closed;

    public a(b config) {
        this.config = config;
    }

    @Override
    public synchronized void b(int level, Thread thread, long time, String tag, String msg, Throwable tr) {
        if (closed) {
            return;
        }
        buffer.append(line(level, thread, time, tag, msg, tr));
        if (buffer.length() >= config.bufferSize || time - lastWrite >= config.flushInterval) {
            a();
        }
    }

    /** Writes what is buffered. */
    public synchronized void a() {
        lastWrite = System.currentTimeMillis();
        if (buffer.length() == 0 || config.folder == null) {
            buffer.setLength(0);
            return;
        }
        byte[] bytes = buffer.toString().getBytes(StandardCharsets.UTF_8);
        buffer.setLength(0);
        if (!config.folder.isDirectory() && !config.folder.mkdirs()) {
            return;
        }
        try (OutputStream out = new FileOutputStream(currentFile(), true)) {
            out.write(bytes);
        } catch (IOException ignored) {
        }
        prune();
    }

    /** Writes what is buffered and takes no more lines. */
    public synchronized void b() {
        a();
        closed = true;
    }

    private File currentFile() {
        String day = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date());
        for (int part = 0; ; part++) {
            File file = new File(config.folder, day + "." + part + config.extension);
            if (!file.exists() || file.length() < config.maxFileSize) {
                return file;
            }
        }
    }

    private void prune() {
        File[] files = config.folder.listFiles((dir, name) -> name.endsWith(config.extension));
        if (files == null) {
            return;
        }
        Arrays.sort(files, (x, y) -> Long.compare(y.lastModified(), x.lastModified()));
        long now = System.currentTimeMillis();
        for (int k = 0; k < files.length; k++) {
            if (k >= config.maxFiles || now - files[k].lastModified() > config.keepPeriod) {
                files[k].delete();
            }
        }
    }
}
