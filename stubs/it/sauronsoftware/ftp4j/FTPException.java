/* Replacement for ftp4j (not served by any registry): the members the app calls, handing the FTP work on to commons-net. */
package it.sauronsoftware.ftp4j;

public class FTPException extends Exception {
    public FTPException(int code, String message) {
        super(code + " " + message);
    }
}
