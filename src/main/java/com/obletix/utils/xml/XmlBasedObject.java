package com.obletix.utils.xml;

import com.obletix.utils.Property;

import java.util.Enumeration;

/**
 * Interface for any class that can be represented as an Xml Object.
 *
 */
public interface XmlBasedObject
{

	/**
	 * Return the base element tag to be used.
	 */
	public String elementTag();

	/**
	 * Returns an array of AttributeField objects.
	 * Each object contains info on how to print out an field or method that
	 * is a field within the object.
	 */
	public Property[] attributeFields();


	/**
	 * Returns an array of the fieldMethod calls to be called within the XML object.
	 */
	public String[] elementFields();


	/**
	 * Returns child objects for this object as an enumeration.
	 */
	public Enumeration children();
}
