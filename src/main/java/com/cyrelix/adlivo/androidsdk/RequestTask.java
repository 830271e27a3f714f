/*
 * Runs one JmmMessage request on the calling thread. It stamps device and app fields from AdState,
 * sends the request in up to retries attempts, and routes the outcome to onSuccess or onFailure.
 * With a sender set, the outcome is posted as a SuccessNotifier or FailureNotifier; otherwise the
 * callback runs here. Every caught error sets result to false, so each run picks exactly one of
 * the two callbacks.
 */
package com.cyrelix.adlivo.androidsdk;

import com.cyrelix.adlivo.message.JmmMessage;
import com.cyrelix.adlivo.util.NetworkUtil;
import com.cyrelix.adlivo.task.BaseRequestTask;
import com.cyrelix.adlivo.log.ExceptionUtil;
import com.cyrelix.adlivo.log.Logger;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

final class RequestTask extends BaseRequestTask {
	
	public RequestTask(JmmMessage request) {
		super(request);
	}
	
	/**
	 * getInstance and release are paired through finally, so AdState is released even when reading
	 * a field throws.
	 */
	static void fillDeviceInfo(JmmMessage request) throws IOException {
		try {
			AdState state = AdState.getInstance();
	        request.Call_ZZ_CountryISO = state.mDevice_Local.mLastKnownCountryISO;
	        request.Call_ZZ_JarVersion = 13;
	        request.Call_ZZ_AppKey = AdLivo.getAppKey();
	        request.Call_ZZ_DeviceIDX = state.mDevice_Local.mDeviceIDX;
		} finally {
			AdState.release();
		}
	}
	
	@Override
    public final void run() {
		boolean result = false;
		try {
            if (!NetworkUtil.isNetworkAvailable()) {
            	Logger.info("*** JMMAdLivo Failure: Network is not avilable.");
            } else {
			Logger.info("*** JMMAdLivo Start " + request.getClass().getName());
            fillDeviceInfo(request);
			// retries and timeout are inherited from BaseRequestTask. The condition decrements
			// retries before each send, and the log prints the previous result. For example, with
			// retries 3 the checks see 3, 2 and 1 and stop at 0, giving at most three sends; a
			// success ends the loop early.
			for (result = false; !result && (retries --) > 0; result = NetworkUtil.sendRequest(request, timeout)) {
				Logger.info("*** JMMAdLivo try " + retries + " result: " + result);
			}
            }
		} catch (SocketTimeoutException e) {
        	// Reached for a socket timeout; it has to be caught ahead of InterruptedIOException,
        	// its superclass.
        	Logger.error("*** Interrupted via SocketException");
        	Logger.error(ExceptionUtil.stackTraceOf(e));
			result = false;
		} catch (SocketException e) {
        	Logger.error("*** Interrupted via SocketException");
        	Logger.error(ExceptionUtil.stackTraceOf(e));
			result = false;
		} catch (InterruptedIOException e) {
        	Logger.error("*** Interrupted via InterruptedIOException");
        	Logger.error(ExceptionUtil.stackTraceOf(e));
			result = false;
		} catch (IllegalArgumentException e) {
        	Logger.error("*** Interrupted via IllegalArgumentException " + e.getMessage());
        	Logger.error(ExceptionUtil.stackTraceOf(e));
        	result = false;
		} catch (UnknownHostException e) {
	       	Logger.error("*** UnknownHostException ");
	       	Logger.error(ExceptionUtil.stackTraceOf(e));
	       	result = false;
		} catch (Throwable t) {
        	Logger.error(t, request.getClass().getSimpleName());
        	result = false;
		}
        // When present, sender decides where the callback runs; without it the callback runs on
        // this thread and its throwables are only logged.
        if (result) {
        	if (sender != null)
        		sender.post(new SuccessNotifier(this));
        	else {
        		Logger.info("*** JMMSender Success ");
        		try {
					onSuccess();
				} catch (Throwable e) {
					Logger.error(e);
				}
        	}
        } else {
        	if (sender != null)
        		sender.post(new FailureNotifier(this));
        	else {
        		Logger.info("*** JMMSender Failure ");
        		try {
					onFailure();
				} catch (Throwable e) {
					Logger.error(e);
				}
        	}
        }
		Logger.info("*** JMMAdLivo End " + request.getClass().getName());
	}
}
