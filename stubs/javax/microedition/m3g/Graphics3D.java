/*
 * Stand-in for the phone's M3G (JSR-184) renderer, which has no package on any registry. It draws
 * and parses nothing: it only keeps what the game sets, so the game's code runs off the phone.
 */
package javax.microedition.m3g;

/**
 * Keeps the camera, the lights and the bound target; render draws nothing.
 */
public class Graphics3D
{
  private static Graphics3D instance;
  private Object target;
  private Camera camera;
  private Transform cameraTransform;
  private java.util.Vector lights = new java.util.Vector();

  public static Graphics3D getInstance()
  {
    if (instance == null)
    {
      instance = new Graphics3D();
    }
    return instance;
  }

  public void bindTarget(Object target, boolean depthBuffer, int hints)
  {
    this.target = target;
  }

  public void releaseTarget()
  {
    target = null;
  }

  public void setCamera(Camera camera, Transform transform)
  {
    this.camera = camera;
    cameraTransform = transform;
  }

  public void resetLights()
  {
    lights.removeAllElements();
  }

  public int addLight(Light light, Transform transform)
  {
    lights.addElement(light);
    return lights.size() - 1;
  }

  public void clear(Background background)
  {
  }

  public void render(Node node, Transform transform)
  {
  }

  public void render(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance, Transform transform)
  {
  }
}
