/*
 * Pairs a tracking URI with whether it still awaits sending.
 */
package com.linecorp.pion.promotion.model;

import android.net.Uri;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class PendingDeeplink {
    Uri deeplink;
    boolean isPending;
}
