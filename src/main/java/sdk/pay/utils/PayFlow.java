/*
 * Times a payment and its stages, writes elapsed seconds and messages into statistics records, and
 * enforces a payment timeout. onPayResult(null) starts the clock and a countdown thread that posts
 * a tick each second to timeoutHandler, which decrements timeLeft. A later non-null result stops
 * timing and uploads. timeLeft is shared by both threads, and -2 means the countdown is stopped.
 */
package sdk.pay.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.util.Date;

import sdk.pay.listener.PayUtilCallBack;
import sdk.pay.model.TimeDataModel;
import sdk.pay.request.AbstractPayRequest.LeaveCallback;

public class PayFlow{
	private Activity activity;
	private TimeDataModel payInfo;
	// 各阶段单独计时，不影响整个支付的计时
	private TimeDataModel stageInfo=new TimeDataModel();
	private StatisticsUtil statistics;

	private PayUtilCallBack callBack;
	private LeaveCallback leaveCallBack;
	
	//充值流程耗时控制
	private long timeLeft;
	private Thread countdown;
	/**
	 * Built with no Looper argument, so it uses the Looper of the thread that constructs PayFlow,
	 * and ticks and the timeout path run there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler timeoutHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// A tick that finds zero or below, for example after setTimeLeft(0), fires the
				// timeout. Ticks at -2 are ignored, so ticks after a successful result do nothing.
				if(timeLeft<=0&&timeLeft!=-2){
					String message="error: pay time out";
					onPayResult(message);
					notifyPayException(message);
				}else{
					if(timeLeft>0)
						timeLeft--;
				}
				break;
			}
		}
	};

	public PayFlow(Activity activity){
		this.activity=activity;
		this.payInfo=new TimeDataModel();
		this.statistics=new StatisticsUtil();
	}
	
	public PayFlow(Activity activity,PayUtilCallBack callBack){
		this.activity=activity;
		this.payInfo=new TimeDataModel();
		this.statistics=new StatisticsUtil();

		this.callBack=callBack;
	}
	
	public PayFlow(Activity activity,LeaveCallback leaveCallBack){
		this.activity=activity;
		this.payInfo=new TimeDataModel();
		this.statistics=new StatisticsUtil();

		this.leaveCallBack=leaveCallBack;
	}

	/**
	 * A null message starts the stage clock. Otherwise the clock stops and elapsed seconds and
	 * message go to the named stage; an unlisted name stores nothing, and a null stage throws.
	 */
	public void updateStage(String message,String stage){
		if(null==message){
			stageInfo.clear();
			stageInfo.setStartDate(new Date());
		}else{
			stageInfo.setEndDate(new Date());
			stageInfo.setExtraMessage(message);
			switch (stage) {
			case "Service":
				statistics.getRecord().setServiceTime(stageInfo.getElapsedSeconds());
				statistics.getRecord().setServiceInfo(stageInfo.getExtraMessage());
				break;//初始化耗时
			case "Token":
				statistics.getRecord().setTokenTime(stageInfo.getElapsedSeconds());
				statistics.getRecord().setTokenInfo(stageInfo.getExtraMessage());
				break;//获取token耗时
			case "PayList":
				statistics.getRecord().setPaylistTime(stageInfo.getElapsedSeconds());
				statistics.getRecord().setPaylistInfo(stageInfo.getExtraMessage());
				break;//获取计费列表耗时
			case "PayUrl":
				// Called before the PayUrl values are set, so whatever it resets cannot wipe them.
				statistics.getRecord().clearTimesAndInfo();
				statistics.getRecord().setPayUrlTime(stageInfo.getElapsedSeconds());
				statistics.getRecord().setPayUrlInfo(stageInfo.getExtraMessage());
				break;//下单耗时
			case "CallBack":
				statistics.getRecord().setCallbackTime(stageInfo.getElapsedSeconds());
				statistics.getRecord().setCallbackInfo(stageInfo.getExtraMessage());
				break;//回调耗时
			}
		}
	}

	public void onPayResult(String message) {
		if(null==message){
			payInfo.clear();
			payInfo.setStartDate(new Date());
			// Fifteen ticks of about one second each bound the payment.
			timeLeft=15;
			// 倒计时线程还在运行时只重置剩余时间，不再启动第二个
			if(null==countdown||!countdown.isAlive()){
				countdown=new Thread(new CountdownTask());
				countdown.start();
			}
		}else{
			payInfo.setEndDate(new Date());
			payInfo.setExtraMessage(message);
			// Every StatisticsUtil shares the process's one record, so the stage times are part
			// of this upload.
			StatisticsUtil util=new StatisticsUtil();
			util.getRecord().setPayTime(payInfo.getElapsedSeconds());
			util.getRecord().setPayInfo(payInfo.getExtraMessage());
			
			// Any "error:" message, the timeout message included, goes to the error upload;
			// anything else counts as success and halts the countdown.
			if(message.startsWith("error:")){//不执行内购数据上报
				util.doErrorUpload();
			}else{//执行内购数据上报
				timeLeft=-2;//充值成功后，停止计时器
				util.stampAndSave();
			}
		}
	}
	
	/**
	 * 通过回调来通知上层计费超时
	 */
	private void notifyPayException(final String message) {
		// callBack wins when both are set. With neither, nothing is posted and no toast is shown.
		if(callBack!=null){
			activity.runOnUiThread(new Runnable() {
				public void run() {
					callBack.onPayException(message);
					ToastUtil.showToast(activity, message);
				}
			});
		}else if(leaveCallBack!=null){
			activity.runOnUiThread(new Runnable() {
				public void run() {
					leaveCallBack.prepareLeave();
					ToastUtil.showToast(activity, message);
				}
			});
		}
	}
	
	public void setTimeLeft(long timeLeft){
		this.timeLeft=timeLeft;
	}

	private class CountdownTask implements Runnable{
		@Override
		public void run() {
			// The condition is read before each one-second sleep, so after timeLeft hits zero or
			// -2 one more tick may still be posted.
			while(timeLeft>0&&timeLeft!=-2){
				try {
					Thread.sleep(1000);
					timeoutHandler.sendEmptyMessage(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
					timeLeft=-2;
				}
			}
		}
	}

}
