/* Stand-in for the Facebook SDK's GameRequestContent: a game request's title, message and recipients (null or empty:
 * the user picks from their friends). */
package com.facebook.share.model;

import java.util.List;

/**
 * Unlike the SDK class, the title is stored without a getter, and data, action type, object id and
 * filters are absent.
 */
public final class GameRequestContent {

    private final String title;
    private final String message;
    private final List<String> recipients;

    private GameRequestContent(Builder builder) {
        title = builder.title;
        message = builder.message;
        recipients = builder.recipients;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public static final class Builder {
        private String title;
        private String message;
        private List<String> recipients;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            this.recipients = recipients;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
