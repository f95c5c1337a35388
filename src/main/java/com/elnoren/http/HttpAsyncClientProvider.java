/*
 * Exposes the HttpAsyncClient operations by forwarding every execute overload to a client obtained
 * from a bound service's binder. The delegate stays null until onServiceConnected casts the
 * IBinder to AbstractHttpAsyncService.HttpAsyncClientBinder and stores its client, so callers
 * should see isReady return true before calling any execute method. getAction hands
 * ConstantModule.HttpServerAction to the superclass.
 */
package com.elnoren.http;

import android.content.ComponentName;
import android.os.IBinder;
import android.util.Log;

import com.elnoren.core.HttpAsyncClient;
import com.elnoren.http.module.AbstractHttpAsyncService;
import com.elnoren.other.util.ConstantModule;

import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

public class HttpAsyncClientProvider extends AbsServiceProvider implements HttpAsyncClient
{
	private static final String TAG = "httpAsyncClientProvider";
	/**
	 * Set only in onServiceConnected. Before that it is null, so any execute call throws
	 * NullPointerException.
	 */
	private HttpAsyncClient httpAsyncClient;
	
	public boolean isReady()
	{
		// True only when the base provider is ready, the delegate has been obtained, and the
		// delegate itself reports ready. The null check comes first so the delegate's isReady is
		// never called on null.
		return super.isReady()&&this.httpAsyncClient!=null&&this.httpAsyncClient.isReady();
	}
	
	@Override
	public void execute(HttpUriRequest request, CompletedCallback callback)
	{
		Log.v(TAG, "execute httpAsyncClient.execute(request, callback)");
		httpAsyncClient.execute(request, callback);
	}
	
	@Override
	public void execute(HttpUriRequest request, Object attachment, CompletedCallback callback)
	{
		Log.v(TAG, "execute httpAsyncClient.execute(request, attachment, callback);");
		httpAsyncClient.execute(request, attachment, callback);
	}
	
	@Override
	public void execute(HttpUriRequest request, HttpContext context, Object attachment, CompletedCallback callback)
	{
		Log.v(TAG, "execute httpAsyncClient.execute(request, attachment, callback)");
		httpAsyncClient.execute(request, context, attachment, callback);
	}
	
	@Override
	public Future<HttpResponse> execute(HttpUriRequest request)
	{
		Log.v(TAG, "execute httpAsyncClient.execute(request)");
		// The delegate's Future is returned as is, and the caller waits on or polls it for the
		// response.
		return httpAsyncClient.execute(request);
	}
	
	@Override
	public Future<HttpResponse> execute(HttpUriRequest request, HttpContext context)
	{
		Log.v(TAG, "execute httpAsyncClient.execute(request,context)");
		return httpAsyncClient.execute(request,context);
	}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service)
	{
		// Base handling runs before the cast, so it still happens if the cast below throws.
		super.onServiceConnected(className,service);
		Log.v(TAG, "onServiceConnected  (HttpAsyncClientBinder) service");
		// Any IBinder of another type throws ClassCastException here and leaves httpAsyncClient
		// unchanged.
		AbstractHttpAsyncService.HttpAsyncClientBinder httpAsyncClientBinder = (AbstractHttpAsyncService.HttpAsyncClientBinder) service;
		this.httpAsyncClient = httpAsyncClientBinder.getHttpAsyncClient();
	}
	
	@Override
	protected String getAction()
	{
		Log.v(TAG, "getAction "+ConstantModule.HttpServerAction);
		return ConstantModule.HttpServerAction;
	}
	
	@Override
	public void onServiceDisconnected(ComponentName className)
	{
		Log.v(TAG, "onServiceDisconnected");
		// httpAsyncClient keeps its last value here, so readiness after a disconnect rests on
		// super.isReady and the delegate's own isReady.
		super.onServiceDisconnected(className);
	}
}
