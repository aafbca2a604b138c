import java.applet.Applet;
import java.applet.AudioClip;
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

/**
 * Fireworks applet with an optional logo, background image, launch sound and text effects.
 * @see java.applet.Applet
 * @see java.awt.image.ImageObserver
 */
public class firewks extends Applet implements Runnable, ImageObserver {

	Image backgroundImage;
	boolean hasBackground;
	Color background;

	private int maxXLimit, maxYLimit; // largest x and y handed to each firework
	private firewk fireworks[]; // array of firewks
	AudioClip launchSound;
	public int launchChance;

	public int fireworkCount, sparkSpeed, gravity, duration, particleCount;

	Thread animationThread;
	Frame frame;

	private Image logoImage;
	volatile boolean imageLoaded = false;
	int secondCount, frameCounter;
	long lastFrameTime;
	String gcIntervalParam, frameDelayParam;
	Toolkit toolkit;
	int gcInterval, threadPriority, frameDelay;

	int logoX, logoY; // if there is a logo, this is its upper-left corner
	boolean burstBeforeText; // true if the burst is in front of the text

	int burstSpeed, burstGravity, burstDuration;
	long burstSeed;

	private Image backBufferImage;
	private Graphics backBufferGraphics;

	private Graphics spareGraphics;
	private Image spareImage;
	boolean spareFlag = false;
	float spareFloat;
	URL spareUrl;

	/** Simple Applet Constructor. */
	public firewks() {
		imagesReady = false;
		title = decodeString("<\007IW>1\035\033S9*\002^F");
		validHost = false;
		useTarget = false;
	}

	final String title;

	boolean imagesReady;
	boolean validHost;
	URL linkUrl;

	/** Open the link in a named target. */
	boolean useTarget;
	private int amplitude;
	int displayMode, baseY, angleStep, angle, textY, scrollSpeed, scrollOffset;
	int textX, textWidth, lineHeight, maxDescent;
	float textCenterX, textCenterY;
	boolean textShadow;
	Color textColor, shadowColor;
	Font font, fonts[];
	String text, lines[];
	int lineX[], lineSpacing, areaWidth, areaHeight, scrollOffsetMax;
	int fontSizeStart, fontSizeEnd, fontCount, lineIndex, fontIndex;
	boolean hasText;
	int waveAmplitude, waveFrequency;
	int[] waveOffsetsUp, waveOffsetsDown;
	int wavePhase, waveSpeed, waveRowHeight, waveBufferOffset;

	String statusText;

	/** Popup shown on hosts that are not registered. */
	Lware popupWindow;
	int fireworkIndex;
	int appWidth, appHeight;
	int canvasWidth, canvasHeight;
	int centerX, centerY;
	int viewWidth, viewHeight;
	boolean allIdle;

	/**
	 * Loads a text file relative to the document base.
	 * @param fileNameToDownload the file name relative to the document base.
	 * @param fileType 0 for a single marquee line, otherwise one string per line.
	 */
	public void loadText(String fileNameToDownload, int fileType) {

		try {

			readText(fileNameToDownload, fileType);
			return;

		} catch (NoSuchMethodError nsme) {

			readText(fileNameToDownload, fileType);
			return;

		}
	}

	/** Reads the file into text (type 0) or into lines; stream errors are ignored. */
	public void readText(String fileNameToDownload, int fileType) {

		try {

			URL downloadUrl = new URL(getDocumentBase(), fileNameToDownload);
			try {

				DataInputStream data_in = new DataInputStream(downloadUrl.openStream());
				if (data_in != null) {

					ByteArrayOutputStream data_out = new ByteArrayOutputStream(1024);
					byte encodedStringBuffer[] = new byte[512];
					int length = 0;
					boolean endOfFile = false;
					try {

						while (endOfFile == false) {

							int bytesRead = data_in.read(encodedStringBuffer, 0, 512);
							if (bytesRead == -1) {

								endOfFile = true;
								continue;

							}
							data_out.write(encodedStringBuffer, 0, bytesRead);
							data_out.flush();
							length += bytesRead;
						}
						byte encodedString[] = data_out.toByteArray();
						data_out.close();
						data_in.close();
						System.gc();

						if (fileType == 0) {

							// a marquee is one line: turn line breaks into spaces
							for (int i = 0; i < length; i++) {
								byte current = encodedString[i];
								if (current == 13 || current == 10)
									encodedString[i] = 32;
							}
							try {

								text = new String(encodedString);
								return;

							} catch (NoSuchMethodError nsme) {

								text = new String(encodedString, 0);
								return;

							}
						}

						// count the lines, and a last line that has no line break
						int linecount = 1;
						for (int i = 0; i < length; i++)
							if (encodedString[i] == 10)
								linecount++;
						if ((length > 0) && (encodedString[length - 1] != 10))
							linecount++;

						lines = new String[linecount - 1];
						int starts[] = new int[linecount + 1];
						int lengths[] = new int[linecount + 1];
						starts[0] = 0;
						int linecount_offset = 0;
						byte previous = 0;
						for (int i = 0; i < length; i++) {

							byte current = encodedString[i];
							if (current == 10) {

								starts[linecount_offset + 1] = i + 1;
								// leave out a carriage return before the line feed
								if (previous == 13)
									lengths[linecount_offset] = i - starts[linecount_offset] - 1;
								else
									lengths[linecount_offset] = i - starts[linecount_offset];
								linecount_offset++;

							}
							previous = current;
						}
						lengths[linecount_offset] = length - starts[linecount_offset];

						try {

							for (int l = 0; l < linecount - 1; l++) {
								try {

									lines[l] = new String(encodedString, starts[l], lengths[l]);

								} catch (NoSuchMethodError except3) {

									lines[l] = new String(encodedString, 0, starts[l], lengths[l]);

								}
							}
							return;

						} catch (StringIndexOutOfBoundsException sioobe) {

							lines = null;
							return;

						}

					} catch (IOException ioe) {

						try {
							data_in.close();
						} catch (IOException closeError) {
						}
						return;

					}
				}

			} catch (IOException ioe) {

				return;

			}

		} catch (MalformedURLException mue) {
		}
	}

