/*
 * Sends a request string to a server by HTTP POST on its own thread and shows the reply as the
 * main screen's status. The constructor turns spaces into underscores and takes the target URL
 * from the Score-URL application property, with a fixed fallback. run() calls send(), which posts
 * the encoded request, reads the whole reply body and returns "error" on any failure. The reply
 * then has its underscores turned back into spaces and is trimmed before it is set as the status.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpRequestThread extends Thread
{
  public HttpConnection hc;
  public InputStream is;
  public OutputStream os;
  private String request;
  private GameCanvas gameCanvas;
  private String url;


  public HttpRequestThread(MonsterPolice midlet, String request)
  {
    this.request=request.replace(' ','_');
    // The canvas comes from the static MonsterPolice.gameCanvas, not from the midlet argument, so
    // that field must already be set when this thread is built.
    this.gameCanvas = MonsterPolice.gameCanvas;
    // the JAD's Score-URL points the upload elsewhere
    url = midlet.getAppProperty("Score-URL");
    if (url == null)
      url = "http://games.studio.example:8080/gamma/req?";
  }

 /**
  * writeUTF emits a two-byte length followed by modified UTF-8, so "ab" yields 4 bytes and only
  * the 2 payload bytes are returned.
  */
 private static byte[] encodeRequest(String request)
  {
	  ByteArrayOutputStream baos=new ByteArrayOutputStream();
	  DataOutputStream dos=new DataOutputStream(baos);
	  try
	  {
		  dos.writeUTF(request);
		  dos.flush();
		  baos.flush();
	  }
	  catch(IOException e)
	  {
		  e.printStackTrace();
	  }
	  byte[] temp=baos.toByteArray();
	  // drop the two-byte length prefix written by writeUTF
	  byte[] result=new byte[temp.length-2];
	  System.arraycopy(temp,2,result,0,temp.length-2);
	  return result;
  }

  private String send()
  {
    String result;
    hc=null;
    is=null;
    os=null;

    try
    {
      hc=(HttpConnection)Connector.open(url,Connector.READ_WRITE,true);
      hc.setRequestMethod(HttpConnection.POST);
      hc.setRequestProperty("Content-Language","en-US");
      hc.setRequestProperty("Content-Length",Integer.toString(request.length()));
      os=hc.openOutputStream();
      byte[] buffer = encodeRequest(request);
      os.write(buffer);
      os.close();

      // The response code is read only after the input stream is open; a non-200 code throws, and
      // the catch below turns that into "error".
      is=hc.openInputStream();

      int rc = hc.getResponseCode();
      if (rc!=HttpConnection.HTTP_OK)
        throw new IOException(hc.getResponseMessage());

      DataInputStream dis=new DataInputStream(is);
      StringBuffer buff=new StringBuffer();
      int c;
      // Each byte read becomes one char, so the reply is taken byte for byte with no multi-byte
      // decoding.
      while ((c=dis.read())!=-1)
        buff.append((char)c);
      result=buff.toString();
    }
    catch (Exception e)
    {
      result="error";
    }
    finally
    {
      // The output stream was already closed inside the try; here the input stream and connection
      // are closed, and close failures are ignored so the computed result is still returned.
      try
      {
        if (is!=null) is.close();
        if (hc!=null) hc.close();
      }
      catch (IOException e2)
      {
      }
    }
    return result;
  }

  public final void run()
  {
    // Because run() always sets the status, a failed request shows the text "error".
    gameCanvas.mainScreen.setStatus(send().replace('_',' ').trim());
  }
}
