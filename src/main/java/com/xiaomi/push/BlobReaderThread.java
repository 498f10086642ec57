package com.xiaomi.push;

/**
 * Runs the connection's BlobReader; a read failure shuts the connection down (reason 10).
 */
class BlobReaderThread extends Thread {
    private final BlobConnection connection;

    BlobReaderThread(BlobConnection connection, String name) {
        super(name);
        this.connection = connection;
    }

    @Override
    public void run() {
        BlobReader reader = connection.reader;
        if (reader == null) {
            return;
        }
        try {
            reader.start();
        } catch (Exception e) {
            connection.shutdownAsync(10, e);
        }
    }
}
