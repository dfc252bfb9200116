/*
 * Immutable record of one video category: a numeric id, a display name and a drawable resource id,
 * all fixed by the constructor.
 */
package com.pelvania.paike.domain;

/**
 * 视频分类
 */
public class Category {

	private int categoryId;
	private String categoryName;
	private int categoryDrawableId;

	public Category(int categoryId, String categoryName, int categoryDrawableId) {
		this.categoryId = categoryId;
		this.categoryName = categoryName;
		this.categoryDrawableId = categoryDrawableId;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public int getCategoryDrawableId() {
		return categoryDrawableId;
	}
}
