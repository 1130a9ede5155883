/*
 * Drops one leading "@" from a resource name and hands the rest, with the other arguments
 * unchanged, to Robolectric's own identifier lookup, whose id it returns.
 */
package testhost;

import android.content.res.AssetManager;
import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Robolectric's resource lookup, with the one thing a device does that it doesn't: a resource
 * name may start with "@" ("@raw/common_push"), as the app's sound lookup writes it. Listed in
 * robolectric.properties, so every test shares it.
 */
@Implements(value = AssetManager.class, isInAndroidSdk = false, minSdk = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
public class ShadowDeviceAssetManager extends ShadowArscAssetManager14 {
    @Implementation
    protected static int nativeGetResourceIdentifier(long ptr, String name, String defType, String defPackage) {
        // Only the first "@" goes, so "@@raw/x" is looked up as "@raw/x"; null stays null.
        String plain = name != null && name.startsWith("@") ? name.substring(1) : name;
        // Naming the class reaches Robolectric's implementation; an unqualified call would recurse
        // into this method.
        return ShadowArscAssetManager10.nativeGetResourceIdentifier(ptr, plain, defType, defPackage);
    }
}
