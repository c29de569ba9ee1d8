/*
 * Holds one name with its value, both fixed in the constructor; neither is checked, so either may
 * be null.
 */
package de.miratix.api.http;

public class BasicNameValuePair implements NameValuePair
{
	private final String name;
	private final String value;

	public BasicNameValuePair(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	@Override
	public String getName()
	{
		return this.name;
	}

	@Override
	public String getValue()
	{
		return this.value;
	}
}
