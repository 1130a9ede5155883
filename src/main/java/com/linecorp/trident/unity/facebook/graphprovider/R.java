package com.linecorp.trident.unity.facebook.graphprovider;

public final class R {
}
