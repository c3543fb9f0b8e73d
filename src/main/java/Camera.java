// the screen that Face projects on, and the farthest depth it draws
public class Camera {

  /**
   * Set these before any Face paints. w also acts as the focal length, so a point at depth w moves
   * one unit per pixel.
   */
  public static int w, h, limit;
}
