/*
 * Draws a clock face as an Archimedean spiral whose radius starts at size / 2 and shrinks by
 * interval * size / 2 per full turn. Angles are counted in tenths of a degree (3600 per turn) and
 * increase clockwise on screen, because y grows downward. Callers place the spiral with locate,
 * set the marks, interval, angle and sector arrays, then call paint. paint fills the outer turn
 * with a shadow, draws the inner spiral line, fills the sector bands and draws the marks, in that
 * order. animLevel (0 to 100) picks a vertex step that divides 3600, and at 100 switches to
 * antialiased GeneralPath drawing. The paint helpers pass values such as step, angle, radius, amin
 * and amax through instance fields, so each step overwrites what the previous one left.
 */
package fr.telrenex.spiraclock;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class Spiral {

  /**
   * One full turn and one quarter turn in tenths of a degree; sin is computed as cos shifted back
   * by A_90.
   */
  public final static int A_360 = 3600;
  public final static int A_90 = 900;
  /**
   * Bounds for the vertex spacing in tenths of a degree: animLevel 100 starts from MIN_STEP and 0
   * from MAX_STEP, and each is then snapped to a divisor of A_360.
   */
  final static int MIN_STEP = 48;
  final static int MAX_STEP = 150;
  /**
   * Fraction of size by which the outline shadow is shifted right and down; at size 400 that is 16
   * px.
   */
  final static double SHADOW_OFFSET = 0.04;
  final static double DEFAULT_INTERVAL = 0.4;

  final static Color outlineColor = Color.white;

  final static Color defaultColor = Color.black;

  final static Color spiralColor = new Color(0.6f, 0.6f, 0.6f);

  final static Color markColor = new Color(0.4f, 0.4f, 0.4f);

  Color backgroundColor = new Color(0.85f, 0.85f, 0.85f);
  /**
   * setBackground recomputes this so the shadow stays 20% of the way from the background toward
   * black; a 0.85 gray gives about 0.68.
   */
  Color outlineShadowColor = mix(backgroundColor, Color.black, 0.2f);

  int majorMark = 300;
  int minorMark = 60;
  /**
   * Fraction of size that marks sit inward from the spiral line; at size 400 that is 4 px toward
   * the center.
   */
  double markDistance = -0.01;

  /**
   * Fraction of the outer radius lost per turn; 0.4 with size 400 puts turns 80 px apart and
   * reaches the center after 2.5 turns.
   */
  double interval = DEFAULT_INTERVAL;

  /**
   * startAngle is the unreduced rotation that sector bounds are measured against; startAngle_mod
   * is the same value reduced to 0..3599 and added to every drawn angle.
   */
  long startAngle = 0;
  long endAngle = 0;
  int startAngle_mod = 0;

  /**
   * Parallel arrays read up to sectorCount: absolute start and end angles, colors, band widths and
   * offsets in units of 0.4 * interval * size, and which bound drives the fade once a sector has
   * started.
   */
  int[] sectorStarts;
  int[] sectorEnds;
  Color[] sectorColors;
  double[] sectorSizes;
  double[] sectorPos;
  boolean[] sectorFades;
  int sectorCount = 0;
  
  /**
   * Clock center in component pixels; size is the outer diameter.
   */
  final Point center = new Point();
  int size = 0;

  /**
   * Filled once by the static initializer: step_table maps animLevel to a vertex step, cos_table
   * holds cos of each tenth of a degree times 10000, and spiralGrays blends white toward
   * spiralColor in 101 steps.
   */
  final static int[] step_table = new int[101];
  final static int[] cos_table = new int[3601];
  static Color[] spiralGrays = new Color[101];
  /**
   * Scratch component buffers for mix and transp, shared by every instance.
   */
  final static float[] rgbA = new float[4];
  final static float[] rgbB = new float[4];

  /**
   * Scratch state shared by the paint methods; for example, addPoint leaves radius as the loop
   * guard in getSector, and getSector leaves amin and amax for paintSectors.
   */
  private int step;
  private int index;
  private int angle;
  private int angleOffset;
  private int nextMajor;
  private int amin;
  private int amax;
  private double majwidth;
  private double minwidth;
  private double majheight;
  private double minheight;
  private double radius;
  private double stepFactor;
  private double rmax;
  private final Point2D.Double curp = new Point2D.Double();
  private final Point2D.Double oldp = new Point2D.Double();
  private final Line2D.Double line = new Line2D.Double();
  private final Rectangle2D.Double rect = new Rectangle2D.Double();
  private final Polygon markpoly = new Polygon(new int[4], new int[4], 4);
  private final Line2D markline = new Line2D.Double();
  private final GeneralPath markpath = new GeneralPath();
  private double dx, dy, offsetX, offsetY, tipX, tipY;
  private double markX, markY, distance, unitX, unitY;
  private long startTime;
  private int startMinor, startMajor, minstep, maxstep;
  private Color col;

  // ---------------------------------------------------------------------

  static {
    initCosTable();
    initStepTable();
    initGraysTable();
  }

  // ---------------------------------------------------------------------

  public Spiral(int majorMark, int minorMark) {
    // setAngle takes the remainder by both marks, so they must be set, and be non-zero, before it
    // runs.
    setMajorMark(majorMark);
    setMinorMark(minorMark);
    setAngle(0);
  }

  // ---------------------------------------------------------------------

  public void setBackground(Color backgroundColor) {
    if (backgroundColor != null) {
      this.backgroundColor = backgroundColor;
      outlineShadowColor = mix(this.backgroundColor, Color.black, 0.2f);
    }
  }

  // ---------------------------------------------------------------------

  public int getMajorMark() {
    return majorMark;
  }

  /**
   * Changing a mark does not recompute startMinor or startMajor; only setAngle updates them.
   */
  public void setMajorMark(int majorMark) {
    this.majorMark = majorMark;
  }

  public int getMinorMark() {
    return minorMark;
  }

  public void setMinorMark(int minorMark) {
    this.minorMark = minorMark;
  }

  // ---------------------------------------------------------------------

  public void setSectors(int[] sectorStarts, int[] sectorEnds, Color[] sectorColors,
      double[] sectorSizes, double[] sectorPos, boolean[] sectorFades, int sectorCount) {
    this.sectorStarts = sectorStarts;
    this.sectorEnds = sectorEnds;
    this.sectorColors = sectorColors;
    this.sectorSizes = sectorSizes;
    this.sectorPos = sectorPos;
    this.sectorCount = sectorCount;
    this.sectorFades = sectorFades;
  }

  // ---------------------------------------------------------------------

  public void locate(Point location, int size) {
    center.x = location.x;
    center.y = location.y;
    this.size = size;
  }

  // ---------------------------------------------------------------------

  public double getInterval() {
    return interval;
  }

  /**
   * Caps interval at 0.98 and, once size is known, raises it so adjacent turns are at least 2.5 px
   * apart; for size 100 the floor is 2.5 / 50 = 0.05.
   */
  public void setInterval(double interval) {
    this.interval = interval;
    if (this.interval > 0.98) {
      this.interval = 0.98;
    }
    if (size > 0) {
      if (this.interval * size * 0.5 < 2.5) {
        this.interval = 2.5 / (size * 0.5);
      }
    }
  }

  // ---------------------------------------------------------------------

  public long getAngle() {
    return startAngle;
  }

  /**
   * startMinor and startMajor are the first positive relative angles whose screen angle is a
   * multiple of the mark. With startAngle_mod 1000, minor 60 and major 300, they are 20 and 200.
   * When the angle is already aligned, they equal a full mark rather than 0.
   */
  public void setAngle(long angle) {
    startAngle = angle;
    startAngle_mod = mod(angle);
    startMinor = minorMark - (startAngle_mod % minorMark);
    startMajor = majorMark - (startAngle_mod % majorMark);
  }

  // ---------------------------------------------------------------------

  public int getAngleSize() {
    return (int) (A_360 / interval);
  }

  /**
   * Linear in angle: size 400, interval 0.4 and angle 1800 give 200 * (1 - 0.2) = 160. Angles past
   * getAngleSize give negative radii.
   */
  public double toRadius(int angle) {
    return size * 0.5 * (1.0 - (angle * interval / A_360));
  }

  /**
   * Inverse of toRadius, truncated toward zero; toAngle(0) is the center angle used to clip
   * sectors.
   */
  public int toAngle(double radius) {
    return (int) ((size * 0.5 - radius) * A_360 / (size * 0.5 * interval));
  }

  /**
   * angle is relative to the current rotation: startAngle_mod is added before the table lookup,
   * and the center is added afterwards.
   */
  public void toComponent(double radius, int angle, Point2D dst) {
    toRect(radius, angle + startAngle_mod, dst);
    dst.setLocation(dst.getX() + center.x, dst.getY() + center.y);
  }

  /**
   * Returns the absolute screen angle in 0..3599 without removing startAngle_mod. acos only covers
   * half a turn, so points above the center are mirrored into the other half. At the center the
   * division gives NaN, which the int cast turns into 0.
   */
  public int angleOf(Point position) {
    int xc = position.x - center.x;
    int yc = position.y - center.y;
    double a = Math.acos(xc / Math.sqrt(xc * xc + yc * yc));
    if (yc < 0) {
      a = 2 * Math.PI - a;
    }
    return (int) (a * A_360 / (2 * Math.PI));
  }

  /**
   * Same math as angleOf, but keeps the fraction and stores the distance in x and the angle in y.
   */
  public void toPolar(Point position, Point2D polar) {
    int xc = position.x - center.x;
    int yc = position.y - center.y;
    double r = Math.sqrt(xc * xc + yc * yc);
    double a = Math.acos(xc / r);
    if (yc < 0) {
      a = 2 * Math.PI - a;
    }
    polar.setLocation(r, a * A_360 / (2 * Math.PI));
  }

  /**
   * Finds the turn lying just outside position. It rounds the screen angle, makes it relative,
   * steps out by whole turns until the spiral radius is at or below the point's radius, then
   * returns one turn back. Example with size 400, interval 0.4 and no rotation: a point 150 px
   * right of center tries 0 (radius 200), then 3600 (radius 120), and returns 0.
   */
  public int getAngleMatching(Point position) {
    Point2D polar = new Point2D.Double();
    toPolar(position, polar);
    double radius = polar.getX();
    int angle = (int) (polar.getY() + 0.5) - startAngle_mod;
    double r = toRadius(angle);
    while (r > radius) {
      angle += A_360;
      r = toRadius(angle);
    }
    return angle - A_360;
  }

  // ---------------------------------------------------------------------

  public int paint(Graphics2D g, int animLevel, Color shadow, float opacity) {
    // Nothing is drawn until locate sets a positive size; animLevel indexes step_table, so it must
    // lie in 0..100.
    if (size <= 0) {
      return 0;
    }
    // init
    if (animLevel == 100) {
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    }
    startTime = System.currentTimeMillis();
    paintOutline(g, animLevel, shadow, opacity);
    // The line is skipped when turns are 8 px apart or less.
    if (interval * size > 16) {
      // paint the spiral
      paintSpiral(g, animLevel, shadow, opacity);
    }
    paintSectors(g, animLevel, shadow, opacity);
    paintMarks(g, animLevel, shadow, opacity);
    return (int) (System.currentTimeMillis() - startTime);
  }

  // ---------------------------------------------------------------------

  protected void paintSpiral(Graphics2D g, int animLevel, Color shadow, float opacity) {
    // The gray index is interval * size * 1.25, capped at 100, so tightly wound spirals come out
    // closer to white.
    g.setColor(spiralGrays[Math.min(100, (int) (interval * size * 50 / 40))]);
    step = step_table[animLevel];
    // preset under max angle
    radius = 1.0;
    // The line starts one turn in, at the inner edge of the filled outer turn.
    toComponent(toRadius(A_360), A_360, curp);
    // draw loop
    angleOffset = step - (startAngle_mod % step) + A_360;
    if (animLevel < 100) {
      // Each step draws a segment from the previous point; the loop ends once the radius stops
      // being positive, short of the center.
      for (angle = angleOffset; radius > 0; angle += step) {
        radius = toRadius(angle);
        if (radius > 0) {
          oldp.setLocation(curp);
          toComponent(radius, angle, curp);
          line.setLine(oldp.x, oldp.y, curp.x, curp.y);
          g.draw(line);
        }
      }
    } else {
      spiralPath.reset();
      // Here the first vertex is at angleOffset itself rather than at the preset point one turn
      // in.
      for (angle = angleOffset; radius > 0; angle += step) {
        radius = toRadius(angle);
        if (radius > 0) {
          toComponent(radius, angle, curp);
          if (angle == angleOffset) {
            spiralPath.moveTo((float) curp.x, (float) curp.y);
          } else {
            spiralPath.lineTo((float) curp.x, (float) curp.y);
          }
        }
      }
      g.draw(spiralPath);
    }
  }

  // ---------------------------------------------------------------------

  float strength;
  /**
   * After paintOutline, outlineShape holds the unshifted outer-turn polygon.
   */
  Polygon outlineShape;
  GeneralPath outlinePath = new GeneralPath();
  GeneralPath spiralPath = new GeneralPath();
  /**
   * 77 covers the largest case: the start point, 3600 / 48 = 75 step points at the smallest step,
   * and the inner edge point.
   */
  int[] outlinex = new int[77];
  int[] outliney = new int[77];
  int shadowOffset;

  /**
   * Fills the area enclosed by the outermost turn. It traces the spiral from angle 0 through one
   * turn and closes through the point one turn in at angle 0. The shape is filled once shifted by
   * shadowOffset in the shadow color, then again unshifted in white.
   */
  protected void paintOutline(Graphics2D g, int animLevel, Color shadow, float opacity) {
    step = step_table[animLevel];
    shadowOffset = (int) (size * SHADOW_OFFSET);
    // 1st point: outer edge at angle 0
    index = 0;
    toComponent(toRadius(0), 0, curp);
    outlinex[index] = (int) (curp.x + 0.5) + shadowOffset;
    outliney[index] = (int) (curp.y + 0.5) + shadowOffset;
    if (animLevel == 100) {
      outlinePath.reset();
      outlinePath.moveTo((float) curp.x + shadowOffset, (float) curp.y + shadowOffset);
    }
    // point at each part of the first step
    angleOffset = step - (startAngle_mod % step);
    // angleOffset lies in 1..step here, so the index always moves past the start point.
    if (angleOffset != 0) {
      index++;
    }
    radius = 1.0;
    // Collects the step-aligned points of the first turn; near interval 0.98 the radius can run
    // out before the turn completes.
    for (angle = angleOffset; (radius > 0) && (angle < angleOffset + A_360); angle += step) {
      radius = toRadius(angle);
      if (radius > 0) {
        toComponent(radius, angle, curp);
        outlinex[index] = (int) (curp.x + 0.5) + shadowOffset;
        outliney[index] = (int) (curp.y + 0.5) + shadowOffset;
        if (animLevel == 100) {
          outlinePath.lineTo((float) curp.x + shadowOffset, (float) curp.y + shadowOffset);
        }
      }
      index++;
    }
    // inner edge one turn in, clamped at the center
    radius = toRadius(0);
    // The inner edge lies one turn's spacing in from the rim, clamped at the center.
    radius -= interval * size * 0.5;
    if (radius < 0) {
      radius = 0;
    }
    // draw edge point
    toComponent(radius, 0, curp);
    outlinex[index] = (int) (curp.x + 0.5) + shadowOffset;
    outliney[index] = (int) (curp.y + 0.5) + shadowOffset;
    if (animLevel == 100) {
      outlinePath.lineTo((float) curp.x + shadowOffset, (float) curp.y + shadowOffset);
    }
    // keep the last point unless it repeats the previous one
    if ((outlinex[index] != outlinex[index - 1]) || (outliney[index] != outliney[index - 1])) {
      index++;
    }
    outlineShape = new Polygon(outlinex, outliney, index);
    // draw outline
    g.setColor(mix(outlineShadowColor, shadow, opacity));
    if (animLevel < 100) {
      g.fill(outlineShape);
      outlineShape.translate(-shadowOffset, -shadowOffset);
      g.setColor(outlineColor);
      g.fill(outlineShape);
    } else {
      outlineShape.translate(-shadowOffset, -shadowOffset);
      g.fill(outlinePath);
      // outlinePath is rebuilt on every call, so this in-place shift does not accumulate.
      outlinePath.transform(AffineTransform.getTranslateInstance(-shadowOffset, -shadowOffset));
      g.setColor(outlineColor);
      g.fill(outlinePath);
    }
  }

  // ---------------------------------------------------------------------

  Polygon poly;
  /**
   * Outer and inner band edges of the current sector, as offsets from the spiral radius; getSector
   * sets them.
   */
  double radius0;
  double radius1;
  double p_a = 40;
  double p_b = 10;

  /**
   * Fills each visible sector as a translucent band whose vertices sit on the same screen-fixed
   * step grid as the spiral.
   */
  protected void paintSectors(Graphics2D g, int animLevel, Color shadow, float opacity) {
    step = step_table[animLevel];
    // Unlike the other steps, the offset here is startAngle_mod % step; getSector adds it before
    // rounding to the grid.
    angleOffset = startAngle_mod % step;
    // startFade is 5400 tenths, one and a half turns; endFade is about 60 degrees.
    float startFade = 90*60;
    float endFade = 601.2f;
    for (index = 0; index < sectorCount; ++index) {
        poly = getSector(sectorStarts[index], sectorEnds[index], sectorPos[index], sectorSizes[index], true);
        if (poly != null) {
          if (amin > 0) {
            // Sectors whose trimmed start still lies ahead dim with distance, down to a 0.3 floor
            // reached at 3780; amin 1800 gives 0.67.
            strength = Math.max(0.3f, (startFade - amin)/startFade);
          } else {
            // Once started, the factor stays 1 until the chosen bound drops below 0, then falls to
            // 0 at -601.2; amax -300.6 gives 0.5.
            if (sectorFades[index]) {
              // fade out
              strength = Math.min(1, Math.max(0, (endFade + amax)/endFade));
            } else {
              // fade in
              strength = Math.min(1, Math.max(0, (endFade + amin)/endFade));
            }
          }
          g.setColor(transp(sectorColors[index], strength));
          g.fill(poly);
        }
    }
  }

  // ---------------------------------------------------------------------

  protected Polygon getSector(int start, int end, double offset, double w, boolean keepStarted) {
    Polygon sector = new Polygon();
    // One offset unit is 0.4 of the gap between turns. Interval 0.4, size 400, offset 0 and w 1
    // give radius0 0 and radius1 -64.
    radius0 = -0.4 * interval * size * offset;
    radius1 = -0.4 * interval * size * (offset + w);
    // The inner edge moves 0.75 px outward but never past radius0 + 1, so the example ends at
    // -63.25.
    radius1 = Math.min(radius0 + 1, radius1 + 0.75);
    // preset start angle
    amin = (int) (start - startAngle);
    amax = (int) (end - startAngle);
    radius = toRadius(amin) + radius0;
    // smoothen start angle
    if (radius > 10) {
      // Trims round(800 / radius) tenths from the start, which is an arc of about 1.4 px at any
      // radius (800 * π / 1800). This leaves gaps between neighbouring sectors; the start stays at
      // or below amax - 60.
      amin = Math.min(amax - 60, amin + (int) (800 / radius + 0.5));
    }
    // smoothen end angle
    radius = toRadius(amax) + radius0;
    if (radius > 10) {
      // Same trim at the end, which stays at or above amin + 60.
      amax = Math.max(amin + 60, amax - (int) (800 / radius + 0.5));
    }
    // fit to clock
    if (!keepStarted) {
      amin = Math.max(amin, 0);
    }
    // Clips at the angle where the spiral reaches the center.
    amax = Math.min(amax, toAngle(0));
    // draw the inside of the clock if the sector is visible
    if (amax > amin) {
      // ajust max borders to 0 mod step
      minstep = (Math.floorDiv(amin + angleOffset - 1, step) + 1) * step - angleOffset;
      maxstep = (amax + angleOffset) / step * step - angleOffset;
      // Integer division truncates toward zero, so negative values can land above amax. Step 100,
      // offset 30 and amax -50 give -30, which is corrected to -130.
      if (maxstep > amax) {
        maxstep -= step;
      }
      // add inner shape vertexes
      if (maxstep != amax) {
        addPoint(sector, amax, radius0);
      }
      for (angle = maxstep; angle >= minstep; angle -= step) {
        addPoint(sector, angle, radius0);
      }
      if (minstep != amin) {
        addPoint(sector, amin, radius0);
      }
      // angle bounds
      if (minstep != amin) {
        addPoint(sector, amin, radius1);
      }
      // draw outline
      for (radius = 1.0, angle = minstep; angle <= maxstep && radius >= 0; angle += step) {
        addPoint(sector, angle, radius1);
      }
      if (radius > 0) {
        if (maxstep != amax) {
          addPoint(sector, amax, radius1);
        }
      }
      // do draw
      return sector;
    }
    return null;
  }

  /**
   * A negative radius is pinned to the center; the computed radius is also left in the radius
   * field.
   */
  private void addPoint(Polygon poly, int angle, double offset) {
    radius = toRadius(angle) + offset;
    if (radius < 0) {
      poly.addPoint(center.x, center.y);
    } else {
      toComponent(radius, angle, curp);
      poly.addPoint((int) (curp.x + 0.5), (int) (curp.y + 0.5));
    }
  }

  // ---------------------------------------------------------------------

  protected void paintMarks(Graphics2D g, int animLevel, Color shadow, float opacity) {
    g.setColor(defaultColor);
    // Sizes scale with size and are shrunk by radius * 2 / size, the fraction of the outer radius.
    majwidth = (size / 50.0);
    majheight = (size / 50.0);
    minwidth = (size / 160.0);
    minheight = (size / 160.0);
    double minlen = 1.0;
    // Below interval 0.2, minor ticks shrink: 0.15 gives (10 - 6.67) / 5 ≈ 0.67. At 0.1 or below,
    // minor ticks and major shadows are not drawn.
    if (interval < 0.2) {
      minlen = (10 - (1 / interval)) / 5.0;
    }
    float fadeAngle = 90*60;
    // With majorMark a multiple of minorMark, startMajor - startMinor is a multiple of minorMark,
    // so the loop hits nextMajor exactly.
    if ((majorMark > 0) && (minorMark > 0) && (majorMark % minorMark == 0)) {
      for (radius = 1.0, nextMajor = startMajor, angle = startMinor; (angle <= A_360)
          && (radius > 0); angle += minorMark) {
        radius = toRadius(angle) + size * markDistance;
        if (radius > 0) {
          // Goes from 1 at angle 0 down to 1/3 at the end of the turn.
          strength = (fadeAngle - angle)/fadeAngle;
          toComponent(radius, angle, curp);
          // mark shadow
          g.setColor(transp(Color.black, strength / 2));
          if (angle == nextMajor) {
            // shadow
            if (minlen > 0) {
              drawMark(g, curp,
                  Math.max(1, majwidth * radius * 2 / size),
                  minlen * majheight * radius * 2 / size,
                  animLevel == 100, true);
            }
            // major mark base
            toComponent(toRadius(0), angle, curp);
            // The solid major tick is drawn at full size on the rim, at the same screen angle.
            g.setColor(defaultColor);
            drawMark(g, curp, 
                Math.max(1, majwidth * toRadius(0) * 2 / size), 
                majheight * toRadius(0) * 2 / size,
                animLevel == 100, true);
            // next major mark
            nextMajor += majorMark;
          } else {
            // minor mark
            if (minlen > 0) {
              drawMark(g, curp,
                  minwidth * radius * 2 / size,
                  minlen * minheight * radius * 2 / size,
                  animLevel == 100, true);
            }
          }
        }
      }
    }
  }

  /**
   * Draws a tick from position toward the center, 2 * width wide and 2 * length long, and skips
   * ticks shorter than 0.3. Without a path, a tick degrades to a line when width is 0.6 or less,
   * and to a single point when length is also that small.
   */
  private void drawMark(Graphics2D g, Point2D position, double width, double length,
      boolean doPath, boolean doFill) {
    if (length < 0.3) {
      return;
    }
    // determine basis vector (dx, dy)
    markX = position.getX();
    markY = position.getY();
    dx = center.x - markX;
    dy = center.y - markY;
    distance = Math.sqrt(dx * dx + dy * dy);
    unitX = dx / distance;
    unitY = dy / distance;
    // The tip vector points at the center.
    tipX = unitX * length * 2;
    tipY = unitY * length * 2;
    // draw
    if (!doPath) {
      if ((length > 0.6) && (width > 0.6)) {
        // determine offset vector (-dy, dx)
        offsetX = -unitY * width;
        offsetY = unitX * width;
        // draw mark polygon
        markpoly.xpoints[0] = (int) (markX + offsetX + 0.5);
        markpoly.ypoints[0] = (int) (markY + offsetY + 0.5);
        markpoly.xpoints[1] = (int) (markX + offsetX + tipX + 0.5);
        markpoly.ypoints[1] = (int) (markY + offsetY + tipY + 0.5);
        markpoly.xpoints[2] = (int) (markX - offsetX + tipX + 0.5);
        markpoly.ypoints[2] = (int) (markY - offsetY + tipY + 0.5);
        markpoly.xpoints[3] = (int) (markX - offsetX + 0.5);
        markpoly.ypoints[3] = (int) (markY - offsetY + 0.5);
        if (doFill) {
          g.fill(markpoly);
        } else {
          g.draw(markpoly);
        }
      } else if (length > 0.6) {
        markline.setLine(markX, markY, markX + tipX, markY + tipY);
        g.draw(markline);
      } else {
        markline.setLine(markX, markY, markX, markY);
        g.draw(markline);
      }
    } else {
      // determine offset vector (-dy, dx)
      offsetX = -unitY * width;
      // Perpendicular to the unit vector, giving half the tick's width on each side.
      offsetY = unitX * width;
      // draw mark path
      markpath.reset();
      markpath.moveTo((float) (markX + offsetX), (float) (markY + offsetY));
      markpath.lineTo((float) (markX + offsetX + tipX), (float) (markY + offsetY + tipY));
      markpath.lineTo((float) (markX - offsetX + tipX), (float) (markY - offsetY + tipY));
      markpath.lineTo((float) (markX - offsetX), (float) (markY - offsetY));
      // Returns to the first corner to close the quadrilateral.
      markpath.lineTo((float) (markX + offsetX), (float) (markY + offsetY));
      if (doFill) {
        g.fill(markpath);
      } else {
        g.draw(markpath);
      }
    }
  }

  // --------------------------------------------------------------------------

  private static void initGraysTable() {
    // Entry i is i% of the way from outlineColor to spiralColor.
    for (int i = 0; i <= 100; ++i) {
      spiralGrays[i] = Spiral.mix(outlineColor, spiralColor, Math.max(0, i / 100.0f));
    }
  }

  /**
   * Interpolates each RGBA component linearly, and returns a or b itself at or beyond the ends. A
   * 0.85 gray mixed toward black at 0.2 gives 0.68.
   */
  static Color mix(Color a, Color b, float value) {
    if (value >= 1.0f) {
      return b;
    } else if (value <= 0.0f) {
      return a;
    } else {
      a.getRGBComponents(rgbA);
      b.getRGBComponents(rgbB);
      return new Color((rgbB[0] - rgbA[0]) * value + rgbA[0], (rgbB[1] - rgbA[1]) * value + rgbA[1],
          (rgbB[2] - rgbA[2]) * value + rgbA[2], (rgbB[3] - rgbA[3]) * value + rgbA[3]);
    }
  }

  /**
   * Multiplies the color's alpha by alpha, clamping negative factors to 0 and the result to 1; a
   * factor of exactly 1 returns a itself.
   */
  static Color transp(Color a, float alpha) {
    if (alpha == 1) {
      return a;
    } else {
      if (alpha < 0) {
        alpha = 0;
      }
      a.getRGBComponents(rgbA);
      return new Color(rgbA[0], rgbA[1], rgbA[2], Math.min(1, rgbA[3] * alpha));
    }
  }

  // --------------------------------------------------------------------------

  private static int mod(long angle) {
    // Maps any angle into 0..3599; for example, -50 becomes 3550.
    angle %= A_360;
    if (angle < 0) {
      angle += A_360;
    }
    return (int) angle;
  }

  /**
   * Entry i is cos of i tenths of a degree times 10000, truncated; entry 3600 is filled although
   * mod never returns it.
   */
  private static void initCosTable() {
    double a0 = Math.PI / 180.0 * 0.1;
    int index;
    for (index = 0; index <= A_360; ++index) {
      cos_table[index] = (int) (Math.cos(index * a0) * 10000);
    }
  }

  /**
   * Screen y points down, so angle 900 lands directly below the origin.
   */
  static void toRect(int radius, long angle, Point point) {
    point.setLocation(cos(radius, angle), sin(radius, angle));
  }

  static void toRect(double radius, long angle, Point2D point) {
    point.setLocation(cos(radius, angle), sin(radius, angle));
  }

  /**
   * This int variant truncates twice: once in the table and once in the division.
   */
  static int cos(int radius, long angle) {
    return radius * cos_table[mod(angle)] / 10000;
  }

  static int sin(int radius, long angle) {
    return cos(radius, angle - A_90);
  }

  static double cos(double radius, long angle) {
    return radius * cos_table[mod(angle)] / 10000.0;
  }

  static double sin(double radius, long angle) {
    return cos(radius, angle - A_90);
  }

  private static void initStepTable() {
    // The raw step runs from 150 at level 0 down to 48 at level 100 and is snapped to a divisor of
    // 3600 so steps tile a turn; level 50 gives 99, which becomes 100.
    for (int i = 0; i <= 100; ++i) {
      int step = (100 - i) * (MAX_STEP - MIN_STEP) / 100 + MIN_STEP;
      step_table[i] = getDivisor(A_360, step);
    }
  }

  /**
   * Returns the divisor of v nearest to near, taking the lower one on ties, after clamping near to
   * 1..v. For 3600 and 99 it finds 90 and 100 and returns 100. Both searches terminate because 1
   * and v divide v.
   */
  private static int getDivisor(int v, int near) {
    if (near > v) {
      return v;
    } else if (near < 1) {
      return 1;
    } else {
      int down = near;
      int up = near;
      while ((v % down) != 0) {
        down--;
      }
      while ((v % up) != 0) {
        up++;
      }
      if ((near - down) > (up - near)) {
        return up;
      } else {
        return down;
      }
    }
  }

  @SuppressWarnings("unused")
  private static int getOdd(int base) {
    if ((base % 2) == 0) {
      return base - 1;
    } else {
      return base;
    }
  }

}
