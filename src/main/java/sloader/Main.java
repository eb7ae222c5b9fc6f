/*
 * Starts the program by building and showing the download window.
 */
package sloader;

public class Main {

    public static void main(String[] args) {
        new DownloadWindowFrame();
    }

}
