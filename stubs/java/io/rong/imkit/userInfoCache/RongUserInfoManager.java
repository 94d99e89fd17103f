// Stand-in for RongCloud IMKit's io.rong.imkit.userInfoCache.RongUserInfoManager: the in-memory cache of
// user names and portraits, filled by setUserInfo or by the app's RongIM.UserInfoProvider.
package io.rong.imkit.userInfoCache;

import java.util.HashMap;
import java.util.Map;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

public class RongUserInfoManager {
    private static final RongUserInfoManager INSTANCE = new RongUserInfoManager();
    private final Map<String, UserInfo> cache = new HashMap<>();
    private RongIM.UserInfoProvider provider;
    private boolean cacheProvided;

    public static RongUserInfoManager getInstance() {
        return INSTANCE;
    }

    public void setUserInfoProvider(RongIM.UserInfoProvider provider, boolean isCacheUserInfo) {
        this.provider = provider;
        this.cacheProvided = isCacheUserInfo;
    }

    /** The cached entry, else the provider's answer (cached when asked to); null if nobody knows. */
    public synchronized UserInfo getUserInfo(String userId) {
        if (userId == null) return null;
        UserInfo info = cache.get(userId);
        if (info == null && provider != null) {
            info = provider.getUserInfo(userId);
            if (info != null && cacheProvided) cache.put(userId, info);
        }
        return info;
    }

    public synchronized void setUserInfo(UserInfo info) {
        if (info != null && info.getUserId() != null) cache.put(info.getUserId(), info);
    }
}
