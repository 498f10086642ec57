/*
 * Pairs a byte array with a flag saying whether it is compressed.
 */
package app.message.envelope;

final public class Payload {
    boolean compressed;
    byte[] data;

    public Payload(boolean compressed, byte[] data) {
        this.compressed = compressed;
        this.data = data;
    }
}
