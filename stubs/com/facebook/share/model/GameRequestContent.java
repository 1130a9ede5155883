// Stand-in for the Facebook SDK's GameRequestContent (Facebook is not here): a game request to send.
package com.facebook.share.model;

import java.util.List;

/**
 * Builder gathers a game request's fields and build() passes them to the private constructor.
 * Unlike the Facebook SDK's class, which offers getters for them, this stub has none, so the
 * values cannot be read back.
 */
public final class GameRequestContent {
    public enum ActionType { SEND, ASKFOR, TURN }

    public enum Filters { APP_USERS, APP_NON_USERS }

    private final String title;
    private final String message;
    private final String data;
    private final String objectId;
    private final Filters filters;
    private final ActionType actionType;
    private final List<String> recipients;
    private final List<String> suggestions;

    private GameRequestContent(Builder builder) {
        title = builder.title;
        message = builder.message;
        data = builder.data;
        objectId = builder.objectId;
        filters = builder.filters;
        actionType = builder.actionType;
        recipients = builder.recipients;
        suggestions = builder.suggestions;
    }

    public static final class Builder {
        private String title;
        private String message;
        private String data;
        private String objectId;
        private Filters filters;
        private ActionType actionType;
        private List<String> recipients;
        private List<String> suggestions;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public Builder setObjectId(String objectId) {
            this.objectId = objectId;
            return this;
        }

        public Builder setFilters(Filters filters) {
            this.filters = filters;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            this.recipients = recipients;
            return this;
        }

        public Builder setSuggestions(List<String> suggestions) {
            this.suggestions = suggestions;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
