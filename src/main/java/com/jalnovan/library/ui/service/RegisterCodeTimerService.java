/*
 * Holds one RegisterCodeTimer at a time in static fields. Each start cancels any running timer and
 * starts a new one with the handler that setHandler stored. Destroying the service cancels the
 * timer.
 */
package com.jalnovan.library.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.jalnovan.library.utils.RegisterCodeTimer;

public class RegisterCodeTimerService extends Service {


	private static RegisterCodeTimer mCodeTimer;
	private static Handler mHandler;

	public RegisterCodeTimerService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (mCodeTimer != null) {
			mCodeTimer.cancel();
		}
		// The handler is read only here, so setHandler must run before the start. A later
		// setHandler call does not reach a running timer.
		mCodeTimer = new RegisterCodeTimer(60000, 1000, mHandler);
		mCodeTimer.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mCodeTimer.cancel();
	}

	public static void setHandler(Handler mHandler){
		RegisterCodeTimerService.mHandler = mHandler;
	}
}
