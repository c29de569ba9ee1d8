/*
 * Wraps a protocol version string, kept as given and returned unchanged by toString, null
 * included.
 */
package de.miratix.api.http;

public class ProtocolVersion
{
	public String
			versionString = null;

	public ProtocolVersion(String versionString)
	{
		this.versionString = versionString;
	}

	@Override
	public String toString()
	{
		return this.versionString;
	}
}
