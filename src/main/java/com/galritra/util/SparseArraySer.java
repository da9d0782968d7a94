package com.galritra.util;

import android.util.SparseArray;

import java.io.Serializable;

/**
 * 用来解决sparseArray存储自定义实体序列化的问题
 */
@SuppressWarnings("serial")
public class SparseArraySer<E> extends SparseArray<E>  implements Serializable{

}
