package com.telmelio.servermonitorplus.callback;

/**
 * 对话框的关闭事件监听器的监听类事件处理接口
 * 
 */
public interface DialogFinishListener {
	//对话框结束事件
	void onFinish();

}
