/*
 * Abstract Android service that hosts a ResolverViewStub and hands it out as the binder from
 * onBind. onCreate assembles the stub from a FloatingViewManager over the window manager and from
 * six parts that the subclass supplies through the create hooks. Destruction closes the stub, a
 * configuration change resets its view, and subclasses can ask it to revoke with a timeout.
 */
package jp.co.telvezo.oru.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import android.view.WindowManager;

import jp.co.telvezo.android.view.floating.FloatingViewManager;
import jp.co.telvezo.android.view.floating.FloatingViewParams;
import jp.co.telvezo.oru.task.Config;
import jp.co.telvezo.oru.webapi.ServerConfig;

public abstract class ResolverViewServiceBase extends Service {
	/**
	 * Null until onCreate runs. Android calls onCreate before onBind, so clients receive the built
	 * stub.
	 */
	private ResolverViewStub mResolverViewStub = null;

	public ResolverViewServiceBase() {
	}

	public IBinder onBind(Intent intent) {
		return this.mResolverViewStub;
	}

	public void onCreate() {
		super.onCreate();
		WindowManager wm = (WindowManager)this.getSystemService(WINDOW_SERVICE);
		FloatingViewManager fvm = new FloatingViewManager(wm);
		// The hooks are called in this fixed order on every onCreate, before the stub exists, so
		// no hook may rely on the stub or on values another hook sets later.
		ResolverViewStub.IViewImpl viewImpl = this.createViewImpl();
		FloatingViewParams params = this.createFloatingViewParams();
		ServerConfig serverConfig = this.createServerConfig();
		Config resolveTaskConfig = this.createResolveTaskConfig();
		Config revokeTaskConfig = this.createRevokeTaskConfig();
		Runnable onResumeTask = this.createOnResumeTask();
		this.mResolverViewStub = new ResolverViewStub(fvm, viewImpl, params, serverConfig, resolveTaskConfig, revokeTaskConfig, onResumeTask);
	}

	public void onDestroy() {
		super.onDestroy();
		// Closes the stub after the framework teardown, so the stub's resources are released last.
		this.mResolverViewStub.close();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The view is rebuilt after the framework applies the new configuration, so resources are
		// loaded for that configuration.
		this.mResolverViewStub.resetView();
	}

	/**
	 * The timeout is passed through to the stub unchanged.
	 */
	protected void revoke(long timeout) {
		this.mResolverViewStub.revoke(timeout);
	}

	protected abstract ServerConfig createServerConfig();

	protected abstract Runnable createOnResumeTask();

	protected abstract ResolverViewStub.IViewImpl createViewImpl();

	protected abstract FloatingViewParams createFloatingViewParams();

	protected abstract Config createResolveTaskConfig();

	protected abstract Config createRevokeTaskConfig();
}
