package com.galritra.util;

import android.util.SparseArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 用来解决sparseArray存储自定义实体序列化的问题
 */
@SuppressWarnings("serial")
public class SparseArraySer<E> extends SparseArray<E>  implements Serializable{

	// SparseArray is not Serializable and keeps the keys and values itself, so they are written and
	// read here: the size, then each key and its value.
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeInt(size());
		for (int i = 0; i < size(); i++) {
			out.writeInt(keyAt(i));
			out.writeObject(valueAt(i));
		}
	}

	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			put(in.readInt(), (E) in.readObject());
		}
	}
}
