/*
 * A generic list of Attr elements, serialised as an int count followed by each element's own
 * encoding. When reading, it builds each element by reflection from the Class given to the
 * constructor, then lets that element read itself.
 */
package com.veldalia.gtwinterface.attrs;

import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AttrList<T extends Attr> extends Attr
{
	private List<T> mList = new ArrayList<>();
	/**
	 * Needed because the generic type is erased at runtime; readBuffer uses it to create each
	 * element.
	 */
	private Class<T> tClass;
	public List<T> get() { return mList; }
	public void set(List<T> v) { mList = v; }

	public AttrList(Class<T> tClass) {
		this.tClass = tClass;
	}
	@Override
	public int length()
	{
		int iLength = 0;
		// 4 bytes for the element count, then the sum of the element lengths.
		iLength += 4;
		for (Attr attr: mList) {
			iLength += attr.length();
		}
		return iLength;
	}

	@Override
	public void writeBuffer(ByteBuffer buff)
	{
		buff.putInt(mList.size());
		for (T attr: mList) {
			attr.writeBuffer(buff);
		}
	}

	@Override
	public void readBuffer(ByteBuffer buff)
	{
		try {
			final int n = buff.getInt();
			// Elements are appended to whatever the list already holds.
			for (int i = 0; i < n; i++) {
				// Requires an accessible no-argument constructor. If reflection fails, the error
				// is logged and reading stops, keeping the elements already added and leaving the
				// buffer partway through the list.
				T t = tClass.newInstance();
				t.readBuffer(buff);
				mList.add(t);
			}
		}
		catch (IllegalAccessException | InstantiationException e) {
			VeldaLiaLog.e(e.getMessage(), e);
		}

	}

	@Override
	public void msgDump()
	{
		VeldaLiaLog.v( "    - AttrList  : " + mList.size() + " element(s)" );
		for (Attr attr: mList) {
			attr.msgDump();
		}
	}

}
