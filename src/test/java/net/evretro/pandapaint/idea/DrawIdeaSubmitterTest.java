/*
 * Checks that DrawIdeaSubmitter.submitIdea, when the backend refuses the audit, shows the server's
 * message as a toast and never runs its done callback.
 */
package net.evretro.pandapaint.idea;

import static org.junit.Assert.assertFalse;

import net.evretro.pandapaint.Community;
import net.evretro.pandapaint.model.result.idea.DrawIdea;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawIdeaSubmitterTest extends Community.BackendTest {

    /** An audit that the server refuses shows the server's message and is not taken for done. */
    @Test
    public void refusedAuditIsNotTakenForDone() throws Exception {
        Community.signUp("13800000001", "ann"); // no auditor
        DrawIdea idea = new DrawIdea();
        idea.setId(1);
        boolean[] done = new boolean[1];
        // The callback only sets the flag, so a false flag after the answer shows that it never
        // ran.
        DrawIdeaSubmitter.submitIdea(RuntimeEnvironment.getApplication(), idea, 2, i -> done[0] = true);
        Community.await("the answer", () -> "only auditors do this".equals(ShadowToast.getTextOfLatestToast()));
        // The toast is awaited first, so the answer has arrived before the flag is checked.
        assertFalse(done[0]);
    }
}
