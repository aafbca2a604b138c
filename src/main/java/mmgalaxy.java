/**
 * Renders a rotating cloud of 3D points into the host's shared pixel buffer. prep_back must run
 * first: it stores the host, reads the settings through host.getParameter and builds the point
 * set. Each animate call then prepares the buffer by copying the background, halving it or running
 * the fire pass, optionally blurs it, rotates and projects every point into screenCoords, and
 * splats each point as a small glow. animate2 optionally adds the host's back colour afterwards.
 * All passes edit host.pixels in place, and the three rotation angles advance after every animate
 * call.
 */
class mmgalaxy implements morphmenub
{
	morphmenu	host;
	float angleX;
	float angleY;
	float angleZ;
	int mode;
	int shape = 1;
	int blurEnabled;
	int fadeEnabled;
	float[] points;
	int pointCount = 4800;
	int[] screenCoords;
	int color;

	int blueDecay;
	int greenDecay;
	int redDecay;
	int viewDistance = 400;


    public final void animate()
	{
		if(mode==0)
		System.arraycopy(host.background,0,host.pixels,0,host.pixelCount);
	else if (mode == 1)
	{
		int[] pixels = host.pixels;
		int count = host.screenWidth*host.screenHeight;
		// Masking each channel's low bit before the shift stops bits spilling into the next
		// channel, so every channel halves: 0x80FF40 becomes 0x407F20.
		for(int j = 0; j<count; j++) pixels[j] = (pixels[j]&0xfefefe)>>>1; ////////// screen decay

	}else if(mode == 2) screen_fire();  //// screen fire
	s_filter();
	projectPoints();
	drawPoints();

	angleX += .08;
	angleY += .04;
	angleZ += .03;
    }

	public final void animate2()
	{
		if(fadeEnabled == 1)
		{
			int[] pixels = host.pixels;
			int backColor = host.backColor;
			int count = host.pixelCount;

			// per-channel saturating add of the back colour
			for(int k = 0; k<count; k++)
			{
				int sum = (pixels[k]&0xfefefe)+(backColor&0xfefefe);
				
				// A carry bit at position 8, 16 or 24 marks a channel that passed 0xFF.
				// Subtracting the carry shifted down turns it into eight one-bits, so the OR
				// clamps that channel: blue 0xFE+0x04 gives 0x102, and the OR makes the low byte
				// 0xFF.
				int carry = sum&0x1010100;
				pixels[k] = sum|(carry-(carry>>8));
			}
		}
    }


	mmgalaxy() { }

    public void prep_back(morphmenu host)
	{
		this.host = host;
		// Parameter names and their expected values pass through decodeString. The colour is
		// parsed as hex and the decays as decimal. Any unmatched value gives shape 0, mode 0, and
		// blur or fade off.
		color = Integer.valueOf(this.host.getParameter(decodeString("$iSt<")), 16).intValue();
		shape = this.host.getParameter(decodeString("4n^k+")).equals(decodeString(" gSz6>")) ? 1 : 0;
		mode = this.host.getParameter(decodeString("*i[~")).equals(decodeString("!oM~")) ? 2 : this.host.getParameter(decodeString("*i[~")).equals(decodeString("#c\134z7")) ? 1 : 0;
		redDecay = Integer.valueOf(this.host.getParameter(decodeString("5c[\177+$gF"))).intValue();
		greenDecay = Integer.valueOf(this.host.getParameter(decodeString(" tZ~ #c\134z7"))).intValue();
		blueDecay = Integer.valueOf(this.host.getParameter(decodeString("%jJ~*\042e^b"))).intValue();
		blurEnabled = this.host.getParameter(decodeString("%jJi")).equals(decodeString(">cL")) ? 1 : 0;
		fadeEnabled = this.host.getParameter(decodeString("!g[~")).equals(decodeString(">cL")) ? 1 : 0;

		// Two screen ints and three floats are stored per point.
		screenCoords = new int[pointCount * 2];
		points = new float[pointCount * 3];
		int j = 0;
		double radius;
		double angle;
		double radius2;
		double t;

		if (shape == 0)
		{
			for (int k = 0; k < pointCount; k++)
			{
				// Radius is uniform rather than volume-weighted, so the ball is denser near its
				// centre.
				radius = 200.0 * Math.random();
				t = 2 * Math.PI * Math.random();
				angle = Math.PI * Math.random() - Math.PI / 2;
				points[j++] = (float) (radius * Math.cos(angle) * Math.cos(t));
				points[j++] = (float) (radius * Math.cos(angle) * Math.sin(t));
				points[j++] = (float) (radius * Math.sin(angle));
			}

		}
		else if (shape == 1)
		{
			// Each iteration writes one xyz triple into each of three bands of pointCount floats,
			// so each band gets a third of the points. The middle band is a flat ring of radius
			// 170 to 180. A negative radius puts a point on the opposite side of its ring.
			for (int l = 0; l < pointCount / 3; l++)
			{
				if (Math.random() > .5)
					radius = 100 + 10 * Math.random();
				else
					radius = -(220 + 10 * Math.random());
				radius2 = 170 + 10 * Math.random();
				t = 200 + 10 * Math.random();
				angle = 2 * Math.PI * Math.random();
				points[j] = (float) (radius * Math.cos(angle));
				points[pointCount + j] = (float) (radius2 * Math.cos(angle));
				points[2 * pointCount + j++] = (float) (t * Math.cos(angle));
				points[j] = (float) (radius * Math.sin(angle));
				points[pointCount + j] = (float) (radius2 * Math.sin(angle));
				points[2 * pointCount + j++] = (float) (t * Math.sin(angle));
				points[j] = (float) (radius * Math.sin(angle));
				points[pointCount + j] = 0;
				points[2 * pointCount + j++] = (float) (t * Math.cos(angle));
			}

		}
	}

