/*
 * Adds no members to ResultBase, so a register reply fills only the inherited fields and drops
 * every other key.
 */
package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RegisterResult extends ResultBase {
}
