/*
 * Invokes a public method on an object, chosen by name through reflection, passing the
 * interpreter's argument list followed by the environment as the last parameter. Failures come
 * back as Error values, except runtime exceptions thrown inside the called method, which propagate
 * to the caller.
 */
package com.weltedex.runtime.util;

import com.weltedex.runtime.lang.Cell;
import com.weltedex.runtime.lang.Env;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class ProxyCall {

    public static Object call(Object thiz, String method, Cell args , Env env){
        Method[] ms=thiz.getClass().getMethods();
        Object error=null;
        List argList= Util.tolist(args);
        methods:
        for (Method m:ms){
            if (m.getName().equals(method)){
                Class[] paramTypes=m.getParameterTypes();
                // Only methods with one more parameter than there are arguments qualify, so (1 2)
                // matches m(a, b, env). Other candidates record an argument-length error and the
                // search goes on.
                if (paramTypes.length==argList.size()+1){
                    Object[] callArgs=new Object[paramTypes.length];
                    for (int i=0;i<paramTypes.length-1;i++){
                        try {
                            // Class.cast checks the value against the declared type without
                            // converting it. A mismatch records a type-cast error and moves on to
                            // the next method.
                            callArgs[i] = paramTypes[i].cast(argList.get(i));
                        }catch (ClassCastException e){
                            error=Util.new_error(com.weltedex.runtime.lang.Error.ERROR.TypeCast_EX,"");
                            continue methods;
                        }
                    }
                    callArgs[callArgs.length-1]=env;
                    try {
                        return m.invoke(thiz, callArgs);
                    }catch (IllegalAccessException|IllegalArgumentException e) {
                        e.printStackTrace();
                        return Util.new_error(com.weltedex.runtime.lang.Error.ERROR.Syntex_Ex, e.getMessage());
                    } catch (InvocationTargetException e) {
                        if (e.getTargetException() instanceof RuntimeException){
                            throw (RuntimeException)e.getTargetException();
                        }
                        return Util.new_error(com.weltedex.runtime.lang.Error.ERROR.Args_EX , e.getTargetException().getMessage());
                    }
                }else{
                   error=Util.new_error(com.weltedex.runtime.lang.Error.ERROR.Args_EX," args length error ");
                }
            }
        }
        // When no method has that name the result is null; otherwise it is the error recorded by
        // the last rejected candidate.
        return error;
    }

}
