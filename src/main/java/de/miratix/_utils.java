/*
 * Static helpers grouped in nested holder classes: time unit constants and a timespan formatter,
 * MD5 digests as raw bytes, lower-case hex or Latin-1 text, a Base64 encoder and decoder that
 * share a char-to-value table filled once at class load, regex-based substring extraction, string
 * joining and literal replacement, and enum lookup by ordinal. No mutable state is shared between
 * calls. md5_base64 feeds md5_bytes into base64_encode, and tokenize builds its pattern with
 * escapeRegexp before handing it to findGroup.
 */
package de.miratix;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class _utils
{
	public static final class Time
	{
		public static final long MILLISECONDS = 1L;
		/**
		 * Each unit is the previous one times its factor, so DAYS is 86,400,000 ms.
		 */
		public static final long SECONDS = Time.MILLISECONDS * 1000L;
		public static final long MINUTES = Time.SECONDS * 60L;
		public static final long HOURS = Time.MINUTES * 60L;
		public static final long DAYS = Time.HOURS * 24L;

		/**
		 * Returns fixed sample spans for trying the formatter; only the first entry varies, being
		 * the current second of the minute in milliseconds.
		 */
		public static long[] timeTest()
		{
			Date now = new Date();

			long debug_times[] = { Time.SECONDS * now.getSeconds(), Time.MINUTES, Time.HOURS, Time.HOURS + 1000L, Time.DAYS, Time.DAYS * 7L, Time.DAYS * 30L + 1000L, Time.DAYS * 30L + 61000L, Time.MINUTES * 20L + 3000L };
			return debug_times;
		}

		/**
		 * @param miliseconds
		 *            A timespan in miliseconds.
		 * @return String like "Days:Hours:Minutes:Seconds Days", starting at the largest non-zero unit and followed by
		 *         that unit's name.
		 */
		public static final String formatTimespan_Beta(long miliseconds)
		{
			boolean DisplayZeroUnits = false; // Display units that equal 0.

			// result holds the written digits, while hidden buffers zero units and their colons
			// and is only written once a later non-zero unit follows, so inner zero units are kept
			// and trailing ones are dropped.
			String
			    result = "",
			    hidden = "",
			    suffix = null,
			    prefix = "";

			long
			    timeleft = miliseconds;

			// The sign goes into the prefix; Long.MIN_VALUE stays negative after negation, matches
			// no unit and yields just "-".
			if (timeleft < 0)
			{
				prefix = "-";
				timeleft = -timeleft;
			}

			// Array of time parts in miliseconds.
			long Parts[] = new long[] { Time.DAYS,
										Time.HOURS,
										Time.MINUTES,
										Time.SECONDS,
			};

			// Names of the time parts, from the biggest.
			String Names[] = new String[] { "Days",
											"Hours",
											"Minutes",
											"Seconds",
			};

			// Trace 3,601,000 ms: Days is skipped, Hours writes "01" leaving 1000, Minutes buffers
			// ":00", and Seconds adds ":" and, being non-zero, flushes it, giving "01:00:01
			// Hours"; 3,600,000 ms gives just "01 Hours". Spans under one second give an empty
			// result with no suffix, and leftover milliseconds are dropped.
			for (int i = 0; i < Parts.length; i++)
			{
				long TimePart = Parts[i];

				if (result.length() > 0)
					hidden += ":";
				if ((DisplayZeroUnits || timeleft >= TimePart))
				{
					result += hidden;
					hidden = "";
					result += String.format("%02d", timeleft / TimePart);
					timeleft %= TimePart;

					// The suffix names the first, largest unit that was written.
					if (suffix == null)
						suffix = Names[i];
				}
				else
				{
					if (result.length() > 0)
						hidden += String.format("%02d", timeleft / TimePart);
				}
			}

			result = prefix + result;
			if (suffix != null)
				result += " " + suffix;
			// In DEBUG builds the signed whole-second count of the original input is appended,
			// right-aligned in a ten-wide field.
			if (_defines.release_Status == _defines.ReleaseStatus.DEBUG)
				result += String.format(" (= % 10d sec.)", miliseconds / 1000L);

			return result;
		}
	}

	/**
	 * @return The current timestamp formated like 'yyyy-MM-dd, HH:mm:ss'.
	 */
	public static String getFormatedDateTime()
	{
		// A new formatter per call, as SimpleDateFormat is not thread-safe; it uses the default
		// time zone and locale.
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd, HH:mm:ss");
		return formater.format(new Date());
	}

	public static final class Strings
	{
		// MD5 begin
		public static final String EMPTY = "";

		/**
		 * @param data
		 *            An US-ASCII-coded String.
		 * @return A raw Byte-Array containing the MD5-Digest.
		 */
		public static final byte[] md5_bytes(String data)
		{
			// If MD5 is unavailable the exception is only printed and this pre-sized 16-byte array
			// is returned.
			byte[] messageDigest = new byte[16];
			try
			{
				MessageDigest digest = MessageDigest.getInstance("MD5");

				// getBytes() uses the platform default charset.
				digest.update(data.getBytes());
				messageDigest = digest.digest();
			}
			catch (NoSuchAlgorithmException e)
			{
				e.printStackTrace();
			}
			return messageDigest;
		}

		/**
		 * @param data
		 *            An US-ASCII-coded String.
		 * @return A String representation of the MD5-Digest (Hex-Representation, lower-case).
		 */
		public static final String md5(String data)
		{
			return md5(data, false);
		}

		/**
		 * @param data
		 *            An US-ASCII-coded String.
		 * @param rawOutput
		 *            Force the output to raw binary data.
		 * @return A String representation of the MD5-Digest (Hex-Representation, lower case).
		 */
		public static final String md5(String data, boolean rawOutput)
		{
			byte[] messageDigest = md5_bytes(data);

			// one character per byte, as ISO-8859-1 maps every byte value
			if (rawOutput)
				return new String(messageDigest, StandardCharsets.ISO_8859_1);

			StringBuffer hexString = new StringBuffer();

			for (int i = 0; i < messageDigest.length; i++)
			{
				// Masking with 0xFF stops sign extension: byte -1 would give "ffffffff", masked it
				// gives "ff"; values below 16 are padded, so 0x0a becomes "0a" and 16 bytes give
				// 32 characters.
				String hex = Integer.toHexString(0xFF & messageDigest[i]);

				while (hex.length() < 2)
					hex = "0" + hex;

				hexString.append(hex);
			}

			return hexString.toString();
		}

		// MD5 end

		// Base64 begin

		private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
		/**
		 * Maps a char code back to its 6-bit value; codes outside the alphabet, '=' included, read
		 * as 0, and chars at or above 128 index past the end.
		 */
		private static int[] toInt = new int[128];
		static
		{
			for (int i = 0; i < ALPHABET.length; i++)
				toInt[ALPHABET[i]] = i;
		}

		/**
		 * @param unencodedData
		 *            An US-ASCII-coded String.
		 * @return Base64-encoded String.
		 */
		public static final String base64_encode(String unencodedData)
		{
			return base64_encode(unencodedData.getBytes());
		}

		/**
		 * @param unencodedData
		 *            Raw Byte-Array.
		 * @return Base64-encoded String.
		 */
		public static final String base64_encode(byte[] unencodedData)
		{
			// Every 3 input bytes, or a partial last group, become 4 chars: 4 bytes give (4 + 2) /
			// 3 * 4 = 8.
			int
			    p = 0,
			    size = unencodedData.length,
			    blen = (size + 2) / 3 * 4;

			char[] out = new char[blen];

			for (int i = 0; i < size;)
			{
				byte
				    b1 = 0,
				    b2 = 0,
				    b3 = 0,
				    b0 = unencodedData[i++];
				// rest counts bytes after b0, so b1 and b2 are read only if present and otherwise
				// stay 0.
				int rest = size - i;

				if (rest > 0)
					b1 = unencodedData[i++];
				if (rest > 1)
					b2 = unencodedData[i++];

				out[p++] = ALPHABET[0x3f & (b0 >> 2)];
				// Bytes are masked with 0xFF before right shifts so negative values pull in no
				// sign bits; the 0x3f mask keeps the six bits of each char.
				out[p++] = ALPHABET[0x3f & ((b0 << 4) | ((b1 & 0xFF) >> 4))];
				out[p++] = ALPHABET[0x3f & ((b1 << 2) | ((b2 & 0xFF) >> 6))];
				out[p++] = ALPHABET[0x3f & b2];
			}

			// The last group was encoded with zero fill; case 1 falls into case 2 so one leftover
			// byte gets "==" and two get "=". Example: "Ma" encodes to "TWE=".
			switch (size % 3)
			{
				case 1:
					out[--p] = '=';
				case 2:
					out[--p] = '=';
					// Don't add extra padding/fill for size%3 = '0'
			}

			return new String(out);
		}

		/**
		 * @param base64
		 *            A Base64-encoded String.
		 * @return The decoded String.
		 */
		public static String base64_decode(String base64)
		{
			int padding = 0;

			if (base64.endsWith("=="))
				padding = 2;
			else if (base64.endsWith("="))
				padding = 1;

			// Output length is three bytes per four chars minus padding: "TWE=" gives 4 * 3 / 4 -
			// 1 = 2 bytes. Input length must be a multiple of 4, and whitespace is not skipped.
			byte[] buffer = new byte[base64.length() * 3 / 4 - padding];
			for (int i = 0, index = 0; i < base64.length(); i += 4)
			{
				int
				    c0 = toInt[base64.charAt(i)],
				    c1 = toInt[base64.charAt(i + 1)];

				// Trace "TWE=": 'T' 19 and 'W' 22 give 76 | 1 = 77 'M', then 'E' 4 gives (352 | 1)
				// & 0xFF = 97 'a'; the buffer is then full, so the padding char is never read.
				buffer[index++] = (byte) (((c0 << 2) | (c1 >> 4)) & 0xFF);

				if (index >= buffer.length)
					return new String(buffer);

				int c2 = toInt[base64.charAt(i + 2)];

				buffer[index++] = (byte) (((c1 << 4) | (c2 >> 2)) & 0xFF);

				if (index >= buffer.length)
					return new String(buffer);

				int c3 = toInt[base64.charAt(i + 3)];

				buffer[index++] = (byte) (((c2 << 6) | c3) & 0xFF);
			}

			// Bytes become text with the platform default charset; empty input returns "".
			return new String(buffer);
		}

		/**
		 * @param data
		 *            An US-ASCII-coded String.
		 * @return Base64-encoded MD5-Digest.
		 */
		public static final String md5_base64(String data)
		{
			return base64_encode(md5_bytes(data));
		}

		// Base64 end

		public static String escapeRegexp(String regexp)
		{
			String
			    specChars = "\\$.*+?|()[]{}^",
			    result = regexp;

			for (int i = 0; i < specChars.length(); i++)
			{
				Character curChar = specChars.charAt(i);
				// The pattern "\\" + c matches c literally. In a replacement string backslash and
				// dollar are special themselves, so for those two (i < 2) an extra backslash is
				// added: "\" becomes "\\", "$" becomes "\$", while "." becomes "\.". Backslash
				// comes first so backslashes added for later chars are not doubled again.
				result = result.replaceAll("\\" + curChar, "\\\\" + ((i < 2) ? "\\" : "") + curChar);
			}

			return result;
		}

		/**
		 * Collects the given group of each successive match; a group that took no part adds null,
		 * and a group number above the pattern's count throws IndexOutOfBoundsException.
		 */
		public static List<String> findGroup(String content, String pattern, int group)
		{
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(content);
			List<String> result = new ArrayList<String>();

			while (m.find())
				result.add(m.group(group));

			return result;
		}

		public static List<String> tokenize(String content, String firstToken, String lastToken)
		{
			// A multi-char end token uses a lazy (.*?), which does not cross line terminators; a
			// single-char one uses a class excluding it, which does. Example: tokenize("<a><b>",
			// "<", ">") builds <([^>]*)> and returns [a, b].
			return findGroup(content, lastToken.length() > 1 ? escapeRegexp(firstToken) + "(.*?)" + escapeRegexp(lastToken) : escapeRegexp(firstToken)
			    + "([^" + escapeRegexp(lastToken) + "]*)" + escapeRegexp(lastToken), 1);
		}

		/**
		 * Upper-cases only the first char; empty input is returned as is.
		 */
		public static String ucfirst(String str)
		{
			if (str.length() > 0)
			{
				char first = str.charAt(0);
				str = Character.toUpperCase(first) + str.substring(1);
			}

			return str;
		}

		/**
		 * A null separator adds nothing between items; null items add nothing but keep their
		 * separators, so a, null, b with "," give "a,,b".
		 */
		public static String join(Iterator iterator, String separator)
		{
			// handle null, zero and one elements before building a buffer
			if (iterator == null)
				return null;
			if (!iterator.hasNext())
				return EMPTY;

			Object first = iterator.next();
			if (!iterator.hasNext())
				return first == null ? EMPTY : first.toString();

			// two or more elements
			StringBuilder buf = new StringBuilder(256); // Java default is 16, probably too small

			if (first != null)
				buf.append(first);

			while (iterator.hasNext())
			{
				if (separator != null)
					buf.append(separator);
				Object obj = iterator.next();
				if (obj != null)
					buf.append(obj);
			}

			return buf.toString();
		}

		public static String join(Collection collection, String separator)
		{
			if (collection == null)
				return null;

			Iterator next = collection.iterator();
			return join(next, separator);
		}

		public static String join(final Object[] array, String separator)
		{
			if (array == null)
				return null;

			return join(array, separator, 0, array.length);
		}

		public static String join(final Object[] array,
								  String separator,
								  int startIndex,
								  int endIndex)
		{
			if (array == null)
				return null;

			if (separator == null)
				separator = EMPTY;

			// endIndex - startIndex > 0 ? Len = NofStrings *(len(startstring) + len(separator))
			// (Assuming that all Strings are roughly equally long)
			int bufSize = (endIndex - startIndex);
			// An empty or reversed range returns "".
			if (bufSize <= 0)
				return EMPTY;

			// Capacity guess: item count times the first item's length (16 if null) plus separator
			// length, so three items starting with "ab" and ", " give 3 * (2 + 2) = 12; the
			// builder grows past it as needed.
			bufSize *= ((array[startIndex] == null ? 16 : array[startIndex].toString().length())
			    + separator.length());

			StringBuilder buf = new StringBuilder(bufSize);

			for (int i = startIndex; i < endIndex; i++)
			{
				if (i > startIndex)
					buf.append(separator);
				if (array[i] != null)
					buf.append(array[i]);
			}
			return buf.toString();
		}

		/**
		 * Literal, non-regex replacement scanning left to right without overlap: replacing "aa" in
		 * "aaa" with "b" gives "ba". An empty search string returns the input unchanged.
		 */
		@Deprecated
		public static String replaceAll(String input, String oldString, String newString)
		{
			String
			    output = "";
			int
			    pos = 0,
			    lastPos = 0,
			    lenOldString = oldString.length();
			boolean
			    finished = (lenOldString == 0); // an empty search string is not replaced

			while (!finished)
			{
				pos = input.indexOf(oldString, pos);

				if (pos != -1)
				{
					output = output + input.substring(lastPos, pos) + newString;
					lastPos = (pos += lenOldString);
				}
				else
					finished = true;
			}

			return output + input.substring(lastPos);
		}
	}

	public static final class TypeMagic
	{
		public static <T> String typeof(T value)
		{
			String
			    Type = "GenericType";

			// Gives e.g. "GenericType--class java.lang.String", or "GenericType--NULL" for null.
			return Type + "--" + (value != null ? value.getClass() : "NULL");
		}

		/**
		 * Chosen at compile time for int arguments; an Integer object goes to the generic overload
		 * instead.
		 */
		public static String typeof(int value)
		{
			return "Integer";
		}

		/**
		 * Falls back to default_val when no constant has ordinal i; a null default_val throws
		 * NullPointerException, which is not caught.
		 */
		public static Enum<?> intToEnum(int i, Enum<?> default_val)
		{
			try
			{
				return intToEnum(i, default_val.getClass());
			}
			catch (IllegalArgumentException e)
			{
				return default_val;
			}
		}

		/**
		 * Linear scan comparing ordinals, logging each comparison at VERBOSE; throws
		 * IllegalArgumentException for any i that is negative or not below the constant count.
		 */
		public static <T extends Enum<?>> T intToEnum(int i, Class<T> clazz)
		{
			Log.write("IntToEnum(" + i + ", " + clazz.getSimpleName() + ")");

			for (T val : clazz.getEnumConstants())
			{
				Log.write(String.format("%3d != %3d (%s)", i, (val.ordinal()), val), Log.VERBOSE);

				if (val.ordinal() == i)
					return val;
			}

			throw new IllegalArgumentException();
		}
	}
}
