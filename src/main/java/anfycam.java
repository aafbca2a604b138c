/*
 * Runs an applet that loads one image from the page's URL, fetches it again and again, and
 * crossfades from the previous copy to the fresh one. It draws through an offscreen buffer, with
 * an optional overlay image and a click-through link. init reads the parameters, loads the first
 * copy into two sets of fixed-point red, green and blue tables, and builds the image producer.
 * start launches run, which loops through advance, produceFrame, scaling, overlay and throttle
 * until stop clears the thread. advance alternates which table set is the start and which is
 * reloaded as the target, then fades all pixels together (applyPhase) or staggered per pixel
 * (stepBlend with computeOffsets).
 */
import java.applet.Applet;
import java.awt.Container;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class anfycam extends Applet implements Runnable, ImageObserver {

    boolean animated = false;
    boolean toggle = false;

    URL linkUrl;
    /**
     * Frame index within the current fade; advance resets it to 0, and each applyPhase or
     * stepBlend call increments it once.
     */
    private int phase;
    /**
     * Selects the offset pattern in computeOffsets; stepBlend increments it after each finished
     * staggered fade and wraps it back into 0..maxMode.
     */
    public int mode;
    private int maxMode = 10;
    /**
     * Number of frames in one fade; init replaces this with 255 / levels, so levels 1 gives 255
     * and levels 8 gives 31.
     */
    public int fadeSteps = 32;
    boolean reverse = false;
    private int[] offsets;
    Toolkit toolkit;
    int gcInterval;
    Thread thread;
    int delayMs;
    String scaleText, reverseText, reservedText, levelsText, spareText, extraText, auxText, delayText, gcText, priorityText;
    MediaTracker tracker;
    boolean newWindowLinks = false;
    int unusedCount;
    /**
     * The channel tables hold each channel value shifted left 16 bits, so per-frame steps keep 16
     * fractional bits; the A and B sets take turns as fade start and fade target, chosen by
     * toggle.
     */
    int[] blueB, blueA, blueStep;
    int[] greenStep;
    int[] redStep;
    int[] greenB, greenA;
    int[] redB, redA;
    Image sourceImage;
    String statusText;
    String sourceName;
    long nextSwitchTime;
    /**
     * The pixel grid is bufferCols by rows; bufferWidth and bufferHeight are that grid times
     * scale, so 400 pixels wide at scale 3 gives 133 columns and a 399-pixel buffer.
     */
    int bufferHeight, bufferWidth, rows, bufferCols, pixelCount, levels;
    private Image buffer;
    private Graphics bufferGraphics;
    private Graphics screenGraphics;
    private Image overlay;
    /**
     * imageUpdate sets this on the image-loading thread and drawOverlay clears it on the animation
     * thread, hence volatile.
     */
    volatile boolean imageReady = false;
    boolean loaded = false;
    /**
     * Set in init only when the document's protocol or host passes the checks or a lock code entry
     * matches the host; while false, mouseDown shows the warning window instead of following the
     * link.
     */
    boolean unlocked = false;
    MemoryImageSource memorySource;
    int scale = 1;
    int overlayX, overlayY;
    int holdMillis;
    int threadPriority;
    /**
     * pixels feeds the image producer; prevPixels and nextPixels hold the packed start and end
     * colors for reverse mode; savedPixels receives each re-fetched copy of the source image.
     */
    int[] pixels, prevPixels, nextPixels, savedPixels;
    private Image frameImage;
    anfy producer;
    int frameCounter;
    Frame frame;
    long lastFrameTime;
    /**
     * needsAdvance asks advance to wait out the hold time and set up the next fade; hovering makes
     * that wait keep setting the cursor while the mouse is over the applet.
     */
    boolean needsAdvance = false, hovering = false;
    Lware warningWindow;
    /**
     * Decoded at construction from the same encoded literal that init checks as the prefix of the
     * id parameter.
     */
    final String embeddedText = decodeString("\042YG%\012\042Z\001=\0313[D(");

    /**
     * Shows an encoded status message every 500 ms and never returns, so an init that calls it
     * never finishes.
     */
    private final void blockForever() {
        while (true) {
            showStatus(decodeString("\000ED8\0007D\001,\0101VL9\035&E\0011\0000DH2\016cXS|\0361XO;"));
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
            }
        }
    }

    public final void advance() {
        // Runs only at the end of a fade: it blocks until nextSwitchTime, updating the status line
        // once a second with the remaining whole seconds, then sets up the next fade.
        if (needsAdvance) {//advance
            while (System.currentTimeMillis() < nextSwitchTime) {
                showStatus(statusText + " " + ((nextSwitchTime - System.currentTimeMillis()) / 1000L));
                if (hovering)
                    if (linkUrl != null) frame.setCursor(Frame.HAND_CURSOR);
                    else frame.setCursor(Frame.DEFAULT_CURSOR);
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                }
            }
            // The deadline is set as the fade begins, so the fade's own running time counts toward
            // the hold; fades start every holdMillis unless a fade takes longer.
            nextSwitchTime = System.currentTimeMillis() + holdMillis;
            // Flipping toggle swaps roles: the set just reached becomes the start, and
            // loadTargetColors refills the other set with a fresh copy. Trace: toggle becomes
            // true, A is reloaded, and the fade runs from B to A.
            if (!toggle) toggle = true;
            else toggle = false;

            loadTargetColors();
            needsAdvance = false;
            // Reverse mode must rebuild the offsets for the new mode and repack the start and end
            // pixels before stepBlend uses them.
            if (reverse) {
                computeOffsets();
                if (!toggle) packColors(0, 1);
                else packColors(1, 0);
            }
            if (!toggle) computeDeltas(0, 1);
            else computeDeltas(1, 0);
            phase = 0;
        }
        // fade
        if (!reverse) {
            if (!toggle) applyPhase(0);
            else applyPhase(1);
        } else {
            if (!toggle) stepBlend(0, 1);
            else stepBlend(1, 0);
        }
    }

    /**
     * Starts loading the overlay and, with the animated producer, waits about 300 ms while
     * notifying waiters; the result tells run whether an overlay frame arrived, which turns on the
     * frame wait in drawOverlay.
     */
    public synchronized boolean awaitOverlay() {
        prepareImage(overlay, this);
        if (animated) {
            for (int i = 0; i < 3; i++) {
                notifyAll();
                Thread.yield();
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                }
            }
            return imageReady;
        } else return false;
    }

    /**
     * Releases the overlay, the offscreen buffer and its Graphics, then requests a collection.
     */
    public void destroy() {
        if (overlay != null) overlay.flush();
        overlay = null;
        if (buffer != null) buffer.flush();
        buffer = null;
        if (bufferGraphics != null) bufferGraphics.dispose();
        bufferGraphics = null;
        System.gc();
    }

    /**
     * Draws one frame of a staggered fade: each pixel's position in the fade is its offset plus
     * phase, so pixels with more negative offsets start later. Before its window a pixel shows
     * prevPixels, past it nextPixels, and inside it an interpolated color. Example: offset -5
     * gives factor -2 (start color) at phase 3 and factor 5 at phase 10.
     */
    void stepBlend(int sourceSetA, int sourceSetB) {
        int count = 0;
        int[] colorTableA = null, greenTableA = null, blueTableA = null;
        int[] colorTableB = null, greenTableB = null, blueTableB = null;
        if (sourceSetA == 0) {
            colorTableA = redA;
            greenTableA = greenA;
            blueTableA = blueA;
        } else if (sourceSetA == 1) {
            colorTableA = redB;
            greenTableA = greenB;
            blueTableA = blueB;
        }
        if (sourceSetB == 0) {
            colorTableB = redA;
            greenTableB = greenA;
            blueTableB = blueA;
        } else if (sourceSetB == 1) {
            colorTableB = redB;
            greenTableB = greenB;
            blueTableB = blueB;
        }

        int[] colorStepTable = redStep;
        int[] greenStepTable = greenStep;
        int[] blueStepTable = blueStep;
        int[] targetPixels = pixels;

        int[] offsetGradient = offsets;
        int gradientPos = phase;
        int[] sourcePixelsA = prevPixels;
        int[] sourcePixelsB = nextPixels;

        int steps = pixelCount;

        // count tallies pixels still inside the window; when none are, every pixel has reached its
        // target and the fade is over.
        for (int i = 0; i < steps; i++) {
            int factor = offsetGradient[i] + gradientPos;
            if (factor < 0 || factor >= fadeSteps) {
                if (factor >= fadeSteps) targetPixels[i] = sourcePixelsB[i];
                else targetPixels[i] = sourcePixelsA[i];
            } else {
                count++;
                // After masking, red already sits in bits 16 to 23; green and blue drop their 16
                // fractional bits, and green moves up 8. Example: a red start of 200<<16 with step
                // -204800 at factor 16 gives 13107200 - 3276800 = 9830400, which masks to red 150.
                targetPixels[i] = (
                        ((colorTableA[i] + colorStepTable[i] * factor) & 0x00FF0000)
                                | (((greenTableA[i] + greenStepTable[i] * factor) >> 16) << 8)
                                | ((blueTableA[i] + blueStepTable[i] * factor) >> 16)
                );
            }
        }

        phase++;
        // Advancing the mode picks the next offset pattern; with maxMode 10, mode 11 wraps to 11 %
        // 11 = 0.
        if (count == 0) {
            mode++;
            if (mode > maxMode) mode = mode % (maxMode + 1);
            needsAdvance = true;
        }
    }

    /**
     * Calls fetchImage a second time if the first call throws NoSuchMethodError.
     */
    Image loadImage(String urlString) {
        try {
            return fetchImage(urlString);
        } catch (NoSuchMethodError e) {
            return fetchImage(urlString);
        }
    }

    /**
     * First tries the name as a class resource, reading it fully into a byte array; failing that,
     * fetches it from the URL resolved against the document base. Before returning, it waits until
     * the image's width is known, or it returns null after showing a status message.
     */
    synchronized Image fetchImage(String str) {
        URL url = null;
        Image retrievedImage = null;
        try {
            // A malformed name leaves url null, which skips the network attempts below.
            url = new URL(getDocumentBase(), str);
        } catch (MalformedURLException e) {
        }
        try {
            try {
                InputStream in = getClass().getResourceAsStream(str);
                if (in != null) {
                    ByteArrayOutputStream bytestream = new ByteArrayOutputStream(1024);
                    byte[] buffer = new byte[512];
                    boolean done = false;
                    int bytesread;
                    byte[] imagedata;
                    try {
                        while (!done)
                            if ((bytesread = in.read(buffer, 0, 512)) != -1) {
                                bytestream.write(buffer, 0, bytesread);
                                bytestream.flush();
                            } else done = true;
                        imagedata = bytestream.toByteArray();
                        bytestream.close();
                        in.close();
                    } catch (IOException e) {
                        imagedata = null;
                    }

                    System.gc();

                    if (imagedata != null) {
                        retrievedImage = getToolkit().createImage(imagedata);
                        prepareImage(retrievedImage, this);
                    }
                }
            } catch (NoSuchMethodError ignored) {
            }
        } catch (SecurityException ignored) {
        }
        if (retrievedImage == null && url != null) {
            int retries = 0;
            // Makes up to five network attempts, alternating between the toolkit and the applet's
            // getImage; a tracker error tries again, while success sets retries to 6 to leave the
            // loop.
            while (retries < 5) {
                try {
                    if (retries % 2 == 0) retrievedImage = Toolkit.getDefaultToolkit().getImage(url);
                    else retrievedImage = getImage(url);
                    retries++;
                    MediaTracker tracker = new MediaTracker(this);
                    notifyAll();
                    Thread.yield();

                    try {
                        tracker.addImage(retrievedImage, 0);
                        tracker.waitForID(0);
                    } catch (InterruptedException e) {
                        retrievedImage = null;
                    }
                    if (tracker.isErrorID(0)) {
                        retrievedImage = null;
                        continue;
                    }
                    retries = 6;
                } catch (NullPointerException e) {
                    System.gc();
                }
            }
        }

        // When every attempt fails, the encoded message with the name is shown for about 6.25 s
        // (25 times 250 ms) and null is returned.
        if (retrievedImage == null) for (int i = 0; i < 25; i++) {
            showStatus(decodeString("\000VO2\0067\027M3\010'\027H1\010$R\001") + str + decodeString("m"));
            try {
                Thread.sleep(250L);
            } catch (InterruptedException ignored) {
            }
        }
        else {
            // A negative width means the size is not yet known, so this polls every 100 ms until
            // it is.
            while (retrievedImage.getWidth(this) < 0) {
                notifyAll();
                Thread.yield();
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                }
            }
        }
        return retrievedImage;
    }

    /**
     * Returns true for every image so updates keep coming. For the overlay, only a notification
     * whose flags are exactly FRAMEBITS marks a new frame as ready; combined flags do not.
     */
    public boolean imageUpdate(Image image, int newInfo, int imageX, int imageY, int imageWidth, int imageHeight) {
        if (image == overlay) {
            if (newInfo == ImageObserver.FRAMEBITS) imageReady = true;
            return true;
        } else return true;
    }

    /**
     * Several parameters below are parsed with Integer.valueOf and have no default, so a missing
     * or non-numeric value throws here.
     */
    public void init() {

        setLayout(null);
        addNotify();

        String rawId;
        toolkit = getToolkit();

        //get id
        if ((rawId = getParameter(decodeString(" ED8\0007D"))) == null || !rawId.startsWith(decodeString("\042YG%\012\042Z\001=\0313[D("))) {
            // A missing id, or one without the expected encoded prefix, stops here for good.
            blockForever();
        }

        String protocol = null;
        String host = null;
        // When reading the document base is refused, a fixed encoded protocol and an empty host
        // are used; an empty host counts as unlocked below.
        try {
            protocol = getDocumentBase().getProtocol();
        } catch (SecurityException e) {
            protocol = decodeString("+CU,");
        }
        try {
            host = getDocumentBase().getHost();
        } catch (SecurityException e) {
            host = "";
        }

        // Certain protocols and hosts, compared against encoded strings, unlock without any lock
        // code.
        if (protocol.equalsIgnoreCase(decodeString("%^M9")) || host.length() == 0
                || host.equalsIgnoreCase(decodeString("/XB=\005+XR("))
                || host.equals(decodeString("r\005\026rYm\007\017m")))
            unlocked = true;
        else {
            // A fixed four-character prefix is dropped here, and the same prefix is dropped from
            // each decoded entry, so both sides compare without it.
            if (host.startsWith(decodeString("4@Vr")))
                host = host.substring(4);
            //next check against lockcode
            String lockcode = getParameter(decodeString("1RF?\006'R"));
            // Lock codes longer than 10 characters are split on '+' into entries, each checked
            // against the host; any match sets unlocked.
            if (lockcode != null && !lockcode.equals("") && lockcode.length() > 10) {
                // plusCount starts at 1 because n plus signs give n + 1 entries; plusesAt holds
                // each '+' position, with the string length as the final end. Example: "ab+cd"
                // gives ends 2 and 5 and entries "ab" and "cd".
                int plusCount = 1;
                try {
                    for (int i = 0; i < lockcode.length(); i++)
                        if (lockcode.charAt(i) == '+') plusCount++;
                } catch (StringIndexOutOfBoundsException ignored) {
                }
                int[] plusesAt = new int[plusCount];
                if (plusCount == 1) plusesAt[0] = lockcode.length();
                else {
                    int plusesAtSize = 0;
                    try {
                        for (int i = 0; i < lockcode.length(); i++)
                            if (lockcode.charAt(i) == '+') plusesAt[plusesAtSize++] = i;
                    } catch (StringIndexOutOfBoundsException ignored) {
                    }
                    plusesAt[plusesAtSize] = lockcode.length();
                }
                String[] locks = new String[plusCount];
                int startLockBuffer = 0;
                int stopLockBuffer;
                for (int i = 0; i < plusCount; i++) {
                    try {
                        locks[i] = lockcode.substring(startLockBuffer, plusesAt[i]);
                    } catch (StringIndexOutOfBoundsException ignored) {
                    }
                    startLockBuffer = plusesAt[i] + 1;
                }
                // Each entry's last 8 characters are a checksum; the rest is decoded and compared
                // with the host.
                for (int i = 0; i < plusCount; i++) {
                    stopLockBuffer = locks[i].length() - 8;
                    byte[] toDecodeBuffer = new byte[stopLockBuffer];
                    byte[] checksumBuffer = new byte[8];
                    locks[i].getBytes(0, stopLockBuffer, toDecodeBuffer, 0);
                    locks[i].getBytes(stopLockBuffer, stopLockBuffer + 8, checksumBuffer, 0);
                    // Decoding shifts each letter or digit back within its own range by a rolling
                    // amount, and swaps '-' and '.'. The amount starts at length % 7, grows by
                    // length % 3 per character, and restarts at 1 once it passes 7.
                    int the_day = stopLockBuffer % 7;
                    int the_month_plus_1 = stopLockBuffer % 3;
                    for (int j = 0; j < stopLockBuffer; j++) {
                        byte cc = toDecodeBuffer[j];
                        if (cc < '0' || cc > '9') {
                            if (cc < 'A' || cc > 'Z') {
                                if ((cc >= 'a') && (cc <= 'z'))
                                    toDecodeBuffer[j] = wrapChannel((cc), the_day, 'a', 'z');
                                else if (cc == '-') toDecodeBuffer[j] = '.';
                                else if (cc == '.') toDecodeBuffer[j] = '-';
                            } else toDecodeBuffer[j] = wrapChannel((cc), the_day, 'A', 'Z');
                        } else toDecodeBuffer[j] = wrapChannel((cc), the_day, '0', '9');

                        if ((the_day += the_month_plus_1) > 7) the_day = 1;
                    }
                    //checksum
                    int checksum_odd = 0;
                    int checksum_even = 0;
                    // The first four checksum characters are offset by 0x34 and the last four by
                    // 0x37, then compared with the zero-padded four-digit sums of the decoded
                    // bytes at even and odd positions.
                    for (int k = 0; k < 4; k++) checksumBuffer[k] -= 0x34;
                    for (int k = 4; k < 8; k++) checksumBuffer[k] -= 0x37;
                    for (int k = 0; k < stopLockBuffer; k += 2) checksum_odd += toDecodeBuffer[k];
                    for (int k = 1; k < stopLockBuffer; k += 2) checksum_even += toDecodeBuffer[k];
                    String checksum_odd_string = String.valueOf(checksum_odd);
                    String checksum_even_string = String.valueOf(checksum_even);
                    while (checksum_odd_string.length() < 4) checksum_odd_string = "0" + checksum_odd_string;
                    while (checksum_even_string.length() < 4) checksum_even_string = "0" + checksum_even_string;
                    byte[] me_too = new byte[8];
                    checksum_odd_string.getBytes(0, 4, me_too, 0);
                    checksum_even_string.getBytes(0, 4, me_too, 4);
                    // Only an entry whose checksum matches is compared with the host,
                    // case-insensitively after the prefix is dropped.
                    if ((new String(me_too, 0)).equals(new String(checksumBuffer, 0))) {
                        String decodedCode = new String(toDecodeBuffer, 0);
                        String truncatedCode = null;
                        if (decodedCode.startsWith(decodeString("4@Vr")))
                            truncatedCode = decodedCode.substring(4);
                        else truncatedCode = decodedCode;
                        if (host.equalsIgnoreCase(truncatedCode)) unlocked = true;
                    }
                }
            }
        }

        // link target
        String url_param;
        // A relative link is resolved against the document base; a malformed one leaves no link.
        if ((url_param = getParameter(decodeString("/^O7"))) != null && !url_param.equalsIgnoreCase("")) {
            try {
                linkUrl = new URL(getDocumentBase(), url_param);
            } catch (MalformedURLException e) {
                linkUrl = null;
            }
        }

        // new window?
        if (getParameter(decodeString("-RV+\000-SN+")).equalsIgnoreCase(decodeString(":RR"))) newWindowLinks = true;

        // Extra milliseconds that throttle adds to every frame; defaults to 0.
        delayText = getParameter(decodeString("'RM=\020"));
        if (delayText == null) delayText = "0";
        delayMs = Integer.valueOf(delayText).intValue();

        // determine our frame object
        Container parent = getParent();

        while (!(parent instanceof Frame)) parent = parent.getParent();

        // The loop above climbs the container tree to the enclosing Frame, whose cursor is set
        // during loading and on hover.
        frame = (Frame) parent;

        frame.setCursor(Frame.WAIT_CURSOR);

        // overlay image
        String overlay_string = null;
        // The overlay is loaded here during init; its position parameters are read, defaulting to
        // 0, only when the image was found.
        if ((overlay_string = getParameter(decodeString(",AD.\005\042N"))) != null && !overlay_string.equalsIgnoreCase("")) {
            overlay = loadImage(overlay_string);
            if (overlay != null) {
                String overlay_X = getParameter(decodeString(",AD.\005\042NY"));
                if (overlay_X == null) overlay_X = "0";
                overlayX = Integer.valueOf(overlay_X).intValue();
                String overlay_Y = getParameter(decodeString(",AD.\005\042NX"));
                if (overlay_Y == null) overlay_Y = "0";
                overlayY = Integer.valueOf(overlay_Y).intValue();
            }
        }

        scaleText = getParameter(decodeString("0T@0\014"));
        if (scaleText == null) scaleText = "1";
        statusText = getParameter(decodeString("0C@(\0340ZR;"));

        sourceName = getParameter(decodeString("*Z@;\014"));
        levelsText = getParameter(decodeString("/RW9\0050"));
        if (levelsText == null) levelsText = "1";
        scale = Integer.valueOf(scaleText).intValue();
        levels = Integer.valueOf(levelsText).intValue();
        // The hold time is given in seconds and stored in milliseconds, so 5 becomes 5000.
        holdMillis = 1000 * Integer.valueOf(getParameter(decodeString("+XM8"))).intValue();
        gcText = getParameter(decodeString("$TG.\010.RR"));
        priorityText = getParameter(decodeString("3EH3\033*CX"));

        // get reverse parameter
        reverseText = getParameter(decodeString("1RW9\0330R"));
        if (reverseText == null) reverse = false;
        else reverse = reverseText.equalsIgnoreCase(decodeString(":RR"));

        // With gcInterval 0, frameCounter is pre-incremented from 1 upward and never matches, so
        // run never collects; negative values are raised to 0.
        gcInterval = Integer.valueOf(gcText).intValue();
        threadPriority = Integer.valueOf(priorityText).intValue();
        if (gcInterval < 0) gcInterval = 0; // *must* be >= 0;
        // Clamped to the Thread priority range so that setPriority in run accepts it.
        if (threadPriority > Thread.MAX_PRIORITY) threadPriority = Thread.MAX_PRIORITY;
        else if (threadPriority < Thread.MIN_PRIORITY) threadPriority = Thread.MIN_PRIORITY;

        // get scale
        if (scale > 8) scale = 8;
        else if (scale < 1) scale = 1;

        // get levels
        if (levels > 255) levels = 255;
        else if (levels < 1) levels = 1;

        // compute scaled pixel array dimensions
        bufferCols = size().width / scale;
        rows = size().height / scale;
        bufferWidth = bufferCols * scale;
        bufferHeight = rows * scale;
        // pixelCount sizes every per-pixel array below and bounds every per-pixel loop.
        pixelCount = bufferCols * rows;

        // create pixel and color arrays, width and height are fixed
        pixels = new int[pixelCount];
        redA = new int[pixelCount];
        greenA = new int[pixelCount];
        blueA = new int[pixelCount];
        redB = new int[pixelCount];
        greenB = new int[pixelCount];
        blueB = new int[pixelCount];
        savedPixels = new int[pixelCount];

        // load source image colors
        loadSourceColors();

        // initialize counter and compute color steps
        initFade(255 / levels);

        // create the scaled image
        try {
            // Retried once on NoSuchMethodError, like loadImage.
            initProducer();
        } catch (NoSuchMethodError ignored) {
            initProducer();
        }
        // The offscreen buffer at display size receives the scaled frame and the overlay, then is
        // copied to the screen in one draw.
        buffer = createImage(bufferWidth, bufferHeight);
        bufferGraphics = buffer.getGraphics();

        // Without unlock, a hidden warning window is prepared for mouseDown to show.
        if (!unlocked) {
            Label littleLabel;
            (warningWindow = new Lware(getAppletContext(),
                    (littleLabel = new Label(decodeString("\027_H/I\042GQ0\0147\027H/I-XU|\033&PH/\035&ED8I%XS|\035+^R|\032*CDr"))))).setTitle(decodeString("\026YS9\016*DU9\033&S"));
            warningWindow.hide();
        }

    }

    /**
     * Uses MemoryImageSource in animated full-buffer mode when a system property does not start
     * with an encoded prefix and the needed methods exist; otherwise it falls back to the anfy
     * producer over the same pixels array. Both paths use a 24-bit RGB model without alpha,
     * matching the packed ints the fades write.
     */
    void initProducer() {
        // The source wraps pixels directly, so the fades' writes appear on the next newPixels or
        // startProduction.
        memorySource = new MemoryImageSource(bufferCols, rows, new DirectColorModel(24, 0xFF0000, 0xFF00, 0xFF), pixels, 0, bufferCols);
        String runtime = null;
        try {
            runtime = System.getProperty(decodeString(")VW=G5RS/\000,Y"));
        } catch (SecurityException ignored) {
            runtime = decodeString("6YJ2\0064Y");
        }
        if (!runtime.startsWith(decodeString("r\031\021"))) try {
            memorySource.setAnimated(true);
            memorySource.setFullBufferUpdates(true);
            frameImage = createImage(memorySource);
            memorySource.newPixels();
            animated = true;
        } catch (NoSuchMethodError e) {
            animated = false;
        }
        if (!animated) {
            memorySource = null;
            producer = new anfy(bufferCols, rows, new DirectColorModel(24, 0xFF0000, 0xFF00, 0xFF), pixels, 0, bufferCols);
            frameImage = createImage(producer);
        }
    }

    // start offset of each pixel's fade for the current transition pattern
    void computeOffsets() {
        // Offsets are zero or negative; a pixel with offset -k starts fading k frames after phase
        // 0. Mode 0 example: with 100 columns, column 10 and column 90 both give -5, column 0
        // gives 0 and column 50 gives -25, so the edges lead and the centre follows.
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < bufferCols; col++) {
                int x = col - bufferCols / 2;
                int y = row - rows / 2;
                switch (mode) {
                    case 0:
                        offsets[row * bufferCols + col] = (short) -(((col < bufferCols / 2) ? col : bufferCols - col) / 2);
                        break;
                    case 1:
                        // Mode 1 uses half the distance from the centre, so x 30 and y 40 give -25
                        // and the fade spreads outward in rings.
                        offsets[row * bufferCols + col] = (short) (-Math.sqrt(x * x + y * y) / 2.0);
                        break;
                    case 2:
                        // Mode 2 draws a new random delay of 0 to 54 frames for each pixel on
                        // every call.
                        offsets[row * bufferCols + col] = (short) (-Math.random() * 55.0);
                        break;
                    case 3:
                        offsets[row * bufferCols + col] = 0;
                        break;
                    case 4:
                        offsets[row * bufferCols + col] = (short) (-row / 3);
                        break;
                    case 5:
                        offsets[row * bufferCols + col] = (short) (-col / 10);
                        break;
                    case 6:
                        offsets[row * bufferCols + col] = (short) (-(row + col) / 5);
                        break;
                    case 7:
                        offsets[row * bufferCols + col] = (short) -((row < rows / 2 ? row : rows - row) / 2);
                        break;
                    case 9:
                        offsets[row * bufferCols + col] = (short) (-col / 3);
                        break;
                    // Modes 8 and 10 fall through here and leave offsets as the previous pattern
                    // set them.
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Loads the first copy of the source image, retrying every 500 ms until the tracker reports no
     * error, then splits it into the B tables and copies them to A, so the first fade runs between
     * identical images.
     */
    private final synchronized boolean loadSourceColors() {
        sourceImage = getImage(getDocumentBase(), sourceName);
        int id = 0;
        MediaTracker tracker = new MediaTracker(this);
        boolean tracking;
        try {
            tracker.addImage(sourceImage, id);
            tracker.waitForID(id);
            tracking = true;
        } catch (InterruptedException e) {
            tracking = false;
        }
        if (tracker.isErrorID(id)) tracking = false;
        while (!tracking) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            sourceImage.flush();
            try {
                tracker.addImage(sourceImage, id);
                tracker.waitForID(id);
                tracking = true;
            } catch (InterruptedException e) {
                tracking = false;
            }
            if (tracker.isErrorID(id)) tracking = false;
        }
        // get the pixels from the source image.
        if (!grabPixels(sourceImage, pixels)) return false;
        // separate into red, green, and blue

        int[] colorTable = redB;
        int[] greenTable = greenB;
        int[] blueTable = blueB;

        // Each channel is extracted and moved to bits 16 to 23, so 0x336699 gives red 0x330000,
        // green 0x660000 and blue 0x990000.
        for (int i = 0; i < pixelCount; i++) {
            int color = pixels[i];
            colorTable[i] = ((color >> 16) & 0xFF) << 16;
            greenTable[i] = (((color >> 8) & 0xFF)) << 16;
            blueTable[i] = ((color & 0xFF)) << 16;
        }
        try {
            System.arraycopy(colorTable, 0, redA, 0, pixelCount);
            System.arraycopy(greenTable, 0, greenA, 0, pixelCount);
            System.arraycopy(blueTable, 0, blueA, 0, pixelCount);
        } catch (ArrayIndexOutOfBoundsException e) {
        } catch (ArrayStoreException e) {
        }
        return true;
    }

    /**
     * Flushes the cached source image so the tracker fetches it again, grabs it into savedPixels
     * and writes it into the next fade target: B when toggle is false, A when true. On failure it
     * returns false, the target set keeps its previous colors, and advance proceeds without
     * checking the result.
     */
    private final synchronized boolean loadTargetColors() {
        sourceImage.flush();
        MediaTracker tracker;
        try {
            (tracker = new MediaTracker(this)).addImage(sourceImage, 0);
            tracker.waitForID(0);
        } catch (InterruptedException e) {
            return false;
        }
        if (tracker.isErrorID(0)) return false;
        int[] pixels = savedPixels;
        if (!grabPixels(sourceImage, pixels)) return false;
        System.gc();
        int[] colorTable = null;
        int[] greenTable = null;
        int[] blueTable = null;
        if (!toggle) {
            colorTable = redB;
            greenTable = greenB;
            blueTable = blueB;
        } else {
            colorTable = redA;
            greenTable = greenA;
            blueTable = blueA;
        }
        int steps = pixelCount;
        for (int i = 0; i < steps; i++) {
            int color = pixels[i];

            colorTable[i] = ((color >> 16) & 0xFF) << 16;
            greenTable[i] = ((((color >> 8) & 0xFF)) << 16);
            blueTable[i] = (((color & 0xFF)) << 16);
        }
        return true;
    }

    /**
     * A click shows the warning window when not unlocked; otherwise it opens the link, in the
     * frame named by a parameter when new-window mode is on.
     */
    public final boolean mouseDown(Event e, int x, int y) {
        if (!unlocked) {
            warningWindow.show();
            warningWindow.toFront();
            warningWindow.requestFocus();
        } else if (linkUrl != null) {
            if (newWindowLinks)
                getAppletContext().showDocument(linkUrl, getParameter(decodeString("7VS;\0147")));
            else
                getAppletContext().showDocument(linkUrl);
        }
        return true;
    }

    /**
     * Setting hovering lets advance keep the cursor right during its hold wait.
     */
    public final boolean mouseEnter(Event e, int x, int y) {
        if (linkUrl != null) frame.setCursor(Frame.HAND_CURSOR);
        else frame.setCursor(Frame.DEFAULT_CURSOR);
        hovering = true;
        showStatus(statusText);
        return true;
    }

    public final boolean mouseExit(Event e, int x, int y) {
        hovering = false;
        showStatus("");
        return true;
    }

    public final boolean mouseMove(Event e, int x, int y) {
        showStatus(statusText);
        return true;
    }

    /**
     * Grabs the top-left bufferCols by rows pixels into the array and returns true even when the
     * grab is interrupted.
     */
    private boolean grabPixels(Image image, int[] pixels) {
        PixelGrabber pixelGrabber = new PixelGrabber(image, 0, 0, bufferCols, rows, pixels, 0, bufferCols);
        try {
            pixelGrabber.grabPixels();
        } catch (InterruptedException e) {
        }
        return true;
    }

    /**
     * Repeats the run loop's drawing so a repaint shows the current frame; nothing is drawn until
     * the producer's image exists.
     */
    public final void paint(Graphics g) {
        if (frameImage != null) {
            if (scale == 1) bufferGraphics.drawImage(frameImage, 0, 0, this);
            else {
                waitForScaled();
                bufferGraphics.drawImage(frameImage, 0, 0, bufferWidth, bufferHeight, this);
            }

            if (overlay != null) drawOverlay();

            // display new buffered image
            g.drawImage(buffer, 0, 0, this);
        }
    }

    /**
     * Once loaded, waits in 8 ms sleeps until imageUpdate flags a new overlay frame or the overlay
     * is complete, then clears the flag so the next call waits for the next frame.
     */
    public synchronized void drawOverlay() {
        if (loaded) {
            notifyAll();
            // wait for the next frame, unless the animation is over
            while (!imageReady && (checkImage(overlay, this) & ALLBITS) == 0) {
                Thread.yield();
                try {
                    Thread.sleep(8);
                } catch (InterruptedException e) {
                }
            }
            imageReady = false;
        }

        bufferGraphics.drawImage(overlay, overlayX, overlayY, this);
    }

    /**
     * Starts scaling the frame to the buffer size and spins until checkImage reports a frame,
     * completion, error or abort, so the following drawImage works from a finished scaled image.
     */
    public synchronized void waitForScaled() {
        int imageInfo = 0;
        prepareImage(frameImage, bufferWidth, bufferHeight, this);
        notifyAll();
        // wait until the scaled image is done, failed or aborted
        while ((imageInfo & (FRAMEBITS | ALLBITS | ERROR | ABORT)) == 0) {
            Thread.yield();
            imageInfo = checkImage(frameImage, bufferWidth, bufferHeight, this);
        }
    }

    /**
     * Pushes the current pixels to consumers: newPixels in animated mode, or a full restart of
     * production otherwise.
     */
    public final void produceFrame() {
        try {
            if (animated) memorySource.newPixels();
            else producer.startProduction(producer.getConsumer());
        } catch (NoSuchMethodError e) {
        }
    }

    /**
     * Body of the animation thread; stop ends the loop by setting thread to null.
     */
    public void run() {
        thread.setPriority(threadPriority);
        showStatus("");

        lastFrameTime = System.currentTimeMillis();
        // The first refetch comes once the initial fade between the two identical copies ends and
        // this deadline passes.
        nextSwitchTime = System.currentTimeMillis() + holdMillis;
        needsAdvance = false;

        System.gc();
        try {
            produceFrame();
        } catch (NoSuchMethodError e) {
        }
        repaint();
        Graphics g = getGraphics();
        // The overlay frame wait in drawOverlay is turned on only if a frame arrived during
        // awaitOverlay.
        if (overlay != null && !loaded) loaded = awaitOverlay();
        if (linkUrl != null) frame.setCursor(Frame.HAND_CURSOR);
        else frame.setCursor(Frame.DEFAULT_CURSOR);
        while (thread != null) {
            advance();

            // With gcInterval n, a collection runs every n frames.
            if (++frameCounter == gcInterval) {
                System.gc();
                frameCounter = 0;
            }

            // create frame, display, and throttle
            try {
                produceFrame();
            } catch (NoSuchMethodError e) {
            }

            if (scale == 1) bufferGraphics.drawImage(frameImage, 0, 0, this);
            else {
                waitForScaled();
                bufferGraphics.drawImage(frameImage, 0, 0, bufferWidth, bufferHeight, this);
            }

            if (overlay != null) drawOverlay();
            // Draws straight to a Graphics taken once before the loop, rather than going through
            // repaint.
            g.drawImage(buffer, 0, 0, this);
            throttle();
        }
    }

    /**
     * Shifts a character code back by the_day within channel_start to channel_end, wrapping to the
     * end. Example: 'b' with shift 3 in 'a'..'z' gives 98 - 3 = 95, below 97, so the result is 122
     * - (97 - 95 - 1) = 121, 'y'.
     */
    byte wrapChannel(int smudge, int the_day, int channel_start, int channel_end) {
        smudge -= the_day;
        if (smudge >= channel_start) return (byte) smudge;
        else return (byte) (channel_end - (channel_start - smudge - 1));
    }

    /**
     * The per-frame step for each channel is (target - start) / fadeSteps, with integer division
     * truncating toward zero, so after fadeSteps frames a value can fall slightly short of the
     * target. Example: red 200 to 100 over 32 steps gives (6553600 - 13107200) / 32 = -204800, or
     * -3.125 per frame.
     */
    void computeDeltas(int targetSetA, int targetSetB) {
        int[] colorTableA = null, greenTableA = null, blueTableA = null;
        int[] colorTableB = null, greenTableB = null, blueTableB = null;
        if (targetSetA == 0) {
            colorTableA = redA;
            greenTableA = greenA;
            blueTableA = blueA;
        } else if (targetSetA == 1) {
            colorTableA = redB;
            greenTableA = greenB;
            blueTableA = blueB;
        }
        if (targetSetB == 0) {
            colorTableB = redA;
            greenTableB = greenA;
            blueTableB = blueA;
        } else if (targetSetB == 1) {
            colorTableB = redB;
            greenTableB = greenB;
            blueTableB = blueB;
        }

        int[] colorStepTable = redStep;
        int[] greenStepTable = greenStep;
        int[] blueStepTable = blueStep;

        int steps = pixelCount;

        for (int i = 0; i < steps; i++) {
            colorStepTable[i] = (colorTableB[i] - colorTableA[i]) / fadeSteps;
            greenStepTable[i] = (greenTableB[i] - greenTableA[i]) / fadeSteps;
            blueStepTable[i] = (blueTableB[i] - blueTableA[i]) / fadeSteps;
        }
    }

    /**
     * Allocates the step tables and, in reverse mode, the offset and packed pixel arrays, then
     * sets up the first fade from A to B; it must run after the channel tables are loaded.
     */
    void initFade(int steps) {
        redStep = new int[pixelCount];
        greenStep = new int[pixelCount];
        blueStep = new int[pixelCount];

        fadeSteps = steps;

        if (reverse) {
            offsets = new int[pixelCount];
            prevPixels = new int[pixelCount];
            nextPixels = new int[pixelCount];

            computeOffsets();
            packColors(0, 1);
        }
        computeDeltas(0, 1);
    }

    /**
     * Packs set A into prevPixels and set B into nextPixels as 0xRRGGBB; red is already in place,
     * green shifts right 8 and blue right 16.
     */
    void packColors(int pixelsSourceA, int pixelsSourceB) {
        int[] targetPixelsA = null;
        int[] targetPixelsB = null;
        int[] colorTableA = null, greenTableA = null, blueTableA = null;
        int[] colorTableB = null, greenTableB = null, blueTableB = null;

        if (pixelsSourceA == 0) {
            colorTableA = redA;
            greenTableA = greenA;
            blueTableA = blueA;
        } else if (pixelsSourceA == 1) {
            colorTableA = redB;
            greenTableA = greenB;
            blueTableA = blueB;
        }
        if (pixelsSourceB == 0) {
            colorTableB = redA;
            greenTableB = greenA;
            blueTableB = blueA;
        } else if (pixelsSourceB == 1) {
            colorTableB = redB;
            greenTableB = greenB;
            blueTableB = blueB;
        }

        targetPixelsA = prevPixels;
        targetPixelsB = nextPixels;

        int steps = pixelCount;

        for (int i = 0; i < steps; i++) {
            targetPixelsB[i] = colorTableB[i] | (greenTableB[i] >> 8) | (blueTableB[i] >> 16);
            targetPixelsA[i] = colorTableA[i] | (greenTableA[i] >> 8) | (blueTableA[i] >> 16);
        }
    }

    /**
     * Starts only one animation thread; calling start again while thread is set does nothing.
     */
    public void start() {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * Clearing thread is what ends run's loop if the thread keeps running.
     */
    public void stop() {
        if (thread != null && thread.isAlive()) thread.stop();
        thread = null;
    }

    /**
     * Fades every pixel together from the given start set, one phase step per call. Trace: with
     * fadeSteps 31 it draws phases 0 to 31, 32 frames, and the increment to 32 sets needsAdvance.
     */
    void applyPhase(int sourceSet) {
        int[] colorTable = null, greenTable = null, blueTable = null;
        if (sourceSet == 0) {
            colorTable = redA;
            greenTable = greenA;
            blueTable = blueA;
        } else if (sourceSet == 1) {
            colorTable = redB;
            greenTable = greenB;
            blueTable = blueB;
        }
        int[] colorStepTable = redStep;
        int[] greenStepTable = greenStep;
        int[] blueStepTable = blueStep;
        int[] targetPixels = pixels;
        int gradientPos = phase;

        int steps = pixelCount;
        for (int i = 0; i < steps; i++)
            targetPixels[i] = (colorTable[i] + colorStepTable[i] * gradientPos) & 0x00FF0000 | (((greenTable[i] + greenStepTable[i] * gradientPos) >> 16) << 8) | ((blueTable[i] + blueStepTable[i] * gradientPos) >> 16);
        phase++;
        if (phase > fadeSteps) needsAdvance = true;
    }

    /**
     * Skips the background clear that the default update performs before painting.
     */
    public final void update(Graphics g) {
        paint(g);
    }

    /**
     * Keeps frames at least 10 ms apart, sleeping at least 1 ms, then adds delayMs. Example: 4 ms
     * since the last frame means a 6 ms sleep, then delayMs.
     */
    public synchronized void throttle() {
        Thread.yield();
        toolkit.sync();
        long f_delay = (10 - (System.currentTimeMillis() - lastFrameTime));
        if (f_delay > 0) try {
            Thread.sleep(f_delay);
        } catch (InterruptedException e) {
        }
        else try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
        }
        lastFrameTime = System.currentTimeMillis();
        try {
            Thread.sleep(delayMs);
        } catch (InterruptedException e) {
        }
    }

    // XOR each character with a repeating five-value key
    static private String decodeString(String string) {
        // Each character is XORed with the key for offset % 5, so offset 7 uses 33, and applying
        // the same operation again restores the input. The do-while handles index 0 before testing
        // the size, so the input must be non-empty.
        char buffer[] = string.toCharArray();
        int size = buffer.length;
        int offset = 0;
        do {
            int key;
            switch (offset % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 105;
                    break;
            }
            buffer[offset] = (char) (key ^ buffer[offset]);
        } while (++offset != size);
        return new String(buffer);
    }


}
