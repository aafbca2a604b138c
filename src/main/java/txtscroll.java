/*
 * Runs a text-scrolling applet. It draws each frame into an offscreen image and copies that image
 * to the screen. init reads the applet parameters, sets the licensed flag from the page's host or
 * a key parameter, loads the sprite and background images, and calls setupDisplay. setupDisplay
 * loads the text file and precomputes the layout for one of four display modes. start launches run
 * on a new thread. Each pass of run fills the background, lets drawText advance the text position,
 * overlays the sprite, copies the buffer to the screen and paces the frame in throttle. Clicks
 * either show the license frame or open the link.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class txtscroll extends Applet implements Runnable,ImageObserver {
  /**
   * Set by imageUpdate on the image-loading thread, then read and cleared by drawSprite on the
   * scroll thread, so it is volatile.
   */
  volatile boolean imageComplete = false;

  private int            amplitude;
  Frame           parentFrame;
  boolean         spriteLoaded = false;
  /**
   * Decoded when the instance is built; init compares a parameter against the same encoded
   * literal.
   */
  final String          defaultText = decodeString("B\0023)\024D\025+6WW\01276\022B");
  Color           backgroundColor;
  boolean         hasBackgroundImage;
  int             frameCount;
  long            lastFrameTime;
  int             fontDescent;
  Font            scrollFont;
  int             lineSpacing;
  private Graphics      spareGraphics;
  int             bufferHeight;
  private Image         sprite;
  float           centerY;
  float           centerX;
  private Image         spareImage;
  Image           backgroundImage;
  int             waveAngle;
  boolean         running = false;
  String[]        textLines;
  URL             linkUrl;
  int             gcInterval;
  int             frameDelay;
  String          gcIntervalText;
  String          priorityText;
  int             scrollOffset;
  boolean         openInNewWindow = false;
  int             fontCount;
  private Graphics      offscreenGraphics;
  private Image         offscreenImage;
  int             spriteX;
  int             spriteY;
  int             threadPriority;
  int             panelHeight;
  int             panelWidth;
  boolean         licensed = false;
  String          text;
  int             lineHeight;
  int             textWidth;
  /**
   * 0 is a single horizontal line, 1 is vertical line scrolling, 2 grows each line's font from
   * smallest to largest, and 3 shrinks it from largest to smallest (see setupDisplay and
   * drawFadingText).
   */
  int             displayMode;
  Color           shadowColor;
  /**
   * Start index into the curve tables; it begins at 360 and falls by curveSpeed each frame,
   * wrapping by adding 360, so curveIndex+x stays below the table length of areaWidth+360.
   */
  int             curveIndex;
  int             curveAmplitude;
  int             curveFrequency;
  int             curveHeight;
  int             curveBandHeight;
  int             curveSpeed;
  int[]           curveTopOffsets;
  int[]           curveBottomOffsets;
  String          hoverText;
  Color           textColor;
  int             maxFontSize;
  int             minFontSize;
  boolean         textLoaded = false;
  boolean         shadowEnabled;
  Toolkit         toolkit;
  Thread               scrollThread;
  int             waveStep;
  int             scrollStep;
  int             areaWidth;
  int             areaHeight;
  int[]           lineX;
  int             bufferWidth;
  Lware           licenseFrame;
  int             textX;
  int             textY;
  int             baseY;
  int             lineIndex;
  int             fontIndex;

  Font[]          fonts;
  /**
   * Shows a status message every 500 ms and never returns; when init calls it, init blocks for the
   * life of the page.
   */
  final private void animateStatus() {
    while(true) {
      showStatus(decodeString("u\010\042>\036B\011g*\026D\033*?\003S\010g7\036E\011.4\020\026\0255z\000D\025)="));

      try {
	Thread.sleep(500);
      } catch(InterruptedException exc) {
      }
    }
  }

  /**
   * Asks the toolkit to prepare the sprite, then notifies and sleeps three times for about 300 ms
   * in total so the loader can report through imageUpdate. Returns whether a frame was flagged in
   * that time; run stores the result in spriteLoaded.
   */
  public synchronized boolean waitForImage() {
    prepareImage(sprite,this); 

    // let the prep thread start running
    for(int i = 0; i < 3; ++i) {
      notifyAll();
      Thread.yield();
      try {
	Thread.sleep(100);            
      } catch(InterruptedException ie) {
      }
    }

    return imageComplete;
  }

  /**
   * Flushes the sprite and the offscreen buffer and disposes its Graphics; the fields are nulled
   * so later paint or draw calls find no buffer.
   */
  public void destroy() {
    if( sprite != null ){
      sprite.flush();
    }
    sprite = null;

    if( this.offscreenImage != null ) {
      this.offscreenImage.flush();
    }
    this.offscreenImage = null; 

    if( this.offscreenGraphics != null ) {
      this.offscreenGraphics.dispose();
    }
    this.offscreenGraphics = null;

    System.gc();
  }

  /**
   * Delegates to fetchImage, retrying the same call once if a NoSuchMethodError escapes.
   */
  Image loadImage(String fileName) {
    try {
      return fetchImage(fileName);
    } catch(NoSuchMethodError e) {
      return this.fetchImage(fileName);
    }
  }

  /**
   * Tries a class-path resource first by reading it fully into memory and creating the image from
   * the bytes. If that yields no image, it falls back to a URL relative to the document base. If
   * every attempt fails, it shows a status message for about 6 seconds and returns null. Otherwise
   * it polls until the image width is known before returning.
   */
  synchronized Image fetchImage(String fileName) {
    URL           imageURL = null;
    Image         image = null;
    int           i;
    MediaTracker  tracker;

    try {
      imageURL = new URL(getDocumentBase(),fileName);
    } catch(MalformedURLException urlExc) {
    }

    // try to load from JAR
    try {
      InputStream             inp;
      byte[]                  byteBuffer;

      // The resource is read in 512-byte chunks into a growing buffer until read returns -1; an
      // IOException leaves byteBuffer null, so the URL fallback runs.
      if( (inp = getClass().getResourceAsStream(fileName)) != null ) {
	ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);
	byte[] data = new byte[512];
	int nRead;
	boolean done = false;

	nRead = 0;
	byteBuffer = null;
	    
	try {
	  // get the image in data
	  while( !done ) {
	    if( (nRead = inp.read(data,0,data.length)) != -1 ) {
	      buffer.write(data,0,nRead);
	      buffer.flush();
	    } else {
	      done = true;
	    }
	  }

	  byteBuffer = buffer.toByteArray();
	  buffer.close(); buffer = null;

	  inp.close();
	} catch(IOException exc) {
	  byteBuffer = null;
	}
	
	data = null;

	// free the contained data
	System.gc();

	if( byteBuffer != null ) {
	  image = this.getToolkit().createImage(byteBuffer);
	  this.prepareImage(image,this);
	}
      }
    } catch(NoSuchMethodError err) {
    } catch(SecurityException secExc) {
    }

    if( image == null && imageURL != null ) {
      // Up to five URL attempts: even-numbered ones use the default toolkit and odd ones use the
      // applet's getImage. A tracker error clears the image and tries again, and success sets i to
      // 6 to leave the loop.
      for(i = 0; i < 5; ) {
	try {
	  if( i%2 == 0 ) {
	    image = Toolkit.getDefaultToolkit().getImage(imageURL);
	  } else {
	    image = getImage(imageURL);
	  }
	  ++i;

	  tracker = new MediaTracker(this);

	  // let the prep thread start running
	  notifyAll(); Thread.yield();
	  
	  try {
	    tracker.addImage(image,0);
	    tracker.waitForID(0);
	  } catch(InterruptedException waitExc) {
	    // ignore
	    image = null;
	  }

	  if( tracker.isErrorID(0) ) {
	    // try again
	    image = null;
	    continue;
	  }

	  i = 6;
	} catch(NullPointerException e) {
	  System.gc();
	}
      }
    }

    if( image == null ) {
      // report the failure in the status bar for a while
      for(i = 0; i < 25; ++i) {
	showStatus(new StringBuffer(decodeString("u\033)4\030BZ+5\026RZ.7\026Q\037g")).append(fileName).append(decodeString("\030")).toString());
	try { Thread.sleep(250); } catch(InterruptedException iExc) {
	}
      }

      return image;
    }

    // let the prep thread start running
    while( image.getWidth(this) < 0 ) {
      notifyAll(); Thread.yield();
      try { Thread.sleep(100); } catch(InterruptedException iExc) {
      }
    }

    return image;
  }

  /**
   * Delegates to readTextFile, retrying the same call once if a NoSuchMethodError escapes.
   */
  public void loadText(String descriptionFile,int fileType) {
    try {
      readTextFile(descriptionFile,fileType);
    } catch(NoSuchMethodError e) {
      this.readTextFile(descriptionFile,fileType);
    }
  }

  /**
   * Reads the whole file at a URL relative to the document base into a byte array. fileType 0
   * stores it as one string in text; any other value splits it into textLines. A malformed URL or
   * an IOException returns without touching either field, which setupDisplay then sees as text not
   * loaded.
   */
  public void readTextFile(String descriptionFile,int fileType) {
    URL           textURL = null;
    int           i;

    try {
      textURL = new URL(getDocumentBase(),descriptionFile);

      try {
	DataInputStream textStream;
	if( ((textStream = new DataInputStream(textURL.openStream())) != null) ) {
	  byte[] byteBuffer;
	  int totalRead = 0;

	  ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);
	  byte[] data = new byte[512];
	  int nRead;
	  boolean done = false;

	  nRead = 0;
	  byteBuffer = null;
	    
	  try {
	    // read the whole file
	    while( !done ) {
	      if( (nRead = textStream.read(data,0,data.length)) != -1 ) {
		buffer.write(data,0,nRead);
		buffer.flush();

		totalRead += nRead;
	      } else {
		done = true;
	      }
	    }

	    byteBuffer = buffer.toByteArray();
	    buffer.close(); buffer = null;

	    textStream.close(); 
	    textStream = null;
	  } catch(IOException exc) {
	    return ;
	  }
	
	  data = null;

	  // free the contained data
	  System.gc();

	  // Every CR and LF becomes a space, so the text draws as one line; for example "ab\r\ncd"
	  // becomes "ab  cd".
	  if( fileType == 0 ) {
	    for(i = 0; i < totalRead; ++i) {
	      switch(byteBuffer[i]) {
	      case 0x0D:
	      case 0x0A:
		byteBuffer[i] = 0x20; // space
	      }
	    }

	    // single line
	    try {
	      text = new String(byteBuffer);
	    } catch(NoSuchMethodError e) {
	      // Fallback to the deprecated byte constructor with a high byte of 0.
	      text = new String(byteBuffer,0);
	    }
	  } else {
	    // one string per line
	    int lineCount;
	    int lineNo;
	    int[] lineStart;
	    int[] lineLength;
	    byte currByte = 0x00;
	    byte lastByte;
	    
	    // lineCount starts at 1 and adds one per LF, plus one more when the last byte is not an
	    // LF. textLines then gets lineCount-1 entries: "a\nb" gives lineCount 3 and two lines,
	    // "a\nb\n" also two, and an empty file gives none.
	    for(i = 0, lineCount = 1; i < totalRead; ++i) {
	      if( byteBuffer[i] == 0x0A ) {
		++lineCount;
	      }
	    }
	    // and a last line that has no line break
	    if( totalRead > 0 && byteBuffer[totalRead-1] != 0x0A ) {
	      ++lineCount;
	    }

	    textLines = new String[lineCount-1];

	    // Sized lineCount+1 so the start and length of the segment after the final LF always have
	    // a slot.
	    lineStart = new int[lineCount+1];
	    lineLength = new int[lineCount+1];

	    lineStart[0] = 0;
	    lineNo = 0;
	    for(i = 0, currByte = 0x00; i < totalRead; ++i) {
	      lastByte = currByte;
	      currByte = byteBuffer[i];

	      if( currByte == 0x0A ) {
		// record this location
		lineStart[lineNo+1] = i+1;
		// A CR right before the LF is left out of the line, so "ab\r\n" gives a line of length 2.
		if( lastByte == 0x0D ) {
		  lineLength[lineNo] = (i-lineStart[lineNo]-1);
		} else {
		  lineLength[lineNo] = i-lineStart[lineNo];
		}
		++lineNo;
	      }
	    }

	    // Length of the segment after the last LF; it is 0 for a file ending in LF and then falls
	    // outside the copied range.
	    lineLength[lineNo] = (totalRead - lineStart[lineNo]);

	    try {
	      for(i = 0; i < lineCount-1; ++i) {
		try {
		  textLines[i] = new String(byteBuffer,lineStart[i],lineLength[i]);
		} catch(NoSuchMethodError exc) {
		  textLines[i] = new String(byteBuffer,0,lineStart[i],lineLength[i]);
		}
	      }
	    } catch(StringIndexOutOfBoundsException indexExc) {
	      textLines = null;
	    }
	  }
	}
      } catch(IOException exc) {
      }
    } catch(MalformedURLException e) {
    }
  }

  /**
   * Draws text into the offscreen buffer and moves it left by scrollStep per call. Without a
   * curve, the baseline bounces: textY = baseY - |amplitude*sin(waveAngle*PI/90)|, so amplitude 10
   * at waveAngle 45 lifts the text 10 pixels. With a curve, the text is drawn into the extra rows
   * below the panel and copied up column by column to its curved height.
   */
  public void drawSingleLine(Graphics canvas) {
    int x;

    canvas.setFont(scrollFont);

    if( amplitude == 0 ) {
      textY = baseY;
    } else {
      waveAngle += waveStep;
      textY = baseY - (int) Math.abs(amplitude * Math.sin((waveAngle/90.0)*Math.PI));
    }

    if( curveAmplitude != 0 ) {
      for(x = 0; x < areaWidth; ++x) {
	int topOffset;

	topOffset = this.curveTopOffsets[x+curveIndex];
	// For each column, the background at the curved target height is copied down into the hidden
	// rows at panelHeight, so the text there is drawn over matching background.
	canvas.copyArea(x,topOffset,1,curveHeight,0,panelHeight-topOffset);
      }

      if( shadowEnabled ) {
	canvas.setColor(this.shadowColor);
	canvas.drawString(text,textX+1,panelHeight+lineHeight+1);
      }

      canvas.setColor(textColor);
      // The text is drawn below the visible area, at panelHeight+lineHeight, inside the
      // curveHeight rows that init adds to the buffer.
      canvas.drawString(text,textX,panelHeight+lineHeight);

      // adjust curve
      for(x = 0; x < areaWidth; ++x)  {
	// curveBottomOffsets holds topOffset-panelHeight, so each column moves back up to y =
	// topOffset.
	canvas.copyArea(x,panelHeight,1,this.curveBandHeight,0,this.curveBottomOffsets[curveIndex+x]);
      }

      curveIndex -= curveSpeed;
      if( curveIndex < 0 ) {
	curveIndex += 360;
      }
    } else {
    
      if( this.shadowEnabled ) {
	canvas.setColor(this.shadowColor);
	canvas.drawString(text,textX+1,textY+1);
      }

      canvas.setColor(textColor);
      canvas.drawString(text,textX,textY);
    }

    // text calculations
    textX -= scrollStep;
    // Once the whole string has passed the left edge it restarts at the right edge; with areaWidth
    // 300 and textWidth 500, textX jumps from -501 back to 300.
    if( textX < -textWidth ) {
      textX = areaWidth;
    }
      
  }

  /**
   * Always returns true, so updates keep coming. Only a report for the sprite whose flags equal
   * exactly FRAMEBITS marks a new frame for drawSprite.
   */
  public boolean imageUpdate(Image img,int info,int x,int y,int width,int height) {
    if( img == sprite ) {
      if( info == FRAMEBITS ) {
	imageComplete = true;
      }

      return true;
    } else {
      return true;
    }
  }

  /**
   * Runs once before start. Later steps depend on earlier ones: setupDisplay needs the font
   * metrics and a Graphics, and the buffer size depends on the curve settings that setupDisplay
   * reads.
   */
  public void init() {
    String parameter;

    setLayout(null);
    addNotify();
    hoverText = getParameter(decodeString("E\016&.\002E\0274=")); 
    // The panel and the offscreen buffer both take the applet's current size.
    Dimension dimension = size();
    panelWidth = dimension.width;
    panelHeight = dimension.height;
    bufferWidth = dimension.width;
    bufferHeight = dimension.height;

    // A missing parameter, or a value different from the encoded literal, sends init into
    // animateStatus, which never returns.
    parameter = getParameter(decodeString("U\010\042>\036B\011"));
    if( (parameter != null) ) {
      if( !parameter.equals(decodeString("B\0023)\024D\025+6WW\01276\022B")) ) {
	this.animateStatus();
      }
    } else {
      animateStatus();
    }
    
    String              matchText = null;
    String              protocol;

    int suffix=0;

    // Browsers that refuse access to the document base get a fixed protocol string instead.
    try {
      protocol = getDocumentBase().getProtocol();
    } catch(SecurityException secExc) {
      protocol = decodeString("^\0163*");
    }

    try {
      matchText = getDocumentBase().getHost();
    } catch(SecurityException secExc) {
      matchText = "";
    }

    // Any one of four conditions sets licensed without a key: a protocol matching one literal, an
    // empty host, or a host matching either of two literals.
    if( (decodeString("P\023+?").equalsIgnoreCase(protocol)) ||
	(matchText.length() == 0) ||
	(decodeString("Z\025$;\033^\0254.").equalsIgnoreCase(matchText)) ||
	(matchText.equals(decodeString("\007HptG\030Jik"))) ) {
      licensed = true;
    } else {
      int fileRead,len,ind;
      int evenSum,oddSum;
      String sumString;
      int cPhase;
      int cSkip;
      String requestText;

      String domain = matchText;
      // A matching four-character prefix is stripped from the host so it can be compared with the
      // prefix-stripped name in the key.
      if( domain.startsWith(decodeString("A\0150t")) ) {
	domain = domain.substring(4);
      }

      matchText = null;

      // Only a key parameter longer than 10 characters is checked; it may hold several keys joined
      // by '+'.
      if( (matchText = this.getParameter(decodeString("D\037 9\030R\037"))) != null  &&
    																			 !matchText.equals("")
    																			 && matchText.length() > 10 ) {
	String foundText[];

	// count the '+'-separated keys
	fileRead = 1;

	try {
	  for(ind = 0; ind < matchText.length(); ++ind) {
	    if( matchText.charAt(ind) == '+' ) 
	      ++fileRead;
	  } 
	} catch(StringIndexOutOfBoundsException exc) {
	}

	foundText = new String[fileRead];
	int cSep[] = new int[fileRead];

	// cSep holds each key's end index, and the last key ends at the string's length. For example,
	// "K1+K2" gives cSep {2,5} and the slices (0,2) and (3,5).
	if( fileRead == 1 ) {
	  cSep[0] = matchText.length();
	} else {
	  try {
	    fileRead = ind = 0;
	    while( ind < matchText.length() ) {
	      if( matchText.charAt(ind) == '+' ) {
		cSep[fileRead] = ind;
		++fileRead;
	      }

	      ++ind;
	    }
	  } catch(StringIndexOutOfBoundsException exc) {
	  }

	  cSep[fileRead] = matchText.length();
	}

	for(ind = suffix = 0; ind < cSep.length; ++ind) {
	  try {
	    foundText[ind] = matchText.substring(suffix,cSep[ind]);
	  } catch(StringIndexOutOfBoundsException exc) {
	  }
	  suffix = cSep[ind]+1;
	}

	// In each key the last 8 characters are check digits; the first len characters are rotated to
	// recover a name.
	for(ind = 0; ind < foundText.length; ++ind) {
	  len = foundText[ind].length()-8;
	  byte cBuffer[] = new byte[len];
	  byte cResult[] = new byte[8];

	  foundText[ind].getBytes(0,len,cBuffer,0);
	  foundText[ind].getBytes(len,len+8,cResult,0);

	  // The rotation starts at len%7 and grows by len%3 after each character, dropping back to 1
	  // once it passes 7. Digits and letters shift back within their own range, and '-' and '.'
	  // are swapped.
	  cPhase = len%7;
	  cSkip = len%3;
	  for(fileRead = 0; fileRead < cBuffer.length; ++fileRead) {
	    if( cBuffer[fileRead] >= '0' && cBuffer[fileRead] <= '9' ) {
		cBuffer[fileRead] = rotateChar((int)cBuffer[fileRead],cPhase,'0','9');
	      } else if( cBuffer[fileRead] >= 'A' && 
			 cBuffer[fileRead] <= 'Z' ) {
		cBuffer[fileRead] = rotateChar((int)cBuffer[fileRead],cPhase,'A','Z');
	      } else if( cBuffer[fileRead] >= 'a' && 
			 cBuffer[fileRead] <= 'z' ) {
		cBuffer[fileRead] = rotateChar((int)cBuffer[fileRead],cPhase,'a','z');
	      } else if( cBuffer[fileRead] == '-' ) {
		cBuffer[fileRead] = (byte)'.';
	      } else if( cBuffer[fileRead] == '.' ) {
		cBuffer[fileRead] = (byte)'-';
	      }

	      cPhase += cSkip;
	      if( cPhase > 7 ) {
		cPhase = 1;
	      }
	    }

	  // The check bytes are shifted down (52 for the first four, 55 for the last four) and then
	  // compared with the sums of the decoded bytes at even and odd positions.
	  for(fileRead = 0, evenSum = 0, oddSum = 0; fileRead < 4; ++fileRead) {
	    cResult[fileRead] -= 52;
	  }

	  for(; fileRead < 8; ++fileRead) {
	      cResult[fileRead] -= 55;
	  }

	  for(ind = 0; ind < len; ind += 2) {
	    evenSum += cBuffer[ind];
	  }
	  for(ind = 1; ind < len; ind += 2) {
	    oddSum += cBuffer[ind];
	  }

	  sumString = String.valueOf(evenSum);
	  // Each sum is left-padded with zeros to four digits, so 987 becomes "0987", and only the
	  // first four characters are copied into saveBuff.
	  for(; sumString.length() < 4; sumString = new StringBuffer("0").append(sumString).toString()) 
	    ;

	  String chkString = String.valueOf(oddSum);

	  for(; chkString.length() < 4; chkString = new StringBuffer("0").append(chkString).toString()) 
	    ;

	  byte saveBuff[] = new byte[8];
	  sumString.getBytes(0,4,saveBuff,0);
	  chkString.getBytes(0,4,saveBuff,4);

	  if( (new String(saveBuff,0).equals(new String(cResult,0))) ) {
	    requestText = new String(cBuffer,0);
	    if( requestText.startsWith(decodeString("A\0150t")) ) {
	      requestText = requestText.substring(4);
	    }

	    // The key counts only when its check digits match and its decoded name equals the host
	    // ignoring case; any one matching key sets licensed.
	    if( (domain.equalsIgnoreCase(requestText)) ) {
	      licensed = true;
	    }
	  }
	}
      }
    }
    
    // The link is resolved against the document base; an empty or malformed value leaves linkUrl
    // null, and clicks then do nothing.
    if( (parameter = getParameter(decodeString("Z\023)1"))) != null ) {
      if( !parameter.equalsIgnoreCase("") ) {
	try {
	  linkUrl = new URL(getDocumentBase(),parameter);
	} catch(MalformedURLException e) {
	  linkUrl = null;
	}
      }
    }

    // A matching value makes mouseDown open the link in the window named by another parameter.
    if( (getParameter(decodeString("X\0370-\036X\036(-")).equalsIgnoreCase(decodeString("O\0374"))) ) {
      this.openInNewWindow = true;
    }

    // Walks up the container chain to the enclosing Frame so the cursor can show loading (wait)
    // now and link or default state once run starts.
    Container parent = getParent();
    while( !(parent instanceof Frame) ) {
      parent = parent.getParent();
    }

    parentFrame = (Frame)parent;
    parentFrame.setCursor(Frame.WAIT_CURSOR);
    
    // The sprite position defaults to 0,0 when its coordinate parameters are absent.
    if( (parameter = getParameter(decodeString("Y\014\042(\033W\003"))) != null ) {
      if( !parameter.equalsIgnoreCase("") ) {
	sprite = loadImage(parameter);
	if( sprite != null ) {
	  if( (parameter = getParameter(decodeString("Y\014\042(\033W\003?"))) == null )
	    parameter = "0";
	  spriteX = Integer.valueOf(parameter).intValue();
	  if( (parameter = getParameter(decodeString("Y\014\042(\033W\003>"))) == null )
	    parameter = "0";
	  spriteY = Integer.valueOf(parameter).intValue();
	}
      }
    }

    // background image
    if( (parameter = getParameter(decodeString("T\035.7\026Q\037"))) != null ) {
      if( !parameter.equalsIgnoreCase("") ) {
	hasBackgroundImage = true;
	if( (backgroundImage = loadImage(parameter)) == null )
	  hasBackgroundImage = false;
      } else
	hasBackgroundImage = false;
    } else
      hasBackgroundImage = false;

    String colorValue1 = getParameter(decodeString("T\0355?\023"));
    String colorValue2 = getParameter(decodeString("T\035 (\022S\024"));
    String colorValue3 = getParameter(decodeString("T\035%6\002S"));

    // The background colour comes from three integer RGB parameters.
    backgroundColor = new Color(Integer.valueOf(colorValue1).intValue(),
				Integer.valueOf(colorValue2).intValue(),
				Integer.valueOf(colorValue3).intValue());

    gcIntervalText = getParameter(decodeString("Q\031!(\026[\0374"));
    priorityText = getParameter(decodeString("F\010.5\005_\016>"));
    // gcInterval is the number of frames between System.gc calls. run increments the frame count
    // before comparing, so a value of 0 never matches and disables the collection.
    gcInterval = Integer.valueOf(gcIntervalText).intValue();
    threadPriority = Integer.valueOf(priorityText).intValue();

    priorityText = null;
    priorityText = getParameter(decodeString("R\037+;\016"));
    frameDelay = Integer.valueOf(priorityText).intValue();

    if( gcInterval < 0 )
      gcInterval = 0;

    // The priority is clamped to the legal Thread range before run applies it.
    if( threadPriority > Thread.MAX_PRIORITY )
      threadPriority = Thread.MAX_PRIORITY;
    else if( threadPriority < Thread.MIN_PRIORITY )
      threadPriority = Thread.MIN_PRIORITY;

    setupDisplay();

    // The curve mode needs curveHeight extra rows below the panel as a hidden drawing band.
    if( curveAmplitude != 0 ) { 
      offscreenImage = createImage(bufferWidth,bufferHeight+curveHeight);
    } else {
      offscreenImage = createImage(bufferWidth,bufferHeight);
    }
    offscreenGraphics = offscreenImage.getGraphics();


    // The license frame is built up front and stays hidden until a click.
    if( licensed == false ) {
      licenseFrame = new Lware(getAppletContext(),new Label(decodeString("b\022.)WW\01276\022BZ.)WX\0253z\005S\035.)\003S\010\042>WP\0255z\003^\0234z\004_\016\042t")));
      licenseFrame.setTitle(decodeString("c\0245?\020_\0113?\005S\036"));
      licenseFrame.hide();
    }
  }

  /**
   * Without a license a click brings up the license frame; with one it opens linkUrl, either in a
   * named target or in the current page.
   */
  public final boolean mouseDown(Event ev,int x,int y) {
    if( licensed == false ) {
      licenseFrame.show();
      licenseFrame.toFront();
      licenseFrame.requestFocus();
    } else {
      if( linkUrl != null ) {
	if( openInNewWindow == true ) {
	  getAppletContext().showDocument(linkUrl,getParameter(decodeString("B\0335=\022B")));
	} else {
	  getAppletContext().showDocument(linkUrl);
	}
      }
    }
    return true;
  }

  public final boolean mouseEnter(Event ev,int x,int y) {
    showStatus(hoverText);
    return true;
  }

  public final boolean mouseExit(Event ev,int x,int y) {
    showStatus("");
    return true;
  }

  /**
   * Just copies the finished buffer; update calls this directly so the default background clear
   * does not flicker.
   */
  public void paint(Graphics g) {
    g.drawImage(offscreenImage,0,0,this);
  }

  /**
   * When the sprite was flagged as loaded, this polls every 8 ms until imageUpdate reports a new
   * frame or the image is complete. It then clears the flag so the next call waits for the
   * following frame.
   */
  public synchronized void drawSprite() {
    if( spriteLoaded ) {
      notifyAll();
      // wait for the next frame, unless the animation is over
      while( !imageComplete && (checkImage(sprite,this) & ALLBITS) == 0 ) {
        Thread.yield();

        try {
          Thread.sleep(8);
        } catch(InterruptedException ie) { }
      }

      imageComplete = false;
    }

    offscreenGraphics.drawImage(sprite,spriteX,spriteY,this);
  }

  /**
   * Runs on scrollThread, which start sets before starting it, so setPriority has a thread to act
   * on. It waits once for the sprite and sets the final cursor, then loops until stop clears
   * scrollThread.
   */
  public void run() {
    Graphics graphics;

    toolkit = getToolkit();
    scrollThread.setPriority(threadPriority);

    showStatus("");

    System.gc();
    lastFrameTime = System.currentTimeMillis();

    graphics = getGraphics();

    if( sprite != null && !spriteLoaded ) {
      spriteLoaded = waitForImage();
    }

    if( linkUrl != null ) {
      parentFrame.setCursor(Frame.HAND_CURSOR);
    } else {
      parentFrame.setCursor(Frame.DEFAULT_CURSOR);
    }
        
    while( scrollThread != null ) {
      // GC after gcFrames 
      ++frameCount;
      // With gcInterval 100, collection runs on every hundredth frame.
      if( frameCount == gcInterval ) {
	System.gc();
	frameCount = 0;
      }
      // draw background
      if( hasBackgroundImage == false ) {
	offscreenGraphics.setColor(backgroundColor);
	offscreenGraphics.fillRect(0,0,bufferWidth,bufferHeight);
      } else {
	offscreenGraphics.drawImage(backgroundImage,0,0,this);
      }

      // draw text
      if( textLoaded )
	drawText(offscreenGraphics);

      // draw sprite
      if( sprite != null ) 
	drawSprite();

      // draw offscreen image
      graphics.drawImage(offscreenImage,0,0,this);

      // update animation location
      throttle();
    }
  }

  /**
   * Moves pointVal back by phase inside [sMark,eMark], wrapping past the start to the end. For
   * example, '1' with phase 3 in '0'..'9' gives endMove 46, overflow (48-46)-1 = 1, and a result
   * of '9'-1 = '8'.
   */
  byte rotateChar(int pointVal,int phase,int sMark,int eMark) {
    int endMove;

    endMove = pointVal-phase;
    if( endMove >= sMark ) {
      return (byte)endMove;
    } else {
      // wrap around to the end of the range
      int overflow = (sMark-endMove)-1;
      return (byte)(eMark-overflow);
    }
  }

  /**
   * Loads the text for the chosen mode and, only when loading succeeded, reads the font, colours
   * and mode-specific geometry. drawText must not run while textLoaded is false, because these
   * fields are then unset.
   */
  public void setupDisplay() {
    int         n;
    String      mode;
    String      fontName;
    String      parameter;
    String      colorValue1;
    String      colorValue2;
    int         style;
        
    textLoaded = false;
    parameter = getParameter(decodeString("B\037?.\021_\026\042"));
    if( (parameter != null) ) {
      if( !parameter.equalsIgnoreCase("") ) {
	// The mode defaults to the first literal; an unmatched name leaves displayMode unchanged, at 0
	// on first use.
	mode = getParameter(decodeString("B\037?.\032Y\036\042"));
	if( mode == null )
	  mode = decodeString("E\03155\033Z");
	if( mode.equals(decodeString("E\03155\033Z")) )
	  displayMode = 0;
	else if( mode.equals(decodeString("@\0375.\036U\033+")) )
	  displayMode = 1;
	else if( mode.equals(decodeString("L\025(7\030C\016")) )
	  displayMode = 2;
	else if( mode.equals(decodeString("L\025(7\036X")) )
	  displayMode = 3;

	if( displayMode == 0 ) {
	  loadText(parameter,0);
	  if( text != null ) {
	    textLoaded = true;
	  }
	} else {
	  loadText(parameter,1);
	  if( textLines != null )
	    textLoaded = true;
	}
      }
    }

    if( textLoaded ) {
      parameter = getParameter(decodeString("E\012\042?\023"));
      if( parameter == null )
	parameter = "1";
      scrollStep = Integer.valueOf(parameter).intValue();

      fontName = getParameter(decodeString("P\025).")); 
      if( fontName == null )
	fontName = decodeString("~\037+,\022B\023$;");

      // The style adds 1 for bold and 2 for italic, matching Font.BOLD and Font.ITALIC, so both
      // give 3.
      style = 0;

      parameter = getParameter(decodeString("T\025+>"));
      if( (parameter.equalsIgnoreCase(decodeString("O\0374"))) ) {
	++style;
      }

      parameter = getParameter(decodeString("_\016&6\036U"));
      if( parameter == null )
	parameter = "";

      if( (parameter.equalsIgnoreCase(decodeString("O\0374"))) ) {
	style += 2;
      }

      parameter = getParameter(decodeString("P\025).\004_\000\042"));
      if( parameter == null )
	parameter = "12";
      n = Integer.valueOf(parameter).intValue();

      scrollFont = new Font(fontName,style,n);

      parameter = getParameter(decodeString("E\022&>\030A"));
      if( (parameter.equalsIgnoreCase(decodeString("O\0374"))) ) {
	shadowEnabled = true;
      } else
	shadowEnabled = false;
        
      parameter = getParameter(decodeString("B\037?.\005S\036"));
      colorValue1 = getParameter(decodeString("B\037?.\020D\037\0424"));
      colorValue2 = getParameter(decodeString("B\037?.\025Z\017\042"));

      textColor = new Color(Integer.valueOf(parameter).intValue(),Integer.valueOf(colorValue1).intValue(),Integer.valueOf(colorValue2).intValue());

      parameter = getParameter(decodeString("E\022&>\030A\010\042>"));
      colorValue1 = getParameter(decodeString("E\022&>\030A\0355?\022X"));
      colorValue2 = getParameter(decodeString("E\022&>\030A\030+/\022"));

      shadowColor = new Color(Integer.valueOf(parameter).intValue(),
			      Integer.valueOf(colorValue1).intValue(),
			      Integer.valueOf(colorValue2).intValue());
      
      areaWidth = size().width;
      areaHeight = size().height;

      // In single-line mode baseY is clamped to at least 0, then kept between
      // lineHeight-fontDescent and areaHeight-fontDescent so the text is not clipped. For example,
      // with lineHeight 16 and descent 4, a baseY of 0 becomes 12.
      if( displayMode == 0 ) {
	parameter = getParameter(decodeString("O\012()"));
	if( parameter == null )
	  parameter = "0";
	baseY = Integer.valueOf(parameter).intValue();

	// disallow bizarre values
	if( baseY < 0 )
	  baseY = 0;

	parameter = getParameter(decodeString("T\02524\024S"));
	if( parameter == null )
	  parameter = "0";
	amplitude = Integer.valueOf(parameter).intValue();

	parameter = getParameter(decodeString("T\02524\024S\0117?\022R"));
	if( parameter == null )
	  parameter = "0";
	waveStep = Integer.valueOf(parameter).intValue();

	// curve parameters
	parameter = getParameter(decodeString("A\0331?"));
	if( parameter == null )
	  parameter = "0";
	curveAmplitude = Integer.valueOf(parameter).intValue();

	// get speed if curvature waves
	parameter = getParameter(decodeString("A\0331?\004F\037\042>"));
	if( parameter == null )
	  parameter = "0";
	curveSpeed = Integer.valueOf(parameter).intValue();
    
	// get frequency if curvature waves
	parameter = getParameter(decodeString("A\0331?\021D\0376"));
	if( parameter == null )
	  parameter = "0";
	curveFrequency = Integer.valueOf(parameter).intValue();
    
	Graphics tempGraphics = getGraphics();
	FontMetrics fm = tempGraphics.getFontMetrics(scrollFont);
	textWidth = fm.stringWidth(text);
	lineHeight = fm.getHeight();
	fontDescent = fm.getMaxDescent();
	tempGraphics.dispose();

	// start text at the right edge
	textX = areaWidth;
	if( baseY < (lineHeight-fontDescent) ) {
	  baseY = (lineHeight-fontDescent);
	} else if( baseY > (areaHeight-fontDescent) ) {
	  baseY = (areaHeight-fontDescent);
	}

	// pre-compute curvature table
	if( curveAmplitude != 0 ) {
	  // Each entry is the top of the text band shifted by curveAmplitude*sin(curveFrequency*n
	  // degrees). With amplitude 10, frequency 1, n 90, lineHeight 16, descent 4 and baseY 40, the
	  // entry is 10-16-4+40 = 30. The bottom table stores the upward offset back from panelHeight.
	  curveTopOffsets = new int[areaWidth+360];
	  curveBottomOffsets = new int[areaWidth+360];

	  for(n = 0; n < areaWidth+360; ++n) {
	    curveTopOffsets[n] = (int) (curveAmplitude*Math.sin((double)curveFrequency*n*(Math.PI/180.0d))-lineHeight-fontDescent+baseY);
	    curveBottomOffsets[n] = curveTopOffsets[n]-panelHeight;
	  }
	  curveIndex = 360;
	  curveHeight = lineHeight+fontDescent+1;
	  curveBandHeight = curveHeight-1;
	}
      } else if( displayMode == 1 ) {
	// vertical scroll
	parameter = getParameter(decodeString("Z\023)?\004F\033$?"));
	if( parameter == null )
	  parameter = "0";
	int lineSpace = Integer.valueOf(parameter).intValue();

	Graphics lineGraphics = getGraphics();
	FontMetrics fontMetr = lineGraphics.getFontMetrics(scrollFont);
	lineGraphics.dispose();

	lineSpacing = fontMetr.getHeight()+lineSpace;

	// centred x coordinate of each line
	lineX = new int[textLines.length];
	for(n = 0; n < textLines.length; ++n) {
	  lineX[n] = (areaWidth-fontMetr.stringWidth(textLines[n]))/2;
	}

	scrollOffset = -lineSpacing; // start out of sight
      } else if( displayMode >= 2 ) {
	// One font is built per size from minFontSize to maxFontSize; the defaults of 8 and 48 give 41
	// fonts. Mode 3 starts at the largest and mode 2 at the smallest.
	parameter = getParameter(decodeString("[\023))\036L\037"));
	if( parameter == null )
	  parameter = "8";
	minFontSize = Integer.valueOf(parameter).intValue();

	parameter = getParameter(decodeString("[\033?)\036L\037"));
	if( parameter == null )
	  parameter = "48";
	maxFontSize = Integer.valueOf(parameter).intValue();

	fontCount = (maxFontSize-minFontSize+1);
	scrollFont = null;
	fonts = new Font[fontCount];

	n = minFontSize;
	for(int i = 0; i < fontCount; ++i) {
	  fonts[i] = new Font(fontName,style,n++);
	}
    
	centerX = (areaWidth/2.0f);
	centerY = (areaHeight/2.0f);

	if( displayMode == 3 ) {
	  fontIndex = fontCount-1;
	} else {
	  fontIndex = 0;
	}
      }
    }
  }

  /**
   * Modes 2, 3 and any other value all go to drawFadingText.
   */
  public void drawText(Graphics canvas) {
    switch( displayMode ) {
    case 0 :
      drawSingleLine(canvas);
      break;
    case 1 :
      drawVerticalText(canvas);
      break;
    default :
      drawFadingText(canvas);
    }
  }

  public void start() {
    if( scrollThread == null ) {
      scrollThread = new Thread(this);
      scrollThread.start();
    }
  }

  public void stop() {
    if( (scrollThread != null) && scrollThread.isAlive() ) {
      // Stops the thread if it is still running; nulling the field also ends run's loop and lets
      // start create a fresh thread.
      scrollThread.stop();
    }

    scrollThread = null;
  }

  public void update(Graphics g) {
    paint(g);
  }

    
  /**
   * Line i is drawn at y = areaHeight - scrollOffset + i*lineSpacing. The offset resets once it
   * passes areaHeight plus the block height, so with height 100, spacing 20 and 3 lines it wraps
   * after 160.
   */
  public void drawVerticalText(Graphics canvas) {
    canvas.setFont(scrollFont);

    scrollOffset += scrollStep;
    if( scrollOffset > areaHeight+(textLines.length*lineSpacing) ) {
      scrollOffset = -lineSpacing;
    }

    if( shadowEnabled ) {
      for(int i = 0; i < textLines.length; ++i) {
	String msg = textLines[i];
	int x = lineX[i];
	int y = (areaHeight-scrollOffset+(i*lineSpacing));

	canvas.setColor(shadowColor);
	canvas.drawString(msg,x+1,y+1);

	canvas.setColor(textColor);
	canvas.drawString(msg,x,y);
      }
    } else {
      canvas.setColor(textColor);
      for(int i = 0; i < textLines.length; ++i) {
	canvas.drawString(textLines[i],lineX[i],areaHeight-scrollOffset+(i*lineSpacing));
      }
    }
  }

  /**
   * Makes each frame last at least 10 ms: a 4 ms frame sleeps 6 ms more, and a slow frame still
   * sleeps 1 ms. lastFrameTime is taken before the frameDelay sleep, so that delay counts toward
   * the next frame's 10 ms.
   */
  public synchronized void throttle() {
    Thread.yield();
    toolkit.sync();

    long timeForFrame = System.currentTimeMillis() - lastFrameTime;
    long neededTime = 10 - timeForFrame;
    
    if( neededTime > 0 ) {
      try {
	Thread.sleep(neededTime);
      } catch(InterruptedException e) { }
    }
    else {
      int sleepTime = 1;
      try {
     	  Thread.sleep(sleepTime);
      } catch(InterruptedException e) { }
    }

    lastFrameTime = System.currentTimeMillis();

    try {
      Thread.sleep(frameDelay);
    } catch(InterruptedException e) { }
  }

  /**
   * Draws the current line centred in the area; adding a quarter of the font height to centerY
   * roughly centres the text vertically. Each call steps fontIndex by scrollStep. Passing the last
   * size moves to the next line and wraps to the first: in mode 2 with 41 fonts and a step of 2,
   * indexes run 0, 2, … 40, then reset to 0.
   */
  public void drawFadingText(Graphics canvas) {
    String message;
    int x,y;

    message = textLines[lineIndex];
    canvas.setFont(fonts[fontIndex]);
    FontMetrics metrics = canvas.getFontMetrics(fonts[fontIndex]);

    x = (int)(centerX-metrics.stringWidth(message)/2.0f);
    y = (int)(centerY+metrics.getHeight()/4.0f);

    if( shadowEnabled ) {
      canvas.setColor(shadowColor);
      canvas.drawString(message,x+1,y+1);
    }

    canvas.setColor(textColor);
    canvas.drawString(message,x,y);

    if( (displayMode) == 3 ) {
      fontIndex -= scrollStep;

      if( fontIndex < 0 ) {
	fontIndex = fontCount-1;
	++lineIndex;
        
	if( lineIndex >= textLines.length ) {
	  // wrap around
	  lineIndex = 0;
	}
      }
    } else {
      fontIndex += scrollStep;

      if( fontIndex >= fontCount ) {
	fontIndex = 0;
	++lineIndex;
        
	if( lineIndex >= textLines.length ) {
	  // wrap around
	  lineIndex = 0;
	}
      }
    }
  }

  // XOR with a repeating five-value key
  static private String decodeString(String name) {
    // Each character is XORed in place with a key value that cycles 54, 122, 71, 90, 119 and then
    // starts over.
    char		chars[] = name.toCharArray();
    int		char_ptr = 0;
    int		char_ptr_inc = 0;
    int		xor_k = 54;
    int		length = chars.length;

    while(true) {
      chars[char_ptr] ^= xor_k;
      char_ptr++;
      if( char_ptr == length ) break;
      // char_ptr_inc counts positions within the current cycle; the default branch resets it to 0
      // and the key to 54 after the fifth value.
      switch( ++char_ptr_inc ) {
      case 1: xor_k = 122; break;
      case 2: xor_k = 71; break;
      case 3: xor_k = 90; break;
      case 4: xor_k = 119; break;
      default: 
	char_ptr_inc = 0;
	xor_k = 54; 
      }
    }

    return new String(chars);
  }
};
