package com.pelvania.paike.domain;

/**
 * 解析器返回的数据类型的标记接口
 */
public interface BaseType {
}
