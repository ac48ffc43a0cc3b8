/*
 * Replaces Rhino's default wrapping of Java objects with an anonymous NativeJavaObject subclass,
 * one per object, whose property lookup hides the getClass member.
 */
package com.dorviza.webcenter.javascript.api.sandbox;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrapFactory;

/**
 * Wraps the Java objects that scripts see so that their getClass() is hidden: a script cannot
 * reach a class, or through it a class loader, past the class shutter.
 */
class SandboxWrapFactory extends WrapFactory {

    @Override
    public Scriptable wrapAsJavaObject(Context cx, Scriptable scope, Object javaObject, Class<?> staticType) {
        return new NativeJavaObject(scope, javaObject, staticType) {
            private static final long serialVersionUID = 1L;

            @Override
            public Object get(String name, Scriptable start) {
                // NOT_FOUND makes Rhino treat getClass as absent, so a script reads undefined;
                // every other name goes through the normal lookup.
                return "getClass".equals(name) ? NOT_FOUND : super.get(name, start);
            }
        };
    }
}
