package com.linecorp.trident.unity;

/*
 * a mock up class
 * resource id of trident android are available in trident's android project. 
 */
public final class R {}
