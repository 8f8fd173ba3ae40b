// Stand-in for the JPush Android client's TagAliasCallback (pre-3.0.7 callback API).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