	final void drawPoints()
	{
		// The 2-pixel margin keeps the 5x5 splat inside the buffer.
		int maxX = host.screenWidth-2;
		int maxY = host.screenHeight-2;
		int[] pixels = host.pixels;
		int w = host.screenWidth;
		int index = 0;
		while (index < pointCount*2)
		{
			int x = screenCoords[index++];
			int y = screenCoords[index++];

			int pos = x + y * w;
			int c = color;
			int half = (c&0xfefefe)>>>1;
			int quarter = (half&0xfefefe)>>>1;
			int eighth = (quarter&0xfefefe)>>>1;

			if (x >= 2 && x<maxX && y>=2 && y<maxY)
			{

				// A neighbour is brightened only while its red channel is under a limit, and the
				// limit rises with distance. The centre takes the full colour only while red is
				// below 0x82.
				if ((pixels[pos] & 0x00FF0000) >> 16  < 0x0082)
					pixels[pos] += c;
				if ((pixels[pos+1] & 0x00FF0000) >> 16 < 0x008D)
					pixels[pos+1] += half;
				if ((pixels[pos-1] & 0x00FF0000) >> 16 < 0x008D)
					pixels[pos-1] += half;
				if ((pixels[pos+w] & 0x00FF0000) >> 16< 0x008D)
					pixels[pos+w] += half;
				if ((pixels[pos-w] & 0x00FF0000) >> 16< 0x008D)
					pixels[pos-w] += half;
				if ((pixels[pos-2] & 0x00FF0000) >> 16< 0x00CB)
					pixels[pos-2] += quarter;
				if ((pixels[pos+2] & 0x00FF0000) >> 16< 0x00CB)
					pixels[pos+2] += quarter;
				if ((pixels[pos-w-w] & 0x00FF0000) >> 16< 0x00CB)
					pixels[pos-w-w] += quarter;
				if ((pixels[pos+w+w] & 0x00FF0000) >> 16< 0x00CB)
					pixels[pos+w+w] += quarter;
				if ((pixels[pos+w+1] & 0x00FF0000) >> 16< 0x00DB)
					pixels[pos+w+1] += eighth;
				if ((pixels[pos+w-1] & 0x00FF0000) >> 16< 0x00DB)
					pixels[pos+w-1] += eighth;
				if ((pixels[pos-w+1] & 0x00FF0000) >> 16< 0x00DB)
					pixels[pos-w+1] += eighth;
				if ((pixels[pos-w-1] & 0x00FF0000) >> 16< 0x00DB)
					pixels[pos-w-1] += eighth;

				pixels[pos-w-1] += eighth;
			}
		}
	}

