package com.obletix.utils;

/**
 * A name/value pair.
 */
public class Property
{
	private String _name;
	private String _value;

	/**
	 * Constructor.
	 * @param name Name of the property.
	 * @param value Value of the property.
	 */
	public Property(String name, String value)
	{
		// Both values are stored exactly as given, so null is kept and returned.
		_name = name;
		_value = value;
	}

	public String getName() { return _name; }
	public String getValue() { return _value; }
}