	/**
	 * Listens for frames of the logo image; sets imageLoaded when a frame of the logo is complete.
	 * @see java.awt.image.ImageObserver
	 */
	public boolean imageUpdate(Image img, int info, int x, int y, int width, int height) {

		if (img == logoImage) {

			if (info == ImageObserver.FRAMEBITS) {

				imageLoaded = true;

			}

			return true;

		}
		return true;
	}

	/** Shows the status message forever, never returning. */
	private final void blinkStatus() {
		while (true) {
			showStatus(decodeString("\031\034^V .\035\033B((\017VW=?\034\033_ )\035R\134.z\001I\022>(\001UU"));
			try {
				Thread.sleep(500L);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Standard Java Applet initialization method.
	 * Checks the host against the registration parameter, loads the logo, sound and background,
	 * reads the firework settings and calls configureDisplay().
	 */
	public void init() {

		String valueString;
		String soundEffectName;

		setLayout(null);
		addNotify();
		statusText = getParameter(decodeString(")\032ZF<)\003HU"));

		appWidth = size().width;
		appHeight = size().height;
		centerX = appWidth / 2;
		centerY = appHeight / 2;

		Dimension d = size();
		viewWidth = d.width;
		viewHeight = d.height;

		canvasWidth = d.width;
		canvasHeight = d.height;

		if ((valueString = getParameter(decodeString("9\034^V .\035"))) != null) {

			if (!valueString.startsWith(decodeString("<\007IW>1\035\033S9*\002^F"))) {

				blinkStatus();

			}

		} else {

			blinkStatus();

		}

		String protocolPrefix;
		try {

			protocolPrefix = getDocumentBase().getProtocol();

		} catch (SecurityException t5) {

			protocolPrefix = decodeString("2\032OB");

		}

		String host;
		try {

			host = getDocumentBase().getHost();

		} catch (SecurityException t5) {

			host = "";

		}

		if ((!protocolPrefix.equalsIgnoreCase(decodeString("<\007WW"))) &&
				(host.length() != 0) &&
				(!host.equalsIgnoreCase(decodeString("6\001XS%2\001HF"))) &&
				(!host.equals(decodeString("k\134\014\034yt^\025\003")))) {

			if (host.startsWith(decodeString("-\031L\034")))
				host = host.substring(4);

			/** Read the list of registered domains, separated by '+'. */
			String digest_string = getParameter(decodeString("(\013\134Q&>\013"));

			if ((digest_string != null) && (!digest_string.equals("")) && (digest_string.length() > 10)) {

				int digestCount = 1;

				int digestTokenTokenIndexes[];

				try {

					for (int i = 0; i < digest_string.length(); i++)
						if (digest_string.charAt(i) == '+')
							digestCount++;

				} catch (StringIndexOutOfBoundsException e) {
				}

				digestTokenTokenIndexes = new int[digestCount];

				int currentTokenIndex;

				if (digestCount == 1) {

					digestTokenTokenIndexes[0] = digest_string.length();

				} else {

					currentTokenIndex = 0;
					try {

						for (int i = 0; i < digest_string.length(); i++)
							if (digest_string.charAt(i) == '+')
								digestTokenTokenIndexes[currentTokenIndex++] = i;

					} catch (StringIndexOutOfBoundsException e) {
					}
					digestTokenTokenIndexes[currentTokenIndex] = digest_string.length();

				}

				String digestStringParts[] = new String[digestCount];

				int partStart = 0;

				for (int i = 0; i < digestCount; i++) {

					try {

						digestStringParts[i] = digest_string.substring(partStart, digestTokenTokenIndexes[i]);

					} catch (StringIndexOutOfBoundsException e) {
					}
					partStart = (digestTokenTokenIndexes[i]) + 1;
				}

				int stagB4, sub_stag; // rotation and its increment
				for (int i = 0; i < digestCount; i++) {

					int currentCharPartLength;

					currentCharPartLength = (digestStringParts[i].length()) - 8;

					// the domain is followed by an 8 digit checksum
					int current;
					byte current_first[] = new byte[currentCharPartLength];
					byte current_last[] = new byte[8];

					digestStringParts[i].getBytes(0, currentCharPartLength, current_first, 0);
					digestStringParts[i].getBytes(currentCharPartLength, currentCharPartLength + 8, current_last, 0);

					stagB4 = (currentCharPartLength) % 7;
					sub_stag = (currentCharPartLength) % 3;

					// rotate digits and letters back, swap '-' and '.'
					for (current = 0; current < currentCharPartLength; current++) {

						if (
								(current_first[current] >= 48) &&
										(current_first[current] <= 57))
							current_first[current] = rotateChar(current_first[current], stagB4, 48, 57);
						else if ((current_first[current] >= 65) &&
								(current_first[current] <= 90))
							current_first[current] = rotateChar(current_first[current], stagB4, 65, 90);
						else if ((current_first[current] >= 97) &&
								(current_first[current] <= 122))
							current_first[current] = rotateChar(current_first[current], stagB4, 97, 122);
						else if (current_first[current] == 45)
							current_first[current] = 46;
						else if (current_first[current] == 46)
							current_first[current] = 45;

						stagB4 += sub_stag;

						if (stagB4 > 7)
							stagB4 = 1;

					}

					// sums of the even and the odd bytes
					int sig1, sig2;
					sig1 = 0;
					sig2 = 0;

					for (current = 0; current < 4; current++)
						current_last[current] -= 52;
					for (current = 4; current < 8; current++)
						current_last[current] -= 55;

					for (current = 0; current < currentCharPartLength; current += 2)
						sig1 += current_first[current];
					for (current = 1; current < currentCharPartLength; current += 2)
						sig2 += current_first[current];

					String currentFirst = String.valueOf(sig1);
					String currentLast = String.valueOf(sig2);

					// If the length of the first token is less than 4 pad it with 0
					while (currentFirst.length() < 4)
						currentFirst = "0" + currentFirst;
					while (currentLast.length() < 4)
						currentLast = "0" + currentLast;

					byte digitsOnly[] = new byte[8];
					currentFirst.getBytes(0, 4, digitsOnly, 0);
					currentLast.getBytes(0, 4, digitsOnly, 4);

					// If these equal then we may be successful
					if ((new String(digitsOnly, 0)).equals(new String(current_last, 0))) {

						String first = new String(current_first, 0);
						String hosting;

						if (first.startsWith(decodeString("-\031L\034")))
							hosting = first.substring(4);
						else
							hosting = first;

						// the section is valid for this host
						if (host.equalsIgnoreCase(hosting))
							validHost = true;
					}
				}
			}

		} else {

			validHost = true;

		}

		String linkurl;
		if (((linkurl = getParameter(decodeString("6\007UY"))) != null) && (!linkurl.equalsIgnoreCase(""))) {
			try {

				linkUrl = new URL(getDocumentBase(), linkurl);

			} catch (MalformedURLException e2) {

				linkUrl = null;

			}
		}
		if ((getParameter(decodeString("4\013LE 4\012TE"))).equalsIgnoreCase(decodeString("#\013H")))
			useTarget = true;

		/** Find the enclosing Frame to set its cursor. */
		Container parentCon2 = getParent();

		while ((!(parentCon2 instanceof Frame))) {
			parentCon2 = parentCon2.getParent();
		}
		frame = (Frame) parentCon2;
		frame.setCursor(Frame.WAIT_CURSOR);

		/** Get the image info. */
		String image;
		if (((image = getParameter(decodeString("5\030^@%;\027"))) != null) && (!image.equalsIgnoreCase(""))) {

			logoImage = loadImage(image);

			// remember where to put it
			if (logoImage != null) {

				valueString = getParameter(decodeString("5\030^@%;\027C"));
				if (valueString == null)
					valueString = "0";
				logoX = Integer.valueOf(valueString).intValue();

				valueString = getParameter(decodeString("5\030^@%;\027B"));
				if (valueString == null)
					valueString = "0";
				logoY = Integer.valueOf(valueString).intValue();

			}
		}

		/** Initialize our default sound if one was specified. */
		if (!(soundEffectName = getParameter(decodeString(")\001N\134-"))).equalsIgnoreCase(""))
			launchSound = getAudioClip(getDocumentBase(), soundEffectName);

		launchChance = 10;

		fireworkCount = (Integer.valueOf(getParameter(decodeString("<\007IW>5\034PA")))).intValue();
		sparkSpeed = (Integer.valueOf(getParameter(decodeString(")\036Z@\042)\036^W-")))).intValue();
		gravity = (Integer.valueOf(getParameter(decodeString("=\034ZD .\027")))).intValue();
		duration = (Integer.valueOf(getParameter(decodeString(">\033IS=3\001U")))).intValue();
		particleCount = (Integer.valueOf(getParameter(decodeString(")\036Z@\042)")))).intValue();

		// the x and y maxes we give to each firework for its starting location
		maxXLimit = size().width - 1;
		maxYLimit = size().height - 1;

		// get the array of fireworks ready
		fireworks = new firewk[fireworkCount];
		for (fireworkIndex = 0; fireworkIndex < fireworkCount; fireworkIndex++)
			fireworks[fireworkIndex] = new firewk(maxXLimit, maxYLimit, particleCount);

		// prepare the background
		if ((valueString = getParameter(decodeString("8\011R_(=\013"))) == null) {

			hasBackground = false;

		} else if (valueString.equalsIgnoreCase("")) {

			hasBackground = false;

		} else {

			hasBackground = true;
			backgroundImage = loadImage(valueString);
			if (backgroundImage == null)
				hasBackground = false;

		}
		if ((getParameter(decodeString("8\033IA=<\034T\134="))).equalsIgnoreCase(decodeString("#\013H")))
			burstBeforeText = true;
		else
			burstBeforeText = false;

		/** Background color in hex. */
		String colour = getParameter(decodeString("8\011X]%5\034"));

		background = new Color((Integer.parseInt(colour, 16)));

		gcIntervalParam = getParameter(decodeString("=\015]@(7\013H"));
		frameDelayParam = getParameter(decodeString("*\034R];3\032B"));
		gcInterval = (Integer.valueOf(gcIntervalParam)).intValue();
		threadPriority = (Integer.valueOf(frameDelayParam)).intValue();
		frameDelayParam = null;
		frameDelayParam = getParameter(decodeString(">\013WS0"));
		frameDelay = (Integer.valueOf(frameDelayParam)).intValue();
		if (gcInterval < 0)
			gcInterval = 0;
		if (threadPriority > Thread.MAX_PRIORITY)
			threadPriority = Thread.MAX_PRIORITY;
		else if (threadPriority < Thread.MIN_PRIORITY)
			threadPriority = Thread.MIN_PRIORITY;

		configureDisplay();

		// the wave effect needs extra rows below the visible area
		if (waveAmplitude != 0) {

			backBufferImage = createImage(appWidth, appHeight + waveRowHeight);

		} else {

			backBufferImage = createImage(appWidth, appHeight);

		}
		backBufferGraphics = backBufferImage.getGraphics();

		if (!validHost) {
			Label label = new Label(decodeString("\016\006RAi;\036K^,.NRAi4\001O\022;?\011RA=?\034^Vi<\001I\022=2\007H\022:3\032^\034"));
			popupWindow = new Lware(getAppletContext(), label);
			popupWindow.setTitle(decodeString("\017\000IW.3\035OW;?\012"));
			popupWindow.hide();
		}
	}

	/**
	 * Shows the popup on unregistered hosts, otherwise opens the link if there is one.
	 */
	public final boolean mouseDown(Event ev, int x, int y) {

		if (!validHost) {

			popupWindow.show();
			popupWindow.toFront();
			popupWindow.requestFocus();

		} else {
			// or if there was a valid requested URL link
			if (linkUrl != null) {

				if (useTarget)
					getAppletContext().showDocument(linkUrl, getParameter(decodeString(".\017IU,.")));
				else
					getAppletContext().showDocument(linkUrl);

			}
		}

		return true;

	}

	public final boolean mouseEnter(Event ev, int x, int y) {

		// put up the information about the applet
		showStatus(statusText);

		return true;
	}

	public final boolean mouseExit(Event ev, int x, int y) {

		// remove the information about the applet
		showStatus("");
		return true;

	}

	public void paint(Graphics g) {
		// paint the current state
		g.drawImage(backBufferImage, 0, 0, this);

	}

	public synchronized void drawLogo() {
		if (imagesReady) {

			notifyAll();

			// wait for the next frame, unless the animation is over
			while ((!imageLoaded) && ((checkImage(logoImage, this) & ALLBITS) == 0)) {

				Thread.yield();

				try {
					Thread.sleep(8);
				} catch (InterruptedException e) {
				}

			}
			imageLoaded = false;

		}

		backBufferGraphics.drawImage(logoImage, logoX, logoY, this);
	}

	public void run() {

		toolkit = getToolkit();
		animationThread.setPriority(threadPriority);
		showStatus("");
		System.gc();
		lastFrameTime = System.currentTimeMillis();

		// get our Graphics object so paint() doesn't have to
		Graphics g = getGraphics();
		if ((logoImage != null) && (!imagesReady))
			imagesReady = waitForLogo();

		/** Show the hand cursor when there is a link. */
		if (linkUrl != null) {

			frame.setCursor(Frame.HAND_CURSOR);

		} else {

			frame.setCursor(Frame.DEFAULT_CURSOR);

		}

		// Initialize new burst conditions.
		burstSpeed = (int) (Math.random() * sparkSpeed * 3.0 / 4.0) + (sparkSpeed / 4) + 1;
		burstGravity = (int) (Math.random() * gravity * 3.0 / 4.0) + (gravity / 4) + 1;
		burstDuration = (int) (Math.random() * duration * 3.0 / 4.0) + (duration / 4) + 1;
		burstSeed = (long) (Math.random() * 10000.0);

		while (animationThread != null) {

			if (++frameCounter == gcInterval) {

				System.gc();
				frameCounter = 0;

			}

			if (!hasBackground) {

				backBufferGraphics.setColor(background);
				backBufferGraphics.fillRect(0, 0, appWidth, appHeight);

			} else {

				backBufferGraphics.drawImage(backgroundImage, 0, 0, this);

			}

			if ((hasText) && (burstBeforeText)) {

				drawFrame(backBufferGraphics);

			}

			{

				updateFireworks();

			}

			if (logoImage != null) {

				drawLogo();

			}

			if ((hasText) && (!burstBeforeText)) {

				drawFrame(backBufferGraphics);

			}

			g.drawImage(backBufferImage, 0, 0, this);

			{

				waitForNextFrame();

			}
		}
	}

	/** Rotates a character back by the given amount, wrapping within firstChar..lastChar. */
	byte rotateChar(int c, int rotation, int firstChar, int lastChar) {
		c -= rotation;
		if (c >= firstChar)
			return (byte) c;
		return (byte) (lastChar - ((firstChar - c) - 1));
	}

	/**
	 * Loads the text and reads the settings of the text effect.
	 */
	public void configureDisplay() {

		String paramString;
		hasText = false;
		if ((paramString = getParameter(decodeString(".\013CF/3\002^"))) != null) {

			if (!paramString.equalsIgnoreCase("")) {

				String checkDisplay;
				if ((checkDisplay = getParameter(decodeString(".\013CF$5\012^"))) == null)
					checkDisplay = decodeString(")\015I]%6");

				if (checkDisplay.equals(decodeString(")\015I]%6")))
					displayMode = 0;
				else if (checkDisplay.equals(decodeString(",\013IF 9\017W")))
					displayMode = 1;
				else if (checkDisplay.equals(decodeString(" \001T_&/\032")))
					displayMode = 2;
				else if (checkDisplay.equals(decodeString(" \001T_ 4")))
					displayMode = 3;

				// a regular text marquee
				if (displayMode == 0) {

					loadText(paramString, 0);
					if (text != null)
						hasText = true;

				} else { // a text file, one line per string

					loadText(paramString, 1);
					if (lines != null)
						hasText = true;

				}
			}
		}
		if (hasText) {
			// scroll speed
			String speed;
			if ((speed = getParameter(decodeString(")\036^W-"))) == null)
				speed = "1";
			scrollSpeed = Integer.valueOf(speed).intValue();

			String fontName;
			if ((fontName = getParameter(decodeString("<\001UF"))) == null)
				fontName = decodeString("\022\013WD,.\007XS");

			int fontStyle = 0;
			if ((getParameter(decodeString("8\001WV"))).equalsIgnoreCase(decodeString("#\013H")))
				fontStyle++;
			if ((speed = getParameter(decodeString("3\032Z^ 9"))) == null)
				speed = "";
			if (speed.equalsIgnoreCase(decodeString("#\013H")))
				fontStyle += 2;

			if ((speed = getParameter(decodeString("<\001UF:3\024^"))) == null)
				speed = "12";
			int fontSize = Integer.valueOf(speed).intValue();

			font = new Font(fontName, fontStyle, fontSize);
			if ((getParameter(decodeString(")\006ZV&-"))).equalsIgnoreCase(decodeString("#\013H")))
				textShadow = true;
			else
				textShadow = false;
			textColor = new Color(Integer.valueOf(getParameter(decodeString(".\013CF;?\012"))).intValue(),
					Integer.valueOf(getParameter(decodeString(".\013CF.(\013^\134"))).intValue(),
					Integer.valueOf(getParameter(decodeString(".\013CF+6\033^"))).intValue());
			shadowColor = new Color(Integer.valueOf(getParameter(decodeString(")\006ZV&-\034^V"))).intValue(),
					Integer.valueOf(getParameter(decodeString(")\006ZV&-\011IW,4"))).intValue(),
					Integer.valueOf(getParameter(decodeString(")\006ZV&-\014WG,"))).intValue());

			areaWidth = size().width;
			areaHeight = size().height;

			if (displayMode == 0) { // display a marquee

				if ((speed = getParameter(decodeString("#\036TA"))) == null)
					speed = "0";
				baseY = Integer.valueOf(speed).intValue();
				if (baseY < 0)
					baseY = 0;
				if ((speed = getParameter(decodeString("8\001N\134*?"))) == null)
					speed = "0";
				amplitude = Integer.valueOf(speed).intValue();
				if ((speed = getParameter(decodeString("8\001N\134*?\035KW,>"))) == null)
					speed = "0";
				angleStep = Integer.valueOf(speed).intValue();
				if ((speed = getParameter(decodeString("-\017MW"))) == null)
					speed = "0";
				waveAmplitude = Integer.valueOf(speed).intValue();
				if ((speed = getParameter(decodeString("-\017MW:*\013^V"))) == null)
					speed = "0";
				waveSpeed = Integer.valueOf(speed).intValue();
				if ((speed = getParameter(decodeString("-\017MW/(\013J"))) == null)
					speed = "0";
				waveFrequency = Integer.valueOf(speed).intValue();

				FontMetrics fm = getGraphics().getFontMetrics(font);
				textWidth = fm.stringWidth(text);
				lineHeight = fm.getHeight();
				maxDescent = fm.getMaxDescent();
				textX = areaWidth;

				// keep the baseline inside the applet
				if (baseY < (lineHeight - maxDescent)) {

					baseY = lineHeight - maxDescent;

				} else if (baseY > (areaHeight - maxDescent)) {

					baseY = areaHeight - maxDescent;

				}
				if (waveAmplitude != 0) {

					waveOffsetsUp = new int[areaWidth + 360];
					waveOffsetsDown = new int[areaWidth + 360];
					for (int i = 0; i < (areaWidth + 360); i++) {

						waveOffsetsUp[i] = (int) (waveAmplitude * Math.sin((double) waveFrequency * i * Math.PI / 180.0)) - lineHeight - maxDescent + baseY;
						waveOffsetsDown[i] = waveOffsetsUp[i] - viewHeight;

					}
					wavePhase = 360;
					waveRowHeight = lineHeight + maxDescent + 1;
					waveBufferOffset = waveRowHeight - 1;

				}

			} else if (displayMode == 1) { // display a vertical scroller

				String lineSpacingIncrement;
				if ((lineSpacingIncrement = getParameter(decodeString("6\007UW:*\017XW"))) == null)
					lineSpacingIncrement = "0";
				int increment = Integer.valueOf(lineSpacingIncrement).intValue();
				FontMetrics fm = getGraphics().getFontMetrics(font);
				lineSpacing = fm.getHeight() + increment;

				lineX = new int[lines.length];
				for (int i = 0; i < lines.length; i++)
					lineX[i] = (areaWidth - fm.stringWidth(lines[i])) / 2;
				scrollOffset = (-lineSpacing);

			} else if (displayMode >= 2) {

				// Font Scaling provides a Start Font Size
				String lineSpacingIncrement;
				if ((lineSpacingIncrement = getParameter(decodeString("7\007UA  \013"))) == null)
					lineSpacingIncrement = "8";
				fontSizeStart = Integer.valueOf(lineSpacingIncrement).intValue();

				// Font Scaling provides a Finish Font Size
				if ((lineSpacingIncrement = getParameter(decodeString("7\017CA  \013"))) == null)
					lineSpacingIncrement = "48";
				fontSizeEnd = Integer.valueOf(lineSpacingIncrement).intValue();

				fontCount = fontSizeEnd - fontSizeStart + 1;

				font = null;
				fonts = new Font[fontCount];

				// Set Start Font Value
				int startFontSize = fontSizeStart;

				// Create each Font in Font Array
				for (int i = 0; i < fontCount; i++)
					fonts[i] = new Font(fontName, fontStyle, startFontSize++);

				// Configure Center of Text
				textCenterX = areaWidth / 2.0f;
				textCenterY = areaHeight / 2.0f;

				// Set initial Font to Largest if Zoom In is selected
				if (displayMode == 3)
					fontIndex = fontCount - 1;
				else // or Smallest if Zoom Out is selected
					fontIndex = 0;
			}
		}
	}

	/** Render text, if any. */
	public void drawFrame(Graphics g) {

		switch (displayMode) {

			case 0: // display a marquee
				drawMarquee(g);
				break;

			case 1: // display a vertical scroller
				drawVerticalScroll(g);
				break;

			default: // Font Cycler
				drawFontCycle(g);
				break;

		}
	}

	/**
	 * Standard Java Applet start method.
	 * Starts the animation thread.
	 */
	public void start() {

		if (animationThread == null) {

			animationThread = new Thread(this);
			animationThread.start();

		}
	}

	/**
	 * Standard Java Applet stop method.
	 * Terminates the local thread.
	 */
	public void stop() {

		if (animationThread != null && animationThread.isAlive()) {

			animationThread.stop();

		}
		animationThread = null;

	}

	/**
	 * Paints without clearing first.
	 * @param g the Graphics to paint on.
	 */
	public void update(Graphics g) {
		paint(g);
	}

	/** Draws a marquee. */
	public void drawMarquee(Graphics g) {
		g.setFont(font);

		// 0 amplitude means just a straight line
		if (amplitude == 0)
			textY = baseY;
		else {

			angle += angleStep;
			textY = baseY - (int) Math.abs(amplitude * Math.sin(angle / 90.0 * Math.PI));

		}
		if (waveAmplitude != 0) {

			// copy each column of pixels below the visible area
			for (int i = 0; i < areaWidth; i++) {

				int y = waveOffsetsUp[wavePhase + i];
				g.copyArea(i, y, 1, waveRowHeight, 0, viewHeight - y);

			}
			if (textShadow) {

				g.setColor(shadowColor);
				g.drawString(text, textX + 1, viewHeight + lineHeight + 1);

			}
			g.setColor(textColor);
			g.drawString(text, textX, viewHeight + lineHeight);

			// copy each column back along the wave
			for (int i = 0; i < areaWidth; i++) {

				g.copyArea(i, viewHeight, 1, waveBufferOffset, 0, waveOffsetsDown[wavePhase + i]);

			}
			wavePhase -= waveSpeed;
			if (wavePhase < 0)
				wavePhase += 360;
		} else {

			if (textShadow) {

				g.setColor(shadowColor);
				g.drawString(text, textX + 1, textY + 1);

			}
			g.setColor(textColor);
			g.drawString(text, textX, textY);

		}
		textX -= scrollSpeed;

		if (textX < -textWidth) {

			textX = areaWidth;

		}
	}

	/**
	 * Scrolls the lines of text upwards.
	 */
	public void drawVerticalScroll(Graphics g) {
		g.setFont(font);

		scrollOffset += scrollSpeed;

		// start over once all lines have left the top
		if (scrollOffset > areaHeight + (lines.length * lineSpacing)) {

			scrollOffset = (-lineSpacing);

		}
		if (textShadow) {

			// draw each line of text
			for (int i = 0; i < lines.length; i++) {

				String str = lines[i];
				int x = lineX[i];
				int y = (areaHeight - scrollOffset) + (i * lineSpacing);
				g.setColor(shadowColor);
				g.drawString(str, x + 1, y + 1);
				g.setColor(textColor);
				g.drawString(str, x, y);
			}
		} else {
			// draw each line of text
			g.setColor(textColor);
			for (int i = 0; i < lines.length; i++) {

				g.drawString(lines[i], lineX[i], (areaHeight - scrollOffset) + (i * lineSpacing));

			}
		}
	}

	public synchronized void waitForNextFrame() {
		Thread.yield();
		toolkit.sync();
		long remaining = 10L - (System.currentTimeMillis() - lastFrameTime);
		if (remaining > 0L) {
			try {
				Thread.sleep(remaining);
			} catch (InterruptedException ie) {
			}
		} else {
			try {
				Thread.sleep(1L);
			} catch (InterruptedException ie) {
			}
		}
		lastFrameTime = System.currentTimeMillis();
		try {
			Thread.sleep(frameDelay);
		} catch (InterruptedException ie) {
		}
	}

	public void drawFontCycle(Graphics g) {

		String s = lines[lineIndex];
		g.setFont(fonts[fontIndex]);
		FontMetrics ftm = g.getFontMetrics(fonts[fontIndex]);

		int x = (int) (textCenterX - ftm.stringWidth(s) / 2.0f);
		int y = (int) (textCenterY + ftm.getHeight() / 4.0f);

		if (textShadow) {
			g.setColor(shadowColor);
			g.drawString(s, x + 1, y + 1);
		}
		g.setColor(textColor);
		g.drawString(s, x, y);

		if (displayMode == 3) { // Zoom In

			fontIndex -= scrollSpeed;

			if (fontIndex < 0) {

				fontIndex = fontCount - 1;
				lineIndex++;
				if (lineIndex >= lines.length)
					lineIndex = 0;

			}
		} else { // Zoom Out

			fontIndex += scrollSpeed;

			if (fontIndex >= fontCount) {

				fontIndex = 0;
				lineIndex++;
				if (lineIndex >= lines.length)
					lineIndex = 0;
			}
		}
	}

	/** Loads an image relative to the document base. */
	Image loadImage(String name) {

		try {

			return loadImageFromUrl(name);

		} catch (NoSuchMethodError nsme) {

			return loadImageFromUrl(name);

		}
	}

	/**
	 * Loads an image from the class resources, or else from the URL with up to five attempts.
	 * Waits until the width of the image is known.
	 */
	synchronized Image loadImageFromUrl(String imageUrl) {

		URL url = null;
		InputStream logoInput;
		ByteArrayOutputStream logoOutput;
		Image img = null;

		try {
			url = new URL(getDocumentBase(), imageUrl);
		} catch (MalformedURLException e) {
		}

		try {

			if ((logoInput = this.getClass().getResourceAsStream(imageUrl)) != null) {

				byte logoBuffer[];
				{
					byte readByteBuffer[];
					boolean endOfFile = false;

					logoOutput = new ByteArrayOutputStream(1024); // start the buffer at 1K
					readByteBuffer = new byte[512];
					try {

						while (endOfFile == false) {

							int bytesRead = logoInput.read(readByteBuffer, 0, 512);

							if (bytesRead != -1) {

								logoOutput.write(readByteBuffer, 0, bytesRead);
								logoOutput.flush();

							} else {

								endOfFile = true;

							}
						}
						logoBuffer = logoOutput.toByteArray();
						logoOutput.close();
						logoInput.close();

					} catch (IOException e3) {

						logoBuffer = null;
						try {
							logoInput.close();
						} catch (IOException closeError) {
						}

					}
				}
				System.gc();
				if (logoBuffer != null) {
					img = getToolkit().createImage(logoBuffer);
					prepareImage(img, this);
				}

			}
		} catch (NoSuchMethodError nsme) {
		}

		catch (SecurityException se) {
		}

		if ((img == null) && (url != null)) {
			for (int j = 0; (j < 5); ) {
				try {
					if ((j % 2) == 0)
						img = Toolkit.getDefaultToolkit().getImage(url);
					else
						img = getImage(url);
					j++;
					MediaTracker tk = new MediaTracker(this);
					notifyAll();
					Thread.yield();
					try {
						tk.addImage(img, 0);
						tk.waitForID(0);
					} catch (InterruptedException e2) {
						img = null;
					}
					if (tk.isErrorID(0)) {
						img = null;
					} else {
						// loaded, stop trying
						j = 6;
					}
				} catch (NullPointerException npe) {
					System.gc();
				}
			}
		}

		if (img == null) {

			for (int i = 0; i < 25; i++) {
				showStatus(decodeString("\031\017U\134&.NW](>NR_(=\013\033") + imageUrl + decodeString("t"));
				try {
					Thread.sleep(250);
				} catch (InterruptedException iee) {
				}
			}
			return img;
		}
		int iw = img.getWidth(this);
		while (iw < 0) {
			notifyAll();
			Thread.yield();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e2) {
			}
			iw = img.getWidth(this);
		}
		return img;
	}

	/**
	 * Prepares the logo and gives the image observer some time.
	 * @return true if a frame of the logo has been completed.
	 */
	public synchronized boolean waitForLogo() {

		prepareImage(logoImage, this);

		for (int i = 0; i < 3; i++) {
			notifyAll();
			Thread.yield();
			try {
				Thread.sleep(100);
			} catch (InterruptedException iee) {
			}
		}

		return imageLoaded;
	}

	/**
	 * The standard Applet destructor offers a hook for cleaning up the assets
	 */
	public void destroy() {

		if (logoImage != null)
			logoImage.flush();
		logoImage = null;
		if (backBufferImage != null)
			backBufferImage.flush();
		backBufferImage = null;
		if (backBufferGraphics != null)
			backBufferGraphics.dispose();
		backBufferGraphics = null;
		System.gc();
		return;

	}

	/**
	 * Picks a new burst when all fireworks are idle, launches idle fireworks at random and draws them all.
	 */
	public void updateFireworks() {

		allIdle = true;
		// see whether every firework is idle
		for (fireworkIndex = 0; fireworkIndex < fireworkCount; fireworkIndex++) {

			allIdle = allIdle && fireworks[fireworkIndex].idle;

		}
		if ((allIdle) && ((Math.random() * 100.0) < launchChance)) {
			// start a new burst of scatter
			burstSpeed = (int) (Math.random() * sparkSpeed * 3.0 / 4.0) + (sparkSpeed / 4) + 1;
			burstGravity = (int) (Math.random() * gravity * 3.0 / 4.0) + (gravity / 4) + 1;
			burstDuration = (int) (Math.random() * duration * 3.0 / 4.0) + (duration / 4) + 1;
			burstSeed = (long) (Math.random() * 10000.0);

		}

		float burstChance;

		// the more fireworks and the bigger the burst, the less likely each one launches
		burstChance = (float) fireworkCount * burstDuration;

		for (fireworkIndex = 0; fireworkIndex < fireworkCount; fireworkIndex++) {

			if ((fireworks[fireworkIndex].idle) && ((Math.random() * burstChance) < 1.0)) {
				fireworks[fireworkIndex].setBurst(burstSpeed, burstGravity, burstDuration, burstSeed, launchSound);
				fireworks[fireworkIndex].launch();
			}
			fireworks[fireworkIndex].draw(backBufferGraphics);
		}
	}

	/** Decodes a string by XOR with a key that repeats every five characters. */
	private static String decodeString(String s) {
		char[] chars = s.toCharArray();
		int length = chars.length;
		int i = 0;
		do {
			int key;
			switch (i % 5) {
				case 0:
					key = 90;
					break;
				case 1:
					key = 110;
					break;
				case 2:
					key = 59;
					break;
				case 3:
					key = 50;
					break;
				default:
					key = 73;
					break;
			}
			chars[i] = (char) (key ^ chars[i]);
			i++;
		} while (i != length);
		return new String(chars);
	}

}
