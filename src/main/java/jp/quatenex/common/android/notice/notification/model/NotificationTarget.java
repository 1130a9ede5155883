/*
 * Plain bean with three string fields, each null until its setter runs. The getters and setters
 * only store and return the values; nothing here interprets or validates the type, value or
 * condition.
 */
package jp.quatenex.common.android.notice.notification.model;

/**
 * Who a notice is for: a target type, a value, and the condition comparing them.
 */
public class NotificationTarget {

    private String type;

    private String value;

    private String condition;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }
}
