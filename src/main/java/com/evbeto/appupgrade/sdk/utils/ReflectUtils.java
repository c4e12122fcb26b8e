/*
 * Calls public methods and reads static int fields by reflection. Every caught failure goes
 * through rethrow, which throws it unchanged, checked or not, without a throws clause.
 */
package com.evbeto.appupgrade.sdk.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtils {

	public static Object invokeMethod(String className, Object instance, String methodName) {
		// Null types select the public no-argument method, and null values invoke it with no
		// arguments.
		return invokeMethod(className, instance, methodName, null, null);
	}

	public static Object invokeMethod(String className, Object instance,
			String methodName, Class<?>[] types, Object[] values) {
		Object result = null;

		try {
			Class<?> clazz = Class.forName(className);
			// A null instance is rejected even when the method is static.
			if (instance == null) {
				throw new Exception("-----------反射获取类实例:" + className
						+ "失败，返回");
			}
			Method method = clazz.getMethod(methodName, types);
			result = method.invoke(instance, values);

		} catch (Throwable e) {
			throw rethrow(e);
		}

		return result;
	}

	public static int getStaticInt(Class<?> clazz, String fieldName)
			throws NoSuchFieldException, IllegalAccessException {
		try {
			Field field = clazz.getDeclaredField(fieldName);
			// The null receiver works only for a static field.
			return field.getInt(null);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable t)
			throws T {
		// The cast is erased, so the original throwable propagates, and the declared return lets
		// callers write "throw rethrow(e)".
		throw (T) t;
	}
}
