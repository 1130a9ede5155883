package com.linecorp.trident.unity.growthy;

public final class R {
}
