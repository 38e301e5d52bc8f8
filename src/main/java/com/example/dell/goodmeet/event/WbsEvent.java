/*
 * Typed BaseEvent subclass; id and bundle pass to BaseEvent unchanged.
 */
package com.example.dell.goodmeet.event;

import com.example.dell.goodmeet.base.BaseEvent;

public class WbsEvent extends BaseEvent {

	public WbsEvent(int id, Object bundle) {
		super(id, bundle);
	}

}
