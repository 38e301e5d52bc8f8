/*
 * Carries an integer event id with an untyped payload that readers cast.
 */
package com.example.dell.goodmeet.base;

public class BaseEvent {

	public int id;
	public Object bundle;

	public BaseEvent(int id, Object bundle) {
		this.id = id;
		this.bundle = bundle;
	}
	
}
