/*
 * Paints rectangle outlines, white unless setColor changes them, into a 32-bit pixel buffer
 * borrowed from a NativeGLRender. draw zero-fills the buffer, outlines the whole visual, then
 * outlines each view at its offset from the visual and calls endDrawing. drawView builds each
 * outline from a 2-pixel border of horizontal and vertical lines that write ints at index x + y *
 * stride.
 */
package bridavex.swiftconnection;

import android.graphics.Color;
import android.graphics.Rect;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;

import bridavex.swiftconnection.Type.Size;

public class SimpleVisualDrawing
{
  public static final String TAG = "__SimpleVisualDrawing__";
  
  private int mColor = Color.WHITE;
  
  /**
   * Returns false without drawing when either argument is null or the renderer returns no buffer;
   * endDrawing is reached only after beginDrawing has supplied a buffer.
   */
  public boolean draw(NativeGLRender glvideorender, Visual visual)
  { 
    boolean isDrawed = false;
    
    if (glvideorender == null || visual == null)
      return isDrawed;
    
    Size size = new Size(visual.Width(), visual.Height()); 
    int stride[] = new int[1];
    ByteBuffer buffer = glvideorender.beginDrawing(size.width, size.height, stride);
        
    if (buffer != null)
    {
      Arrays.fill(buffer.array(), (byte) 0);
      ((Buffer) buffer).clear();
            
      // stride is returned in bytes, pixels are 32-bit
      int stride32 = stride[0] / 4;
      View []views = visual.Views();
      
      drawView(buffer, 0, 
               0, 
               visual.Width(), 
               visual.Height(), 
               stride32, 
               mColor); 
            
      // Views are outlined only when there are two or more, at positions relative to the visual;
      // for example, a view at X 120 in a visual at X 100 starts at column 20.
      if (views.length > 1)
      {
        for (int i = 0; i < views.length; i++)
        {
          drawView(buffer, views[i].X() - visual.X(), 
                   views[i].Y() - visual.Y() , 
                   views[i].Width(), 
                   views[i].Height(), 
                   stride32, 
                   mColor);
          ((Buffer) buffer).clear();
        }
      }
            
      glvideorender.endDrawing();
      
      isDrawed = true;
    }
    
    return isDrawed;    
  }
  
  private void drawView(ByteBuffer buffer, int x, int y, int width, int height, int stride, int colorBorder)
  {
    Rect padding = new Rect(2, 2, 2, 2);
			
    
    for (int i = 0; i < padding.top; i++)
    {
      drawHorizontalLine(buffer, x, y + i, stride, width, colorBorder);
    }
				
    for (int i = 0; i < padding.bottom; i++)
    {
      drawHorizontalLine(buffer, x, y + height - 1 - i, stride, width, colorBorder);
    }
			  
    for (int i = 0; i < padding.left; i++)
    {
      drawVerticalLine(buffer, x +  i, y, stride, height, colorBorder);
    }
			  
    for (int i = 0; i < padding.right; i++)	
    {
      drawVerticalLine(buffer, x +  width - 1 - i, y, stride, height, colorBorder);
    }
  }
  
  /**
   * asIntBuffer views the bytes from the buffer's current position, which is why draw resets the
   * position with clear; begin is a pixel index, so x 3, y 2 and stride 640 give 1283.
   */
  private void drawHorizontalLine(ByteBuffer buffer, int x, int y, int stride, int len, int color)
  {
  	
    int begin = x + y * stride;
    IntBuffer _buffer = buffer.asIntBuffer();
    for (int i = 0; i < len; i++)
    {
      _buffer.put(begin + i, color);
    }
  }
  
  /**
   * Adding stride moves down one row per pixel, so a line of length len covers len rows in one
   * column.
   */
  private void drawVerticalLine(ByteBuffer buffer, int x, int y, int stride, int len, int color)
  {
    int begin = x + y * stride;
    IntBuffer _buffer = buffer.asIntBuffer();
    for (int i = 0; i < len; i++)
    {
      _buffer.put(begin, color);
      begin += stride;
    }  	
  }
 
  
  public int getColor()
  {
    return mColor;
  }
  
  
  public void setColor(int color)
  {
    mColor = color;
  }

}
