/*
 * Draws a download's progress as a dark bar across a table cell, with the percentage written over
 * it. getTableCellRendererComponent stores the cell's value as a whole percent and returns this
 * one panel. When the table paints the panel, paintComponent reads the current width and passes it
 * through the shared size field to drawSolid, which sizes the bar from it.
 */
package sloader;

import com.sun.java.swing.plaf.windows.WindowsBorders;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class DownloadCellRend extends JPanel
                       implements TableCellRenderer{
   
   private int progress = 0;
   private int img_size = 16;
   private int size = 100;
   
   /**
    * Draws one bevelled square with its left edge near pos, from three nested rectangles inside a
    * 16-pixel box.
    */
   private void drawShape(Graphics2D g2, int pos) {
      g2.setColor(Color.BLACK);
      g2.drawRect(pos-2, 1, img_size, img_size);
      g2.setColor(Color.GRAY);
      g2.drawRect(pos-1, 2, img_size-2, img_size-2);
      g2.setColor(Color.lightGray);
      g2.fillRect(pos, 3, img_size-3, img_size-3);
      g2.setColor(Color.BLACK);
      g2.drawRect(pos, 3, img_size-4, img_size-4);
      g2.setColor(Color.lightGray);
      g2.fillRect(pos+1, 4, img_size-5, img_size-5);
      g2.setColor(Color.GRAY);
      g2.drawRect(pos+1, 4, img_size-6, img_size-6);
   }
   
   private void drawSolid(Graphics2D g2, Color col) {
      // With img_size 16 this reduces to progress*size/100 - 36, and the bar is pos+32 wide. For
      // example, width 200 at 50 % gives pos 64 and a 96-pixel bar.
      int pos = size - (img_size+2) - (size-progress*size/100) - (int)(img_size*1.15);
      g2.setColor(Color.BLACK);
      g2.drawRect(1, 1, pos+img_size*2, img_size);
      g2.setColor(Color.GRAY);
      g2.drawRect(2, 2, pos+img_size*2, img_size-2);
      g2.setColor(col);
      g2.fillRect(3, 3, pos+img_size*2, img_size-3);
      // At 100 % two dividing lines mark the bar's right end, at pos+34 and pos+33 after
      // truncation.
      if(progress == 100) {
         g2.setColor(Color.BLACK);
         g2.drawLine((int)(pos+img_size*2.15), 1, (int)(pos+img_size*2.15), img_size);
         g2.setColor(Color.GRAY);
         g2.drawLine((int)(pos+img_size*2.1), 1, (int)(pos+img_size*2.1), img_size);
      }
   }

   private void drawCubes(Graphics2D g2) {
      for(int i = 0; i < (size/img_size+1); i++) {
         // Each step moves one square 18 pixels further left of the progress point, so a row of
         // squares trails back from it.
         int pos = size -(img_size+2)*i - (size-progress*size/100) - (int)(img_size*1.15);
         drawShape(g2, pos);
      }
   }
   
   @Override
   public void paintComponent(Graphics g) {
      super.paintComponent(g);
      Graphics2D g2 = (Graphics2D)g;
      // The width is read on every paint, so the bar follows column resizing.
      size = getWidth();
      drawSolid(g2, Color.DARK_GRAY);
      g2.setColor(Color.WHITE);
      // Each digit is allowed about 4 pixels to roughly centre the text, and the baseline sits at
      // three quarters of the height.
      g2.drawString(String.valueOf(progress)+" %", getWidth()/2-String.valueOf(progress).length()*4, getHeight()/2+getHeight()/4);
   }
   
   public DownloadCellRend(int min, int max) {
      super(new BorderLayout());
      setBorder(new WindowsBorders.DashedBorder(Color.BLACK));
      setBackground(Color.lightGray);
      setFont(new Font("SansSerif", Font.BOLD, 10));
   }
   
   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,       
                                                  boolean hasFocus, int row, int column) {
      // The value must be a Float, which the model supplies for column 1. The cast drops the
      // fraction, so 49.9 shows as 49.
      progress = (int) ((Float)value).floatValue();
      return this;
   }
   
}
