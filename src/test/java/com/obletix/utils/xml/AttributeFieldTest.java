/*
 * Checks that an AttributeField built from a field name and an attribute name reports each of them
 * through its own getter and through getName and getValue.
 */
package com.obletix.utils.xml;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AttributeFieldTest
{
	@Test
	public void namesComeFromTheProperty()
	{
		AttributeField f = new AttributeField( "count", "n" );
		assertEquals( "count", f.getFieldName() );
		assertEquals( f.getName(), f.getFieldName() );
		assertEquals( "n", f.getAttributeName() );
		assertEquals( f.getValue(), f.getAttributeName() );
	}
}
