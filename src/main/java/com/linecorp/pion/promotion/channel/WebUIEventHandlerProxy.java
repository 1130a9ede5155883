/*
 * Wraps a handler class named at runtime so that its dialogAlert, dialogConfirm and dialogPrompt
 * methods serve as a WebUIEventHandler, without that class having to implement the interface. The
 * static factory loads the class by name and looks up the three methods by exact parameter types.
 * It checks that each one returns Dialog or a subclass, then creates one instance with the
 * no-argument constructor. Each interface method forwards its arguments by reflection to the
 * matching method on that instance and casts the result back to Dialog.
 */
package com.linecorp.pion.promotion.channel;

import android.app.Dialog;
import android.content.Context;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

import com.linecorp.pion.promotion.exception.WebUIEventProxyCreationFailException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class WebUIEventHandlerProxy implements WebUIEventHandler {
    /**
     * Instance of the loaded handler class; every reflective call below is made on it.
     */
    private Object target;
    private Method alert;
    private Method confirm;
    private Method prompt;

    /**
     * Package-private, so outside this package instances come only from
     * createWebUIEventHandlerProxy, which has checked all three methods before passing them in.
     */
    WebUIEventHandlerProxy(Object target, Method alert, Method confirm, Method prompt) {
        this.target = target;
        this.alert = alert;
        this.confirm = confirm;
        this.prompt = prompt;
    }

    @Override
    public Dialog dialogAlert(Context context, String message, String eventCode, JsResult result) {
        Dialog dialog = null;

        // The cast holds because the factory accepted only methods whose return type is Dialog or
        // a subclass. If the handler method throws, invoke wraps the error in
        // InvocationTargetException, which is caught here, so the caller gets null instead of a
        // dialog. dialogConfirm and dialogPrompt behave the same way.
        try {
            dialog = (Dialog)alert.invoke(target, context, message, eventCode, result);
        } catch (IllegalAccessException | InvocationTargetException e) {
        }

        return dialog;
    }

    @Override
    public Dialog dialogConfirm(Context context, String message, String eventCode, JsResult result) {
        Dialog dialog = null;

        try {
            dialog = (Dialog)confirm.invoke(target, context, message, eventCode, result);
        } catch (IllegalAccessException | InvocationTargetException e) {
        }

        return dialog;
    }

    @Override
    public Dialog dialogPrompt(Context context, String message, String eventCode, JsPromptResult result) {
        Dialog dialog = null;

        // Unlike alert and confirm, the prompt method takes a JsPromptResult, matching the
        // parameter type looked up in the factory.
        try {
            dialog = (Dialog)prompt.invoke(target, context, message, eventCode, result);
        } catch (IllegalAccessException | InvocationTargetException e) {
        }

        return dialog;
    }

    public static WebUIEventHandlerProxy createWebUIEventHandlerProxy(String handlerName) throws WebUIEventProxyCreationFailException {
        try {
            // handlerName must be a fully qualified class name; a name that does not resolve ends
            // in the ClassNotFoundException branch at the bottom.
            Class<?> clazz = Class.forName(handlerName);

            Method alert;
            try {
                // getMethod matches the exact parameter types and also finds public methods
                // inherited from superclasses; a handler whose message parameter is declared as
                // CharSequence, for example, would not match.
                alert = clazz.getMethod("dialogAlert", Context.class, String.class, String.class, JsResult.class);
            } catch(NoSuchMethodException e) {
                throw new WebUIEventProxyCreationFailException("unable to find method: dialogAlert(android.content.Context, java.lang.String, java.lang.String, android.webkit.JsResult)");
            }

            Method confirm;
            try {
                confirm = clazz.getMethod("dialogConfirm", Context.class, String.class, String.class, JsResult.class);
            } catch(NoSuchMethodException e) {
                throw new WebUIEventProxyCreationFailException("unable to find method: dialogConfirm(android.content.Context, java.lang.String, java.lang.String, android.webkit.JsResult)");
            }

            Method prompt;
            try {
                prompt = clazz.getMethod("dialogPrompt", Context.class, String.class, String.class, JsPromptResult.class);
            } catch(NoSuchMethodException e) {
                throw new WebUIEventProxyCreationFailException("unable to find method: dialogPrompt(android.content.Context, java.lang.String, java.lang.String, android.webkit.JsPromptResult)");
            }

            if (!Modifier.isPublic(alert.getModifiers())) {
                throw new WebUIEventProxyCreationFailException("unable to access method: dialogAlert(android.content.Context, java.lang.String, java.lang.String, android.webkit.JsResult), please check access modifier of method");
            }
            if (!Modifier.isPublic(confirm.getModifiers())) {
                throw new WebUIEventProxyCreationFailException("unable to access method: dialogConfirm(android.content.Context, java.lang.String, java.lang.String, android.webkit.JsResult), please check access modifier of method");
            }
            if (!Modifier.isPublic(prompt.getModifiers())) {
                throw new WebUIEventProxyCreationFailException("unable to access method: dialogPrompt(android.content.Context, java.lang.String, java.lang.String, android.webkit.JsPromptResult), please check access modifier of method");
            }

            // isAssignableFrom accepts Dialog itself or any subclass such as AlertDialog, so the
            // casts in the forwarding methods cannot fail on a non-null return.
            if (!Dialog.class.isAssignableFrom(alert.getReturnType())) {
                throw new WebUIEventProxyCreationFailException("method dialogAlert(android.content.Context, java.lang.String, java.lang.String, android.webkit.JsResult) should return android.app.Dialog or its subclass");
            }
            if (!Dialog.class.isAssignableFrom(confirm.getReturnType())) {
                throw new WebUIEventProxyCreationFailException("method dialogConfirm(android.content.Context, java.lang.String, java.lang.String, android.webkit.JsResult) should return android.app.Dialog or its subclass");
            }
            if (!Dialog.class.isAssignableFrom(prompt.getReturnType())) {
                throw new WebUIEventProxyCreationFailException("method dialogPrompt(android.content.Context, java.lang.String, java.lang.String, android.webkit.JsPromptResult) should return android.app.Dialog or its subclass");
            }

            // The instance is created only after every lookup and check has passed. newInstance
            // needs an accessible no-argument constructor and a concrete class; otherwise
            // IllegalAccessException or InstantiationException is turned into one of the messages
            // below.
            Object target = clazz.newInstance();
            return new WebUIEventHandlerProxy(target, alert, confirm, prompt);
        } catch (ClassNotFoundException e) {
            throw new WebUIEventProxyCreationFailException("unable to find class: " + handlerName);
        } catch (IllegalAccessException e) {
            throw new WebUIEventProxyCreationFailException("unable to access class: " + handlerName + ", please check access modifier of class");
        } catch (InstantiationException e) {
            throw new WebUIEventProxyCreationFailException("unable to instantiate class: " + handlerName);
        }
    }
}
