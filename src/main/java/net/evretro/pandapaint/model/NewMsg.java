package net.evretro.pandapaint.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import net.evretro.pandapaint.model.result.ResultBase;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NewMsg extends ResultBase {
}
