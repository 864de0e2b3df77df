/*
 * Only closePrompt is overridden; failures still close the prompt.
 */
package com.sollaza.ariclass.http;

/**
 * 同 AirclassJsonHttpResponseHandler，但应答到达时不关闭加载提示：由显示数据的列表关闭。
 */
public class NoAirclassJsonHttpResponseHandler extends AirclassJsonHttpResponseHandler {

	@Override
	protected void closePrompt() {
	}
}
