// Stand-in for the Facebook SDK's Sharer (Facebook is not here): a share's result. Nothing is ever
// shared, so none is made.
package com.facebook.share;

public interface Sharer {
    final class Result {
        private final String postId;

        private Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
