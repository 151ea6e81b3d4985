/* Replacement for ftp4j (not served by any registry): the members the app calls, handing the FTP work on to commons-net. */
package it.sauronsoftware.ftp4j;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

public class FTPClient {
    public static final int TYPE_TEXTUAL = 1;
    public static final int TYPE_BINARY = 2;

    private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();
    private volatile OutputStream transfer;
    private volatile boolean aborted;

    public void connect(String host, int port) throws IOException, FTPException {
        ftp.connect(host, port);
        if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
            ftp.disconnect();
            throw new FTPException(ftp.getReplyCode(), ftp.getReplyString());
        }
    }

    public void login(String user, String password) throws IOException, FTPException {
        if (!ftp.login(user, password)) throw new FTPException(ftp.getReplyCode(), ftp.getReplyString());
    }

    /**
     * Any value but TYPE_TEXTUAL selects binary here. ftp4j also has TYPE_AUTO, which chooses by
     * file extension, and this stub has no such mode.
     */
    public void setType(int type) throws IOException {
        ftp.setFileType(type == TYPE_TEXTUAL ? FTP.ASCII_FILE_TYPE : FTP.BINARY_FILE_TYPE);
    }

    /** Stores the file under its own name in the current remote folder, in passive mode. */
    public void upload(File file, FTPDataTransferListener listener) throws IllegalStateException, FileNotFoundException,
            IOException, FTPIllegalReplyException, FTPException, FTPDataTransferException, FTPAbortedException {
        InputStream in = new FileInputStream(file);
        try {
            aborted = false;
            ftp.enterLocalPassiveMode();
            OutputStream out = ftp.storeFileStream(file.getName());
            if (out == null) throw new FTPException(ftp.getReplyCode(), ftp.getReplyString());
            transfer = out;
            if (listener != null) listener.started();
            byte[] buffer = new byte[8192];
            try {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    if (listener != null) listener.transferred(n);
                }
                out.close();
            } catch (IOException e) {
                if (aborted) {
                    if (listener != null) listener.aborted();
                    throw new FTPAbortedException("aborted");
                }
                if (listener != null) listener.failed();
                throw new FTPDataTransferException(e.toString());
            } finally {
                transfer = null;
            }
            if (!ftp.completePendingCommand()) {
                if (listener != null) listener.failed();
                throw new FTPException(ftp.getReplyCode(), ftp.getReplyString());
            }
            if (listener != null) listener.completed();
        } finally {
            in.close();
        }
    }

    /** Ends the running upload: its data connection is closed, so the listener hears aborted(). */
    public void abortCurrentDataTransfer(boolean sendAbortCommand) throws IOException, FTPIllegalReplyException {
        // sendAbortCommand is ignored here, so only the data stream is closed, whereas ftp4j sends
        // ABOR to the server when it is true.
        OutputStream out = transfer;
        if (out == null) return;
        aborted = true;
        out.close();
    }
}
