/*
 * Extends change notification to descendant URIs. After the normal dispatch, notifyChange reads
 * the shadow's static observer list by reflection and also notifies every observer registered
 * below the notified URI. A reflection failure becomes an AssertionError, so the test fails
 * instead of missing notifications.
 */
package com.bellelin.coral.shadows;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Field;
import java.util.List;

/** As on a device, a change of a URI also reaches the observers of the URIs below it (Robolectric skips those). */
@Implements(ContentResolver.class)
public class ParentNotifyingResolver extends ShadowContentResolver {
    @Implementation
    @Override
    protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
        super.notifyChange(uri, observer, flags);
        try {
            Field f = ShadowContentResolver.class.getDeclaredField("contentObservers");
            f.setAccessible(true);
            for (Object e : (List<?>) f.get(null)) {
                Field u = e.getClass().getField("uri"), o = e.getClass().getField("observer");
                u.setAccessible(true);
                o.setAccessible(true);
                Uri at = (Uri) u.get(e);
                // The authority must match and the path must lie under the notified one plus a
                // slash: notifying /items reaches an observer on /items/7, but not one on /itemsX
                // or on /items itself, which super already served.
                if (uri.getAuthority().equals(at.getAuthority()) && at.getPath().startsWith(uri.getPath() + "/")) {
                    ((ContentObserver) o.get(e)).dispatchChange(false, uri);
                }
            }
        } catch (ReflectiveOperationException x) {
            throw new AssertionError(x);
        }
    }
}
