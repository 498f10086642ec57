/*
 * Adds no fields to ResultBase; Jackson skips any JSON key it cannot map.
 */
package net.evretro.pandapaint.net.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import net.evretro.pandapaint.model.result.ResultBase;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IdeaTypeBean extends ResultBase {
}
