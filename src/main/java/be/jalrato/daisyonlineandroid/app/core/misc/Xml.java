package be.jalrato.daisyonlineandroid.app.core.misc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Xml {

	/**
	 * One parser is created lazily and reused by every call, so concurrent calls share its state.
	 */
	private static XmlPullParser xmlPullParser;

	/**
	 * Get the encoding of the xml file, or the default charset if the file does not exist or could not be read.
	 * 
	 * @param xmlFile
	 *            the xml file.
	 *
	 * @return the encoding.
	 */
	public static String getEncoding(final File xmlFile) {
		// A missing or unopenable file yields the platform default charset name.
		if(xmlFile.exists()) {
			FileInputStream fileInputStream = null;
			try {
				fileInputStream = new FileInputStream(xmlFile);
				return getEncoding(fileInputStream);
			} catch(final FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if(fileInputStream != null) {
					try {
						fileInputStream.close();
					} catch(final IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return Charset.defaultCharset().name();
	}

	/**
	 * Get the encoding of the input stream.
	 * 
	 * @param inputStream
	 *            the input stream.
	 *
	 * @return the encoding.
	 */
	public static String getEncoding(final InputStream inputStream) {
		String encoding = Charset.defaultCharset().name();

		try {
			if(xmlPullParser == null)
				xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
			// A null encoding lets the parser detect it from the stream. The stream is not closed
			// here.
			xmlPullParser.setInput(inputStream, null);
			// Upper-cased, e.g. "utf-8" becomes "UTF-8".
			encoding = xmlPullParser.getInputEncoding().toUpperCase();
		} catch(final XmlPullParserException e) {
			e.printStackTrace();
		}

		return encoding;
	}

}
