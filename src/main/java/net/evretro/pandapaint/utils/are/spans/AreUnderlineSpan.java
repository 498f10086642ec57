/*
 * A separate underline span type that adds nothing to the platform underline span.
 */
package net.evretro.pandapaint.utils.are.spans;

import android.text.style.UnderlineSpan;

public class AreUnderlineSpan extends UnderlineSpan {
}
