package start;

import android.content.Context;
import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * appcompat 23's TintResources builds its Resources with the deprecated constructor, whose class
 * loader is ClassLoader.getSystemClassLoader(): on a device that loader holds the framework, in
 * Robolectric it is the JVM's, where android-all's classes are not the sandbox's, so drawables
 * named by class fail to inflate. After the real constructor, the resources get the framework's
 * own loader, as on a device.
 */
@Implements(className = "android.support.v7.widget.TintResources", isInAndroidSdk = false)
public class ShadowTintResources extends ShadowResources {

    @RealObject
    private Resources realResources;

    @Implementation
    protected void __constructor__(Context context, Resources resources) {
        Shadow.invokeConstructor((Class) realResources.getClass(), realResources,
                ClassParameter.from(Context.class, context), ClassParameter.from(Resources.class, resources));
        ReflectionHelpers.setField(Resources.class, realResources, "mClassLoader", Resources.class.getClassLoader());
    }
}
