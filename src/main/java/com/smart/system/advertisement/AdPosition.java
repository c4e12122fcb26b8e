/*
 * Immutable set of request options for an ad slot, assembled with the nested Builder. Builder
 * setters chain and store values with defaults, and build() copies them into a new AdPosition
 * through the private constructor. Only the scene ID, width and height are readable afterwards.
 */
package com.smart.system.advertisement;

public class AdPosition {
	/**
	 * Negative constants, so they cannot collide with a positive size or with the builder's
	 * default of 0.
	 */
	public static final int FULL_WIDTH = -1;
	public static final int AUTO_HEIGHT = -2;

	private String adId;
	private String fromId = "";
	private int width;
	private int height;
	private int adCount;
	private boolean isBlackTheme;


	private AdPosition(Builder builder) {
		this.adId = builder.adId;
		this.fromId = builder.fromId;
		this.width = builder.width;
		this.height = builder.height;
		this.adCount = builder.adCount;
		this.isBlackTheme = builder.isBlackTheme;
	}

	/**
	 * 获取接入场景 ID
	 *
	 * @return
	 */
	public String getFromId() {
		return fromId;
	}

	/**
	 * 获取请求广告的宽度
	 *
	 * @return
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * 获取请求广告的高度
	 *
	 * @return
	 */
	public int getHeight() {
		return height;
	}

	public static class Builder {
		private String adId;
		/**
		 * Defaults to an empty string, but setFromId(null) stores null, which getFromId then
		 * returns.
		 */
		private String fromId = "";
		private int width = 0;
		private int height = 0;
		private int adCount;
		private boolean isBlackTheme;

		/**
		 * 设置广告 ID
		 *
		 * @param adid
		 * @return
		 */
		public Builder setAdId(String adid) {
			this.adId = adid;
			return this;
		}

		/**
		 *
		 * @param fromId
		 *            接入场景 ID
		 */
		public Builder setFromId(String fromId) {
			this.fromId = fromId;
			return this;
		}

		/**
		 * 设置广告宽度
		 *
		 * @param width
		 * @return
		 */
		public Builder setWidth(int width) {
			this.width = width;
			return this;
		}

		/**
		 * 设置广告高度
		 *
		 * @param height
		 * @return
		 */
		public Builder setHeight(int height) {
			this.height = height;
			return this;
		}

		/**
		 * 请求广告的个数
		 *
		 * @param adCount
		 * @return
		 */
		public Builder setAdCount(int adCount) {
			this.adCount = adCount;
			return this;
		}

		/**
		 * 是否使用黑色主题
		 *
		 * @param isBlackTheme
		 * @return
		 */
		public Builder isBlackTheme(boolean isBlackTheme) {
			this.isBlackTheme = isBlackTheme;
			return this;
		}

		/**
		 * Values are copied at this call, so later builder changes do not affect AdPosition
		 * objects already built.
		 */
		public AdPosition build() {
			return new AdPosition(this);
		}
	}
}
