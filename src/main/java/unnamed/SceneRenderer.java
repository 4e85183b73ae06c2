/*
 * Draws the 3D scene with the M3G API over an existing 2D Graphics: a mesh loaded from resources,
 * up to two ModelPart figures, and an alpha-blended textured shadow quad under each player. The
 * camera transform is built from CameraController's fixed-point position, distance, tilt and yaw.
 * setLight runs at least once beforehand. Each frame then calls render to place the camera, bind
 * the target and clear depth, then any of renderMesh, renderParts and renderShadow, and finally
 * endFrame to release the target.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class SceneRenderer
{
  private Graphics3D graphics3D;
  private Camera camera;
  public ModelPart[] parts;
  private Mesh mesh;
  private Transform rootTransform;
  private Background background;
  private VertexArray texCoordArray;
  /**
   * Texture coordinate bias passed to the mesh by setTexFrame; static and assigned in the
   * constructor.
   */
  private static float[] texOffset;
  /**
   * Holds the scale in [0] and the u and v bias in [1] and [2], as getTexCoords returns them for
   * the loaded mesh.
   */
  private float[] texCoords;
  private VertexBuffer vertexBuffer;
  private TriangleStripArray stripArray;
  private Appearance appearance;
  /**
   * Copied into the mesh and shadow compositing modes on every render call.
   */
  public boolean depthEnabled = false;

  /**
   * Four RGBA vertex colors. Each -1 is 255 as an unsigned byte, so every vertex is white, and the
   * alpha bytes at 3, 7, 11 and 15 are overwritten for each shadow.
   */
  private static byte[] colorBytes = {-1, -1, -1, 63, -1, -1, -1, 63, -1, -1, -1, 63, -1, -1, -1, 63};
  private static VertexArray colorArray;


  private void initGeometry()
  {
    // A flat 2×2 square in the XZ plane at y 0; the 0.4 position scale below makes it 0.8 units
    // across.
    byte[] positions = {-1, 0, -1, 1, 0, -1, 1, 0, 1, -1, 0, 1};
    byte[] texData = {0, 0, 0, 1, 1, 1, 1, 0};
    // Strip order 0, 1, 3, 2 yields triangles 0-1-3 and 1-3-2, which cover the square.
    int[] stripIndices = {0, 1, 3, 2};

    VertexArray positionArray = new VertexArray(4, 3, 1);
    positionArray.set(0, 4, positions);
    colorArray = new VertexArray(4, 4, 1);
    VertexArray texArray = new VertexArray(4, 2, 1);
    texArray.set(0, 4, texData);
    this.vertexBuffer = new VertexBuffer();
    this.vertexBuffer.setPositions(positionArray, 0.4F, null);
    this.vertexBuffer.setColors(colorArray);
    this.vertexBuffer.setTexCoords(0, texArray, 1.0F, null);
    this.stripArray = new TriangleStripArray(stripIndices, new int[]{stripIndices.length});

    this.appearance = new Appearance();

    PolygonMode polygonmode = new PolygonMode();
    // Flat shading (164) with culling off (162), so the quad shows from either side.
    polygonmode.setShading(164);
    polygonmode.setCulling(162);
    polygonmode.setLocalCameraLightingEnable(false);
    polygonmode.setPerspectiveCorrectionEnable(false);
    polygonmode.setTwoSidedLightingEnable(false);
    this.appearance.setPolygonMode(polygonmode);

    CompositingMode compositingmode = new CompositingMode();
    compositingmode.setDepthTestEnable(false);
    compositingmode.setDepthWriteEnable(false);
    // ALPHA blending (64) with depth test and write off, so the shadow blends over whatever is
    // already drawn.
    compositingmode.setBlending(64);
    this.appearance.setCompositingMode(compositingmode);

    // An RGBA image (100) keeps the shadow texture's alpha. MODULATE (227) multiplies the texture
    // by the vertex colors, and CLAMP (240) stops it repeating.
    Texture2D texture = new Texture2D(new Image2D(100, Image.createImage(ResourceLoader.load(65567), 0, ResourceLoader.load(65567).length)));
    texture.setBlending(227);
    texture.setWrapping(240, 240);
    this.appearance.setTexture(0, texture);
  }

  public SceneRenderer()
  {
    graphics3D = Graphics3D.getInstance();
    parts = new ModelPart[2];
    background = new Background();
    // Color clearing is off, so clear only resets depth and the 2D drawing already on the target
    // stays visible.
    background.setColorClearEnable(false);
    try
    {
      // The first object in the loaded data is taken as the mesh.
      this.mesh = (Mesh)Loader.load(getMeshData(), 0)[0];
      this.texCoords = new float[3];
      this.texCoordArray = this.mesh.getVertexBuffer().getTexCoords(0, this.texCoords);
      Image image = Image.createImage(ResourceLoader.load(65559), 0, ResourceLoader.load(65559).length);
      // The mesh's texture image is replaced with an RGB (99) image, drawn with REPLACE (228) and
      // REPEAT (241) wrapping.
      Image2D image2d = new Image2D(99, image);
      Appearance appearance = this.mesh.getAppearance(0);
      Texture2D texture = appearance.getTexture(0);
      texture.setImage(image2d);
      texture.setBlending(228);
      texture.setWrapping(241, 241);
      appearance.setTexture(0, texture);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    texOffset = new float[]{0.0F, 0.0F};
    this.initGeometry();
  }

  public final void setLight(int lightType)
  {
    // The camera is created only here, so setLight must run before the first render. The
    // projection is a 60 degree vertical field of view, aspect 0.75, near 0.1 and far 70.
    camera = new Camera();
    camera.setPerspective(60.0F, 0.75F, 0.1F, 70.0F);
    // Existing lights are dropped, leaving one AMBIENT (128) light whose color depends on
    // lightType.
    graphics3D.resetLights();

    Light light = new Light();
    light.setMode(128);
    switch (lightType)
    {
      default:
        light.setIntensity(1.0F);
        light.setColor(16575372);
        break;
      case 0:
        light.setIntensity(1.0F);
        light.setColor(16645858);
        break;
      case 1:
        light.setIntensity(1.0F);
        light.setColor(16514717);
        break;
      case 2:
        light.setIntensity(1.0F);
        light.setColor(14483455);
    }
    graphics3D.addLight(light, null);
  }

  public final void render(Graphics graphics)
  {
    float cameraX = (float)CameraController.position[0] / 65536.0F;
    float cameraY = (float)CameraController.position[1] / 65536.0F;
    float cameraZ = (float)CameraController.position[2] / 65536.0F;
    float distance = (float)CameraController.distance / 65536.0F;
    // angles are kept in 1/65536 of a full turn
    float tiltAngle = (float)(6.283185307179586D * CameraController.getTilt() / 65536.0D);
    float yawAngle = (float)(6.283185307179586D * CameraController.getYaw() / 65536.0D);
    float sinTilt = (float)Math.sin(tiltAngle);
    float cosTilt = (float)Math.cos(tiltAngle);
    float sinYaw = (float)Math.sin(yawAngle);
    float cosYaw = (float)Math.cos(yawAngle);
    // Row-major camera matrix: the rotation is yaw about Y times tilt about X. The translation
    // places the camera at distance along the rotated Z axis from the focus, so a camera looking
    // down its -Z axis faces the focus. For example, yaw 0 and tilt 0 put it at focus plus (0, 0,
    // distance). Entries 4 and 12-15 keep their identity values.
    matrix[0] = cosYaw;
    matrix[1] = sinTilt * sinYaw;
    matrix[2] = cosTilt * sinYaw;
    matrix[3] = cameraX + distance * cosTilt * sinYaw;
    matrix[5] = cosTilt;
    matrix[6] = -sinTilt;
    matrix[7] = cameraY - distance * sinTilt;
    matrix[8] = -sinYaw;
    matrix[9] = sinTilt * cosYaw;
    matrix[10] = cosTilt * cosYaw;
    matrix[11] = cameraZ + distance * cosTilt * cosYaw;
    tempTransform.set(matrix);
    graphics3D.setCamera(camera, tempTransform);

    try
    {
      // Binds with a depth buffer and no hints; an exception is only printed.
      graphics3D.bindTarget(graphics, true, 0);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    graphics3D.clear(background);
    // Depth use follows depthEnabled every frame; the shadow quad keeps depth writes off, and only
    // its depth test follows the flag.
    mesh.getAppearance(0).getCompositingMode().setDepthWriteEnable(this.depthEnabled);
    mesh.getAppearance(0).getCompositingMode().setDepthTestEnable(this.depthEnabled);
    appearance.getCompositingMode().setDepthTestEnable(this.depthEnabled);
  }

  public final void renderMesh()
  {
    graphics3D.render(mesh, rootTransform);
  }

  public final void renderParts(int index)
  {
    // Draws nodes 1 to 13 of the part, each with its own transform; node 0 is not drawn here.
    for (int i = 1; i < 14; i++)
    {
      graphics3D.render(parts[index].getNode(i), parts[index].getTransform(i));
    }
  }

  public final void endFrame()
  {
    graphics3D.releaseTarget();
  }

  public final boolean hasPart(int partId)
  {
    // In a mode 1 shot after its first two frames, the player not targeted is hidden: part 1 when
    // player 0 is targeted, part 0 when player 1 is.
    if (CameraController.getMode() == 1 && CameraController.getFrame() > 1 && ((partId == 1 && CameraController.behindMode && !CameraController.sideMode) || (partId == 0 && !CameraController.behindMode && CameraController.sideMode)))
    {
      return false;
    }
    else
    {
      if (parts[partId] != null)
      {
        return true;
      }
      return false;
    }
  }

  private static void applyMeshStyle(Mesh[] meshes)
  {
    for (int meshIndex = 0; meshIndex < meshes.length; meshIndex++)
    {
      for (int submeshIndex = 0; submeshIndex < meshes[meshIndex].getSubmeshCount(); submeshIndex++)
      {
        Appearance appearance = meshes[meshIndex].getAppearance(submeshIndex);
        // Ambient (1024) and specular (8192) take the diffuse (2048) color, and shading is flat
        // without perspective correction.
        appearance.getMaterial().setColor(1024, appearance.getMaterial().getColor(2048));
        appearance.getMaterial().setColor(8192, appearance.getMaterial().getColor(2048));
        PolygonMode polygonMode = appearance.getPolygonMode();
        polygonMode.setShading(164);
        polygonMode.setPerspectiveCorrectionEnable(false);
        appearance.setPolygonMode(polygonMode);
        // Textured submeshes get white material colors and MODULATE, so only lighting scales the
        // texture.
        if (appearance.getTexture(0) != null)
        {
          appearance.getMaterial().setColor(1024, 16777215);
          appearance.getMaterial().setColor(8192, 16777215);
          appearance.getMaterial().setColor(2048, 16777215);
          appearance.getTexture(0).setBlending(227);
        }
        meshes[meshIndex].setAppearance(submeshIndex, appearance);
      }
    }
  }

  public final void setPart(ModelPart part, int partId)
  {
    this.parts[partId] = part;
    if (this.parts[partId] != null)
    {
      applyMeshStyle(part.meshes);
    }
  }

  private static byte[] getMeshData()
  {
    return ResourceLoader.load(65564);
  }

  /**
   * Shifts the mesh texture coordinates by changing only the bias and keeping the loaded scale in
   * texCoords[0]. Case 0 restores the loaded bias, and the other cases substitute 0.75 for u, 0.25
   * for v, or both.
   */
  public final void setTexFrame(int frameIndex)
  {
    switch (frameIndex)
    {
      case 0:
        texOffset[0] = texCoords[1];
        texOffset[1] = texCoords[2];
        break;
      case 1:
        texOffset[0] = 0.75F;
        texOffset[1] = texCoords[2];
        break;
      case 2:
        texOffset[0] = texCoords[1];
        texOffset[1] = 0.25F;
        break;
      default:
        texOffset[0] = 0.75F;
        texOffset[1] = 0.25F;
    }
    mesh.getVertexBuffer().setTexCoords(0, texCoordArray, texCoords[0], texOffset);

    Appearance appearance = this.mesh.getAppearance(0);
    PolygonMode polygonmode = appearance.getPolygonMode();
    polygonmode.setShading(164);
    // Back-face culling (160), perspective correction on, and a null material, which turns
    // lighting off for this mesh.
    polygonmode.setCulling(160);
    polygonmode.setLocalCameraLightingEnable(false);
    polygonmode.setPerspectiveCorrectionEnable(true);
    polygonmode.setTwoSidedLightingEnable(false);
    appearance.setPolygonMode(polygonmode);
    appearance.setMaterial(null);

    // A fresh compositing mode with depth off; render later switches depth on it according to
    // depthEnabled.
    CompositingMode compositingmode = new CompositingMode();
    compositingmode.setDepthTestEnable(false);
    compositingmode.setDepthWriteEnable(false);
    appearance.setCompositingMode(compositingmode);
    this.mesh.setAppearance(0, appearance);
  }

  public final void renderShadow(int index)
  {
    // The shadow position comes from shadowData 0-2 in 16.16 fixed point.
    shadowTransform.setIdentity();
    shadowTransform.postTranslate((float)GameState.getInstance().players[index].shadowData[0] / 65536.0F, (float)GameState.getInstance().players[index].shadowData[1] / 65536.0F, (float)GameState.getInstance().players[index].shadowData[2] / 65536.0F);
    // Alpha falls as shadowData[6] grows; for example, 65536 gives 125 - 32 = 93.
    byte alpha = (byte)(125 - (GameState.getInstance().players[index].shadowData[6] >> 11));
    colorBytes[3] = alpha;
    colorBytes[7] = alpha;
    colorBytes[11] = alpha;
    colorBytes[15] = alpha;
    colorArray.set(0, 4, colorBytes);
    graphics3D.render(vertexBuffer, stripArray, appearance, shadowTransform);
  }

  /**
   * Shared scratch transforms and the camera matrix, reused every frame. The matrix starts as
   * identity, so the entries render never writes stay 0 or 1.
   */
  private static Transform tempTransform = new Transform();
  private static float[] matrix = {1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F};
  private static Transform shadowTransform = new Transform();
}
