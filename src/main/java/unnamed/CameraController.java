/*
 * Drives a camera for a two-player 3D scene using fixed-point ints, where 65536 is one world unit
 * or one full turn of angle. setMode picks one of five behaviors and its easing rates.
 * updateCamera runs once per frame: it works out a focus point, a distance goal and a yaw goal for
 * the current mode, pushes them into a six-frame ring buffer, and eases the public position,
 * distance and yaw toward the buffer averages. All state is static and shared, and requestReset
 * makes the next updateCamera snap everything to the goals instead of easing.
 */
package unnamed;

import java.util.Random;

public final class CameraController
{
  /**
   * Smoothed look-at point as x, y, z in 16.16 fixed point; SceneRenderer reads it directly.
   */
  public static int[] position = new int[3];
  /**
   * The last six focus points, written in turn at historyIndex and averaged each frame to damp
   * jitter.
   */
  private static int[][] positionHistory = new int[6][3];
  /**
   * Right shift applied each frame to the gap between the averaged focus and position: 1 closes
   * half the gap, 4 closes one sixteenth.
   */
  private static int posShift;
  /**
   * Pitch in 1/65536 turns; updateCamera resets it every call and only mode 1 changes it.
   */
  private static int tilt;
  public static int yaw;
  /**
   * Yaw goal from the latest update; yaw eases or jumps toward it.
   */
  private static int yawLatest;
  private static int yawShift;
  /**
   * When true, yaw jumps straight to the goal each frame instead of easing.
   */
  private static boolean yawFollow;
  /**
   * Orbit angle used only in mode 4; it advances 143 units per frame, so a full turn takes about
   * 459 frames.
   */
  private static int spin;
  public static int distance;
  private static int[] distanceHistory = new int[6];
  private static int distShift;
  private static int historyIndex;
  private static int mode = 0;
  /**
   * Number of updates since the last setMode; modes 1 and 3 time their shots from it.
   */
  private static int frame;
  /**
   * Set by requestReset and cleared by the next updateCamera once it has snapped.
   */
  private static boolean resetPending;
  private static int targetIndex = 0;
  /**
   * In mode 1 these two flags record the target (true/false for player 0, false/true for player
   * 1); SceneRenderer.hasPart reads them to hide the other player.
   */
  public static boolean behindMode;
  public static boolean sideMode;
  public static boolean overheadMode;
  private static Random random = new Random();
  /**
   * Scratch boxes that getBounds fills as minX, maxX, minY, maxY, minZ, maxZ for players 0 and 1.
   */
  private static int[] boundsA = new int[6];
  private static int[] boundsB = new int[6];
  /**
   * Focus point and goals for the current frame, rebuilt on each updateCamera.
   */
  private static int focusX = 0;
  private static int focusY = 0;
  private static int focusZ = 0;
  private static int distanceGoal = 0;
  private static int yawGoal = 0;

  public CameraController()
  {
    historyIndex = 0;
    requestReset();
  }

  /**
   * Switches behavior and restarts the frame count. Each case sets the easing shifts, and modes 1
   * and 3 also request a snap so the new shot starts without a glide.
   */
  public static void setMode(int newMode)
  {
    mode = newMode;
    frame = 0;
    switch (mode)
    {
      case 0:
        behindMode = true;
        sideMode = true;
        distShift = 3;
        posShift = 4;
        yawShift = 5;
        yawFollow = false;
        overheadMode = true;
        break;
      case 1:
        if (targetIndex == 0)
        {
          behindMode = true;
          sideMode = false;
        }
        else
        {
          behindMode = false;
          sideMode = true;
        }
        distShift = 6;
        posShift = 1;
        yawShift = 6;
        yawFollow = true;
        overheadMode = false;
        // updateCamera keeps distanceGoal in mode 1, because only the other modes zero it, so the
        // snapped first frame sits 1.5625 units from the target before frame 1 pulls in.
        distanceGoal = 102400;
        // nextInt() % 6656 can be negative, so the goal is the target's negated facing jittered by
        // up to 6655 units either way.
        yawGoal = -GameState.getInstance().players[targetIndex].facing + random.nextInt() % 6656;
        requestReset();
        break;
      case 2:
        behindMode = true;
        sideMode = false;
        distShift = 3;
        posShift = 1;
        yawShift = 7;
        yawFollow = true;
        overheadMode = true;
        break;
      case 3:
        behindMode = true;
        sideMode = true;
        distShift = 3;
        posShift = 4;
        yawShift = 7;
        yawFollow = false;
        overheadMode = false;
        requestReset();
        break;
      case 4:
        // The orbit restarts from angle 0 each time mode 4 is entered.
        spin = 0;
        behindMode = true;
        sideMode = true;
        distShift = 3;
        posShift = 4;
        yawShift = 5;
        yawFollow = false;
        overheadMode = true;
    }
  }

