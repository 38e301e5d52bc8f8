/*
 * Typed BaseEvent subclass; id and bundle pass to BaseEvent unchanged.
 */
package com.example.dell.goodmeet.event;

import com.example.dell.goodmeet.base.BaseEvent;

public class HcsEvent extends BaseEvent {

	public HcsEvent(int id, Object bundle) {
		super(id, bundle);
	}

}
