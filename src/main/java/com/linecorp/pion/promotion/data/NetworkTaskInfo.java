/*
 * Describes one HTTP request through Lombok's builder. Fields marked @Builder.Default keep their
 * values (SSL on, both timeouts 3000) when the builder does not set them, while method stays null
 * unless set.
 */
package com.linecorp.pion.promotion.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Builder
@ToString
@Getter
@AllArgsConstructor
public class NetworkTaskInfo {
    public enum Method {
        POST, GET
    }

    @Builder.Default
    boolean isSsl = true;

    @Nullable
    Map<String, String> requestParams;

    @Nullable
    Map<String, String> headers;

    @Builder.Default
    int readTimeout = 3000;

    @Builder.Default
    int connectionTimeout = 3000;

    Method method;

    @NonNull
    String url;

}
