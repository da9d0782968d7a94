/*
 * Serializable holder pairing a type ID with its display name.
 */
package com.galritra.entity;

import java.io.Serializable;

public class Cattgory implements Serializable{
	public String TypeID;
	public String TypeName;
}