	final void projectPoints()
	{
		int remaining = pointCount;
		float x = 0;
		float y = 0;
		float z = 0;
		int src = 0;
		int dst = 0;
		float sinX = (float) Math.sin(angleX);
		float cosX = (float) Math.cos(angleX);
		float sinY = (float) Math.sin(angleY);
		float cosY = (float) Math.cos(angleY);
		float sinZ = (float) Math.sin(angleZ);
		float cosZ = (float) Math.cos(angleZ);
		float sinXsinZ = sinX * sinZ;
		float sinXcosZ = sinX * cosZ;
		// rotation matrix rows
		float m00 = (sinXsinZ * sinY + cosZ * cosY);
		float m01 = (sinXcosZ * sinY - sinZ * cosY);
		float m02 = sinY * cosX;
		float m10 = sinZ * cosX;
		float m11 = cosZ * cosX;
		float m12 = -sinX;
		float m20 = (sinXsinZ * cosY - cosZ * sinY);
		float m21 = (sinZ * sinY + sinXcosZ * cosY);
		float m22 = cosX * cosY;
		// The scale is 256 at 320x200 and grows with the screen: a width of 640 gives 512.
		float scaleX = (float) ((host.screenWidth / 320.0) * 256);
		float scaleY = (float) ((host.screenHeight / 200.0) * 256);
		float centerX = host.screenWidth / 2;
		float centerY = host.screenHeight / 2;
		do
		{
			x = points[src++];
			y = points[src++];
			z = points[src++];
			float px = x * m00 + y * m01 + z * m02;
			float py = x * m10 + y * m11 + z * m12;
			// Generated points lie within about 330 units of the origin. Adding viewDistance 400
			// therefore keeps depth positive.
			int depth = (int) (x * m20 + y * m21 + z * m22) + viewDistance;
			screenCoords[dst++] = (int) (px * (scaleX / depth) + centerX);
			screenCoords[dst++] = (int) (py * (scaleY / depth) + centerY);
		}
		while (--remaining > 0);
	}

    public void s_filter()
	{
		int[] pixels = host.pixels;
		int w = host.screenWidth;
		int h = host.screenHeight;

		// i starts at row 1, column 1. The i+=2 after each row skips that row's last column and
		// the next row's first column.
		int i = w+1;
		if(blurEnabled == 1)
		{
			for(int y=1; y<h-1; y++)
					{
							for(int x=1; x<w-1; x++)
							{
							   // Half of the pixel plus an eighth of each of its four neighbours
							   // keeps the brightness about level. Because this runs in place, the
							   // left and upper neighbours have already been filtered.
							   pixels[i]=((pixels[i  ]&0xfefefe)>>>1)+
									  ((pixels[i+1]&0xf8f8f8)>>>3)+
									  ((pixels[i-1]&0xf8f8f8)>>>3)+
									  ((pixels[i+w]&0xf8f8f8)>>>3)+
									  ((pixels[i-w]&0xf8f8f8)>>>3);
								i++;
							}
							i+=2;
					}

		}
	}

	public void screen_fire()
	{
		int[] pixels = host.pixels;
		int w = host.screenWidth;
		int h = host.screenHeight;
		int ww = w*h;
		int backColor = host.backColor;
		int r=0;
		int g=0;
		int b=0;
		int rp=0;
		int black=0;

			// The bottom row is cleared first, so the fire reads it as black.
			for(int x=0; x < w; x++)
				pixels[ww-w+x]=black;

			// Each pixel from row 1 down is decayed and copied one row up, which makes the image
			// rise.
			for(int y=1; y<h; y++)
			{
				for(int x=0; x<w; x++)
				{

					int i=(y*w+x);
					int rgb=pixels[i];
						r=(rgb>>16)&255;
						g=(rgb>>8)&255;
						b=rgb&255;
						rp = (int)(30*host.rand());

						// A channel drops by rp times its decay only if the result stays
						// non-negative. Otherwise it is left unchanged.
						if (r>=rp*redDecay)  r=r-rp*(redDecay);
						if (g>=rp*greenDecay)  g=g-rp*(greenDecay);
						if (b>=rp*blueDecay)  b=b-rp*(blueDecay);

						// A pixel that decays to black paints backColor above it instead. From the
						// bottom row nothing is written in that case.
						if (r==0 && g==0 && b==0)
						{
							if (y!=h-1)
								pixels[i-w]=backColor;
						}
						else pixels[i-w]=(r<<16|g<<8|b);

				}
			}

	}

	// XORs each character with a repeating five-value key
	private static String decodeString(String s)
	{
		char ac[] = s.toCharArray();
		int length = ac.length;
		int pos = 0;
		do
		{
			int key;
			switch (pos % 5)
			{
				case 0: key = 71; break;
				case 1: key = 6; break;
				case 2: key = 63; break;
				case 3: key = 27; break;
				default: key = 78; break;
			}
			// XOR with the same key again restores the input.
			ac[pos] = (char)(ac[pos] ^ key);
			pos++;
		} while(pos != length);
		return new String(ac);
	}

}
