/*
 * Holds the fields of one log entry; Lombok generates the getters, setters, equality and builder.
 */
package com.linecorp.pion.promotion.network.model;

import lombok.Builder;
import lombok.Data;

/**
 * The fields every log sent to the log collector carries; the user key is set once initialize
 * has validated it.
 */
@Data
@Builder
public class NeloLog {
    /**
     * The severity a log is sent at.
     */
    public enum Level {
        INFO, ERROR
    }

    private String projectName;
    private String projectVersion;
    private String appId;
    private String appVersion;
    private String userKey;
    private String logType;
    private String platformVersion;
    private String model;
}
