/*
 * A read-only pairing of a name with a value.
 */
package de.miratix.api.http;

public interface NameValuePair
{
	String getName();
	String getValue();
}
