/*
 * Downloads the whole body of one URL with an HTTP GET on its own thread, reading it byte by byte
 * into memory. setUrl must be called before start. When the download ends, whether or not it
 * worked, the thread calls notify on itself. That wakes SewaCatcher.fetchData, which waits on the
 * same object, and isSuccess and getData then give the result.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

class HttpFetcher extends Thread {
    private String url;
    private boolean failed = false;
    private HttpConnection conn = null;
    private byte[] fetchedData = null;

    public HttpFetcher() {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * IOExceptions that reach here are dropped; failure is reported through the failed flag.
     */
    public void run() {
        try {
            downloadFile();
        } catch (IOException ioe) {
        }
    }

    private void downloadFile() throws IOException {
        int ch;
        DataInputStream dis = null;
        try {
            // open the url and download the data
            conn = (HttpConnection) Connector.open(url);
            conn.setRequestMethod(HttpConnection.GET);
            conn.setRequestProperty("User-Agent", "Profile/MIDP-1.0Configuration/CLDC-1.0");
            dis = new DataInputStream(conn.openInputStream());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while ((ch = dis.read()) != -1) {
                baos.write(ch);
            }
            fetchedData = baos.toByteArray();
            baos.close();
        } catch (Exception ex) {
            failed = true;
        } finally {
            // Runs on success and on failure, so the waiting caller in fetchData is always woken,
            // even when closing fails.
            try {
                if (dis != null) dis.close();
            } catch (IOException e) {
            }
            try {
                if (conn != null) conn.close();
            } catch (IOException e) {
            }
            // Ensures getData returns null whenever isSuccess is false.
            if (failed) fetchedData = null;
            synchronized (this) {
                notify();
            }
        }
    }

    public byte[] getData() {
        return fetchedData;
    }

    public boolean isSuccess() {
        return !failed;
    }
}
