package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of api/login/checkSmsCode; status 1 when the code matches.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckSmsCodeResult extends ResultBase {
}
