/*
 * Downloads one URL into a local file on a background thread, reporting every change to its
 * observers. The constructor checks the size and range support, opens the output, requests the
 * first range, then starts a speed timer and the thread. run copies up to 1024 bytes at a time
 * into the file. When a range runs out, Request opens the next one, starting at downloaded_bytes.
 * Custom serialization keeps seven values, and readObject restarts the thread and timer.
 */
package sloader;

import java.awt.event.ActionEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Observable;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.Timer;

public class DownloadProcess extends Observable implements Runnable, Serializable{
   private String url;
   private String file_output;
   private long file_length=0;
   private long downloaded_bytes=0;
   private long next_step=0;
   /**
    * A range spans one mebibyte when the server accepts ranges.
    */
   private long portion = 1024*1024;
   private URL file_url;
   private BufferedInputStream in_stream;
   private RandomAccessFile out_stream;
   private Thread t = new Thread(this);
   /**
    * Holds one of the five codes below, and getStateName indexes by it, so it must stay within 0
    * to 4.
    */
   private int state = 0;
   public final int CONNECTING = 0;
   public final int PAUSE = 1;
   public final int DOWNLOADING = 2;
   public final int ERROR = 3;
   public final int DONE = 4;
   /**
    * This is only set by the constructor. A restored object keeps the default false, so its ranges
    * always run to the end of the file.
    */
   private final boolean  range_support;
   private int download_speed = 1;
   /**
    * Byte count at the previous speed sample.
    */
   private long emp1 = 1;
   
   DownloadProcess(String url, String file_output) throws MalformedURLException,
                                                          IOException {
      this.url = url;
      this.file_output = file_output;
      file_url = new URL(url);
      file_length = getFileSize();
      // getFileSize reports failure by setting ERROR rather than throwing, so the state is checked
      // here.
      if(state == ERROR)
         throw new IOException("Wrong File Size");
      range_support = checkRangeSupport();
      openOutput();
      Request();
      state = DOWNLOADING;
      startSpeedTimer();
      t.start();
   }
   
   private void startSpeedTimer() {
      Timer timer = new Timer(3000, new AbstractAction() {
         public void actionPerformed(ActionEvent e) {
            if(state == DOWNLOADING) {
               // Bytes gained over the 3-second interval, divided by 3. For example, a gain of
               // 3,145,728 bytes gives 1,048,576 bytes per second.
               download_speed = (int) ((downloaded_bytes - emp1)/3);
               emp1 = downloaded_bytes;
            }
         }
      });
      timer.start();
   }
   
   public boolean Request(){
      try {
         setNextStep();
         checkOutputExists();
         URLConnection connection = file_url.openConnection();
         // HTTP range ends are inclusive. From 0 with a 1,048,576 portion this asks for bytes 0 to
         // 1048576.
         connection.addRequestProperty("Range", "bytes=" +downloaded_bytes+ "-" +next_step);
         in_stream = new BufferedInputStream(connection.getInputStream(), 1024);
         // The write position matches the start of the range, so each byte lands at its own offset
         // in the file.
         out_stream.seek(downloaded_bytes);
         return true;
      } catch (IOException ioe) {
         // An I/O failure only reopens the output and returns false. run then turns that false
         // into ERROR.
         openOutput();
      } catch (Exception ioe) {
         error(ioe);
      }
      return false;
   }
   
   public void openOutput(){
      try {
         out_stream = new RandomAccessFile(new File(file_output), "rw");
      } catch (FileNotFoundException ex) {
         error(ex);
      }
   }
   
   public void StopStream(){
      try {
         // PAUSE is set before closing the input, so the failed read in run is not treated as an
         // error.
         state = PAUSE;
         in_stream.close();
         stateChanged();
      } catch (Exception e) {
         error(e);
      }
   }
   
   public void closeStreams(){
      try {
         out_stream.close();
         in_stream.close();
      } catch (Exception e) {
         error(e);
      }
   }
   
   public void goDone(){
      try {
         state = DONE;
         closeStreams();
         stateChanged();
      }catch (Exception ioe) {
         error(ioe);
      }
   }
   
   private int getFileSize() throws IOException {
      try {
         int len = file_url.openConnection().getContentLength();
         // An unknown length (-1) or one of 1024 bytes or less is rejected with a dialog and
         // ERROR, and the constructor then fails.
         if(len <= 1024)
            throw new Exception();
         return len;
      } catch(Exception ioe) {
         JOptionPane.showMessageDialog(null, "Wrong File Size");
         error(ioe);
      }
      return 0;
   }
   
   public String getFileName(){
      // With no separator present, lastIndexOf gives -1 and the whole path is returned.
      return file_output.substring(file_output.lastIndexOf(File.separator)+1);
   }
   
