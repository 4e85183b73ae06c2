/*
 * Draws a 3D scene with the M3G API on top of 2D LCDUI graphics. The scene is made of a textured
 * scene mesh loaded from a resource, up to two node-based models, and alpha-blended square sprites
 * placed at scene object positions. The constructor loads the mesh and its texture and builds the
 * sprite geometry, while setLighting creates the camera and lights. Each frame, render must come
 * first: it places the orbit camera, binds the target and clears depth. Then renderScene,
 * renderModels and renderSprite draw, and releaseTarget ends the pass. applyFrame switches the
 * mesh's texture offset among four choices and resets its appearance.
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

public final class ModelRenderer {

    // контекст 3д-отрисовки
    private Graphics3D graphics3D;
    // настройки камеры (перспектива и поле зрения)
    private Camera camera;
    // сами модели
    public Model[] models;
    // меш сцены
    private Mesh mesh;
    // матрица трансформации для меша
    private Transform meshTransform;
    // фон
    private Background background;
    // исходные UV-координаты меша
    private VertexArray texCoords;
    /**
     * Texture coordinate bias (u, v) that applyFrame hands to the mesh; it is static, so all
     * instances share it and each constructor reallocates it.
     */
    private static float[] uvOffset;
    /**
     * Holds the scale followed by the u and v bias of the mesh's original texture coordinates;
     * applyFrame keeps the scale and either restores these biases or replaces them.
     */
    private float[] uvBase;
    // буфер вершин — используется для отрисовки
    private VertexBuffer vertexBuffer;
    // примитив для отрисовки — в этом случае из этих вершин строятся треугольники
    private TriangleStripArray stripArray;
    // внешний вид спрайта (текстура и смешивание по альфе)
    private Appearance appearance;
    // permit or not depth checking
    public boolean depthEnabled = false;

    /**
     * Creates two empty model slots; no camera or lights exist until setLighting is called.
     */
    public ModelRenderer() {
        // получаем экземпляр рендерера
        graphics3D = Graphics3D.getInstance();
        // создаём массив под модели
        models = new Model[2];
        // создаём фон
        background = new Background();
        // отключаем очистку цветом фона
        background.setColorClearEnable(false);

        try {
            // загружаем меш из двоичных данных
            if (mesh == null) {
                // Loader.load returns an array of root objects and the first is taken as the scene
                // mesh, so the resource must start with a Mesh or the cast fails.
                mesh = (Mesh) Loader.load(getMeshBytes(), 0)[0];
            }

            // Three floats because getTexCoords writes one scale followed by one bias per
            // component, and the coordinates are read here as two-component (u, v).
            uvBase = new float[3];
            // исходные UV-координаты, масштаб и смещение попадают в uvBase
            texCoords = mesh.getVertexBuffer().getTexCoords(0, uvBase);
            // create new texture image
            Image image = Image.createImage(ResourceLoader.getBytes(65559), 0, ResourceLoader.getBytes(65559).length);
            // An RGB Image2D carries no alpha channel, so the scene texture is fully opaque.
            Image2D textureImage = new Image2D(Image2D.RGB, image);
            // set image to the mesh texture
            Appearance meshAppearance = mesh.getAppearance(0);
            Texture2D texture = meshAppearance.getTexture(0);
            texture.setImage(textureImage);
            // FUNC_REPLACE lets the texel colour replace the lit surface colour; WRAP_REPEAT tiles
            // the image when applyFrame shifts the coordinates by an offset.
            texture.setBlending(Texture2D.FUNC_REPLACE);
            texture.setWrapping(Texture2D.WRAP_REPEAT, Texture2D.WRAP_REPEAT);
            meshAppearance.setTexture(0, texture);
        } catch (IOException e) {
            // Only IOException is caught here; any other exception leaves the constructor.
            e.printStackTrace();
        }
        // create array for uv offset
        uvOffset = new float[] {0, 0};

        // buildSprite creates colorArray, vertexBuffer, stripArray and appearance, which
        // renderSprite and render both use.
        buildSprite();
    }
    /**
     * Four RGBA colours, one per sprite vertex; renderSprite overwrites the alpha byte of each
     * (indices 3, 7, 11, 15) before drawing, and the array is shared by all instances.
     */
    private static byte[] spriteColors = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0x3F,
        (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0x3F,
        (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0x3F,
        (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0x3F};
    /**
     * Colour array bound to the sprite vertex buffer; it is refreshed from spriteColors for every
     * sprite drawn.
     */
    private static VertexArray colorArray;
    /**
     * Reset to identity at each setLighting call so that rotations from earlier calls do not
     * accumulate.
     */
    private static Transform lightTransform = new Transform();

    /**
     *
     * @param type вариант освещения (0..2, иначе освещение по умолчанию)
     */
    public final void setLighting(int type) {
        // подготовим перспективу и поле зрения
        camera = new Camera();
        // Aspect 320/240 ≈ 1.333 with a 60-degree field of view, near plane 0.1 and far plane 70;
        // render uses this camera, so setLighting has to run before the first render.
        camera.setPerspective(60.0f, (float) 320 / (float) 240, 0.1f, 70.f);

        // отключаем все прошлые освещения
        graphics3D.resetLights();

        // создаём рассеянное освещение
        Light ambientLight = new Light();
        ambientLight.setMode(Light.AMBIENT);

        // и направленное
        Light directionLight = new Light();
        directionLight.setMode(Light.DIRECTIONAL);
        lightTransform.setIdentity();

        // An M3G directional light shines along its local -Z axis, so the rotation sets its
        // direction. In case 0, -90 degrees about X turns (0,0,-1) into (0,-1,0), so the light
        // falls straight down; case 1's +90 degrees points it straight up.
        switch (type) {
            case 0:
                ambientLight.setIntensity(0.60f);
                ambientLight.setColor(0x00fdfee2);
                lightTransform.postRotate(-90.0f, 1.0f, 0.0f, 0.0f);

                directionLight.setColor(0x00fdfee2);
                directionLight.setIntensity(0.40f);
                break;
            case 1:
                ambientLight.setIntensity(0.35f);
                ambientLight.setColor(0x00fbfe9d);
                lightTransform.postRotate(90.0f, 1.0f, 0.0f, 0.0f);

                directionLight.setColor(0x00b0fbec);
                directionLight.setIntensity(0.80f);
                break;
            case 2:
                ambientLight.setIntensity(0.40f);
                ambientLight.setColor(0x00dcffff);
                lightTransform.postRotate(-45.0f, 1.0f, 1.0f, 0.0f);

                directionLight.setColor(0x00dcffff);
                directionLight.setIntensity(0.35f);
                break;
            default:
                ambientLight.setIntensity(0.4f);
                ambientLight.setColor(0x00fceb8c);
                lightTransform.postRotate(-90.0f, 1.0f, 0.0f, 0.0f);

                directionLight.setColor(0x00fcc48c);
                directionLight.setIntensity(0.35f);
                break;
        }

        // выпускаем созданное освещение в рендерер, прошлое всё стёрто
        graphics3D.addLight(ambientLight, null);
        // Ambient light has no direction, so only the directional light is given lightTransform.
        graphics3D.addLight(directionLight, lightTransform);
    }
    /**
     * Row-major 4x4 matrix for cameraTransform; render rewrites the rotation and translation
     * entries each frame, while entries 4, 12, 13, 14 and 15 keep their identity values.
     */
    private static float[] cameraMatrix = {

        1, 0, 0, 0,
        0, 1, 0, 0,
        0, 0, 1, 0,
        0, 0, 0, 1,};
    private static Transform cameraTransform = new Transform();

    public final void render(Graphics g) {

        // создание трансформации для камеры
        float posX = (GameState.cameraPosition[0]) / 65536f;
        // Game positions are 16.16 fixed point: a value of 131072 becomes 2.0f.
        float posY = (GameState.cameraPosition[1]) / 65536f;
        float posZ = (GameState.cameraPosition[2]) / 65536f;
        float scew = (GameState.cameraDistance) / 65536f;
        // Angles use 65536 units per full turn, so a value of 16384 becomes π/2 radians.
        float ax = (float) (GameState.getCameraPitch() * Math.PI * 2.0 / 65536.0);
        float ay = (float) (GameState.getCameraYaw() * Math.PI * 2.0 / 65536.0);
        float sinx = (float) Math.sin(ax);
        float cosx = (float) Math.cos(ax);
        float siny = (float) Math.sin(ay);
        float cosy = (float) Math.cos(ay);
        // The rotation is yaw about Y applied after pitch about X. Its columns are the camera's X,
        // Y and Z axes. The translation is the target plus cameraDistance along the camera's own Z
        // axis, and since an M3G camera looks down -Z, it looks back at the target. For example,
        // pitch 0, yaw 0 and distance 327680 put the camera at the target plus (0, 0, 5).
        cameraMatrix[0] = cosy;
        cameraMatrix[1] = sinx * siny;
        cameraMatrix[2] = cosx * siny;
        cameraMatrix[3] = posX + scew * cosx * siny;
        cameraMatrix[5] = cosx;
        cameraMatrix[6] = -sinx;
        cameraMatrix[7] = posY - scew * sinx;
        cameraMatrix[8] = -siny;
        cameraMatrix[9] = sinx * cosy;
        cameraMatrix[10] = cosx * cosy;
        cameraMatrix[11] = posZ + scew * cosx * cosy;
        cameraTransform.set(cameraMatrix);

        // присоединяем в движок с перспективой и трансформацию
        graphics3D.setCamera(camera, cameraTransform);

        // бинд(подключение) графических данных к рендереру графики
        try {
            // Binds with depth buffering on and no hints; a failure is only printed, and the calls
            // that follow still run.
            graphics3D.bindTarget(g, true, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // отрисовываем фон
        graphics3D.clear(background);

        // Z buffer writing for the mesh
        mesh.getAppearance(0).getCompositingMode().setDepthWriteEnable(depthEnabled);
        // Z buffer test for the mesh
        mesh.getAppearance(0).getCompositingMode().setDepthTestEnable(depthEnabled);
        // Z buffer test for sprites
        appearance.getCompositingMode().setDepthTestEnable(depthEnabled);

    }

    public final void renderScene() {
        // Draws the scene mesh using meshTransform; a null transform draws the mesh as placed by
        // its own node transformation.
        graphics3D.render(mesh, meshTransform);
    }

    /**
     * Draws nodes 1 through 13 of slot id, each with its own transform, and skips node 0; the slot
     * must hold a model, which canShowModel checks.
     */
    public final void renderModels(int id) {
        for (int i = 1; i < 14; i++) {
            // рисуем части модели
            graphics3D.render(models[id].getNode(i), models[id].getNodeTransform(i));
        }
    }

    public final void releaseTarget() {
        graphics3D.releaseTarget();
    }

    /**
     * In mode 1 with two or more players, model 1 is hidden when only the first side is active,
     * and model 0 is hidden when only the second side is active; otherwise any stored model is
     * shown.
     */
    public final boolean canShowModel(int id) {
        // в этом режиме скрываем модель неактивной стороны
        if (GameState.getMode() == 1 && GameState.getPlayerCount() > 1
                && ((id == 1 && GameState.firstSideActive && !GameState.secondSideActive)
                || (id == 0 && !GameState.firstSideActive && GameState.secondSideActive))) {
            return false;
        }

        // если модель существует — показываем
        return models[id] != null;
    }

    /**
     * For every submesh of every mesh, copies the material colour read with key 2048 into keys
     * 1024 and 8192, sets shading 164 and turns off perspective correction. Textured submeshes get
     * all three colours set to 16777215 and FUNC_MODULATE, so their texture is multiplied by the
     * lit colour. Each appearance must have a material and a polygon mode.
     */
    private static void configureAppearances(Mesh[] meshes) {
        for (int i = 0; i < meshes.length; ++i) {
            Mesh currentMesh = meshes[i];

            for (int j = 0; j < currentMesh.getSubmeshCount(); ++j) {
                Appearance submeshAppearance = currentMesh.getAppearance(j);
                submeshAppearance.getMaterial().setColor(1024, submeshAppearance.getMaterial().getColor(2048));
                submeshAppearance.getMaterial().setColor(8192, submeshAppearance.getMaterial().getColor(2048));
                PolygonMode polygonMode;
                (polygonMode = submeshAppearance.getPolygonMode()).setShading(164);
                polygonMode.setPerspectiveCorrectionEnable(false);
                submeshAppearance.setPolygonMode(polygonMode);
                if (submeshAppearance.getTexture(0) != null) {
                    submeshAppearance.getMaterial().setColor(1024,
                            16777215);
                    submeshAppearance.getMaterial().setColor(8192, 16777215);
                    submeshAppearance.getMaterial().setColor(2048, 16777215);
                    submeshAppearance.getTexture(0).setBlending(Texture2D.FUNC_MODULATE);
                }

                currentMesh.setAppearance(j, submeshAppearance);
            }
        }
    }

    /**
     * Storing null empties the slot, so canShowModel reports false for it; a non-null model has
     * its appearances changed in place on every call.
     */
    public final void setModel(Model model, int index) {
        models[index] = model;
        if (model != null) {
            configureAppearances(model.meshes);
        }
    }

    /**
     * read mesh of the scene from resources
     * @return raw data of object
     */
    private static byte[] getMeshBytes() {
        return (ResourceLoader.getBytes(65564));
    }

    /**
     * Frame 0 restores the original bias, frame 1 sets u to 0.75, frame 2 sets v to 0.25, and any
     * other value sets both. The original scale uvBase[0] is always kept.
     */
    public final void applyFrame(int frame) {

        switch (frame) {
            case 0:
                uvOffset[0] = uvBase[1];
                uvOffset[1] = uvBase[2];
                break;

            case 1:
                uvOffset[0] = 0.75f;
                uvOffset[1] = uvBase[2];
                break;

            case 2:
                uvOffset[0] = uvBase[1];
                uvOffset[1] = 0.25f;
                break;

            default:
                uvOffset[0] = 0.75f;
                uvOffset[1] = 0.25f;
                break;
        }

        // apply uv offset to the mesh
        mesh.getVertexBuffer().setTexCoords(0, texCoords, uvBase[0], uvOffset);

        Appearance meshAppearance = mesh.getAppearance(0);
        PolygonMode pm = meshAppearance.getPolygonMode();
        pm.setShading(PolygonMode.SHADE_FLAT);
        pm.setCulling(PolygonMode.CULL_BACK);
        pm.setLocalCameraLightingEnable(false);
        pm.setPerspectiveCorrectionEnable(true);
        pm.setTwoSidedLightingEnable(false);
        meshAppearance.setPolygonMode(pm);

        // Without a material, M3G does not light the mesh, so the current lights no longer change
        // its colour.
        meshAppearance.setMaterial(null);
        // This fresh compositing mode replaces the loaded one; render then applies depthEnabled to
        // it, so render's setting wins whenever render runs after applyFrame.
        CompositingMode cm = new CompositingMode();
        cm.setDepthTestEnable(false);
        cm.setDepthWriteEnable(false);
        meshAppearance.setCompositingMode(cm);

        // set changed appearance into the mesh
        mesh.setAppearance(0, meshAppearance);

    }
    private static Transform spriteTransform = new Transform();

    /**
     * sprite indexes a SceneObject in the scene's objects array. The flat square from buildSprite
     * is moved to its coords 0–2, read as 16.16 fixed point, with no rotation.
     */
    public final void renderSprite(int sprite) {
        final SceneObject spriteToDraw = (SceneObject) Scene.getInstance().objects[sprite];
        spriteTransform.setIdentity();
        spriteTransform.postTranslate(spriteToDraw.coords[0] / 65536.0f, spriteToDraw.coords[1] / 65536.0f, spriteToDraw.coords[2] / 65536.0f);
        // прозрачность спрайта зависит от coords[6]
        final byte alphaValue = (byte) (125 - (spriteToDraw.coords[6] >> 11));
        // The alpha is 125 - (coords[6] >> 11): coords[6] of 0 gives 125, and 65536 gives 125 - 32
        // = 93, so larger values fade the sprite.
        spriteColors[3] = alphaValue;
        spriteColors[7] = alphaValue;
        spriteColors[11] = alphaValue;
        spriteColors[15] = alphaValue;
        colorArray.set(0, 4, spriteColors);

        // отрисовываем
        graphics3D.render(vertexBuffer, stripArray, appearance, spriteTransform);
    }

    private void buildSprite() {
        // координаты вершин
        byte[] vertexCoords = {
            (byte) -1, (byte) 0, (byte) -1,
            (byte) 1, (byte) 0, (byte) -1,
            (byte) 1, (byte) 0, (byte) 1,
            (byte) -1, (byte) 0, (byte) 1,};
        // координаты текстурирования
        byte[] textureCoords = {
            (byte) 0, (byte) 0,
            (byte) 0, (byte) 1,
            (byte) 1, (byte) 1,
            (byte) 1, (byte) 0,};
        // строим треугольники по точкам
        int[] stripLengths = {
            4
        };
        // The strip order 0, 1, 3, 2 yields triangles (0,1,3) and (1,3,2), which together cover
        // the square.
        int[] indices = {
            0, 1, 3, 2
        };

        // создаём массив для хранения вершин
        VertexArray vertexArray = new VertexArray(4, 3, 1);
        // сам массив их координат
        vertexArray.set(0, 4, vertexCoords);
        // создаём массив для хранения цветов каждой точки (прозрачность)
        colorArray = new VertexArray(4, 4, 1);
        // массив UV текстуры
        VertexArray textureCoordArray;
        (textureCoordArray = new VertexArray(4, 2, 1)).set(0, 4, textureCoords);

        vertexBuffer = new VertexBuffer();
        // Vertices at ±1 in X and Z with Y 0, scaled by 0.4, give a 0.8 by 0.8 square lying in the
        // XZ plane.
        vertexBuffer.setPositions(vertexArray, 0.4f, null);
        vertexBuffer.setColors(colorArray);
        // Scale 1 with no bias maps the byte values 0 and 1 so that the whole image spans the
        // square once.
        vertexBuffer.setTexCoords(0, textureCoordArray, 1, null);

        // создаём связи между вершин
        stripArray = new TriangleStripArray(indices, stripLengths);

        // готовим рендеринг
        appearance = new Appearance();

        // специфические настройки рендеринга
        // меняем параметры освещения
        PolygonMode polyMode = new PolygonMode();
        polyMode.setShading(PolygonMode.SHADE_FLAT);
        // Culling is off, so the square is visible from above and below.
        polyMode.setCulling(PolygonMode.CULL_NONE);
        polyMode.setLocalCameraLightingEnable(false);
        polyMode.setPerspectiveCorrectionEnable(false);
        polyMode.setTwoSidedLightingEnable(false);
        appearance.setPolygonMode(polyMode);
        // параметры композиции
        CompositingMode cm = new CompositingMode();
        cm.setDepthTestEnable(false);
        cm.setDepthWriteEnable(false);
        // ALPHA blending combined with the per-vertex alpha and FUNC_MODULATE lets renderSprite
        // fade each sprite; render later replaces the depth test setting with depthEnabled.
        cm.setBlending(CompositingMode.ALPHA);
        appearance.setCompositingMode(cm);
        // определяем текстуру
        Texture2D texture;
        (texture = new Texture2D(new Image2D(Image2D.RGBA, javax.microedition.lcdui.Image.
                createImage(ResourceLoader.getBytes(65567), 0,
                        ResourceLoader.getBytes(65567).length)))).setBlending(Texture2D.FUNC_MODULATE);
        // Clamping repeats the edge texels instead of tiling the image past the square's borders.
        texture.setWrapping(Texture2D.WRAP_CLAMP, Texture2D.WRAP_CLAMP);
        appearance.setTexture(0, texture);

    }
}
