/*
 * Joins a list of name and value pairs into one form-encoded string, which the string body then
 * encodes in the same charset and labels with the form content type.
 */
package de.miratix.api.http.entity;

import de.miratix.api.http.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Form fields sent as application/x-www-form-urlencoded, e.g. "a=1&b=x+y".
 */
public class UrlEncodedFormEntity extends StringEntity {

    public UrlEncodedFormEntity(final List<NameValuePair> parameters, final String charset)
            throws UnsupportedEncodingException {
        super(format(parameters, charset), "application/x-www-form-urlencoded", charset);
    }

    private static String format(final List<NameValuePair> parameters, final String charset)
            throws UnsupportedEncodingException {
        final StringBuilder result = new StringBuilder();
        // Pairs keep their list order, duplicate names are all kept, and an empty list gives an
        // empty body.
        for (final NameValuePair parameter : parameters) {
            if (result.length() > 0) {
                result.append('&');
            }
            result.append(URLEncoder.encode(parameter.getName(), charset));
            result.append('=');
            // A null value becomes an empty one, so the pair still goes out as "name="; for
            // example the pair x and "a b" gives "x=a+b", as URLEncoder turns spaces into plus
            // signs.
            result.append(URLEncoder.encode(parameter.getValue() != null ? parameter.getValue() : "", charset));
        }
        return result.toString();
    }
}
