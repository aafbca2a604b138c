/*
 * Runs a paint applet whose mouse handlers draw into an off-screen image, paintBuffer, through
 * drawGraphics. The band above TOP_MARGIN (58 px) is a toolbar holding buttons, a shape Choice, a
 * Fill checkbox, the palette and painted brush-size boxes. action maps control events to toolMode
 * changes or to undo, clear and submit. mouseDown, mouseDrag and mouseUp record the press point,
 * take undo snapshots and call drawThickLine, spray or drawShapeTo; update paints the toolbar art
 * into the buffer and copies it to the screen. init must run first: it creates the images and
 * their Graphics, sets authorized and builds the controls, and a later submit encodes the buffer
 * and uploads it.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

public class anfypaint extends Applet {
   /**
    * Dispatches on the event target. A Choice selection is matched against decoded item labels to
    * set toolMode, and the six shape items map to their filled or outline mode according to the
    * Fill checkbox. A Checkbox toggle switches the current shape mode between its filled and
    * outline variant, and the three buttons act on the image buffers. Every path returns true, so
    * no action event is passed on.
    */
   public final boolean action(Event event, Object value) {
      if (event.target instanceof Choice) {
         String selection = (String) value;
         
         // These encoded labels are the same strings passed to choice.addItem in init; if one side
         // changes and the other does not, that item matches nothing and toolMode keeps its old
         // value.
         if (selection.equals(decodeString("\036\0201I"))) {
            toolMode = TOOL_LINE;
         } else if (selection.equals(decodeString("\002\0341"))) {
            toolMode = TOOL_PEN;
         } else if (selection.equals(decodeString("\026\026+_"))) {
            toolMode = TOOL_DOTS;
         } else if (selection.equals(decodeString("\001\011-M>r\0122M+>"))) {
            toolMode = TOOL_SPRAY_SMALL;
         } else if (selection.equals(decodeString("\001\011-M>r\024:H.'\024"))) {
            toolMode = TOOL_SPRAY_MEDIUM;
         } else if (selection.equals(decodeString("\001\011-M>r\025>^ 7"))) {
            toolMode = TOOL_SPRAY_LARGE;
         } else if (selection.equals(decodeString("\002\0263U =\027"))) {
            toolMode = TOOL_POLYGON;
         }
   	 // Shape items are matched in a second chain after the first, so choosing the oval item sets
   	 // TOOL_FILLED_OVAL (4) when Fill is on and TOOL_OVAL (2) when it is off.
   	 if (fillCheckbox.getState()) {
            if (selection.equals(decodeString("\035\017>@"))) {
               toolMode = TOOL_FILLED_OVAL; 
            } else if (selection.equals(decodeString("\006\026/\014/3\0259"))) {
               toolMode = TOOL_FILLED_TOP_HALF;
            } else if (selection.equals(decodeString("\020\026+X(?Y7M+4"))) {
               toolMode = TOOL_FILLED_BOTTOM_HALF;
            } else if (selection.equals(decodeString("\000\0208D3r\021>@!"))) {
               toolMode = TOOL_FILLED_RIGHT_HALF;
            } else if (selection.equals(decodeString("\036\0349Xg:\0303J"))) {
               toolMode = TOOL_FILLED_LEFT_HALF;
            } else if (selection.equals(decodeString("\000\034<X&<\0363I"))) {
               toolMode = TOOL_FILLED_RECT;
            }
   	 } else {
   	    if (selection.equals(decodeString("\035\017>@"))) {
   	       toolMode = TOOL_OVAL;
            } else if (selection.equals(decodeString("\006\026/\014/3\0259"))) {
               toolMode = TOOL_TOP_HALF;
            } else if (selection.equals(decodeString("\020\026+X(?Y7M+4"))) {
               toolMode = TOOL_BOTTOM_HALF;
            } else if (selection.equals(decodeString("\000\0208D3r\021>@!"))) {
               toolMode = TOOL_RIGHT_HALF;
            } else if (selection.equals(decodeString("\036\0349Xg:\0303J"))) {
               toolMode = TOOL_LEFT_HALF;
	    } else if (selection.equals(decodeString("\000\034<X&<\0363I"))) {
               toolMode = TOOL_RECT;
   	    }
   	 }
      } else if (event.target instanceof Checkbox) {
         // All fill mode
         if (fillCheckbox.getState()) {
            // Only the six shape modes have filled counterparts here; pen, line, dots, spray and
            // polygon modes are left unchanged, and for a polygon the checkbox is read only when
            // the polygon closes.
            if (toolMode == TOOL_OVAL) {
               toolMode = TOOL_FILLED_OVAL;
            } else if (toolMode == TOOL_TOP_HALF) {
               toolMode = TOOL_FILLED_TOP_HALF;
            } else if (toolMode == TOOL_BOTTOM_HALF) {
               toolMode = TOOL_FILLED_BOTTOM_HALF;
            } else if (toolMode == TOOL_RIGHT_HALF) {
               toolMode = TOOL_FILLED_RIGHT_HALF;
            } else if (toolMode == TOOL_LEFT_HALF) {
               toolMode = TOOL_FILLED_LEFT_HALF;
            } else if (toolMode == TOOL_RECT) {
               toolMode = TOOL_FILLED_RECT;
            }
         } else {
         // All none-fill mode
            if (toolMode == TOOL_FILLED_OVAL) {
               toolMode = TOOL_OVAL;
            } else if (toolMode == TOOL_FILLED_TOP_HALF) {
               toolMode = TOOL_TOP_HALF;
            } else if (toolMode == TOOL_FILLED_BOTTOM_HALF) {
               toolMode = TOOL_BOTTOM_HALF;
            } else if (toolMode == TOOL_FILLED_RIGHT_HALF) {
               toolMode = TOOL_RIGHT_HALF;
            } else if (toolMode == TOOL_FILLED_LEFT_HALF) {
               toolMode = TOOL_LEFT_HALF;
            } else if (toolMode == TOOL_FILLED_RECT) {
               toolMode = TOOL_RECT;
            }
         }
      } else if (event.target == undoButton) {
         // polygonState is TOOL_POLYGON after a press in polygon mode. Undo then closes any
         // polygon of two or more points, filling it if Fill is on, and copies the snapshot taken
         // before its first vertex over the buffer, so the whole polygon, fill included,
         // disappears. Otherwise the snapshot from the last press is restored; there is one level
         // only, so pressing again copies the same image.
         if (polygonState == TOOL_POLYGON) {
            if (polygonPoints.npoints > 1) {
               // Close polygon
               if (fillCheckbox.getState()) {
                  drawGraphics.fillPolygon(polygonPoints);
               }
               polygonPoints = new Polygon();
            }
            drawGraphics.drawImage(polygonUndoImage,0,0,this);
         } else {
            drawGraphics.drawImage(undoImage,0,0,this);
         }
         repaint();
         return true;
      } else if (event.target == clearButton) {
         // Drops any unfinished polygon and repaints the toolbar band light gray and the canvas
         // from TOP_MARGIN down with backgroundColor or backgroundImage. It also restarts the
         // timer that submit reports; the toolbar art comes back on the next update.
         polygonPoints = new Polygon();
         Rectangle rectangle = bounds();
         drawGraphics.setColor(Color.lightGray);
         drawGraphics.fillRect(0,0,rectangle.width,rectangle.height);
         if (backgroundImage == null) {
            drawGraphics.setColor(backgroundColor);
            drawGraphics.fillRect(rectangle.x,TOP_MARGIN,rectangle.width,rectangle.height - TOP_MARGIN);
         } else {
            drawGraphics.drawImage(backgroundImage,0,TOP_MARGIN,this);
         }
         drawGraphics.setColor(colorPicker.currentColor);
         drawingStartTime = System.currentTimeMillis();
         repaint();
         return true;
      } else if ((event.target == submitButton) && (authorized)) {
         title = titleField.getText();
         // Checks run in order: a title of at least 5 characters, a name of at least 3, then
         // introFlag must be false, meaning the canvas has had its first click. Each failure shows
         // a decoded message and returns before anything is encoded.
         if (title.length() < 5) {
            infoLabel.setText(decodeString("\006\020+@\042r\027:I#!Yj\014$:\030-M$&\034-_"));
            return true;
         }
         authorName = nameField.getText();
         if (authorName.length() < 3) {
            infoLabel.setText(decodeString("\034\0302Ig<\034:H4rJ\177O/3\013>O37\013,"));
            return true;
         }
         if (introFlag) { 
            infoLabel.setText(decodeString("\021\0256O,r\0301Hg6\013>[g4\020-_3"));
            return true;
         }
         // Elapsed time since the first click or the last clear, in whole seconds, split into
         // hours and the remaining minutes. For example, 3725000 ms gives 3725 s, hours 1 and
         // minutes 62 − 60 = 2; leftover seconds are dropped.
         long gap = System.currentTimeMillis() - drawingStartTime;
         gap /= 1000;
         long hours = gap / (60L * 60L);
         long minutes = (gap / 60) - (hours * 60L);
         String gapString;
         // The hours part is included only when at least one hour has passed; otherwise the text
         // carries minutes alone.
         if (hours >= 1) {
            gapString = (new String(
               (new StringBuffer(decodeString("\026\013>[.<\036\177X.?\034e\014"))).
               append(hours).append(decodeString("r\021\177")).append(minutes).append(decodeString("r\0246B")).toString()));
         } else {
            gapString = (new String((new StringBuffer(decodeString("\026\013>[.<\036\177X.?\034e\014"))).append(minutes).append(decodeString("r\0246B")).toString()));
         }
         showStatus(gapString);
         String authorFirstLetter;
         String authorLetters;
         // Upper-cases the first character of the name. The catch covers an empty string, where
         // substring(0,1) throws and the name is kept as it is.
         try {
            authorFirstLetter = authorName.substring(0,1);
            authorLetters = authorName.substring(1,authorName.length());
         } catch (StringIndexOutOfBoundsException e) {
            authorFirstLetter = "";
            authorLetters = authorName;
         }
         authorName = (new StringBuffer(String.valueOf(authorFirstLetter.toUpperCase()))).append(authorLetters).toString();
         String titleFirstLetter;
         String titleLetters;
         try {
            titleFirstLetter = title.substring(0,1);
            titleLetters = title.substring(1,title.length());
         } catch (StringIndexOutOfBoundsException e) {
            titleFirstLetter = "";
            titleLetters = title;
         }
         title = (new StringBuffer(String.valueOf(titleFirstLetter.toUpperCase()))).append(titleLetters).toString();
         // subject joins the name, a decoded separator, the title, a newline, the elapsed text and
         // a decoded suffix; submitDrawing puts it in front of the message body it sends.
         subject = (new StringBuffer("")).append(authorName).append(decodeString("hY")).append(title).append("\n").append(gapString).append(decodeString("X")).toString();
         infoLabel.setText(decodeString("\001\0341H.<\036q\002i"));
         // An exception from encoding, connecting or sending is shown in infoLabel (its message,
         // or its toString when the message is null) and in the status bar, and the success text
         // is not set.
         try {
            submitDrawing();
         } catch (Exception e) {
            infoLabel.setText((new StringBuffer(decodeString("\027\013-C5hY"))).append((e.getMessage() != null) ? e.getMessage() : e.toString()).toString());
            showStatus((new StringBuffer(decodeString("\001\0341Hg4\0306@\0426C\177"))).append(e).append(decodeString("|")).toString());
            return true;
         }
         infoLabel.setText(decodeString("\026\013>[.<\036\177_\042<\015"));
         return true;
      }
      return true;
   }

   /**
    * Sets defaults that init and the mouse handlers rely on: brush size 1, the pen tool, and
    * introFlag true, so the first press on the canvas prepares the background instead of drawing.
    * appTitle is the decoded form of the same encoded string that init requires a page parameter
    * to start with.
    */
   public anfypaint() {
      brushSize = 1;
      toolMode = TOOL_PEN;
      needsInitPaint = false;
      introFlag = true;
      appTitle = decodeString("3\0279U73\0201Xg3\011/@\042&");
      enabledFlag = true;
      pendingRedraw = false;
      dragFlag = false;
      edgePending = false;
   }

   /**
    * Draws in the current palette color from the stored press point to (x, y) at the current brush
    * thickness. It does not move pressX/pressY, so repeated calls fan out from one point.
    */
   public final void drawStrokeTo(int x, int y) {
      drawGraphics.setColor(colorPicker.currentColor);
      drawThickLine(pressX,pressY,x,y,drawGraphics);
   }

   /**
    * Loops forever showing a decoded status message and never returns. init calls it when its
    * required parameter is missing or does not start with the expected text, so setup stops there.
    */
   private final void freeze() {
      while (true) {
         showStatus(decodeString("\021\013:H.&\012\177\134& \0302I37\013\177A.!\0126B r\026-\0140 \0261K"));
      }
   }
   
   /**
    * Builds brush thickness by redrawing the same arc at pixel offsets. Size 1 draws one arc, size
    * 2 adds the four 1-pixel orthogonal neighbors (5 arcs), size 3 adds the four diagonals (9),
    * and size 4 adds twelve offsets at distance 2 (21). drawThickLine and the outline oval and
    * rectangle cases in drawShapeTo use the same pattern.
    */
   public final void drawThickArc(int x, int y, int width, int height, int angle1, int angle2) {
      drawGraphics.drawArc(x,y,width,height,angle1,angle2);
      if (brushSize > 1) {
         drawGraphics.drawArc(x,y - 1,width,height,angle1,angle2);
         drawGraphics.drawArc(x - 1,y,width,height,angle1,angle2);
         drawGraphics.drawArc(x + 1,y,width,height,angle1,angle2);
         drawGraphics.drawArc(x,y + 1,width,height,angle1,angle2);
      }
      if (brushSize > 2) {
         drawGraphics.drawArc(x + 1,y + 1,width,height,angle1,angle2);
         drawGraphics.drawArc(x - 1,y - 1,width,height,angle1,angle2);
         drawGraphics.drawArc(x + 1,y - 1,width,height,angle1,angle2);
         drawGraphics.drawArc(x - 1,y + 1,width,height,angle1,angle2);
      }
      if (brushSize > 3) {
         drawGraphics.drawArc(x - 1,y - 2,width,height,angle1,angle2);
         drawGraphics.drawArc(x,y - 2,width,height,angle1,angle2);
         drawGraphics.drawArc(x + 1,y - 2,width,height,angle1,angle2);
         drawGraphics.drawArc(x - 2,y - 1,width,height,angle1,angle2);
         drawGraphics.drawArc(x - 2,y,width,height,angle1,angle2);
         drawGraphics.drawArc(x - 2,y + 1,width,height,angle1,angle2);
         drawGraphics.drawArc(x + 2,y - 1,width,height,angle1,angle2);
         drawGraphics.drawArc(x + 2,y,width,height,angle1,angle2);
         drawGraphics.drawArc(x + 2,y + 1,width,height,angle1,angle2);
         drawGraphics.drawArc(x - 1,y + 2,width,height,angle1,angle2);
         drawGraphics.drawArc(x,y + 2,width,height,angle1,angle2);
         drawGraphics.drawArc(x + 1,y + 2,width,height,angle1,angle2);
      }
   }

   /**
    * Calls loadImageWithRetry, and calls it once more with the same name if the first call throws
    * NoSuchMethodError.
    */
   Image loadImage(String name) {
      try {
	 return loadImageWithRetry(name);
      } catch (NoSuchMethodError e) {
	 return loadImageWithRetry(name);
      }
   }

   /**
    * Tries first to read the image as bytes through getResourceAsStream, using the full URL
    * string, and builds the image from those bytes. If that gives no image, it tries Toolkit and
    * Applet getImage in turn and waits on a MediaTracker after each try. The method is
    * synchronized because notifyAll requires holding the applet's monitor.
    */
   synchronized Image loadImageWithRetry(String name)
   {
      URL url = null;
      Image image = null;
      InputStream imageInputStream;
      ByteArrayOutputStream byteOutputStream;
      int i;
      byte[] contentBytes, miniBuffer;
      boolean complete = false;

      try {
	 // A malformed name leaves url null.
	 url = new URL(getDocumentBase(), name);
      } catch (MalformedURLException e) {
      }
      try {
	 try {
	    imageInputStream = getClass().getResourceAsStream(url.toString());
	    if (imageInputStream != null) {
	       byteOutputStream = new ByteArrayOutputStream(1024);
	       contentBytes = new byte[512];
	       complete = false;
	       miniBuffer = null;
	       try {
		  // Read complete data
		  while (complete == false) {
		     i = imageInputStream.read(contentBytes, 0, 512);
		     if (i != -1) {
			byteOutputStream.write(contentBytes, 0, i);
			byteOutputStream.flush();
		     } else {
			complete = true;
		     }
		  }
		  miniBuffer = byteOutputStream.toByteArray();
		  byteOutputStream.close();
		  imageInputStream.close();
	       } catch (IOException e) {
		  miniBuffer = null;
	       }
	       System.gc();
	       if (miniBuffer != null) {
		  image = getToolkit().createImage(miniBuffer);
		  // prepareImage starts loading the image data; the width loop at the end waits until a
		  // size is known.
		  prepareImage(image, this);
	       }
	    }
	 } catch (NoSuchMethodError e) {
	 }
      } catch (SecurityException e) {
      }
 
      if (image == null) {
         int bad = 0;
         // Up to five tries, in which the value of bad before its increment picks the loader: 0, 2
         // and 4 use the default Toolkit, 1 and 3 use the applet's getImage. A load without a
         // tracker error sets bad to 6 and ends the loop; an error or an interrupt sets image to
         // null and the next try runs.
         while (bad < 5) {
            try {
               if ((bad % 2) == 0) {
        	  image = Toolkit.getDefaultToolkit().getImage(url);
               } else {
        	  image = getImage(url);
               }
               bad++;
               MediaTracker tracker = new MediaTracker(this);
               notifyAll();
               Thread.yield();
               try {
                  tracker.addImage(image,0);
                  tracker.waitForID(0);
               } catch (InterruptedException e) {
                  image = null;
               }
               if (tracker.isErrorID(0)) {
                  image = null;
               } else {
                  bad = 6;
               }
            } catch (NullPointerException e) {
               System.gc();
            }
         }
      }
      // When every try has failed, the decoded message and the image name are shown in the status
      // bar 25 times at 250 ms intervals, about 6.25 s in all, and null is returned.
      if (image == null) {
         for (int bad = 0; bad < 25; bad++) {
            showStatus((new StringBuffer(decodeString("\021\0301B(&Y3C&6Y6A&5\034\177"))).append(name).append(decodeString("|")).toString());
            try {
               Thread.sleep(250);
            } catch (java.lang.InterruptedException e) {
            }
         }
      } else {
         // Otherwise it polls in 100 ms steps while getWidth returns a negative value, which is
         // the case until the image's size is known.
         while (image.getWidth(this) < 0) {
            notifyAll();
            Thread.yield();
            try {   
               Thread.sleep(100);
            } catch (java.lang.InterruptedException e) {
            }
         }
      }
      return image;
   }
   
   /**
    * Encodes paintBuffer at the quality from init into memory, then connects an anfypaintUploader
    * built from the applet context and a page parameter. It passes the uploader the encoded bytes
    * and their length, then sends subject followed by a body built from the values gathered in
    * init, together with the title. Each failure throws an Exception with a decoded message, which
    * action shows in infoLabel.
    */
   public final void submitDrawing()
      throws Exception
   {
      ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
      infoLabel.setText(decodeString("\027\027<C#;\0278\002i|"));
     
      anfypaintEncoder encoder = new anfypaintEncoder(paintBuffer,quality,byteOutput);
      infoLabel.setText(decodeString("\027\027<C#;\0278\014\015\002<\030\002i|"));
      
      encoder.encode();
      infoLabel.setText(decodeString("\027\027<C#7\035"));
      // An encoded image under 1700 bytes ends the submission with an exception before any
      // connection is made.
      if (byteOutput.size() < 1700) {
         infoLabel.setText(decodeString("\027\027<C#;\0278\014!3\0203I#"));
         throw new Exception(decodeString("\042\020<X2 \034\177X(=Y,A&>\025"));
      }

      infoLabel.setText(decodeString("\021\0261B\0421\0156B |Wq"));
      anfypaintUploader uploader = new anfypaintUploader(getAppletContext(),getParameter(decodeString("'\0113C&6")));
      if (!uploader.connect(this)) {
         throw new Exception(decodeString("1\0301B(&Y<C)<\034<X"));
      }

      infoLabel.setText(decodeString("\007\0113C&6\0201Ki|W"));
      byte[] bytes = byteOutput.toByteArray();
      uploader.dataLength = byteOutput.size();
      uploader.data = bytes;
      byteOutput.close();
      // Two exact matches on javaVendor and two on osName replace each of those values with a
      // shorter decoded string; any other value is sent unchanged.
      if (javaVendor.equals(decodeString("\001\0141\014\012;\032-C4+\012+I*!Y\026B$|"))) {
         javaVendor = decodeString("\001\0141");
      }
      if (javaVendor.equals(decodeString("\037\020<^(!\0269Xg\021\026-\134i"))) {
         javaVendor = decodeString("\037\020<^(!\0269X");
      }
      if (osName.equals(decodeString("\005\0201H(%\012\177\025r"))) {
         osName = decodeString("\005\0201\025r");
      }
      if (osName.equals(decodeString("\005\0201H(%\012\177b\023"))) {
         osName = decodeString("\005\0201b\023");
      }
      // The body is osName, a decoded separator, javaVendor, a blank line, userHost, a space and
      // newline, hostInfo, a newline and systemInfo. String.valueOf turns a null field into the
      // text "null", so concat never receives null.
      messageBody = (String.valueOf((new StringBuffer(String.valueOf(osName))).
                                    append(decodeString("~Y")).append(javaVendor))).
                     concat("\n\n").concat(String.valueOf(userHost)).
                     concat(" ").concat("\n").concat(String.valueOf(hostInfo)).concat("\n").concat(String.valueOf(systemInfo));
      if (!uploader.send(String.valueOf((new StringBuffer(String.valueOf(subject))).append(messageBody)),title)) {
         throw new Exception(decodeString("'\0113C&6Y9M.>\034;"));
      }
   }

   /**
    * Reads the applet size and quality, then creates paintBuffer and the two undo images with
    * their Graphics. If a required parameter is missing or does not start with the expected text,
    * freeze is called and setup goes no further. Otherwise it sets authorized, gathers the host
    * and system-property strings, places every control at fixed coordinates and loads the optional
    * background image.
    */
   public void init() {
      Dimension dimension = size();
      appWidth = dimension.width;
      appHeight = dimension.height;
      String paramString = getParameter(decodeString("#\014>@.&\000"));
      // Quality defaults to 75 when the parameter is absent; a value that is not numeric makes
      // Integer.valueOf throw NumberFormatException out of init.
      if (paramString == null) {
         paramString = "75";
      }
      quality = Integer.valueOf(paramString).intValue();
      paintBuffer = createImage(appWidth,appHeight);
      undoImage = createImage(appWidth,appHeight);
      polygonUndoImage = createImage(appWidth,appHeight);
      drawGraphics = paintBuffer.getGraphics();
      undoGraphics = undoImage.getGraphics();
      polygonUndoGraphics = polygonUndoImage.getGraphics();
      // Makes the first update paint the start screen into the buffer.
      needsInitPaint = true;
      // With no layout manager, every control is placed by reshape in fixed pixels. These
      // positions and those in pickColor, pickBrushSize and update are all hard-coded and have to
      // be moved together.
      setLayout(null);
      String url = getParameter(decodeString("1\013:H.&\012"));
      if (url != null) {
         if (!url.startsWith(decodeString("3\0279U73\0201Xg3\011/@\042&"))) {
            freeze();
         }
         // url is reused: from here on it holds the document's protocol, with a decoded fallback
         // if reading it is refused.
         try {
            url = getDocumentBase().getProtocol();
         } catch (SecurityException se) {
            url = decodeString(":\015+\134");
         }
         String host;
         try {
            host = getDocumentBase().getHost();
         } catch (SecurityException se) {
            host = "";
         }
         // authorized is set when the protocol equals a decoded value or the host is empty, or
         // when the host equals one of two decoded names. Any other host must appear in the
         // encoded list read from a page parameter below.
         if ((url.equalsIgnoreCase(decodeString("4\0203I"))) || ((host.length() == 0))) {
            authorized = true;
         } else if ((host.equalsIgnoreCase(decodeString(">\026<M+:\026,X")) || (host.equals(decodeString("cKh\002w|Iq\035"))))) {
            authorized = true;
         } else {
            // A decoded four-character prefix is stripped from the host; matching list entries
            // have the same prefix stripped before the comparison.
            if (host.startsWith(decodeString("%\016(\002"))) {
               host = host.substring(4);
            }
            String authStr = getParameter(decodeString(" \0348O(6\034"));
            // The list parameter must be longer than 10 characters and holds one or more entries
            // separated by '+'.
            if ((authStr != null) && (!(authStr.equals(""))) && (authStr.length() > 10)) {
               // The entry count is the number of '+' signs plus one. seps records each '+' index,
               // with the string length as the last boundary. For example,
               // "abcdefghij+klmnopqrstu" (22 characters) gives count 2 and seps {10, 22}, and the
               // split yields "abcdefghij" and "klmnopqrstu".
               int count = 1;
               try {
                  for (int i = 0; i < authStr.length(); i++) {
                     if (authStr.charAt(i) == '+') {
                        count++;
                     }
                  }
               } catch (java.lang.StringIndexOutOfBoundsException ee) {
               }
               int[] seps = new int[count];
               if (count == 1) {
                  seps[0] = authStr.length();
               } else {
                  int at = 0;
                  try {
                     for (int i = 0; i < authStr.length(); i++) {
                        if (authStr.charAt(i) == '+') {
                           seps[at] = i;
                           at++;
                        }
                     }
                  } catch (java.lang.StringIndexOutOfBoundsException ee) {
                  }
                  seps[at] = authStr.length();
               }
               String[] addrStr = new String[count];
               int prev = 0;
               for (int i = 0; i < count; i++) {
                  try {
                     addrStr[i] = authStr.substring(prev,seps[i]);
                  } catch (java.lang.StringIndexOutOfBoundsException ee) {
                  }
                  prev = seps[i] + 1;
               }
               // In each entry, the last 8 characters are a checksum and the rest is an encoded
               // host name. The host part is decoded character by character: digits and letters
               // are rotated backward within their own range, and '-' and '.' swap.
               for (int i = 0; i < count; i++) {
                  int alen = addrStr[i].length() - 8;
                  byte[] abuff = new byte[alen];
                  byte[] sbuff = new byte[8];
                  addrStr[i].getBytes(0,alen,abuff,0);
                  addrStr[i].getBytes(alen,alen + 8,sbuff,0);
                  // The step starts at length mod 7 and grows by length mod 3 for each character,
                  // falling back to 1 when it passes 7. For example, a 10-character host part
                  // shifts its characters by 3, 4, 5, 6, 7, 1, 2, 3, 4, 5; a 9-character one has
                  // jump 0 and shifts every character by 2.
                  int repeat = alen % 7;
                  int jump = alen % 3;
                  for (int j = 0; j < alen; j++) {
                     if ((abuff[j] >= '0') && (abuff[j] <= '9')) {
                        abuff[j] = rotateChar(abuff[j],repeat,'0','9');
                     } else if ((abuff[j] >= 'A') && (abuff[j] <= 'Z')) {
                        abuff[j] = rotateChar(abuff[j],repeat,'A','Z');
                     } else if ((abuff[j] >= 'a') && (abuff[j] <= 'z')) {
                        abuff[j] = rotateChar(abuff[j],repeat,'a','z');
                     } else if (abuff[j] == '-') {
                        abuff[j] = '.';
                     } else if (abuff[j] == '.') {
                        abuff[j] = '-';
                     }
                     repeat = repeat + jump;
                     if (repeat > 7) {
                        repeat = 1;
                     }
                  }
                  // The first four checksum characters are lowered by 52 and the last four by 55.
                  // They are then compared with two sums over the decoded host part: characters at
                  // even positions and characters at odd positions, each written in decimal and
                  // padded to four digits. For example, sums of 532 and 1048 give "05321048". A
                  // match, after the prefix is stripped, must equal the page host ignoring case.
                  int sum1 = 0;
                  int sum2 = 0;
                  for (int j = 0; j < 4; j++) {
                     sbuff[j] -= 52;
                  }
                  for (int j = 4; j < 8; j++) {
                     sbuff[j] -= 55;
                  }

                  for (int j = 0; j < alen; j = j + 2) {
                     sum1 += abuff[j];
                  }
                  for (int j = 1; j < alen; j = j + 2) {
                     sum2 += abuff[j];
                  }
                  String x1 = String.valueOf(sum1);
                  String x2 = String.valueOf(sum2);
                  while (x1.length() < 4) {
                     x1 = (new StringBuffer("0")).append(x1).toString();
                  }
                  while (x2.length() < 4) {
                     x2 = (new StringBuffer("0")).append(x2).toString();
                  }
                  byte[] xbuff = new byte[8];
                  x1.getBytes(0,4,xbuff,0);
                  x2.getBytes(0,4,xbuff,4);
                  if ((new String(xbuff,0).equals(new String(sbuff,0)))) {
                     String realAddr = new String(abuff,0);
                     if (realAddr.startsWith(decodeString("%\016(\002"))) {
                        realAddr = realAddr.substring(4);
                     }
                     if (host.equalsIgnoreCase(realAddr)) {
                        authorized = true;
                     }
                  }
               }
            }
         }
         // If the lookup fails or is refused, userHost stays null, and the append below turns it
         // into the text "null".
         try {
            InetAddress addr = InetAddress.getLocalHost();
            userHost = addr.getHostName();
         } catch (UnknownHostException e) {
         } catch (SecurityException e) {
         }
         // Each system property read has its own try, so a refused read affects only that one
         // value. The property names and the fallback texts are decoded strings.
         try {
            userHost = (new StringBuffer(String.valueOf(userHost))).append("").append(System.getProperty(decodeString("'\012:^i<\0302I"))).toString();
         } catch (SecurityException e) {
         }
         try {
            osName = System.getProperty(decodeString("=\012qB&?\034"));
         } catch (SecurityException e) {
            osName = decodeString("'\0274B(%\027");
         }
         try {
            javaVendor = System.getProperty(decodeString("8\030)Mi$\0341H( "));
         } catch (SecurityException e) {
            javaVendor = decodeString("'\0274B(%\027");
         }
         try {
            javaVendor = (new StringBuffer(String.valueOf(javaVendor))).append(" ").append(System.getProperty(decodeString("8\030)Mi$\034-_.=\027"))).toString();
         } catch (SecurityException e) {
         }
         try {
            hostInfo = (new StringBuffer(decodeString("\021\025>_4r\017:^4;\0261\026g"))).append(System.getProperty(decodeString("8\030)Mi1\025>_4|\017:^4;\0261"))).toString();
         } catch (SecurityException e) {
            hostInfo = decodeString("\021\025>_4r\017:^4;\0261\026g'\0274B(%\027");
         }
         try {
            systemInfo = (new StringBuffer(decodeString("\001\000,X\042?C\177"))).append(System.getProperty(decodeString("=\012qM51\021"))).toString();
         } catch (SecurityException e) {
            systemInfo = decodeString("\001\000,X\042?C\177Y)9\0270[)");
         }
         try {
            systemInfo = (new StringBuffer(String.valueOf(systemInfo))).append(" ").append(System.getProperty(decodeString("=\012qZ\042 \0126C)"))).toString();
         } catch (SecurityException e) {
         }
         // The pen color is read as hexadecimal, so "FF0000" gives 0xFF0000. A missing value makes
         // Integer.valueOf throw and ends init.
         Color penColor = new Color(Integer.valueOf(getParameter(decodeString("\042\0341O(>\026-")),16).intValue());
         // The palette is created before any control because action, the mouse handlers and update
         // all read its currentColor and swatch arrays.
         colorPicker = new anfypaintPalette(14,12,1,this,penColor);
         // The font is set to bold for the buttons, choice and checkbox, to plain for the labels
         // and text fields, and back to bold for the submit button.
         setFont(new Font(getFont().getName(), Font.BOLD, getFont().getSize()));
         undoButton = new Button(decodeString("\007\027;C"));
         add(undoButton);
         undoButton.reshape(61,4,45,22);
         clearButton = new Button(decodeString("\021\025:M5"));
         add(clearButton);
         clearButton.reshape(7,4,45,22);
         // action matches items by label, not by index, so changing the order here does not change
         // which mode an item selects.
         Choice choice = new Choice();
         choice.addItem(decodeString("\002\0341"));
         choice.addItem(decodeString("\036\0201I"));
         choice.addItem(decodeString("\026\026+_"));
         choice.addItem(decodeString("\001\011-M>r\0122M+>"));
         choice.addItem(decodeString("\001\011-M>r\024:H.'\024"));
         choice.addItem(decodeString("\001\011-M>r\025>^ 7"));
         choice.addItem(decodeString("\002\0263U =\027"));
         choice.addItem(decodeString("\035\017>@"));
         choice.addItem(decodeString("\006\026/\014/3\0259"));
         choice.addItem(decodeString("\020\026+X(?Y7M+4"));
         choice.addItem(decodeString("\000\0208D3r\021>@!"));
         choice.addItem(decodeString("\036\0349Xg:\0303J"));
         choice.addItem(decodeString("\000\034<X&<\0363I"));
         choice.setBackground(Color.lightGray);
         add(choice);
         choice.reshape(181,4,81,14);
         // url is reused again, now for the background image name. A missing or empty value keeps
         // the flat backgroundColor fill used by clear and by the first click.
         url = getParameter(decodeString("0\0366A&5\034"));
         if ((url != null) && (!url.equalsIgnoreCase(""))) {
            backgroundImage = loadImage(url);
         }
         add(colorPicker);
         colorPicker.reshape(315,11,220,15);
         setBackground(Color.lightGray);
         fillCheckbox = new Checkbox(decodeString("\024\0203@"));
         add(fillCheckbox);
         fillCheckbox.reshape(270,7,40,14);
         fillCheckbox.setState(false);
         setFont(new Font(getFont().getName(), Font.PLAIN, getFont().getSize()));
         infoLabel = new Label(decodeString("\000\034>H>"),Label.LEFT);
         add(infoLabel);
         infoLabel.reshape(3,35,165,14);
         Label temp = new Label(decodeString("\034\0302I"),Label.RIGHT);
         add(temp);
         temp.reshape(169,35,39,14);
         nameField = new TextField();
         add(nameField);
         nameField.reshape(210,32,120,22);
         temp = new Label(decodeString("\006\020+@\042"),Label.RIGHT);
         add(temp);
         temp.reshape(330,35,44,14);
         titleField = new TextField();
         add(titleField);
         titleField.reshape(374,32,146,22);
         setFont(new Font(getFont().getName(), Font.BOLD, getFont().getSize()));
         submitButton = new Button(decodeString("\001\0341H"));
         // The submit button is added only when this parameter equals a decoded value and the page
         // is authorized; otherwise it never appears.
         url = getParameter(decodeString("!\0341H"));
         if (url == null) {
            url = "";
         }
         if ((url.equalsIgnoreCase(decodeString("+\034,"))) && (authorized)) {
            add(submitButton);
            submitButton.reshape(524,31,50,22);
         }
         // The background color is parsed as hexadecimal in the same way as the pen color.
         int backgroundRgb = (Integer.valueOf(getParameter(decodeString("0\036<C+=\013")),16)).intValue();
         backgroundColor = new Color(backgroundRgb);
         // For unauthorized pages, a Lware object is made from the applet context and a decoded
         // label, given a decoded title and hidden; mouseDown shows it on every press.
         if (!authorized) {
            Label aboutLabel = new Label(decodeString("\006\0216_g3\011/@\042&Y6_g<\026+\01457\0366_37\013:Hg4\026-\0143:\020,\0144;\015:\002"));
            warningWindow = new Lware(getAppletContext(),aboutLabel);
            warningWindow.setTitle(decodeString("\007\027-I ;\012+I57\035"));
            warningWindow.hide();
         }
         // Returning here skips the freeze call below, which runs only when the required parameter
         // is missing.
         return;
      }
      freeze();
   }

   /**
    * While introFlag is true, a press only repaints the toolbar band and canvas background, takes
    * an undo snapshot and starts the timer; the matching mouseUp clears the flag. Later presses
    * below y 23 take an undo snapshot, and the first vertex of a polygon also takes the polygon
    * snapshot. Presses above y 23 are tested against the palette and brush boxes.
    */
   public boolean mouseDown(Event event, int x, int y) {
      if (!authorized) {
         warningWindow.show();
         warningWindow.toFront();
         warningWindow.requestFocus();
      }
      if (introFlag) {
         pressX = x;
         pressY = y;
         Rectangle rect = bounds();
         drawGraphics.setColor(Color.lightGray);
         drawGraphics.fillRect(0,0,rect.width,rect.height);
	 if (backgroundImage == null) {
            drawGraphics.setColor(backgroundColor);
            drawGraphics.fillRect(rect.x,TOP_MARGIN,rect.width,rect.height - TOP_MARGIN);
	 } else {
            drawGraphics.drawImage(backgroundImage,0,TOP_MARGIN,this);
	 }
         drawGraphics.setColor(colorPicker.currentColor);
         undoGraphics.drawImage(paintBuffer,0,0,this);
         drawingStartTime = System.currentTimeMillis();
         repaint();
         return true;
      } else if (y > (TOP_MARGIN - 35)) {
         undoGraphics.drawImage(paintBuffer,0,0,this);
         if (toolMode == TOOL_POLYGON) {
            if (polygonPoints.npoints == 0) {
               polygonUndoGraphics.drawImage(paintBuffer,0,0,this);
            }
         }
      } else {
         pickColor(x,y);
         pickBrushSize(x,y);
      }
      if (toolMode == TOOL_POLYGON) {
         polygonState = TOOL_POLYGON;
      }
      // The press point is clamped to the canvas top, so a press in the lower toolbar starts a
      // stroke or shape at y 58.
      if (y < TOP_MARGIN) {
         y = TOP_MARGIN;
      }
      if (pressY < TOP_MARGIN) {
         pressY = TOP_MARGIN;
      }
      pressX = x;
      pressY = y;
      // Freehand tools set lastTool to TOOL_PEN, which makes mouseDrag draw directly. Shape tools
      // set -1, so mouseDrag instead restores the snapshot and redraws a preview. The polygon case
      // leaves lastTool unchanged.
      switch (toolMode) {
         case TOOL_PEN:
            lastTool = TOOL_PEN;
            break;
         case TOOL_DOTS:
            lastTool = TOOL_PEN;
            break;
         case TOOL_SPRAY_SMALL:
            lastTool = TOOL_PEN;
            break;
         case TOOL_SPRAY_MEDIUM:
            lastTool = TOOL_PEN;
            break;
         case TOOL_SPRAY_LARGE:
            lastTool = TOOL_PEN;
            break;
         // Each press below the canvas top adds a vertex. The first vertex is kept in
         // startX/startY so drawShapeTo can tell when a release lands near it, and lastX/lastY
         // anchor the rubber-band line.
         case TOOL_POLYGON:
            if (y > TOP_MARGIN) {
               if (polygonPoints.npoints == 0) {
                  startX = x;
                  startY = y;
               }
               polygonPoints.addPoint(x,y);
               lastX = x;
               lastY = y;
            }
            break;
         default:
             lastTool = -1;
      }
      return true;
   }

   /**
    * Reports canvas coordinates in the status bar. Drags are ignored during the intro state or
    * when the pointer is above y 30. Freehand tools draw at once; shape tools restore the snapshot
    * and draw a preview from the press point.
    */
   public boolean mouseDrag(Event event, int x, int y) {
      if (y > TOP_MARGIN) {
         // The y shown is measured from the canvas top, so a pointer at (100, 158) is reported as
         // 100 and 100.
         statusText = (new StringBuffer(decodeString("*C\177"))).append(String.valueOf(x)).append(decodeString("~Y&\026g")).append(String.valueOf(y - TOP_MARGIN)).toString();
         showStatus(statusText);
      }
      if (introFlag) {
         return true;
      }
      if (y < (TOP_MARGIN - 28)) {
         return true;
      }
      // polygonState follows any non-polygon tool, so undo after a freehand stroke or shape
      // restores undoImage rather than the polygon snapshot.
      if (toolMode != TOOL_POLYGON) {
         polygonState = toolMode;
      }
      drawGraphics.setColor(colorPicker.currentColor);
      // When a drag first crosses above the canvas top, pendingRedraw is set once so the pen draws
      // one last segment clamped to the edge; moving back below clears both flags.
      if (lastTool != -1) {
         if (y < TOP_MARGIN) {
            if (edgePending == false) {
               edgePending = true;
               pendingRedraw = true;
            }
         } else {
            if (edgePending) {
               edgePending = false;
               pendingRedraw = false;
            }
         }
         switch (toolMode) {
            case TOOL_PEN:
               // Above the edge, y is clamped and the press point follows the clamped pointer.
               // When the drag returns, the stroke resumes from the edge instead of jumping from
               // the point where it left.
               if (y < TOP_MARGIN) {
                  y = TOP_MARGIN;
                  if (pendingRedraw) {
                     drawGraphics.setColor(colorPicker.currentColor);
                     drawThickLine(pressX,pressY,x,y,drawGraphics);
                     pendingRedraw = false;
                  }
                  if (dragFlag) {
                     drawGraphics.setColor(colorPicker.currentColor);
                     drawThickLine(pressX,pressY,x,y,drawGraphics);
                     dragFlag = false;
                  }
                  pressX = x;
                  pressY = y;
               } else {
                  drawGraphics.setColor(colorPicker.currentColor);
                  drawThickLine(pressX,pressY,x,y,drawGraphics);
                  pressX = x;
                  pressY = y;
               }
               break;
            // The press point is moved to the pointer before drawing, so each drag event draws a
            // zero-length line: one dot per event instead of a connected stroke.
            case TOOL_DOTS:
               if (y < TOP_MARGIN) {
                  y = TOP_MARGIN;
               }
               pressX = x;
               pressY = y;
               drawGraphics.setColor(colorPicker.currentColor);
               drawThickLine(pressX,pressY,x,y,drawGraphics);
               break;
            // The three spray tools differ only in the square's width: 8, 16 or 32 px.
            case TOOL_SPRAY_SMALL:
               if (y < TOP_MARGIN) {
                  y = TOP_MARGIN;
               }
               pressX = x;
               pressY = y;
               spray(x,y,8);
               break;
            case TOOL_SPRAY_MEDIUM:
               if (y < TOP_MARGIN) {
                  y = TOP_MARGIN;
               }
               pressX = x;
               pressY = y;
               spray(x,y,16);
               break;
            case TOOL_SPRAY_LARGE:
               if (y < TOP_MARGIN) {
                  y = TOP_MARGIN;
               }
               pressX = x;
               pressY = y;
               spray(x,y,32);
               break;
         }
      } else {
         if (y < TOP_MARGIN) {
            return true;
         }
         // Restoring the press-time snapshot first erases the previous preview, so only the shape
         // from the press point to the current pointer is visible.
         drawGraphics.drawImage(undoImage,0,0,this);
         drawShapeTo(x,y);
      }
      repaint();
      return true;
   }

   /**
    * In polygon mode, draws a rubber-band line from the last vertex to the pointer over the
    * restored snapshot. Each press snapshots the buffer with the current line in it, so that line
    * becomes a permanent edge.
    */
   public boolean mouseMove(Event event, int x, int y) {
      if (y > TOP_MARGIN) {
         statusText = (new StringBuffer(decodeString("*C\177"))).append(String.valueOf(x)).append(decodeString("~Y&\026g")).append(String.valueOf(y - TOP_MARGIN)).toString();
         showStatus(statusText);
         if (toolMode == TOOL_POLYGON) {
            if (!(introFlag)) {
               if (polygonPoints.npoints > 0) {
                  drawGraphics.drawImage(undoImage,0,0,this);
                  drawGraphics.setColor(colorPicker.currentColor);
                  drawThickLine(lastX,lastY,x,y,drawGraphics);
                  repaint();
               }
            }
         }
      }
      return true;
   }

   /**
    * The first release only ends the intro state. Later releases at y above 53 draw the final
    * shape through drawShapeTo; its switch has no case for the freehand tools, so for them nothing
    * more is drawn.
    */
   public boolean mouseUp(Event event, int x, int y) {
      if (introFlag) {
         introFlag = false;
         return true;
      }
      if (y > (TOP_MARGIN - 5)) {
         // Because the polygon case in mouseDown leaves lastTool alone, this value makes drags in
         // polygon mode take the freehand branch of mouseDrag, which has no polygon case and only
         // repaints.
         lastTool = TOOL_PEN;
         drawGraphics.setColor(colorPicker.currentColor);
         drawShapeTo(x,y);
         repaint();
      }
      return true;
   }

   /**
    * Hands off to update, which is overridden so the screen is not cleared before the buffer is
    * copied to it.
    */
   public final void paint(Graphics g) {
      update(g);
   }
   
   /**
    * Uses the same offset pattern as drawThickArc. It takes the Graphics as a parameter so update
    * can draw the four brush samples with it.
    */
   public void drawThickLine(int x1, int y1, int x2, int y2, Graphics g) {
      g.drawLine(x1,y1,x2,y2);
      if (brushSize > 1) {
         g.drawLine(x1,y1 - 1,x2,y2 - 1);
         g.drawLine(x1 - 1,y1,x2 - 1,y2);
         g.drawLine(x1 + 1,y1,x2 + 1,y2);
         g.drawLine(x1,y1 + 1,x2,y2 + 1);
      }
      if (brushSize > 2) {
         g.drawLine(x1 + 1,y1 + 1,x2 + 1,y2 + 1);
         g.drawLine(x1 - 1,y1 - 1,x2 - 1,y2 - 1);
         g.drawLine(x1 + 1,y1 - 1,x2 + 1,y2 - 1);
         g.drawLine(x1 - 1,y1 + 1,x2 - 1,y2 + 1);
      }
      if (brushSize > 3) {
         g.drawLine(x1 - 1,y1 - 2,x2 - 1,y2 - 2);
         g.drawLine(x1,y1 - 2,x2,y2 - 2);
         g.drawLine(x1 + 1,y1 - 2,x2 + 1,y2 - 2);
         g.drawLine(x1 - 2,y1 - 1,x2 - 2,y2 - 1);
         g.drawLine(x1 - 2,y1,x2 - 2,y2);
         g.drawLine(x1 - 2,y1 + 1,x2 - 2,y2 + 1);
         g.drawLine(x1 + 2,y1 - 1,x2 + 2,y2 - 1);
         g.drawLine(x1 + 2,y1,x2 + 2,y2);
         g.drawLine(x1 + 2,y1 + 1,x2 + 2,y2 + 1);
         g.drawLine(x1 - 1,y1 + 2,x2 - 1,y2 + 2);
         g.drawLine(x1,y1 + 2,x2,y2 + 2);
         g.drawLine(x1 + 1,y1 + 2,x2 + 1,y2 + 2);
      }
   }
   
   /**
    * Shifts a character backward by step and wraps within lowerLimit to upperLimit. For example,
    * 'B' with step 3 gives 63, below 'A' (65), so the result is 'Z' − ((65 − 63) − 1) = 'Y'; '1'
    * with step 3 in '0'–'9' gives '8'.
    */
   byte rotateChar(int asc, int step, int lowerLimit, int upperLimit) {
      if ((asc - step) >= lowerLimit) {
         return (byte) (asc - step);
      } else {
         return (byte) (upperLimit - ((lowerLimit - (asc - step)) - 1));
      }
   }

   /**
    * Scatters width/2 marks at random offsets from −width/2 to width/2 − 1 around (x, y); width 16
    * gives 8 marks with px from x − 8 to x + 7. The mark is a pixel, a 2×2 square, a 3-pixel plus
    * or a small blob for brush sizes 1 to 4. Marks at or above TOP_MARGIN are skipped, so the
    * toolbar is left untouched.
    */
   public final void spray(int x, int y, int width) {
     switch (brushSize) {
       case 1:
          for (int i = 0; i < width / 2; i++) {
           int px = x - width / 2 + (int)(Math.random() * width);
           int py = y - width / 2 + (int)(Math.random() * width);
           if (py > TOP_MARGIN) {
              drawGraphics.drawLine(px,py,px,py);
           }
          }
          break;
       case 2:
  	  for (int i = 0; i < width / 2; i++) {
           int px = x - width / 2 + (int)(Math.random() * width);
           int py = y - width / 2 + (int)(Math.random() * width);
           if (py > TOP_MARGIN) {
              drawGraphics.fillRect(px,py,2,2);
           }
	  }
          break;
       case 3:
	  for (int i = 0; i < width / 2; i++) {
           int px = x - width / 2 + (int)(Math.random() * width);
           int py = y - width / 2 + (int)(Math.random() * width);
           if (py > TOP_MARGIN) {
              drawGraphics.drawLine(px - 1,py,px + 1,py);
              drawGraphics.drawLine(px,py - 1,px,py + 1);
           }
	  }
          break;
       case 4:
	  for (int i = 0; i < width / 2; i++) {
           int px = x - width / 2 + (int)(Math.random() * width);
           int py = y - width / 2 + (int)(Math.random() * width);
           if (py > TOP_MARGIN) {
              drawGraphics.fillRect(px - 1,py,4,2);
              drawGraphics.drawLine(px,py - 1,px + 1,py - 1);
              drawGraphics.drawLine(px,py + 2,px + 1,py + 2);
           }
	  }
          break;
     }
   }

   /**
    * Tests 16 hit boxes of 12×8 px with left edge 318 + 13k and y from 3 to 10, the same positions
    * as the swatch ovals in update. A hit sets the palette's selectedSwatch to k + 1, so a click
    * at x 333 selects swatch 2.
    */
   public void pickColor(int x, int y) {
      Rectangle rect = new Rectangle(0,3,12,8);
      for (int k = 0; k < 16; k++) {
         rect.x = 315 + ((k * 13) + 3);
         if (rect.inside(x,y)) {
            colorPicker.selectedSwatch = k + 1;
            colorPicker.repaint();
            repaint();
         }
      }
   }

   /**
    * The boxes start at 115 + 14k and are 56 px wide, so they overlap, and the highest k that
    * contains the point sets the size. A click at x 140 lies in the boxes for k 0 and 1, so the
    * size becomes 2.
    */
   public void pickBrushSize(int x, int y) {
      Rectangle rect = new Rectangle(0,6,56,14);
      for (int k = 0; k < 4; k++) {
         rect.x = 115 + (k * 14);
         if (rect.inside(x,y)) {
            brushSize = k + 1;
            repaint();
         }
      }
   }

   /**
    * Paints the start screen once, then on every call redraws the swatches, the current-color box
    * and the brush samples into paintBuffer and copies the buffer to the screen. The toolbar art
    * is therefore part of paintBuffer and is included when submit encodes it.
    */
   public final synchronized void update(Graphics g) {
      int i;
      // Start screen: a gray band, a canvas filled with RGB (100,128,128), and the parameter text
      // in bold 24 pt drawn three times at 1-pixel offsets in dark gray, black and yellow. The
      // plain font at the original size is then restored.
      if (needsInitPaint) {
         Rectangle rect = bounds();
         drawGraphics.setColor(Color.lightGray);
         drawGraphics.fillRect(0,0,rect.width,rect.height);
         drawGraphics.setColor(new Color(100,128,128));
         drawGraphics.fillRect(rect.x,TOP_MARGIN,rect.width,rect.height - TOP_MARGIN);
         i = getFont().getSize();
         Font font0 = new Font(getFont().getName(), Font.BOLD, 24);
	 drawGraphics.setFont(font0);
         String msg = getParameter(decodeString("?\034,_&5\034"));
         if (msg == null) {
            msg = "";
         }
         FontMetrics fontMetrics = drawGraphics.getFontMetrics(font0);
         int width = fontMetrics.stringWidth(msg);
	 // The text is centered horizontally and placed 30 px below the middle; an applet 580 px wide
	 // with text 200 px wide gives mx = 190.
	 int mx = ((appWidth - width) / 2);
	 int my = ((appHeight / 2) + 30);
         drawGraphics.setColor(Color.darkGray);
         drawGraphics.drawString(msg,mx+1,my+1);
         drawGraphics.setColor(Color.black);
         drawGraphics.drawString(msg,mx,my);
         drawGraphics.setColor(Color.yellow);
         drawGraphics.drawString(msg,mx-1,my-1);
         Font font = new Font(getFont().getName(), Font.PLAIN, i);
	 drawGraphics.setFont(font);
         drawGraphics.setColor(Color.black);
         repaint();
         needsInitPaint = false;
      }
      // Swatch 1 is white and swatches 2 to 16 use entry 7 of the palette's shade arrays; each
      // oval is drawn at the same x as its hit box in pickColor.
      for (i = 1; i < 17; i++) {
         switch (i) {
	 case 1:
            drawGraphics.setColor(Color.white);
            break;
	 case 2:
            drawGraphics.setColor(colorPicker.swatch2Shades[7]);
            break;
	 case 3:
            drawGraphics.setColor(colorPicker.swatch3Shades[7]);
            break;
	 case 4:
            drawGraphics.setColor(colorPicker.swatch4Shades[7]);
            break;
	 case 5:
            drawGraphics.setColor(colorPicker.swatch5Shades[7]);
            break;
	 case 6:
            drawGraphics.setColor(colorPicker.swatch6Shades[7]);
            break;
	 case 7:
            drawGraphics.setColor(colorPicker.swatch7Shades[7]);
            break;
	 case 8:
            drawGraphics.setColor(colorPicker.swatch8Shades[7]);
            break;
	 case 9:
            drawGraphics.setColor(colorPicker.swatch9Shades[7]);
            break;
	 case 10:
            drawGraphics.setColor(colorPicker.swatch10Shades[7]);
            break;
	 case 11:
            drawGraphics.setColor(colorPicker.swatch11Shades[7]);
            break;
	 case 12:
            drawGraphics.setColor(colorPicker.swatch12Shades[7]);
            break;
	 case 13:
            drawGraphics.setColor(colorPicker.swatch13Shades[7]);
            break;
	 case 14:
            drawGraphics.setColor(colorPicker.swatch14Shades[7]);
            break;
	 case 15:
            drawGraphics.setColor(colorPicker.swatch15Shades[7]);
            break;
	 case 16:
            drawGraphics.setColor(colorPicker.swatch16Shades[7]);
            break;
	 }
	 drawGraphics.fillOval(315 + (((i - 1)*13)+3),3,12,11);
      }
      drawGraphics.setColor(colorPicker.currentColor);
      drawGraphics.fillRect(540,3,22,21);
      drawGraphics.setColor(Color.black);
      drawGraphics.drawRect(540,3,22,21);
      // brushSize is set to each value from 1 to 4 in turn so drawThickLine draws the samples, and
      // then restored. All four boxes are then erased in light gray and only the current one is
      // outlined in black.
      int oldBrushSize = brushSize;
      brushSize = 1;
      drawThickLine(118,17,126,9,drawGraphics);
      brushSize = 2;
      drawThickLine(133,16,140,9,drawGraphics);
      brushSize = 3;
      drawThickLine(147,16,154,9,drawGraphics);
      brushSize = 4;
      drawThickLine(161,16,167,10,drawGraphics);
      brushSize = oldBrushSize;
      drawGraphics.setColor(Color.lightGray);
      drawGraphics.drawRect(115,6,14,14);
      drawGraphics.drawRect(129,6,14,14);
      drawGraphics.drawRect(143,6,14,14);
      drawGraphics.drawRect(157,6,14,14);
      drawGraphics.setColor(Color.black);
      switch (brushSize) {
        case 1:
           drawGraphics.drawRect(115,6,14,14);
	   break;
        case 2:
           drawGraphics.drawRect(129,6,14,14);
	   break;
        case 3:
           drawGraphics.drawRect(143,6,14,14);
	   break;
        case 4:
           drawGraphics.drawRect(157,6,14,14);
	   break;
      }
      g.drawImage(paintBuffer,0,0,this);
   }

   /**
    * Clamps y to the canvas top and saves the press point, since several cases move pressX/pressY
    * to the shape's top-left corner. Restoring it at the end keeps the next drag preview anchored
    * at the original press.
    */
   public final void drawShapeTo(int x, int y) {
      if (y < TOP_MARGIN) {
	 y = TOP_MARGIN;
      }
      int px = pressX;
      int py = pressY;
      int deltaX = Math.abs(x - pressX);
      int deltaY = Math.abs(y - pressY);
      drawGraphics.setColor(colorPicker.currentColor);
      switch (toolMode) {
        case TOOL_LINE:
           drawThickLine(pressX,pressY,x,y,drawGraphics);
	   break;
	case TOOL_OVAL:
	   // The press point moves to the smaller coordinate on each axis, so the width and height
	   // stay positive. For example, a press at (200,150) released at (120,100) gives deltaX 80
	   // and deltaY 50, and the shape is drawn 80×50 from (120,100).
	   if (pressX > x) {
	      pressX = pressX - deltaX;
	   }
	   if (pressY > y) {
              pressY = pressY - deltaY;
	   }
	   {
              int endX, endY;
              endX = deltaX;
              endY = deltaY;
              drawGraphics.drawOval(pressX,pressY,endX,endY);
              if (brushSize > 1) {
                 drawGraphics.drawOval(pressX,pressY - 1,endX,endY);
                 drawGraphics.drawOval(pressX - 1,pressY,endX,endY);
                 drawGraphics.drawOval(pressX + 1,pressY,endX,endY);
                 drawGraphics.drawOval(pressX,pressY + 1,endX,endY);
              }
              if (brushSize > 2) {
                 drawGraphics.drawOval(pressX + 1,pressY + 1,endX,endY);
                 drawGraphics.drawOval(pressX - 1,pressY - 1,endX,endY);
                 drawGraphics.drawOval(pressX + 1,pressY - 1,endX,endY);
                 drawGraphics.drawOval(pressX - 1,pressY + 1,endX,endY);
              }
              if (brushSize > 3) {
                 drawGraphics.drawOval(pressX - 1,pressY - 2,endX,endY);
                 drawGraphics.drawOval(pressX,pressY - 2,endX,endY);
                 drawGraphics.drawOval(pressX + 1,pressY - 2,endX,endY);
                 drawGraphics.drawOval(pressX - 2,pressY - 1,endX,endY);
                 drawGraphics.drawOval(pressX - 2,pressY,endX,endY);
                 drawGraphics.drawOval(pressX - 2,pressY + 1,endX,endY);
                 drawGraphics.drawOval(pressX + 2,pressY - 1,endX,endY);
                 drawGraphics.drawOval(pressX + 2,pressY,endX,endY);
                 drawGraphics.drawOval(pressX + 2,pressY + 1,endX,endY);
                 drawGraphics.drawOval(pressX - 1,pressY + 2,endX,endY);
                 drawGraphics.drawOval(pressX,pressY + 2,endX,endY);
                 drawGraphics.drawOval(pressX + 1,pressY + 2,endX,endY);
              }
           }
	   break;
        case TOOL_RECT:
	   if (pressX > x) {
	      pressX = pressX - deltaX;
           }
           if (pressY > y) {
              pressY = pressY - deltaY;
	   }
	   {
              int endX, endY;
              endX = deltaX;
              endY = deltaY;
	      drawGraphics.drawRect(pressX,pressY,endX,endY);
              if (brushSize > 1) {
                 drawGraphics.drawRect(pressX,pressY - 1,endX,endY);
                 drawGraphics.drawRect(pressX - 1,pressY,endX,endY);
                 drawGraphics.drawRect(pressX + 1,pressY,endX,endY);
                 drawGraphics.drawRect(pressX,pressY + 1,endX,endY);
              }
              if (brushSize > 2) {
                 drawGraphics.drawRect(pressX + 1,pressY + 1,endX,endY);
                 drawGraphics.drawRect(pressX - 1,pressY - 1,endX,endY);
                 drawGraphics.drawRect(pressX + 1,pressY - 1,endX,endY);
                 drawGraphics.drawRect(pressX - 1,pressY + 1,endX,endY);
              }
              if (brushSize > 3) {
                 drawGraphics.drawRect(pressX - 1,pressY - 2,endX,endY);
                 drawGraphics.drawRect(pressX,pressY - 2,endX,endY);
                 drawGraphics.drawRect(pressX + 1,pressY - 2,endX,endY);
                 drawGraphics.drawRect(pressX - 2,pressY - 1,endX,endY);
                 drawGraphics.drawRect(pressX - 2,pressY,endX,endY);
                 drawGraphics.drawRect(pressX - 2,pressY + 1,endX,endY);
                 drawGraphics.drawRect(pressX + 2,pressY - 1,endX,endY);
                 drawGraphics.drawRect(pressX + 2,pressY,endX,endY);
                 drawGraphics.drawRect(pressX + 2,pressY + 1,endX,endY);
                 drawGraphics.drawRect(pressX - 1,pressY + 2,endX,endY);
                 drawGraphics.drawRect(pressX,pressY + 2,endX,endY);
                 drawGraphics.drawRect(pressX + 1,pressY + 2,endX,endY);
              }
	   }
           break;
        case TOOL_FILLED_OVAL:
	   if (pressX > x) {
	      pressX = pressX - deltaX;
	   }
	   if (pressY > y) {
              pressY = pressY - deltaY;
	   }
           drawGraphics.fillOval(pressX,pressY,deltaX,deltaY);
           break;
        case TOOL_FILLED_RECT:
	   if (pressX > x) {
	      pressX = pressX - deltaX;
	   }
	   if (pressY > y) {
              pressY = pressY - deltaY;
	   }
           drawGraphics.fillRect(pressX,pressY,deltaX,deltaY);
           break;
	// The half shapes swap ends so that pressX/pressY is the top-left and x/y the bottom-right of
	// the dragged box. The top half draws 0 to 180 degrees of an ellipse twice the box height, so
	// a 100×40 box uses a 100×80 ellipse whose upper half fills the box.
	case TOOL_TOP_HALF:
	   if (pressX > x) {
	      int temp = x; x = pressX; pressX = temp;
	   }
	   if (pressY > y) {
	      int temp = y; y = pressY; pressY = temp;
	   }
	   deltaX = Math.abs(x - pressX);
	   deltaY = Math.abs(y - pressY) * 2;
           drawThickArc(pressX,pressY,deltaX,deltaY,0,180);
	   break;
	case TOOL_FILLED_TOP_HALF:
	   if (pressX > x) {
	      int temp = x; x = pressX; pressX = temp;
	   }
	   if (pressY > y) {
	      int temp = y; y = pressY; pressY = temp;
	   }
	   deltaX = Math.abs(x - pressX);
	   deltaY = Math.abs(y - pressY);
	   drawGraphics.fillArc(pressX,pressY,deltaX,deltaY * 2,0,180);
	   break;
	case TOOL_BOTTOM_HALF:
	   if (pressX > x) {
	      int temp = x; x = pressX; pressX = temp;
	   }
	   if (pressY > y) {
	      int temp = y; y = pressY; pressY = temp;
	   }
	   deltaX = Math.abs(x - pressX);
	   deltaY = Math.abs(y - pressY) * 2;
           // The ellipse is twice the box height and starts half its height above the press point,
           // so its lower half spans the box; a box 40 px tall uses an ellipse starting 40 px
           // higher.
           drawThickArc(pressX,pressY - (deltaY / 2),deltaX,deltaY,180,180);
	   break;
	case TOOL_FILLED_BOTTOM_HALF:
	   if (pressX > x) {
	      int temp = x; x = pressX; pressX = temp;
	   }
	   if (pressY > y) {
	      int temp = y; y = pressY; pressY = temp;
	   }
	   deltaX = Math.abs(x - pressX);
	   deltaY = Math.abs(y - pressY) * 2;
	   drawGraphics.fillArc(pressX,pressY - (deltaY / 2),deltaX,deltaY,180,180);
	   break;
	case TOOL_RIGHT_HALF:
	   if (pressX > x) {
	      int temp = x; x = pressX; pressX = temp;
	   }
	   if (pressY > y) {
	      int temp = y; y = pressY; pressY = temp;
	   }
	   deltaX = Math.abs(x - pressX) * 2;
	   deltaY = Math.abs(y - pressY);
           // The ellipse is twice the box width and shifted left by half of that, so the arc from
           // 270 through 180 degrees, its right half, covers the box.
           drawThickArc(pressX - (deltaX / 2),pressY,deltaX,deltaY,270,180);
	   break;
	case TOOL_FILLED_RIGHT_HALF:
	   if (pressX > x) {
	      int temp = x; x = pressX; pressX = temp;
	   }
	   if (pressY > y) {
	      int temp = y; y = pressY; pressY = temp;
	   }
	   deltaX = Math.abs(x - pressX) * 2;
	   deltaY = Math.abs(y - pressY);
	   drawGraphics.fillArc(pressX - (deltaX / 2),pressY,deltaX,deltaY,270,180);
	   break;
	case TOOL_LEFT_HALF:
	   if (pressX > x) {
	      int temp = x; x = pressX; pressX = temp;
	   }
	   if (pressY > y) {
	      int temp = y; y = pressY; pressY = temp;
	   }
	   deltaX = Math.abs(x - pressX) * 2;
	   deltaY = Math.abs(y - pressY);
           // The ellipse is twice the box width and is not shifted, so its left half, the arc from
           // 90 through 180 degrees, starts at pressX and covers the box.
           drawThickArc(pressX,pressY,deltaX,deltaY,90,180);
	   break;
	case TOOL_FILLED_LEFT_HALF:
	   if (pressX > x) {
	      int temp = x; x = pressX; pressX = temp;
	   }
	   if (pressY > y) {
	      int temp = y; y = pressY; pressY = temp;
	   }
	   deltaX = Math.abs(x - pressX) * 2;
	   deltaY = Math.abs(y - pressY);
	   drawGraphics.fillArc(pressX,pressY,deltaX,deltaY,90,180);
	   break;
        // Closes the polygon when the release lands in the 3×3 block around the first vertex and
        // at least two points exist. It fills the polygon if Fill is on and starts a new one; the
        // edges are already in the buffer from the rubber-band lines.
        case TOOL_POLYGON:
	   if (((x == startX && y == startY) || 
	        (x == startX + 1 && y == startY) ||
	        (x == startX - 1 && y == startY) ||
	        (x == startX && y == startY + 1) ||
	        (x == startX + 1 && y == startY + 1) ||
	        (x == startX - 1 && y == startY + 1) ||
	        (x == startX && y == startY - 1) ||
	        (x == startX + 1 && y == startY - 1) ||
	        (x == startX - 1 && y == startY - 1)) &&
	       (polygonPoints.npoints > 1)) {
	      if (fillCheckbox.getState()) {
                drawGraphics.fillPolygon(polygonPoints);
	      }
	      polygonPoints = new Polygon();
	   }
           break;
      }
      pressX = px;
      pressY = py;
   }
   
   /**
    * Set by the first click and by clear; submit reports the time since then.
    */
   private long drawingStartTime;
   /**
    * True while a pen drag is above the canvas top, so the edge segment is drawn only once per
    * crossing.
    */
   private boolean edgePending;
   private boolean needsInitPaint;
   boolean enabledFlag;
   private boolean dragFlag;
   /**
    * True from construction until the first mouseUp. While it is set, presses only prepare the
    * canvas, drags and rubber-band lines are ignored, and submit refuses.
    */
   private boolean introFlag;
   private boolean pendingRedraw;
   private String  statusText;
   /**
    * 1 to 4, set by pickBrushSize; read by the drawThick methods, the outline shapes and spray.
    */
   private int brushSize;
   private int toolMode;
   /**
    * The last press point, clamped to at least TOP_MARGIN. Freehand tools advance it as they draw,
    * and drawShapeTo changes it only for the length of one call.
    */
   private int pressX, pressY;
   private Graphics undoGraphics;
   private Graphics polygonUndoGraphics;
   Image backgroundImage;
   /**
    * Snapshot taken at each press below y 23; shape previews and single-level undo restore it.
    */
   private Image undoImage;
   /**
    * Snapshot taken before a polygon's first vertex; undo restores it while polygonState is
    * TOOL_POLYGON.
    */
   private Image polygonUndoImage;
   /**
    * Vertices of the unfinished polygon; it is replaced with an empty Polygon on close, on clear
    * and on a polygon undo.
    */
   Polygon polygonPoints = new Polygon();
   Lware warningWindow;
   int appWidth;
   int appHeight;
   private Graphics drawGraphics;
   /**
    * TOOL_PEN for freehand tools and -1 for shape tools; mouseDrag uses it to choose between
    * drawing directly and redrawing a preview.
    */
   private int lastTool;
   int startX,startY;
   /**
    * Most recent polygon vertex, where mouseMove's rubber-band line starts.
    */
   int lastX,lastY;
   /**
    * TOOL_POLYGON after a press in polygon mode, otherwise the mode of the last drag; it decides
    * which snapshot undo restores.
    */
   int polygonState;
   /**
    * Holds the toolbar art and the drawing together; update copies it to the screen and
    * submitDrawing encodes it.
    */
   private Image paintBuffer;

   /**
    * Encoder quality passed to anfypaintEncoder; 75 unless the page sets it.
    */
   int quality;
   Color backgroundColor;
   private Checkbox fillCheckbox;
   private Button undoButton, clearButton, submitButton;
   private TextField nameField, titleField;
   private Label infoLabel;
   private anfypaintPalette colorPicker;
   /**
    * Set only in init. It gates the submit button and the warning shown on each press.
    */
   boolean authorized = false;
   /**
    * userHost, osName, javaVendor, hostInfo and systemInfo are filled in init from the local host
    * lookup and system properties and make up the body that submitDrawing sends.
    */
   private String userHost;
   private String osName;
   private String javaVendor;
   private String hostInfo;
   private String systemInfo;
   private String title;
   private String authorName;
   private String subject;
   private String messageBody;

   /**
    * XORs each character in place with a repeating five-value key cycle by position: positions 0
    * to 4 use 82, 121, 95, 44, 71, and position 5 starts over at 82. After the fifth key the inner
    * loop breaks and the outer loop resets ctr and key. Because XOR undoes itself, the same
    * routine turns plain text into this form and back; for example 'A' (65) XOR 82 is 19, and 19
    * XOR 82 is 65. toCharArray gives a fresh array, so the argument is left unchanged.
    */
   private static String decodeString(String enc) {
      char[] s0 = enc.toCharArray();
      int len = s0.length;
      int pos = 0;
      // 82, 121, 95, 44, 71
      main:
      while (true) {
         int ctr = 0;
         int key = 82;
         char[] s1 = s0;
         int code = pos;
         while (true) {
            s1[code] = (char)(key ^ s1[code]);
            if (len == ++pos) {
               break main;
            }
            switch (++ctr) {
               case 1:
                  key = 121;
                  s1 = s0;
                  code = pos;
                  continue;
               case 2:
                  key = 95;
                  s1 = s0;
                  code = pos;
                  continue;
               case 3:
                  key = 44;
                  s1 = s0;
                  code = pos;
                  continue;
               case 4:
                  key = 71;
                  s1 = s0;
                  code = pos;
                  continue;
               case 5:
                  break;
            }
            break;
         }
      }
      return new String(s0);
   }

   /**
    * Each of the six outline shapes has a filled counterpart that action switches to and from. The
    * values must stay distinct because they are used as switch labels and stored in toolMode,
    * lastTool and polygonState.
    */
   private static final int TOOL_OVAL = 2;
   private static final int TOOL_PEN = 1;
   private static final int TOOL_LINE = 0;
   private static final int TOOL_FILLED_BOTTOM_HALF = 13;
   private static final int TOOL_FILLED_TOP_HALF = 11;
   private static final int TOOL_FILLED_OVAL = 4;
   private static final int TOOL_POLYGON = 18;
   private static final int TOOL_FILLED_LEFT_HALF = 17;
   private static final int TOOL_FILLED_RIGHT_HALF = 15;
   private static final int TOOL_DOTS = 6;
   private static final int TOOL_SPRAY_LARGE = 9;
   private static final int TOOL_SPRAY_MEDIUM = 8;
   private static final int TOOL_SPRAY_SMALL = 7;
   /**
    * Height of the toolbar band; the canvas starts at y 58. The thresholds 23, 30 and 53 in the
    * mouse handlers are derived from it.
    */
   private static final int TOP_MARGIN = 58;
   private static final int TOOL_BOTTOM_HALF = 12;
   private static final int TOOL_TOP_HALF = 10;
   private static final int TOOL_LEFT_HALF = 16;
   private static final int TOOL_RIGHT_HALF = 14;
   private static final int TOOL_RECT = 3;
   private static final int TOOL_FILLED_RECT = 5;
   
   final String appTitle;

}
