/*
 * Name and code pair with an order number zdxh and a checked flag; the two-argument constructor
 * uses the zdxh text as the code.
 */
package com.ok619.ybg.bean;

public class Dict {
	public String name ;
	public String code ;
	public int zdxh ;
	public boolean checked = false ;
	public Dict(String name, String code, int zdxh) {
		super();
		this.name = name;
		this.code = code;
		this.zdxh = zdxh;
	}
	public Dict(String name,  int zdxh) {
		this(name , ""+zdxh, zdxh ) ;
	}
}
