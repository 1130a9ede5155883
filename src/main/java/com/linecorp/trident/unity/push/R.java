package com.linecorp.trident.unity.push;

public final class R {
}
