/*
 * Lets a span give back a plain-text string that stands for it.
 */
package net.evretro.pandapaint.utils.are.spans;

public interface PlainTextProvider {
    String toPlainText();
}
