/*
 * Evaluates interpreter forms against an Env, either directly on the caller's thread or on a
 * shared pool with a timeout given in seconds. init reads a bundled core library once into the
 * static coreLibrary and evaluates each of its forms into the given environment. evalcode and
 * runconsole then read forms one at a time from a string or from standard input, print each form
 * and its result, and send every form through the timed path. main shows the order the code needs:
 * clone the root environment, run init on the clone, then evaluate user code.
 */
package com.weltedex.runtime.standard;

import cn.isto.commonutils.io.IO;

import com.weltedex.runtime.lang.Env;
import com.weltedex.runtime.util.Util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 拦截器：求值代码，可在线程池中带超时执行
 */
public class LispInterceptor{
	
	private static String coreLibrary;
	
	/**
	 * The pool has no core threads, at most two threads, and ends idle threads after five minutes.
	 * Under ThreadPoolExecutor rules a second thread starts only once the 1024-slot queue is full,
	 * and submissions beyond that are rejected by the default handler.
	 */
	private static ThreadPoolExecutor exec=new ThreadPoolExecutor(0, 2, 5, TimeUnit.MINUTES,
            new LinkedBlockingDeque<Runnable>(1024));
	
	private static Logger log=Logger.getLogger(LispInterceptor.class.getName());
	
	public static void init(Env env){
		// Reads the core library once per process; later calls reuse the cached text in
		// coreLibrary.
		try {
			if(coreLibrary==null){
				InputStream is=LispInterceptor.class.getResourceAsStream("/com/weltedex/runtime/lib/core.ltm");
				coreLibrary=IO.read(is ,"utf-8");
				log.log(Level.INFO, coreLibrary);
			}
			WelteDexReader reader=new WelteDexReader(new StringReader(coreLibrary));
			// The loop has no exit test: it ends when read throws an IOException such as
			// EOFException at the end of the text, and the empty catch absorbs it.
			for(;;){
				Object s=reader.read();
				interceptor(s , env);
			}
		} catch (IOException e) {}
	}
	
    public static Object interceptor(Object obj, Env env) {
        return LispEval.lisp_eval(env, obj);
    }
    
    
    @SuppressWarnings("rawtypes")
	public static Object interceptor(final Object obj, final Env env, int time){
    	// Exceptions from evaluation are caught inside the task and returned as its value, so the
    	// caller gets the exception object instead of an ExecutionException.
    	Future f=exec.submit(new Callable(){
			public Object call() {
				Object o;
				try{
					o=interceptor(obj , env);
				}catch(Exception e){
					o=e;
				}
				return o;
			}
    	});
    	
    	Object r;
    	try {
			r=f.get(time, TimeUnit.SECONDS);
		} catch (ExecutionException |InterruptedException|CancellationException e) {
			r="code runtime exception:" + e.getMessage();
		}catch (TimeoutException e){
			// Interrupts the worker thread; the timeout message is then returned as an ordinary
			// string result.
			f.cancel(true);
			r="code execute timeout:" + e.getMessage();
		}
    	
    	return r;
    }
    
    /**
     * 运行代码片段    运行后不会关闭程序
     */
    public static Object evalcode(String code ,Env env){
    	WelteDexReader reader=new WelteDexReader(new StringReader(code));
		 Object r = null;
	        for (;;) {
	            try {
	                Object sexp = reader.read();
	                System.out.println("reader:"+Util.sexp(sexp));
	                // Each form gets three seconds. A syntax error skips that form, end of input
	                // returns the last result, and any other IOException ends the loop with
	                // void.class.
	                r=interceptor(sexp , env ,3);
	                System.out.println(Util.sexp(r));
	            }catch (WelteDexReader.SyntaxEx ex){
	            	ex.printStackTrace();
	            } catch (EOFException z){
	            	return r;
	            } catch (IOException ex){
	            	ex.printStackTrace();
	            	r=void.class;
	            	break;
	            }
	        }
    	return r;
    }
    
    /**
     * 运行控制台
     */
    public static void runconsole(Env env) throws IOException{
        WelteDexReader reader=new WelteDexReader(new InputStreamReader(System.in));
        for (;;) {
            try {
                Object sexp = reader.read();
                System.out.println("reader:"+Util.sexp(sexp));
                // Each console form may run for up to 1000 seconds.
                sexp=interceptor(sexp , env ,1000);
                System.out.println(Util.sexp(sexp));
            }catch (WelteDexReader.SyntaxEx ex){
            	ex.printStackTrace();
            } catch (EOFException z){
            	return;
            }
        }
    }
    
    public static void main(String[] args) throws IOException {
    	Env e=Util.root_env().clone();
    	init(e);
    	
    	Object o=evalcode("(define a 123)" , e);
    	System.out.println(o+":"+o.getClass());
		runconsole(e);
        
		System.exit(0);
    }
}