   public float getProgress(){
      // For example, 524,288 of 1,048,576 bytes gives 50.0.
      return (float)downloaded_bytes/(float)file_length*100;
   }
   
   public long getFileLength() {
      return file_length;
   }
   
   public long getSpeed() {
      return download_speed;
   }
   
   public String getURL(){
      return url;
   }
   
   public String getFileOutput(){
      return file_output;
   }
   
   public String getStateName() {
      String[] states = {"Connecting", "Pause", "DownRX", "Error", "Done"};
      // The array order matches the constant values 0 to 4.
      return states[state];
   }
   
   public int getState(){
      return state;
   }
   
   public long getDownloadedB(){
      return downloaded_bytes;
   }
   
   public void setState(int state){
      this.state = state;
   }
   
   public void setNextStep(){
      // For example, at 2,000,000 of 2,500,000 bytes the end would be 3,048,576, so it is capped
      // at 2,500,000.
      next_step = downloaded_bytes + portion;
      if(next_step>file_length)
         next_step = file_length;
      if(!range_support)
         next_step = file_length;
   }
   
   public void checkOutputExists(){
      File file = new File(file_output);
      if(!file.exists())
         this.downloaded_bytes = 0;
   }
   
   private boolean checkRangeSupport() {
      try{
         String accept=file_url.openConnection().getHeaderField("Accept-Ranges");
         // Support is reported only for a header of "bytes", in any case. A missing header means
         // no support.
         if ("bytes".equalsIgnoreCase(accept))
            return true;
         else
            return false;
      }catch(Exception ioe){
         error(ioe);
      }
      // Reached only after a failure, which has already set ERROR.
      return true;
   }
   
   public void stateChanged(){
      // Without setChanged, notifyObservers would notify no one.
      setChanged();
      notifyObservers();
   }
   
   private void error(Exception e) {
      state = ERROR;
      e.printStackTrace();
      stateChanged();
   }
   
   public void run() {
      while(file_length > downloaded_bytes){
         try {
            if(state == DOWNLOADING) {
               stateChanged();
               int offset = 0;
               byte buffer[];
               // The buffer never exceeds the bytes still missing. For example, 300 left gives a
               // 300-byte buffer.
               if(file_length - downloaded_bytes > 1024)
                  buffer = new byte[1024];
               else
                  buffer = new byte[(int)(file_length - downloaded_bytes)];
               if((offset=in_stream.read(buffer)) != -1) {
                  // Only the bytes actually read are written, because read may fill part of the
                  // buffer.
                  out_stream.write(buffer, 0, offset);
                  downloaded_bytes += offset;
               } else {
                  // -1 means the current range is used up, so the next range is requested. A
                  // request that fails leaves the download failed.
                  if(!Request())
                     throw new IOException("Range request failed");
               }
            } else {
               // Polls once per second in any other state, such as paused, failed, or a restored
               // Done whose file is gone.
               Thread.sleep(1000);
            }
         } catch(Exception e) {
            // Streams closed by a pause leave the download paused. Any other failure sets ERROR.
            // Either way the loop waits for Resume.
            if(state != PAUSE)
               error(e);
         }
      }
      // Only a complete file ends the loop, so the streams are closed once it is done.
      if(getState() != DONE)
         goDone();
   }
   
   private void readObject(ObjectInputStream in) {
      try {
         url = in.readObject().toString();
         file_output = in.readObject().toString();
         // The order of reads must match writeObject. Values go through toString and
         // Integer.parseInt, so a size above Integer.MAX_VALUE throws and sets ERROR.
         file_length = Integer.parseInt(in.readObject().toString());
         downloaded_bytes = Integer.parseInt(in.readObject().toString());
         next_step = Integer.parseInt(in.readObject().toString());
         state = Integer.parseInt(in.readObject().toString());
         portion = Integer.parseInt(in.readObject().toString());
         download_speed = 0;
         emp1 = 0;
         // Without the partial file, the download restarts from byte 0.
         if (!(new File(file_output)).exists())
            downloaded_bytes = 0;
         file_url = new URL(url);
         openOutput();
         // A download saved while running asks for the rest of its file here. Starting a new
         // thread and timer makes a restored download carry on without further calls.
         if(state == DOWNLOADING)
            Request();
         t = new Thread(this);
         t.start();
         startSpeedTimer();
      } catch(Exception ee) {
         error(ee);
      }
      // Observers are told about the restored state, or about the error.
      stateChanged();
   }
   
   private void writeObject(ObjectOutputStream out) {
      try {
         out.writeObject(url);
         out.writeObject(file_output);
         // Stored as boxed Long and Integer objects, read back as text by readObject.
         out.writeObject(file_length);
         out.writeObject(downloaded_bytes);
         out.writeObject(next_step);
         out.writeObject(state);
         out.writeObject(portion);
      } catch(Exception ee) {
         error(ee);
      }
   }
}
