package net.evretro.pandapaint.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The payload of the risk warning shown in a product chat (IM custom message JSON).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BuyProductWarnBean {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
