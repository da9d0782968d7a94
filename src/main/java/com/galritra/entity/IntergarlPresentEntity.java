/*
 * Plain holder on BaseEntity for a name, a creation time kept as a string, a type string, a number
 * and a source type, with one getter and setter per field and no checks.
 */
package com.galritra.entity;

public class IntergarlPresentEntity extends BaseEntity{

	private String Name;

	private	String CreateTime;

	private	String type;

	private int Number;

	private	int SourceType;


	public void setName(String Name){
		this.Name = Name;
	}
	public String getName(){
		return this.Name;
	}
	public void setCreateTime(String CreateTime){
		this.CreateTime = CreateTime;
	}
	public String getCreateTime(){
		return this.CreateTime;
	}
	public void setType(String type){
		this.type = type;
	}
	public String getType(){
		return this.type;
	}
	public void setNumber(int Number){
		this.Number = Number;
	}
	public int getNumber(){
		return this.Number;
	}
	public void setSourceType(int SourceType){
		this.SourceType = SourceType;
	}
	public int getSourceType(){
		return this.SourceType;
	}
}
