/*
 * Exposes the entity's "key" and "value" string fields through typed getters.
 */
package com.belrazo.binder.account;

import com.belrazo.binder.model.entity.BaseEntity;

public class KeyValueEntity extends BaseEntity {
	public String getKey(){
		return getString("key");
	}
	
	public String getValue(){
		return getString("value");
	}
}
