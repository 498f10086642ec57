/*
 * Static holder of timeouts, keep-alive interval and mechanism names. When the class is
 * initialized, it parses every META-INF/smack-config.xml visible to its own loader and to the
 * thread's context loader, and these files can override the defaults. className entries are loaded
 * so their static code runs. A later file overwrites numbers from an earlier one, and mechName
 * entries accumulate. The private constructor prevents instances.
 */
package com.xiaomi.push;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class SmackConfig
{
  private static int packetReplyTimeout = 5000;
  private static int keepAliveInterval = 330000;
  /**
   * The XML parsing never sets this, so getSessionTimeout always returns 600000.
   */
  private static int sessionTimeout = 600000;
  private static Vector<String> mechNames = new Vector();

  private SmackConfig() {
  }

  public static int getKeepAliveInterval() {
    return keepAliveInterval;
  }

  /**
   * Reads the element's text. For non-integer text it prints the trace and returns the given
   * current value, so an entry of "abc" for keepAliveInterval keeps 330000.
   */
  private static int readIntOrDefault(XmlPullParser paramXmlPullParser, int paramInt) throws IOException, XmlPullParserException {
    try {
      return Integer.parseInt(paramXmlPullParser.nextText());
    } catch (NumberFormatException localNumberFormatException) {
      localNumberFormatException.printStackTrace();
    }
    return paramInt;
  }

  public static int getSessionTimeout()
  {
    return sessionTimeout; }

  /**
   * Null loaders are skipped. If both slots hold the same loader, its resources are found twice
   * and each file is parsed twice.
   */
  private static ClassLoader[] getClassLoaders() {
    ClassLoader[] arrayOfClassLoader1 = new ClassLoader[2];
    arrayOfClassLoader1[0] = SmackConfig.class.getClassLoader();
    arrayOfClassLoader1[1] = Thread.currentThread().getContextClassLoader();
    List localArrayList = new ArrayList(arrayOfClassLoader1.length);
    for (int i = 0; i < arrayOfClassLoader1.length; i++) {
      ClassLoader localClassLoader = arrayOfClassLoader1[i];
      if (localClassLoader != null) {
        localArrayList.add(localClassLoader);
      }
    }

    return (ClassLoader[])localArrayList.toArray(new ClassLoader[localArrayList.size()]);
  }

  public static String getVersion() {
    return "3.1.0";
  }

  /**
   * Loading runs the named class's static initializer; a class that cannot be found only prints an
   * error, and parsing goes on.
   */
  private static void loadClassName(XmlPullParser paramXmlPullParser) throws IOException, XmlPullParserException {
    String str = paramXmlPullParser.nextText();
    try {
      Class.forName(str);
    } catch (ClassNotFoundException localClassNotFoundException) {
      System.err.println("Error! A startup class specified in smack-config.xml could not be loaded: " + str);
    }
  }

  // Reads the settings of every META-INF/smack-config.xml visible to the class loaders
  static
  {
    try
    {
      ClassLoader[] arrayOfClassLoader = getClassLoaders();
      for (int i = 0; i < arrayOfClassLoader.length; i++) {
        ClassLoader localClassLoader = arrayOfClassLoader[i];
        // A loader may return several URLs; each is parsed in turn.
        Enumeration localEnumeration = localClassLoader.getResources("META-INF/smack-config.xml");

        while (localEnumeration.hasMoreElements()) {
          URL localURL = (URL)localEnumeration.nextElement();
          InputStream localInputStream = null;
          try {
            localInputStream = localURL.openStream();
            XmlPullParser localXmlPullParser = XmlPullParserFactory.newInstance().newPullParser();

            localXmlPullParser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", true);
            localXmlPullParser.setInput(localInputStream, "UTF-8");
            int j = localXmlPullParser.getEventType();
            do
            {
              // Event 2 is START_TAG. Tags other than the four names are passed over.
              if (j == 2) {
                if (localXmlPullParser.getName().equals("className"))
                  loadClassName(localXmlPullParser);
                else if (localXmlPullParser.getName().equals("packetReplyTimeout"))
                  packetReplyTimeout = readIntOrDefault(localXmlPullParser, packetReplyTimeout);
                else if (localXmlPullParser.getName().equals("keepAliveInterval"))
                  keepAliveInterval = readIntOrDefault(localXmlPullParser, keepAliveInterval);
                else if (localXmlPullParser.getName().equals("mechName"))
                  mechNames.add(localXmlPullParser.nextText());
              }
              // Event 1 is END_DOCUMENT, which ends the loop for this file.
              j = localXmlPullParser.next(); } while (j != 1);
          }
          catch (Exception localException1) {
            // A failure in one file is printed and the scan moves to the next URL; values read
            // before the failure stay applied.
            localException1.printStackTrace();
          }
          finally
          {
            try
            {
              // When openStream failed, the stream is still null, and the empty catch absorbs the
              // exception close then throws.
              localInputStream.close();
            }
            catch (Exception localException3)
            {
            }
          }
        }
      }
    }
    catch (Exception localException4)
    {
      // An exception from getResources ends the scan of all remaining loaders, so anything not yet
      // read keeps its default.
      localException4.printStackTrace();
    }
  }
}
