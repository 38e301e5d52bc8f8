/*
 * Base presenter that ties an Activity to a three-thread pool and a byte-stream divider. Raw TCP
 * bytes go in through parseAvccTcpBuffers. The divider reports each buffer or error through the
 * two callback methods, which pass it on to handleAvccTcpResponse and handleAvccResponseException.
 * Both hooks are empty here and are meant for subclasses to override.
 */
package com.example.dell.goodmeet.base;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.example.dell.goodmeet.tools.AvccBufferDividingSystem;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BasePresenter implements AvccBufferDividingSystem.AvccDividingCallback {

	public Activity mContext;


	public ExecutorService exec = Executors.newFixedThreadPool(3);
	private AvccBufferDividingSystem bufferDividingSystem;

	public BasePresenter(Activity mContext) {
		this.mContext = mContext;
		bufferDividingSystem = new AvccBufferDividingSystem();
		bufferDividingSystem.setAvccDividingCallback(this);
	}


	public void handleBusinessException( String message)
	{
		// Assumes mContext is a BaseActivity and is still bound. The HUD is hidden before the
		// empty check, so an empty message still clears it.
		BaseActivity activity = (BaseActivity)mContext ;
		activity.hideProgressHUD();

		if(TextUtils.isEmpty(message)) {
			return;
		}

		Toast.makeText(activity,message,Toast.LENGTH_SHORT).show();

	}

	/**
	 * Unlike the String overload above, this leaves the HUD as it is and only shows a toast.
	 */
	public void handleNormalException(String message) {
		if(TextUtils.isEmpty(message)) {
			return;
		}

		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}


	protected void handleBusinessException(BusinessException ex)
	{
		handleBusinessException(ex.getMessage());
	}

	public void prepareToSendHeartPacket()
	{

	}

	public void handleAvccTcpResponse(byte[] responseBuffer) {
		//your own analysis.
	}

	public void handleAvccResponseException(AvccBufferDividingSystem.AvccException exception) {
		//your own exception control.
	}

	@Override
	public void avcc_handleSingleBuffer(byte[] buffer) {
		handleAvccTcpResponse(buffer);
	}

	@Override
	public void avcc_handleException(AvccBufferDividingSystem.AvccException e) {
		handleAvccResponseException(e);
	}

	public void parseAvccTcpBuffers(byte[] buffers){
		bufferDividingSystem.dequeueInputBuffer(buffers);
	}

	public void unbindActivity() {
		if (mContext != null) {
			mContext = null;
		}
	}

}
