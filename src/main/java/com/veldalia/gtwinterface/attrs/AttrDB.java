/*
 * Adds a settable AttrObjectId to Attr; the setter keeps the passed instance rather than a copy.
 */
package com.veldalia.gtwinterface.attrs;

abstract public class AttrDB extends Attr {
	private AttrObjectId mAttrObjectId = new AttrObjectId();

	public AttrDB() {}

	public void attrObjectId(AttrObjectId id ) {
		this.mAttrObjectId = id;
	}
	
	public AttrObjectId attrObjectId() {
		return mAttrObjectId;
	}
}
