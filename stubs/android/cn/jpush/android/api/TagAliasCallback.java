/*
 * Stand-in for the JPush push service's SDK (cn.jpush.android.api): the alias callback.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
