package com.evrodor;

// Position, name and order of an index attribute, as WriteIndexes collects them.
public class IndexAttributeStruct {
	private int position;
	private String name;
	private String order;
	
	public IndexAttributeStruct(int position, String name, String order) {
		this.position = position;
		this.name = name;
		this.order = order;
	}
	
	public int GetAttributePosition() {
		return position;
	}
	
	public String GetAttributeName() {
		return name;
	}
	
	public String GetAttributeOrder() {
		return order;
	}
}
