/*
 * Stand-in for the border class of the Windows look and feel, which only JDKs for Windows ship.
 * It holds just what DownloadCellRend calls: DashedBorder, a one-pixel dashed line in a given
 * colour around the component.
 */
package com.sun.java.swing.plaf.windows;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.LineBorder;
import javax.swing.plaf.basic.BasicGraphicsUtils;

public class WindowsBorders {

   public static class DashedBorder extends LineBorder {

      public DashedBorder(Color color) {
         super(color);
      }

      @Override
      public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
         Color old = g.getColor();
         g.setColor(lineColor);
         BasicGraphicsUtils.drawDashedRect(g, x, y, width, height);
         g.setColor(old);
      }
   }
}
