package com.linecorp.trident.unity.graph;

public final class R {
}
