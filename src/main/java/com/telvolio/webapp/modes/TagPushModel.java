/*
 * Holds the push tag list and the name of the callback to report to; a key missing from the parsed
 * JSON leaves its field null.
 */
package com.telvolio.webapp.modes;

import java.util.List;

/**
 * 推送标签: {"tag":[...],"callbackMethod":"..."}
 */
public class TagPushModel {

    private List<String> tag;
    private String callbackMethod;

    public List<String> getTag() {
        return tag;
    }

    public String getCallbackMethod() {
        return callbackMethod;
    }
}
