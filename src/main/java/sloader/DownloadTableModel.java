package sloader;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

   // This class manages the download table's data.
   public class DownloadTableModel extends AbstractTableModel
                            implements Observer {
      
      // These are the names for the table's columns.
      private static final String[] columnNames = {"Url", "Progress","Speed", "Size", "Status"};
      
      // These are the classes for each column's values.
      private static final Class[] columnClasses = {String.class,
      DownloadCellRend.class, String.class, String.class, String.class};
      
      // The table's list of downloads.
      private final ArrayList<DownloadProcess> list = new ArrayList(64);
      
      // Format a byte count as b, kB, MB or GB
      private String formatSize(long in_val) {
         int kb = 1024;
         int mb = 1024*kb;
         int gb = 1024*mb;
         if((in_val>kb) && (in_val<mb)) {
            return (in_val/kb)+" kB";
         } else if((in_val>mb) && (in_val<gb)) {
            // Keeps one decimal digit. For example, 1572864 gives 524288*10/1048576 = 5, so "1.5
            // MB".
            int dot = (int)(in_val%mb*10/mb);
            return (in_val/mb)+"."+String.valueOf(dot).substring(0, 1)+" MB";
         } else if(in_val>gb) {
            int dot = (int)(in_val%gb*10/gb);
            return (in_val/gb)+"."+String.valueOf(dot).substring(0, 1)+" GB";
         } else {
            // Values exactly equal to a unit fall through to here, for example "1024 b".
            return in_val+" b";
         }
     }
      
      /**
       * Each item gets its own observer registration and row-insert event.
       */
      public void setlist(ArrayList<DownloadProcess> list) {
         for(DownloadProcess it : list)
            addDownload(it);
      }
      
      public ArrayList getlist() {
         return list;
      }
      
      /**
       * Lets callers refuse a URL that is already in the table.
       */
      public boolean checkInList(String url) {
         for(DownloadProcess it : list)
            if(it.getURL().equals(url))
               return true;
         return false;
      }
      
      // Add a new download to the table.
      public void addDownload(DownloadProcess download) {
  
         // Register to be notified when the download changes.
         download.addObserver(this);
         list.add(download);
         
         // Fire table row insertion notification to table.
         fireTableRowsInserted(getRowCount() - 1, getRowCount() - 1);
      }
      
      public DownloadProcess getDownload(int row) { return list.get(row); }
      
      // Remove a download from the table model
      public void deleteDownload(int row) {
         // A negative row, for example -1 when no download is selected, removes the first row
         // instead.
         if(row<0) row = 0;
         // The removed download no longer reports to this model.
         list.remove(row).deleteObserver(this);
         fireTableRowsDeleted(row, row);
      }
      
      // Update is called when a Download notifies its observers of any changes.
      public void update(final Observable o, Object arg) {
         // Downloads report from their own threads, so the table is told on the event thread.
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               // Finds which row changed so that only that row is repainted. A download removed
               // since it reported has no row.
               int index = list.indexOf(o);
               // Fire table row update notification to table.
               if(index >= 0)
                  fireTableRowsUpdated(index, index);
            }
         });
      }
      
      public int getRowCount() { return list.size(); }
      
      public int getColumnCount() { return columnNames.length; }
      
      public String getColumnName(int col) { return columnNames[col]; }
      
      public Class getColumnClass(int col) {return columnClasses[col];}
      
      public int getActiveCount() {
         int i = 0;
         for(DownloadProcess it : list)
            if(it.getState() == it.DOWNLOADING)
              i++;
         return i;
      }
      
      /**
       * Pauses only the first downloading item in list order.
       */
      public void stopOneActive(){
         for(DownloadProcess it : list)
            if(it.getState() == it.DOWNLOADING) {
               it.StopStream();
               break;
            }
      }
      
      public Object getValueAt(int rowIndex, int columnIndex) {
         DownloadProcess process = list.get(rowIndex);
         if(process != null) {
            switch (columnIndex) {
               case 0: return process.getURL();
               // Returned as a Float because DownloadCellRend casts the value to Float.
               case 1: return new Float(process.getProgress());
               case 2: return formatSize(process.getSpeed()) + "/s";
               // The Size column shows bytes downloaded so far.
               case 3: return formatSize(process.getDownloadedB());
               case 4: return process.getStateName();
                  
            }
         }
         // Returned for any column outside 0 to 4.
         return "";
      }
   }
