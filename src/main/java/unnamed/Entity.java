package unnamed;

/**
 * One fighter's state, read and written by LineOfSight. Positions are 16.16 and angles 16-bit. The
 * ModelPart in model holds the posed joint rows.
 */
public class Entity
{
  public int id;
  public int characterId;
  public int entityType;
  public ModelPart model;
  /**
   * [0..2] the floor point under joint 0, [6] joint 0's height above it.
   */
  public int[] shadowData = new int[7];

  /**
   * Segment codes by state, from the character data.
   */
  public int[] stateCodes = new int[157];
  public int[] gateVals = new int[31];
  public int[] gateFlags = new int[31];
  public int[] stateArgs = new int[31];
  public int[] jointX = new int[16];
  public int[] jointY = new int[16];
  public int[] jointZ = new int[16];
  public int[] tracks = new int[43];
  public int[] slots = new int[89];
  public byte bitsLow;
  public byte bitsMid;
  public byte bitsHigh;
  public boolean partsDone;
  public int speedScale = 65536;
  public int scriptId = -1;

  public int accX, accZ, action, actionCode, activeBlock, airFrames, alertRange, health, anchorX,
      anchorY, anchorZ, animAcc, attackStart, blockValue, burstFrame, camSlot, chainCode,
      chainFrame, countRate, damage, dist, duration, facing, farDist, flags, floatMask, frame,
      fxTimer, groundMask, guardType, hasLeft, headerFlags, heading, height, hitMode, hitSound,
      hitSpark, hitStun, holdCount, holdFlag, kickX, kickZ, kind, landHeight, landOffset,
      lastCode, leftAngle, loopEnd, loopStart, midDamage, midDist, moveFlags, nearDamage,
      nearDist, nearMask, nextTrigger, offsetX, offsetZ, outMask, parseEnd, pause, peakFrame,
      pendingAction, phase, phaseStart, pivotX, pivotY, posX, posY, posZ, prevCode1, prevCode2,
      prevFlags, reach, recoverFrame, repeatCode, rightAngle, rotVel, segment, snapCode,
      snapFrame, spinFlag, startFlags, stateBits, stateTimer, subState, swayAmp, swayBase,
      switchFrame, tapCount, targetYaw, tiltStart, touchMask, triggerIdx, velX, velZ, windowEnd,
      yaw, yawOverride, yawStep;

  /**
   * Poses the body for the current frame: every row of model.table turns by yaw about the
   * vertical axis and stands at posX, posY, posZ, and each joint takes its row's translation. With
   * no animation data every joint sits at the body's root.
   */
  public void commit()
  {
    int sin = MathUtil.sin(yaw);
    int cos = MathUtil.cos(yaw);
    for (int k = 0; k < 16; k++)
    {
      int[] row = model.table[k];
      row[0] = cos;
      row[1] = 0;
      row[2] = -sin;
      row[3] = posX;
      row[4] = 0;
      row[5] = 65536;
      row[6] = 0;
      row[7] = posY;
      row[8] = sin;
      row[9] = 0;
      row[10] = cos;
      row[11] = posZ;
      jointX[k] = row[3];
      jointY[k] = row[7];
      jointZ[k] = row[11];
    }
    shadowData[0] = jointX[0];
    shadowData[1] = 0;
    shadowData[2] = jointZ[0];
    shadowData[6] = jointY[0];
  }

  /**
   * Clears the contact masks and poses the body at its new position, so that updateJoints reads
   * this tick's place.
   */
  public void clearCollision()
  {
    nearMask = 0;
    groundMask = 0;
    outMask = 0;
    touchMask = 0;
    floatMask = 0;
    commit();
  }

  /**
   * Fills box with {minX, maxX, minY, maxY, minZ, maxZ} over the joints.
   */
  public void getBounds(int[] box)
  {
    box[0] = box[1] = jointX[0];
    box[2] = box[3] = jointY[0];
    box[4] = box[5] = jointZ[0];
    for (int k = 1; k < 16; k++)
    {
      box[0] = Math.min(box[0], jointX[k]);
      box[1] = Math.max(box[1], jointX[k]);
      box[2] = Math.min(box[2], jointY[k]);
      box[3] = Math.max(box[3], jointY[k]);
      box[4] = Math.min(box[4], jointZ[k]);
      box[5] = Math.max(box[5], jointZ[k]);
    }
  }
}
