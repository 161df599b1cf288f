// Stand-in for React Native's com.facebook.react.uimanager.ViewManager: creates views (the tag becomes the
// view id) and sets @ReactProp props from a map, as React Native's UI manager does.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class ViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(int reactTag, ThemedReactContext reactContext) {
        T view = createViewInstance(reactContext);
        view.setId(reactTag);
        return view;
    }

    public void onDropViewInstance(T view) {
    }

    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        return null;
    }

    /** Calls the @ReactProp setter of each prop in the map; a null value resets it (null, 0 or false). */
    public void updateProperties(T view, ReadableMap props) {
        Map<String, Method> setters = new HashMap<>();
        for (Method method : getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            if (prop != null) {
                setters.put(prop.name(), method);
            }
        }
        for (String name : props.toHashMap().keySet()) {
            Method setter = setters.get(name);
            if (setter == null) {
                continue;
            }
            Class<?> type = setter.getParameterTypes()[1];
            Object value;
            if (props.isNull(name)) {
                // Resets to 0, 0f, 0d or false whatever the prop is, because this ReactProp has no
                // defaultInt, defaultFloat, defaultDouble or defaultBoolean as React Native's has.
                value = type == int.class ? 0 : type == float.class ? 0f : type == double.class ? 0d : type == boolean.class ? false : null;
            } else if (type == int.class) {
                value = props.getInt(name);
            } else if (type == float.class) {
                value = (float) props.getDouble(name);
            } else if (type == double.class) {
                value = props.getDouble(name);
            } else if (type == boolean.class) {
                value = props.getBoolean(name);
            } else if (type == String.class) {
                value = props.getString(name);
            } else if (type == ReadableArray.class) {
                value = props.getArray(name);
            } else {
                // Any other parameter type is given getMap, while React Native also handles boxed
                // types and Dynamic.
                value = props.getMap(name);
            }
            try {
                setter.invoke(this, view, value);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Error while updating prop " + name, e);
            }
        }
    }
}
