/*
 * A typed list that is itself a BaseType, so a parser can return a whole collection as one result.
 */
package com.pelvania.paike.domain;

import java.util.ArrayList;

/**
 * 一组数据
 */
public class Group<T extends BaseType> extends ArrayList<T> implements BaseType {

	private static final long serialVersionUID = 1L;
}
