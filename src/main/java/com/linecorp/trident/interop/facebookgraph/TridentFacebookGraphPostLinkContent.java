/*
 * Holds a link post's title, description, link and image address in public members that native
 * code sets.
 */
package com.linecorp.trident.interop.facebookgraph;

/**
 * A link post as native code fills it in. A null or empty URL is left off the shared content.
 */
public class TridentFacebookGraphPostLinkContent {
    public String m_contentTitle;
    public String m_contentDescription;
    public String m_contentUrl;
    public String m_imageUrl;
}
