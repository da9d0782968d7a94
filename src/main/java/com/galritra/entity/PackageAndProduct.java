/*
 * Pairs one package's details with a list of package product entries.
 */
package com.galritra.entity;

import java.util.List;

public class PackageAndProduct {
	
	public PackageInfo packageInfo;
	public List<PackageProductInfo> packageProductInfoList;

}
