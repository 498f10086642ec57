package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of the room server's extend-time call; status 0 is success.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExtendTimeResult extends ResultBase {
}
