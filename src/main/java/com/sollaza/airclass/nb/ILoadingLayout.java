package com.sollaza.airclass.nb;

/**
 * Defines the interface for a Loading Layout. This allows the creation of
 * Custom Layouts when the stock layouts provided aren't suitable.
 */
public interface ILoadingLayout {

	public enum State {

		/**
		 * 初始状态
		 */
		NONE,

		/**
		 * This is the when the LoadingLayout should reset to it's initial
		 * state.
		 */
		RESET,

		/**
		 * 下拉状态
		 */
		PULL_TO_REFRESH,

		/**
		 * 释放刷新状态
		 */
		RELEASE_TO_REFRESH,

		/**
		 * 正在刷新状态
		 */
		REFRESHING,

		/**
		 * 正在加载状态
		 */
		@Deprecated
		LOADING,

		/**
		 * There is No More Data from the underlying Adapter View.
		 */
		NO_MORE_DATA;
	}

	public void setState(ILoadingLayout.State state);

	/**
	 * 
	 * @return 当前状态
	 */
	public State getState();

	/**
	 * Called when the user is scrolling, to denote the amount that the
	 * LoadingLayout should be visible.
	 * 
	 * @param scale
	 *            - the amount that was scrolled
	 */
	public void onPull(float scale);

	/**
	 * Int of LoadingLayout's Height, used for Scrolling.
	 */
	public int getContentSize();

}
