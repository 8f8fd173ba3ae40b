/*
 * Turns a failed Retrofit call into a short toast whose text depends only on whether NetworkUtils
 * reports the network unavailable, not on the error itself; a null context shows nothing.
 */
package com.bellelin.coral.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

import com.bellelin.coral.CoralApplication;
import com.bellelin.coral.R;

import retrofit.RetrofitError;

public class ErrorFilter {
	
	/**
	 *     Error filter dispatcher
	 * @param context
	 * @param error
	 */
	@SuppressLint("ShowToast")
	public static void filter(Context context,RetrofitError error) {
		if(context == null)
			return;

		int resId = NetworkUtils.isNetworkUnavailable(context) ? R.string.description_connect_error : R.string.description_network_error;
		ToastHelper.get(CoralApplication.get(context)).show(resId, Toast.LENGTH_SHORT);
	}
	
	private ErrorFilter() {
		
	}
}
