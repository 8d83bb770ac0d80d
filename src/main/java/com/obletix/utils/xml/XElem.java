package com.obletix.utils.xml;

import org.w3c.dom.Element;

/**
 * Helper class for remembering the state of an element being written by GenXer.
 */
class XElem
{
	String name = "";
	boolean hasAttrs = false;
	boolean hasData = false;
	boolean hasChildren = false;
	/**
	 * A new element's start tag is written without '>' so attributes can still be added, and it
	 * stays open until it is closed.
	 */
	boolean isOpen = true;

	XElem( Element e )
	{
		this.name = e.getTagName();
		this.hasAttrs = (e.getAttributes().getLength() > 0);
	}

	XElem( String tag )
	{
		this.name = tag;
	}

	XElem( String tag, boolean withAttrs )
	{
		name = tag;
		hasAttrs = withAttrs;
	}

	public String toString()
	{
		return "[" + name + "]";
	}

	// Elements are equal when their tag names are equal.
	public boolean equals( Object o )
	{
		if( !(o instanceof XElem) ) return false;

		return ((XElem)o).name.equals( this.name );
	}
}