  public static int getMode()
  {
    return mode;
  }

  public static int getFrame()
  {
    return frame;
  }

  public static void setTargetIndex(int index)
  {
    targetIndex = index;
  }

  /**
   * Call once per frame. The frame counter and ring index advance on every call, and mode 3 can
   * hand over to mode 0 within a single call.
   */
  public static void updateCamera()
  {
    if (mode != 1)
    {
      distanceGoal = 0;
    }
    focusZ = 0;
    focusY = 0;
    focusX = 0;
    // 64256 is -1280 modulo 65536, the same pitch mode 1 uses for actions 3, 5, 6 and 7; only mode
    // 1 overrides it.
    tilt = 64256;
    if (mode == 4)
    {
      spin += 143;
      // Keeps the spin angle within 0..65535.
      if (spin > 65535)
      {
        spin -= 65536;
      }
    }
    switch (mode)
    {
      case 0:
      case 4:
        GameState.getInstance().players[0].getBounds(boundsA);
        GameState.getInstance().players[1].getBounds(boundsB);

        // Merges both players' boxes into one that covers both, so the camera frames the pair.
        int minX = boundsA[0];
        int maxX = boundsA[1];
        int minY = boundsA[2];
        int maxY = boundsA[3];
        int minZ = boundsA[4];
        int maxZ = boundsA[5];
        if (boundsB[0] < minX) minX = boundsB[0];
        if (boundsB[1] > maxX) maxX = boundsB[1];
        if (boundsB[2] < minY) minY = boundsB[2];
        if (boundsB[3] > maxY) maxY = boundsB[3];
        if (boundsB[4] < minZ) minZ = boundsB[4];
        if (boundsB[5] > maxZ) maxZ = boundsB[5];
        float dx = (maxX - minX) / 65536.0F;
        float dy = (maxY - minY) / 65536.0F;
        float dz = (maxZ - minZ) / 65536.0F;
        // The box diagonal, in world units, sets how far back the camera sits. For example, a
        // diagonal of 4 gives 4 × 85000 = 340000, while any diagonal under about 3.08 is raised to
        // the 262144 (4-unit) floor.
        float distLength = MathUtil.sqrt((int)((dx * dx + dy * dy + dz * dz) * 65536.0F)) / 65536.0F;
        focusX = minX + maxX >> 1;
        // 45056 lifts the focus 0.6875 units above the box center.
        focusY = (minY + maxY >> 1) + 45056;
        focusZ = minZ + maxZ >> 1;
        distanceGoal = (int)(distLength * 85000.0F);
        if (distanceGoal < 262144)
        {
          distanceGoal = 262144;
        }
        // The yaw goal is only recomputed when GameState asks for a retarget or on a snap;
        // otherwise the previous yawGoal is reused.
        if (GameState.shouldRetarget() || resetPending)
        {
          int[] refBox;
          int[] otherBox;
          // With bit 0x100000 set on player 0, the angle is measured from player 1 instead. A snap
          // always measures from player 0.
          if ((GameState.getInstance().players[0].flags & 0x100000) != 0 && !resetPending)
          {
            refBox = boundsB;
            otherBox = boundsA;
          }
          else
          {
            refBox = boundsA;
            otherBox = boundsB;
          }
          // 49152 is three quarters of a turn, and the mask keeps the result in 0..65535. For
          // example, an angle of 60000 gives -10848 & 0xFFFF = 54688.
          yawGoal = (49152 - LineOfSight.angleBetween((refBox[0] + refBox[1] >> 1), (refBox[4] + refBox[5] >> 1), (otherBox[0] + otherBox[1] >> 1), (otherBox[4] + otherBox[5] >> 1))) & 0xFFFF;
        }
        // If either player has any of bits 0x20, 0x800000 or 0x2000 set, tracking tightens to
        // halving both gaps each frame. Otherwise position closes 1/16 and distance 1/8 of its gap
        // per frame.
        if (((GameState.getInstance().players[0].stateBits & 0x20) != 0) || ((GameState.getInstance().players[1].stateBits & 0x20) != 0) || ((GameState.getInstance().players[0].stateBits & 0x800000) != 0) || ((GameState.getInstance().players[1].stateBits & 0x800000) != 0) || ((GameState.getInstance().players[0].stateBits & 0x2000) != 0) || ((GameState.getInstance().players[1].stateBits & 0x2000) != 0))
        {
          posShift = 1;
          distShift = 1;
        }
        else
        {
          posShift = 4;
          distShift = 3;
        }
        break;
      case 1:
        // Joint 2 of the target is the focus, lowered by 256.
        focusX = GameState.getInstance().players[targetIndex].jointX[2];
        focusY = GameState.getInstance().players[targetIndex].jointY[2] - 256;
        focusZ = GameState.getInstance().players[targetIndex].jointZ[2];
        if ((GameState.getInstance().players[targetIndex].action == 3) || (GameState.getInstance().players[targetIndex].action == 6))
        {
          tilt = -1280;
        }
        else
        {
          tilt = 1536;
        }
        if ((GameState.getInstance().players[targetIndex].action == 5) || (GameState.getInstance().players[targetIndex].action == 7))
        {
          tilt = -1280;
        }
        // Frame 0 is the snapped shot set up by setMode. On frame 1 the camera pulls in closer and
        // switches yaw to easing toward a new goal with tighter jitter of up to 4607 either way.
        if (frame == 1)
        {
          if (GameState.getInstance().players[targetIndex].action == 7)
          {
            distanceGoal = 65536;
          }
          else
          {
            distanceGoal = 53248;
          }
          yawFollow = false;
          yawGoal = -GameState.getInstance().players[targetIndex].facing + random.nextInt() % 4608;
        }
        break;
      case 2:
        GameState.getInstance().players[0].getBounds(boundsA);
        minX = boundsA[0];
        maxX = boundsA[1];
        minY = boundsA[2];
        maxY = boundsA[3];
        minZ = boundsA[4];
        maxZ = boundsA[5];
        dx = (maxX - minX) / 65536.0F;
        dy = (maxY - minY) / 65536.0F;
        dz = (maxZ - minZ) / 65536.0F;
        distLength = MathUtil.sqrt((int)((dx * dx + dy * dy + dz * dz) * 65536.0F)) / 65536.0F;
        focusX = minX + maxX >> 1;
        focusY = (minY + maxY >> 1) + 45056;
        focusZ = minZ + maxZ >> 1;
        // Only player 0 is framed, with no minimum distance and a fixed yaw of 0.
        distanceGoal = (int)(distLength * 150000.0F);
        yawGoal = 0;
        break;
      case 3:
        // Scripted sequence: frames 0-1 frame both players close up, frames 2-36 focus player 0 at
        // yaw 6144, frames 37-71 focus player 1 at yaw -6144, and then the camera hands over to
        // mode 0 without a snap.
        if (frame > 71)
        {
          // setMode resets frame to 0, and the nested call does the mode 0 update and counting, so
          // this call returns to avoid a second history write.
          setMode(0);
          updateCamera();
          return;
        }
        else if (frame > 36)
        {
          focusX = GameState.getInstance().players[1].jointX[2];
          focusY = GameState.getInstance().players[1].jointY[2];
          focusZ = GameState.getInstance().players[1].jointZ[2];
          distanceGoal = 110592;
          yawGoal = -6144;
          distShift = 2;
          posShift = 2;
        }
        else if (frame > 1)
        {
          focusX = GameState.getInstance().players[0].jointX[2];
          focusY = GameState.getInstance().players[0].jointY[2];
          focusZ = GameState.getInstance().players[0].jointZ[2];
          distanceGoal = 110592;
          yawGoal = 6144;
          distShift = 2;
          posShift = 2;
        }
        else
        {
          GameState.getInstance().players[0].getBounds(boundsA);
          GameState.getInstance().players[1].getBounds(boundsB);

          minX = boundsA[0];
          maxX = boundsA[1];
          minY = boundsA[2];
          maxY = boundsA[3];
          minZ = boundsA[4];
          maxZ = boundsA[5];
          if (boundsB[0] < minX) minX = boundsB[0];
          if (boundsB[1] > maxX) maxX = boundsB[1];
          if (boundsB[2] < minY) minY = boundsB[2];
          if (boundsB[3] > maxY) maxY = boundsB[3];
          if (boundsB[4] < minZ) minZ = boundsB[4];
          if (boundsB[5] > maxZ) maxZ = boundsB[5];
          focusX = minX + maxX >> 1;
          focusY = (minY + maxY >> 1) + 45056;
          focusZ = minZ + maxZ >> 1;
          distanceGoal = 36864;
          yawGoal = 0;
        }
    }
    // A snap fills all six history slots with the goals, so the averages below equal them exactly,
    // and it sets the eased values outright.
    if (resetPending)
    {
      distance = distanceGoal;
      position[0] = focusX;
      position[1] = focusY;
      position[2] = focusZ;
      int idx = 0;
      while (idx < 6)
      {
        distanceHistory[idx] = distanceGoal;
        positionHistory[idx][0] = focusX;
        positionHistory[idx][1] = focusY;
        positionHistory[idx][2] = focusZ;
        idx++;
      }
      yawLatest = yawGoal;
      yaw = yawGoal;
      resetPending = false;
    }
    else
    {
      positionHistory[historyIndex][0] = focusX;
      positionHistory[historyIndex][1] = focusY;
      positionHistory[historyIndex][2] = focusZ;
      distanceHistory[historyIndex] = distanceGoal;
      yawLatest = yawGoal;
    }
    int sumDist = 0;
    int sumX = 0;
    int sumY = 0;
    int sumZ = 0;
    int idx = 0;
    while (idx < 6)
    {
      sumDist += distanceHistory[idx];
      sumX += positionHistory[idx][0];
      sumY += positionHistory[idx][1];
      sumZ += positionHistory[idx][2];
      idx++;
    }
    // Integer averages over six slots; since one slot changes per frame, a step in a goal takes
    // six frames to reach the average fully.
    int avgDist = sumDist / 6;
    int avgX = sumX / 6;
    int avgY = sumY / 6;
    int avgZ = sumZ / 6;
    historyIndex = (historyIndex + 1) % 6;
    // Exponential easing. For example, with distShift 3, distance 0 and average 800, distance
    // moves by 100 this frame, then by 87 the next.
    distance += (avgDist - distance >> distShift);
    position[0] += (avgX - position[0] >> posShift);
    position[1] += (avgY - position[1] >> posShift);
    position[2] += (avgZ - position[2] >> posShift);
    if (distShift == 0)
    {
      distance = distanceGoal;
    }
    if (yawFollow)
    {
      yaw = yawLatest;
    }
    else
    {
      // shortest signed difference on a 65536-unit circle
      int diff;
      // Example: yaw 65000 and goal 500 give a difference of 1036 rather than -64500, so the
      // camera turns across the wrap point.
      if ((diff = yawLatest - yaw & 0xFFFF) > 32768)
      {
        diff -= 65536;
      }
      // Moves 3/2^yawShift of the gap per frame, e.g. 1036 × 3 >> 5 = 97 with yawShift 5; the mask
      // keeps yaw within 0..65535.
      yaw += (diff * 3 >> yawShift);
      yaw &= 0xFFFF;
    }
    frame += 1;
  }

  public static void requestReset()
  {
    resetPending = true;
  }

  public static int getYaw()
  {
    // Mode 4 reports the spin angle in place of the eased yaw.
    if (mode == 4)
    {
      return spin;
    }
    return yaw;
  }

  public static int getTilt()
  {
    return tilt;
  }
}
