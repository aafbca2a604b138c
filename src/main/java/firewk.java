/*
 * Animates one firework. setBurst stores the parameters, and launch puts every spark at a random
 * point with velocities from a generator seeded by seed. Each draw call then moves every spark one
 * frame and paints it in a colour that darkens with age, until the firework turns idle again. With
 * the same seed the spray pattern repeats, while the position and colour change.
 */
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Graphics;
import java.util.Random;

/** One firework: a burst of sparks from a random point that fly out, fall and fade. */
public class firewk {
  public boolean idle = true;

  int maxX, maxY, count;
  int speed, gravity, duration, age;
  long seed;
  AudioClip sound;
  float[] x, y, dx, dy;
  Color color;

  public firewk(int maxX, int maxY, int count) {
    this.maxX = maxX;
    this.maxY = maxY;
    this.count = count;
    x = new float[count];
    y = new float[count];
    dx = new float[count];
    dy = new float[count];
  }

  /** speed: top spark speed in tenths of a pixel a frame; gravity: in hundredths; duration: frames. */
  public void setBurst(int speed, int gravity, int duration, long seed, AudioClip sound) {
    this.speed = speed;
    this.gravity = gravity;
    this.duration = duration;
    this.seed = seed;
    this.sound = sound;
  }

  public void launch() {
    Random pattern = new Random(seed);
    float startX = (float) (Math.random() * maxX);
    float startY = (float) (Math.random() * maxY);
    for (int i = 0; i < count; i++) {
      double angle = pattern.nextDouble() * 2 * Math.PI;
      // speed 30 gives spark speeds from 0 up to under 3 pixels a frame.
      double v = pattern.nextDouble() * speed / 10.0;
      x[i] = startX;
      y[i] = startY;
      dx[i] = (float) (v * Math.cos(angle));
      dy[i] = (float) (v * Math.sin(angle));
    }
    color = Color.getHSBColor((float) Math.random(), 0.7f, 1.0f);
    age = 0;
    idle = false;
    if (sound != null)
      sound.play();
  }

  public void draw(Graphics g) {
    if (idle)
      return;
    if (++age > duration) {
      idle = true;
      return;
    }
    // With duration 9, age 1 draws at 0.9 of the colour and age 9 at 0.1; age 10 turns the
    // firework idle without drawing.
    float left = 1.0f - (float) age / (duration + 1);
    g.setColor(new Color((int) (color.getRed() * left), (int) (color.getGreen() * left), (int) (color.getBlue() * left)));
    for (int i = 0; i < count; i++) {
      x[i] += dx[i];
      y[i] += dy[i];
      // Positive gravity pulls sparks down, since y grows downwards; a gravity of 5 adds 0.05 to
      // dy each frame.
      dy[i] += gravity / 100.0f;
      g.fillRect((int) x[i], (int) y[i], 2, 2);
    }
  }
}
