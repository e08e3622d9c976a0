/*
 * Optional exception reporter that loads a crash-reporting class by name through reflection and
 * builds it with the Android Context. It then forwards each exception to that class's
 * onException(Throwable). If the class, constructor or method cannot be found or created, the
 * failure is printed and the listener does nothing.
 */
package com.calvofen.sdk.exceptions;

import android.content.Context;

import com.calvofen.sdk.logger.CalvofenLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CalvofenSentry implements ExceptionListener {

    private final static String CLASS = "com.calvofen.sentry.CalvofenSentry";
    private final static String METHOD = "onException";
    /**
     * Both stay null when a lookup fails, and onException checks both before invoking.
     */
    private Object sentry;
    private Method onException;

    private final CalvofenLogger logger = new CalvofenLogger(getClass().getSimpleName());

    private CalvofenSentry() {
    }

    /**
     * The method lookup runs only after the instance was created, so a missing class leaves both
     * fields null. The debug logs record which parts were found.
     */
    public CalvofenSentry(Context context) {
        this();
        sentry = getCalvofenSentry(context);
        if (null != sentry) {
            onException = getOnException(sentry);
        }
        logger.d("CalvofenSentry: sentry := " + sentry);
        logger.d("CalvofenSentry: onException := " + onException);
    }

    /**
     * Reflection errors, including exceptions thrown inside the target method, are printed and not
     * rethrown to the caller.
     */
    @Override
    public void onException(Throwable e) {
        try {
            if (null != sentry && null != onException)
                onException.invoke(sentry, e);
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (InvocationTargetException e1) {
            e1.printStackTrace();
        }
    }

    private Method getOnException(Object sentry) {
        try {
            // getDeclaredMethod finds only a method declared on the loaded class itself, not an
            // inherited one, with exactly one Throwable parameter.
            return sentry.getClass().getDeclaredMethod(METHOD, Throwable.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Object getCalvofenSentry(Context context) {
        try {
            // The class needs a constructor taking exactly a Context; each listed failure is
            // printed and leads to a null result.
            Class<?> sentryClass = Class.forName(CLASS);

            Constructor<?> constructor = sentryClass.getDeclaredConstructor(Context.class);

            return constructor.newInstance(context);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }
}
