// Stand-in for xUtils 2's ViewUtils: inject(Activity) fills the @ViewInject fields (also static and private ones)
// with activity.findViewById and wires the @OnClick and @OnItemClick methods (also private ones), for the
// activity's class and its own superclasses. A view id missing from the layout is skipped.
package com.lidroid.xutils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

public class ViewUtils {

	private ViewUtils() {
	}

	public static void inject(Activity activity) {
		Class<?> cls = activity.getClass();
		while (cls != null && !cls.getName().startsWith("android.") && !cls.getName().startsWith("java.")) {
			injectFields(activity, cls);
			injectMethods(activity, cls);
			cls = cls.getSuperclass();
		}
	}

	private static void injectFields(Activity activity, Class<?> cls) {
		for (Field field : cls.getDeclaredFields()) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			if (inject == null) {
				continue;
			}
			View view = activity.findViewById(inject.value());
			if (view == null) {
				continue;
			}
			// A view whose class does not fit the field throws here and stops the injection;
			// xUtils 2 instead catches any error while setting a field, logs it and goes on with
			// the next field.
			if (!field.getType().isInstance(view)) {
				throw new IllegalStateException(cls.getName() + "." + field.getName() + " is "
						+ field.getType().getName() + " but the layout gives " + view.getClass().getName());
			}
			try {
				field.setAccessible(true);
				field.set(activity, view);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static void injectMethods(final Activity activity, Class<?> cls) {
		for (final Method method : cls.getDeclaredMethods()) {
			OnClick onClick = method.getAnnotation(OnClick.class);
			if (onClick != null) {
				method.setAccessible(true);
				for (int id : onClick.value()) {
					View view = activity.findViewById(id);
					if (view != null) {
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								call(method, activity, v);
							}
						});
					}
				}
			}
			OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
			if (onItemClick != null) {
				method.setAccessible(true);
				for (int id : onItemClick.value()) {
					View view = activity.findViewById(id);
					if (view instanceof AdapterView) {
						((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View v, int position, long rowId) {
								call(method, activity, parent, v, position, rowId);
							}
						});
					}
				}
			}
		}
	}

	private static void call(Method method, Object target, Object... args) {
		try {
			method.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
