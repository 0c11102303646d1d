package javax.microedition.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens connections by URL: http:// and https:// give an HttpConnection over HttpURLConnection.
 */
public class Connector
{
  public static final int READ = 1;
  public static final int WRITE = 2;
  public static final int READ_WRITE = 3;

  private Connector()
  {
  }

  public static Connection open(String name, int mode) throws IOException
  {
    if (!name.startsWith("http://") && !name.startsWith("https://"))
      throw new ConnectionNotFoundException(name);
    final HttpURLConnection c = (HttpURLConnection) new URL(name).openConnection();
    return new HttpConnection()
    {
      public void setRequestMethod(String method) throws IOException
      {
        c.setRequestMethod(method);
      }

      public void setRequestProperty(String key, String value)
      {
        c.setRequestProperty(key, value);
      }

      public int getResponseCode() throws IOException
      {
        return c.getResponseCode();
      }

      public InputStream openInputStream() throws IOException
      {
        return c.getInputStream();
      }

      public OutputStream openOutputStream() throws IOException
      {
        c.setDoOutput(true);
        return c.getOutputStream();
      }

      public void close()
      {
        c.disconnect();
      }
    };
  }
}
