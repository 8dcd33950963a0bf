/** Stand-in for the NetEase NIM SDK's NIMClient (the real SDK is not available here): keeps the init options and hands out one in-memory instance of each service. */
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.UserServiceObserve;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NIMClient {

    private static final List<Class<?>> SERVICES = Arrays.<Class<?>>asList(
            AuthService.class, UserService.class, UserServiceObserve.class, MsgService.class, MsgServiceObserve.class);

    private static final Map<Class<?>, Object> services = new HashMap<>();
    private static Context context;
    private static SDKOptions options;

    private NIMClient() {
    }

    /**
     * Keeps the options and starts with fresh services, as in a new process; a saved LoginInfo
     * logs in right away, as the real SDK's auto-login does.
     */
    public static synchronized void init(Context context, LoginInfo loginInfo, SDKOptions options) {
        services.clear();
        NIMClient.context = context == null ? null : context.getApplicationContext();
        NIMClient.options = options == null ? new SDKOptions() : options;
        if (loginInfo != null) {
            getService(AuthService.class).login(loginInfo);
        }
    }

    /** The one instance of a service; the services' constructors are private, so they are made here. */
    public static synchronized <T> T getService(Class<T> type) {
        Object service = services.get(type);
        if (service == null) {
            if (!SERVICES.contains(type)) {
                throw new IllegalArgumentException("no such NIM service: " + type);
            }
            try {
                Constructor<T> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                service = constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            services.put(type, service);
        }
        return type.cast(service);
    }
}
