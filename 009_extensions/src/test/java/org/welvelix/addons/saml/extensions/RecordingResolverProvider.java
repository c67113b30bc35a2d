package org.welvelix.addons.saml.extensions;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Records every name that the JVM's resolver is asked for, and still resolves it: loading this
 * class puts a recording resolver in the place of the one of InetAddress (java.net opened to the
 * tests).
 */
final class RecordingResolverProvider {

  static final Set<String> LOOKUPS = ConcurrentHashMap.newKeySet();

  static {
    try {
      Field field = InetAddress.class.getDeclaredField("nameService");
      field.setAccessible(true);
      Object resolver = field.get(null);
      Class<?> type = Class.forName("java.net.InetAddress$NameService");
      field.set(null, Proxy.newProxyInstance(null, new Class<?>[] { type }, (proxy, method, args) -> {
        if (method.getName().equals("lookupAllHostAddr")) {
          LOOKUPS.add((String) args[0]);
        }
        Method resolve = type.getMethod(method.getName(), method.getParameterTypes());
        resolve.setAccessible(true);
        try {
          return resolve.invoke(resolver, args);
        } catch (InvocationTargetException e) {
          throw e.getCause();
        }
      }));
    } catch (ReflectiveOperationException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  private RecordingResolverProvider() {
  }
}
