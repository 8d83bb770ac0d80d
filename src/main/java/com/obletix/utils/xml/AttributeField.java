package com.obletix.utils.xml;

import com.obletix.utils.Property;

/**
 * Property who's name represents an object's field name and whos value represents
 * the Xml attribute tag to use.
 *
 */
public class AttributeField extends Property
{

	/**
	 * Constructor.
	 * @param fieldName Name of the field in the object.
	 * @param attributeName Attribute name to use in XML.
	 */
	public AttributeField(String fieldName, String attributeName)
	{
		// The field name is stored as the property name and the XML attribute name as its value.
		super(fieldName, attributeName);
	}

	public String getFieldName() { return this.getName(); }
	public String getAttributeName() { return this.getValue(); }
}
