package com.telmelio.servermonitorplus.callback;

/**
 * 检查更新请求成功后的回调接口，
 */
public interface IUpdateFinishListener {
	/**
	 * 更新的回调方法
	 * @param version ：版本信息
	 */
	void onFinish(String version);
}
