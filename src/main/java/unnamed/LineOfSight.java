/*
 * Drives both players one tick at a time, using 16.16 fixed-point values and 16-bit angles in
 * which 65536 is a full turn. An action word holds a 16-bit segment code, a type byte in bits
 * 16–23 and a flag byte in bits 24–31. step() promotes queued actions and sends the type to a
 * handler, which picks segment codes. setNextSegment and applySegment then call loadAnim, which
 * parses that segment's AnimTable entry into Entity fields. advanceBody() consumes those fields:
 * it runs the segment's frame phases and timed events, turns and integrates the body, and settles
 * it against the floor. It then rebuilds joint contact masks and refreshes facing, distance and
 * guard bits for the next step().
 */
package unnamed;

/**
 * Runs the per-tick behaviour for the two players. step() turns a queued action code into
 * animation segments. advanceBody() moves the body, resolves ground contact and refreshes
 * joints and facing. The static fields from lim to ya, plus base, code and flags, are shared
 * scratch registers that pass values between the private methods: code into setNextSegment, tc
 * into applyTurn, and wa, tc and td into markJoint. So no two calls may run at once, and the order
 * of assignments inside a method matters.
 */
public final class LineOfSight {
    private static int lim;
    private static int ta;
    private static int tb;
    private static int tc;
    private static int td;
    private static int te;
    private static int base;
    private static int code;
    private static int flags;
    private static int va;
    private static int wa;
    private static int xa;
    private static int ya;

    public static Entity playerA;
    public static Entity playerB;

    /**
     * self and other are reassigned at the start of step and advanceBody. left and right are the
     * roles that resolveOrder assigns, and applySegment also points right at self.
     */
    private Entity other;

    private Entity self;

    private Entity left;
    private Entity right;
    /**
     * Scratch kept between helpers: tmpA holds an AnimTable entry handle from lookup, and tmpZ
     * holds a handle, a cosine or a frame count, depending on the caller.
     */
    private int tmpZ;
    private int tmpA;
    /**
     * Indexed by kind in handleTurn's aimed variant. Each value is a horizontal distance in 16.16,
     * so 262144 is 4.0 and 327680 is 5.0.
     */
    private static final int[] aimLimits = {262144, 327680, 196608, 196608, 262144, 327680, 262144, 262144, 262144};
    /**
     * Segment id (code & 16383) most recently applied to the entity whose id is 0. It stays -1
     * until that entity's first applySegment.
     */
    public int lastSegment = -1;
    /**
     * Public scratch shared by several methods: pivotX and pivotZ hold an offset before rotation,
     * rotX and rotZ hold the rotated result or an angle, and sideSign, travelAngle and yawAngle
     * are written only inside handleTurn.
     */
    public int pivotX;
    public int pivotZ;
    public int rotX;
    public int rotZ;
    public int sideSign;
    public int travelAngle;
    public int yawAngle;
    /**
     * rangeOffset, damageSpan and midRange are written by the distance-damage section of loadAnim.
     * midRange is assigned nowhere else, so it keeps its last value across segments.
     */
    public int rangeOffset;
    public int damageSpan;

    public int midRange = 0;


    /**
     * Maps each row to a bit: row r sets bit 1 << bitShift[r] in the contact masks and reads
     * model.table[bitShift[r]]. Rows 3 and 4 share bit 4, and rows 6 and 7 share bit 7. Masks
     * elsewhere follow from this: 6 covers rows 0 and 1, 4096 is row 10, 32768 is row 12, and
     * 64512 covers rows 9 to 12.
     */
    public static final int[] bitShift = {1, 2, 3, 4, 4, 6, 7, 7, 9, 10, 12, 13, 15};
    /**
     * Holds one three-value offset per joint row. updateJoints passes it to
     * MathUtil.transformJoint together with that row's model matrix, and the row order matches
     * bitShift.
     */
    public static final int[][] jointOffsets = {{10158, 0, 0}, {0, 0, -11599}, {-327, -1310, 1310}, {2949, -2621, -3276}, {20316, 0, 0}, {-327, -1310, -1310}, {2949, -2621, 3276}, {20316, 0, 0}, {6553, -3276, 0}, {22937, 0, -655}, {0, -3604, 3604}, {22937, 655, 983}, {0, -3604, 3604}};

    /**
     * Receives every transformJoint result. updateJoints reads entries 3, 7 and 11 as the row's x,
     * y and z, so the buffer is shared by both players and overwritten row by row.
     */
    private static int[] jointBuf = new int[12];

    /**
     * Assigned by setWinner before it calls queueWinAction or countDown, which both read it.
     */
    private static Entity winner;
    /**
     * Set to true only in countDown, once the winner's segment reaches its last frame. No method
     * of this class sets it back to false.
     */
    public static boolean gameOver = false;

    /**
     * Counts setWinner(0) calls. No method of this class resets it.
     */
    public static int idleTicks = 0;

    /**
     * Must run before step or advanceBody, which use playerA and playerB without a null check.
     */
    public static void loadPlayers() {
        playerA = GameState.getInstance().players[0];
        playerB = GameState.getInstance().players[1];
    }

    /**
     * Runs one behaviour tick for side 0 (playerA) or any other value (playerB). resolveOrder
     * promotes pending actions before dispatchState consumes actionCode. checkSpeedTrigger sees
     * the frame already advanced and clamped, and only then does dispatchAction let the running
     * handler react.
     */
    public final void step(int side) {
        if (side == 0) {
            self = playerA;
            other = playerB;
        } else {
            self = playerB;
            other = playerA;
        }

        // Snapshots flags before any handler changes them this tick.
        self.prevFlags = self.flags;

        // stateBits bits 26 and 30 (0x44000000) freeze both counters. Otherwise frame advances by
        // one here, and clampTimer, segmentOnly and handleCount decrement it again in their own
        // cases.
        if ((self.stateBits & 0x44000000) == 0) {
            self.stateTimer++;
            self.frame++;
        }

        // Only the entity whose id is 0 resolves orders, and it settles the pending actions of
        // both entities in the same call.
        if (self.id == 0) {
            resolveOrder();
        }
        clampTimer();
        dispatchState();
        checkSpeedTrigger();
        dispatchAction();
    }

    private final void resolveOrder() {
        // A pendingAction always replaces actionCode and is consumed. Otherwise actionCode is
        // dropped when stateBits bit 27 is set, or when bit 28 is set and the type is neither 22
        // (1441792) nor 24 (1572864). Java binds && tighter than ||, so the type test applies only
        // to the bit-28 case.
        if (other.pendingAction != 0) {
            other.actionCode = other.pendingAction;
            other.pendingAction = 0;
        } else if ((other.stateBits & 134217728) != 0 || (other.stateBits & 268435456) != 0 && ((other.actionCode & 16711680) != 1441792) && ((other.actionCode & 16711680) != 1572864)) {
            other.actionCode = 0;
        }

        if (self.pendingAction != 0) {
            self.actionCode = self.pendingAction;
            self.pendingAction = 0;
        } else if ((self.stateBits & 134217728) != 0 || (self.stateBits & 268435456) != 0 && ((self.actionCode & 16711680) != 1441792) && ((self.actionCode & 16711680) != 1572864)) {
            self.actionCode = 0;
        }

        // right starts as self and left as other. The swaps below make right the entity whose
        // action drives the pairing and left the one whose action is overwritten.
        left = other;
        right = self;

        ta = right.actionCode;
        ta &= 16711680;
        tb = left.actionCode;
        tb &= 16711680;
        // Type 15 (983040): the pair is swapped when only left has it, and when both have it the
        // parity of the current millisecond decides the swap. right gains stateBits bit 10 and
        // left loses it. left's action becomes type 16 (1048576), with the code and damage read
        // from section 4 of right's AnimTable entry.
        if (ta == 983040 || tb == 983040) {
            if (ta != 983040 && tb == 983040 || ta == 983040 && tb == 983040 && (System.currentTimeMillis() & 1) == 0) {
                Entity swap = left;
                left = right;
                right = swap;
            }
            right.stateBits |= 1024;
            left.stateBits &= -1025;
            tmpA = AnimTable.lookup(right.actionCode & 65535);
            int offset = AnimTable.offsetOf(tmpA, 4);
            left.actionCode = AnimTable.readValue(tmpA, offset + 0) | 1048576;
            left.damage = AnimTable.readValue(tmpA, offset + 1);
            return;
        }
        // Type 38 (2490368): the pair is swapped so that right holds it, while ta and tb keep
        // their pre-swap values. left gets a type-39 action (2555904) plus damage and reach from
        // right's entry. Both entities take that reach, which handleSwoop and handleDive compare
        // with dist.
        if (tb == 2490368 && ta != 2490368) {
            Entity swap = left;
            left = right;
            right = swap;
        }
        if (ta == 2490368 || tb == 2490368) {
            tmpA = AnimTable.lookup(right.actionCode & 65535);
            int offset = AnimTable.offsetOf(tmpA, 4);
            left.actionCode = AnimTable.readValue(tmpA, offset + 0) | 2555904;
            left.damage = AnimTable.readValue(tmpA, offset + 1);
            left.reach = AnimTable.readValue(tmpA, offset + 2);
            right.reach = left.reach;
            return;
        }
    }

    private final void clampTimer() {
        // Acts only while stateBits bit 29 is set (see latchTurn). A negative rotVel clears bit
        // 22, which checkLanding waits for. The frame may run up to peakFrame - phaseStart + 1, or
        // up to recoverFrame; past both, step's increment is undone. Example: peakFrame 20,
        // phaseStart 5 and recoverFrame 10 give a limit of 16, so frame 17 goes back to 16.
        if ((self.stateBits & 536870912) != 0) {
            if (self.rotVel < 0) {
                self.stateBits &= -4194305;
            }
            ta = self.peakFrame - self.phaseStart + 1;
            if (ta > 0 && self.frame <= ta || self.frame <= self.recoverFrame) {
                return;
            }
            self.frame--;
        }
    }

    /**
     * Consumes actionCode, which ends at 0 on every path that finds it nonzero, and turns it into
     * self.action for dispatchAction, deciding per type whether subState restarts. It leaves the
     * shared registers set: code holds the low 16 bits, flags the top byte, base the type field,
     * and ta the type number. resetState, enterState and the handlers read these registers.
     */
    private final void dispatchState() {
        base = self.actionCode;
        if (base == 0) {
            return;
        }
        code = base;
        flags = base;
        base &= 16711680;
        code &= 65535;
        flags &= -16777216;
        switch (ta = base >> 16) {
            case 0:
            case 3:
            case 7:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 17:
            case 25:
            case 26:
            case 27:
            case 29:
            case 30:
            case 33:
            case 34:
            case 35:
            case 36:
                // These types always restart at subState 0, even when the same type is already
                // running.
                self.action = self.actionCode;
                self.subState = 0;
                break;
            case 1:
                // Type 1 replaces the action but keeps subState.
                self.action = self.actionCode;
                break;
            case 2:
            case 8:
            case 9:
            case 21:
            case 28:
            case 31:
            case 32:
            case 37:
                // The action restarts only when the running action's type field differs from the
                // whole new actionCode. When they are equal, the queued code is cleared below and
                // the current handler keeps its progress.
                if ((self.action & 16711680) != self.actionCode) {
                    self.action = self.actionCode;
                    self.subState = 0;
                    break;
                }
                break;
            case 15:
            case 16:
            case 38:
            case 39:
                // These types also restart stateTimer at 1.
                self.action = self.actionCode;
                self.subState = 0;
                self.stateTimer = 1;
                break;
            case 18:
                // Type 18 goes to enterState only while flags bit 17 is set. Otherwise nothing but
                // the final clear of actionCode happens.
                if ((self.flags & 131072) != 0) {
                    enterState();
                    break;
                }
                break;
            case 19:
                // While flags bit 17 is set and subState is below 2, the segment in stateCodes[44]
                // loads at once and the old frame count carries over. te must be saved around
                // setNextSegment because loadAnim uses te as its read cursor. The carried frame is
                // capped at the new attackStart - 1, so frame 12 with attackStart 8 becomes 7, and
                // segment becomes peakFrame - attackStart + 3.
                td = self.stateCodes[44];
                if ((self.flags & 131072) != 0) {
                    if (self.subState < 2) {
                        te = self.frame;
                        code = td;
                        int savedTe = te;
                        setNextSegment();
                        te = savedTe;
                        self.flags &= -9;
                        int attackStart = self.attackStart;
                        attackStart--;
                        if (te > attackStart) {
                            te = attackStart;
                        }
                        self.frame = te;
                        tb = self.peakFrame;
                        tb -= self.attackStart;
                        tb += 3;
                        self.segment = tb;
                        // code is reread from actionCode. A zero code stops here with action set,
                        // and a nonzero code continues to enterState.
                        code = self.actionCode & 65535;
                        if (code == 0) {
                            self.action = self.actionCode;
                            break;
                        }
                    } else if (code == 0) {
                        break;
                    }
                    enterState();
                    break;
                } else {
                    resetState();
                    break;
                }
            case 20:
                // Type 20 switches only when holdFlag (from loadAnim's section 2) is zero and the
                // running type differs.
                if (self.holdFlag == 0 && (self.action & 16711680) != self.actionCode) {
                    self.action = self.actionCode;
                    self.subState = 0;
                    break;
                }
                break;
            case 4:
            case 5:
            case 6:
                // Types 5 and 6 mark bit 31 or bit 30 in the flags register. resetState turns
                // these into a tiltStart of +65536 or -65536, and handleTurn uses that tiltStart
                // as the sign of the jump's direction.
                if (ta == 5) {
                    flags |= Integer.MIN_VALUE;
                }
                if (ta == 6) {
                    flags |= 1073741824;
                }
                // Without flags bit 17, the action restarts through resetState with segment set to
                // 36, or 44 for kind 1. With the bit, enterState runs, and enterState does nothing
                // while flags bit 0 is already set.
                if ((self.flags & 131072) == 0) {
                    td = self.stateCodes[33];
                    self.segment = 36;
                    if (self.kind == 1) {
                        self.segment = 44;
                    }
                    resetState();
                    break;
                } else {
                    enterState();
                    break;
                }
            case 22:
                // Type 22 adds its 16-bit code to tapCount, which handleSpecial weighs against
                // holdCount. The running action is left untouched.
                self.tapCount += code;
                break;
            case 23:
                // Type 23 arms trigger slot code only when that slot's gateVals entry, filled by
                // loadAnim, is nonzero. checkSpeedTrigger then fires it once frame reaches
                // stateArgs[code].
                if (self.gateVals[code] != 0) {
                    self.triggerIdx = code;
                    self.nextTrigger = self.stateArgs[code];
                    break;
                }
                break;
            case 24:
                // Type 24 starts over unless type 24 is already running. If it is, a flag byte of
                // exactly 1 adds the code to tapCount, and any other flag byte replaces the action
                // but keeps subState.
                if ((self.action & 16711680) != 1572864) {
                    self.subState = 0;
                    self.action = self.actionCode;
                    break;
                } else if ((self.actionCode & -16777216) == 16777216) {
                    self.tapCount += code;
                    break;
                } else {
                    self.action = self.actionCode;
                    break;
                }
        }
        self.actionCode = 0;
    }
    /**
     * Sets flags bit 0 itself and returns early while that bit is set. The queued code's bit 26
     * records the opponent's joint 0 as the kick point for the aimed jump. Bit 24 defers the
     * segment: only switchFrame is read from the entry, and handleTurn loads the code later.
     * Without bit 24, the segment loads now if subState is already past 1.
     */
    private final void enterState() {
        if ((self.flags & 1) != 0) {
            return;
        }
        self.switchFrame = 0;
        self.flags |= 1;
        if ((flags & 67108864) != 0) {
            self.kickX = other.jointX[0];
            self.kickZ = other.jointZ[0];
        }
        if ((flags & 16777216) != 0) {
            tmpA = AnimTable.lookup(code);
            self.switchFrame = AnimTable.readValue(tmpA, AnimTable.offsetOf(tmpA, 2) + 2);
        } else if (self.subState > 1) {
            setNextSegment();
        }
        self.action = self.actionCode;
    }
    /**
     * Switches to code while keeping the same fraction of the segment elapsed: frame 10 of a
     * 20-frame segment becomes frame 15 of a 30-frame one. flags bit 5 is set first because
     * setNextSegment snapshots flags into tc, and applySegment then moves pos onto joint 0.
     * self.duration is read after the call, so it is the new segment's.
     */
    private final void rescaleTimer() {
        int duration = self.duration;
        int frame = self.frame;
        self.flags |= 32;
        setNextSegment();
        self.frame = frame * self.duration / duration;
    }
    /**
     * Works like rescaleTimer but maps the frames remaining onto frames elapsed. With duration 20
     * and frame 15, 20 - 15 + 2 = 7 is kept, and a new 40-frame segment starts at frame 14.
     */
    private final void rescaleTimerOffset() {
        int duration;
        int frame = (duration = self.duration) - self.frame + 2;
        self.flags |= 32;
        setNextSegment();
        self.frame = frame * self.duration / duration;
    }
    /**
     * Loads code as the current segment. A code whose low 14 bits exceed 874, or a nonzero code
     * that AnimTable rejects, is replaced by stateCodes[1], with flags forced to 2048 and
     * Timing.lastIdx reset. tc must capture the outgoing flags here because loadAnim overwrites
     * self.flags. With a nonzero code and old flags bit 6, the outgoing yawStep is added to yaw
     * before loadAnim resets it.
     */
    private final void setNextSegment() {
        if ((16383 & code) > 874 || code != 0 && !AnimTable.isValid(code)) {
            code = self.stateCodes[1];
            self.flags = 2048;
            Timing.lastIdx = -1;
        }
        tc = self.flags;
        if (code != 0 && (self.flags & 64) != 0) {
            self.yaw = self.yaw + self.yawStep & 65535;
        }
        applySegment();
    }

    /**
     * Validates like setNextSegment but also eases yaw toward targetYaw, and with tc bit 26 it
     * snaps yaw to the target. Otherwise, if the new entry's flag word (word 2) lacks bit 23 and
     * the target lies more than a quarter turn away, yaw moves by half the raw difference, clamped
     * to ±7280. Example: yaw 0 and target 30000 give 15000, clamped to 7280. With bit 23 set, yaw
     * snaps only when target - yaw + 0x4000 is negative.
     */
    private final void setNextSegmentSmooth() {
        if ((16383 & code) > 874 || code != 0 && !AnimTable.isValid(code)) {
            code = self.stateCodes[1];
            self.flags = 2048;
            Timing.lastIdx = -1;
        }
        tc = self.flags;
        if (code != 0) {
            tmpZ = AnimTable.lookup(code & 16383);
            if ((tc & 67108864) == 0) {
                if ((tc & 64) != 0) {
                    tb = self.yawStep;
                    va = self.yaw;
                    va += tb;
                    self.yaw = va & 65535;
                }

                if ((AnimTable.readValue(tmpZ, 2) & 8388608) == 0) {
                    ta = self.yaw;
                    tb = self.targetYaw;
                    if ((tb - ta + 0x4000 & 0x8000) != 0) {
                        ta = self.targetYaw;
                        tb = self.yaw;
                        ta -= tb;
                        ta >>= 1;
                        lim = -7280;
                        tb = 7280;
                        if (ta >= lim) {
                            if (ta > tb) ta = tb;
                        } else {
                            ta = lim;
                        }
                        self.yaw = self.yaw + ta & 65535;
                    }
                } else if (self.targetYaw - self.yaw + 0x4000 < 0) {
                    self.yaw = self.targetYaw;
                }
            } else {
                self.yaw = self.targetYaw;
            }
        }

        applySegment();
    }
    /**
     * Fires the armed trigger once frame reaches nextTrigger. It uses the slot's gateVals code, or
     * its gateFlags code when that is nonzero and dist is at most 1.5 (98304). A zero gateVals
     * code disarms the trigger instead. It validates and snapshots tc like setNextSegment but
     * skips the yawStep, and applySegment clears nextTrigger, so each trigger fires once.
     */
    private final void checkSpeedTrigger() {
        if (self.nextTrigger == 0 || self.frame < self.nextTrigger) {
            return;
        }
        if ((code = self.gateVals[self.triggerIdx]) == 0) {
            self.nextTrigger = 0;
            return;
        }

        if (self.gateFlags[self.triggerIdx] != 0 && self.dist <= 98304) {
            code = self.gateFlags[self.triggerIdx];
        }
        if ((16383 & code) > 874 || code != 0 && !AnimTable.isValid(code)) {
            code = self.stateCodes[1];
            self.flags = 2048;
            Timing.lastIdx = -1;
        }
        tc = self.flags;

        applySegment();
    }
    /**
     * A nonzero code loads its entry and zero unloads everything. Either way lastCode shifts into
     * prevCode1 and prevCode2, so handlers comparing lastCode see the new code from here on.
     * nextTrigger, yawOverride and swayBase are reset.
     */
    private final void applySegment() {
        if (self.id == 0) {
            lastSegment = code & 16383;
        }
        if (code != 0) {
            td = code;

            if ((code & 16383 & '耀') != 0) {
                self.stateBits ^= 2097152;
            }
            // Repositioning runs unless code carries bit 14 and the entry's flag word has bit 7.
            // Old flags bit 5 (via tc) moves pos onto joint 0 and zeroes the pivot. Current flags
            // bit 23, still the outgoing segment's, drops posY to -32768. Old bit 8 toggles
            // stateBits bit 21, which event 250 and the side copies in handleHit read.
            if ((td & 16384) == 0 || (AnimTable.readValue(AnimTable.lookup(code & 16383), 2) & 128) == 0) {
                if ((tc & 32) != 0) {
                    self.posX = self.jointX[0];
                    self.posZ = self.jointZ[0];
                    self.pivotX = 0;
                    self.pivotY = 0;
                }
                int flagsNow;
                if (((flagsNow = self.flags) & 8388608) != 0) {
                    self.posY = -32768;
                }

                if ((tc & 256) != 0) {
                    int stateNow;
                    int toggled;
                    if (((stateNow = self.stateBits) & 2097152) != 0) {
                        toggled = stateNow & -2097153;
                    } else {
                        toggled = stateNow | 2097152;
                    }
                    self.stateBits = toggled;
                }
            }

            right = self;
            loadAnim();

            // Code bit 15 toggles the new flags bit 8. Code bit 14 clears flags bit 7; without it,
            // old bit 5 sets bit 7, and checkLoopTail then shifts pos back by the rotated pivot
            // once.
            if ((td & '耀') != 0) {
                self.flags ^= 256;
            }

            if ((td & 16384) != 0) {
                self.flags &= -129;
            } else if ((tc & 32) != 0) {
                self.flags |= 128;
            }

            // A new segment starts at frame 1. Callers that need another start frame, such as
            // handleScan, handleCircle and the rescale helpers, overwrite it after the call.
            self.frame = 1;
        } else {
            // Unloading clears tracks and slots and sets scriptId to -1, which makes updateFlags
            // skip and lets waiting handlers end their action. flags keeps only bits 4, 5, 6, 8,
            // 14 and 23 (mask 0x804170).
            int idx = 0;
            while (idx < 43) {
                self.tracks[idx] = 0;
                idx++;
            }
            idx = 0;
            while (idx < 89) {
                self.slots[idx] = 0;
                idx++;
            }

            self.scriptId = -1;
            self.flags &= 0x804170;
            self.frame = 0;
        }
        self.prevCode2 = self.prevCode1;
        self.prevCode1 = self.lastCode;
        self.lastCode = code;

        // New flags bit 13 clears stateBits bit 25, which updateTimers also clears when fxTimer
        // expires.
        if ((self.flags & 8192) != 0) {
            self.stateBits &= -33554433;
        }

        self.nextTrigger = 0;
        self.yawOverride = 0;
        self.swayBase = 0;
    }
    /**
     * Restarts a jump action from scratch. tiltStart comes from the flags register: bit 31 gives
     * +65536, bit 30 gives -65536, and neither gives 0. stateCodes[33] replaces the code when the
     * code is zero, or when the entry's first value at AnimTable.offsetOf(entry, 2) is zero.
     */
    private final void resetState() {
        self.subState = 0;
        self.switchFrame = 0;
        tc = 0;
        if ((flags & Integer.MIN_VALUE) == 0) {
            if ((flags & 1073741824) != 0) {
                tc = -65536;
            }
        } else {
            tc = 65536;
        }

        self.tiltStart = tc;
        if (code != 0) {
            tmpA = AnimTable.lookup(code);
            if (AnimTable.readValue(tmpA, AnimTable.offsetOf(tmpA, 2) + 0) == 0) {
                td = self.stateCodes[33];
                code = td;
            }

        } else {
            td = self.stateCodes[33];
            code = td;
        }
        setNextSegment();
        self.action = self.actionCode;
    }

    /**
     * Runs the handler for the current action's type on every tick until a handler sets action to
     * 0. It leaves code, flags and base in the shared registers, and most handlers overwrite them
     * before loading. Types 22 and 23 act only in dispatchState, and types 4–6, 18 and 19 share
     * handleTurn.
     */
    private final void dispatchAction() {
        base = self.action;
        if (base == 0) {
            return;
        }
        code = base;
        flags = base;
        base &= 16711680;
        code &= 65535;
        flags &= -16777216;

        switch (ta = base >> 16) {
            case 0:
                handleIdle();
                break;
            case 1:
                handleWalk();
                break;
            case 2:
                handleApproach();
                break;
            case 3:
                handleStand();
                break;
            case 4:
            case 5:
            case 6:
                handleTurn();
                break;
            case 7:
                handleRun();
                break;
            case 8:
                handleWarn();
                break;
            case 9:
                handleCrouch();
                break;
            case 10:
                handleFire();
                break;
            case 11:
                handleAlert();
                break;
            case 12:
                handleCharge();
                break;
            case 13:
                handleDodge();
                break;
            case 14:
                handleBurst();
                break;
            case 15:
                handleReturn();
                break;
            case 16:
                handleHit();
                break;
            case 17:
                handleDeath();
                break;
            case 18:
            case 19:
                handleTurn();
                break;
            case 20:
                handleScan();
                break;
            case 21:
                handleFlee();
                break;
            case 22:
                break;
            case 23:
                break;
            case 24:
                handleSpecial();
                break;
            case 25:
                handleFall();
                break;
            case 26:
                handleRise();
                break;
            case 27:
                handleSlide();
                break;
            case 28:
                handleWait();
                break;
            case 29:
                handleStrafeL();
                break;
            case 30:
                handleStrafeR();
                break;
            case 31:
                handleTaunt();
                break;
            case 32:
                handleEmote();
                break;
            case 33:
                handleOrient();
                break;
            case 34:
                handleFollow();
                break;
            case 35:
                handleCount();
                break;
            case 36:
                handleMove();
                break;
            case 37:
                handleCircle();
                break;
            case 38:
                handleSwoop();
                break;
            case 39:
                handleDive();
                break;
        }
    }
    /**
     * Loads the action's own code once. The action ends after updateFlags runs past a segment that
     * has no repeatCode, which unloads it and sets scriptId to -1.
     */
    private final void handleIdle() {
        if (self.subState == 0) {
            setNextSegment();
            self.subState++;
        }
        if (self.scriptId == -1) {
            self.action = 0;
        }
    }
    /**
     * Steers toward stateCodes[1] and returns at once when that segment already plays; flags bit
     * 14 is cleared first because handleFire and handleAlert set it. With flags bit 4,
     * stateCodes[26] plays instead, mapped by rescaleTimerOffset when coming from stateCodes 3, 77
     * or 82. Bit 2 makes it wait. Otherwise start-flag bit 14 selects segment 161, mapped when
     * flags bit 1 is set.
     */
    private final void handleWalk() {
        self.flags &= -16385;
        if ((code = self.stateCodes[1]) == self.lastCode) {
            return;
        }
        if ((self.flags & 16) != 0) {
            code = self.stateCodes[26];
            if (self.lastCode == self.stateCodes[77] || self.lastCode == self.stateCodes[82]) {
                rescaleTimerOffset();
            } else if (self.lastCode == self.stateCodes[3]) {
                rescaleTimerOffset();
            } else {
                setNextSegment();
            }
        } else if ((self.flags & 4) != 0) {
            return;
        } else if ((self.startFlags & 16384) == 0) {
            setNextSegment();
        } else {
            code = 161;
            if ((self.flags & 2) == 0) {
                setNextSegment();
            } else {
                rescaleTimerOffset();
            }
        }
    }
    /**
     * Sub-state 0 keeps calling handleStop, with base stateCodes[73] and alternative
     * stateCodes[85], until stateCodes[73] is the loaded segment. Sub-state 1 waits for frame to
     * pass duration, then loads stateCodes[156] when dist is below 3.0 (196608), else
     * stateCodes[155].
     */
    private final void handleApproach() {
        if (self.subState == 0) {
            base = self.stateCodes[73];
            code = self.stateCodes[85];
            if (self.lastCode != base) {
                handleStop();
                return;
            }
            self.subState++;
        }
        if (self.subState == 1) {
            if (self.frame <= self.duration) {
                return;
            }
            if (self.dist < 196608) {
                code = self.stateCodes[156];
            } else {
                code = self.stateCodes[155];
            }
            setNextSegment();
        }
    }
    /**
     * Transition helper in which base is the segment to settle into and code the alternative. With
     * flags bit 4, code plays, mapped with rescaleTimerOffset when coming from stateCodes 3, 77 or
     * 82. Otherwise base loads when nothing plays or the segment has ended, and an already playing
     * code is left alone. A segment from stateCodes 26, 85 or 86 switches to code with progress
     * kept, and anything else loads base.
     */
    private final void handleStop() {
        if ((self.flags & 16) != 0) {
            if (self.lastCode == self.stateCodes[3] || self.lastCode == self.stateCodes[77] || self.lastCode == self.stateCodes[82]) {
                rescaleTimerOffset();
            } else {
                setNextSegment();
            }
            return;
        }
        if (self.lastCode == 0 || self.duration < self.frame) {
            code = base;
            setNextSegment();
        } else if (self.lastCode == code) {
            return;
        } else if (self.lastCode == self.stateCodes[26] || self.lastCode == self.stateCodes[85] || self.lastCode == self.stateCodes[86]) {
            rescaleTimer();
        } else {
            code = base;
            setNextSegment();
        }
    }
    /**
     * Ends when flags bits 5, 10 and 12 are set and bit 4 is clear (flags & 5168 == 5152).
     * Otherwise it goes through handleStop with stateCodes[74] and stateCodes[86].
     */
    private final void handleStand() {
        base = self.stateCodes[74];
        code = self.stateCodes[86];
        tb = self.flags;
        tb &= 5168;
        if (tb != 5152) {
            handleStop();
            return;
        }
        self.action = 0;
    }

    /**
     * Jump handler for types 4–6, 18 and 19, run in four sub-states. It arms, launches at
     * attackStart, flies until land clears stateBits bit 29, then waits for the segment to end. A
     * segment deferred by enterState loads here once phaseStart is nonzero and no greater than
     * switchFrame; phaseStart is shiftBlend's tick count to landHeight.
     */
    private final void handleTurn() {
        tb = self.switchFrame;
        if (tb != 0 && self.phaseStart != 0 && self.phaseStart <= tb) {
            setNextSegment();
            self.switchFrame = 0;
        }

        if (self.subState == 0) {
            self.flags &= -9;
            self.flags |= 2;
            self.subState++;
        }

        if (self.subState == 1) {
            if (self.frame < self.attackStart) {
                return;
            }

            // At launch the action's own code loads, unless it already plays or the action's bit
            // 24 deferred it.
            self.flags &= -3;
            if (code != 0 && self.lastCode != code && (flags & 16777216) == 0) {
                setNextSegment();
            }

            // The action's bit 26 sets swayBase to -|swayAmp * gravity| and a flight of airFrames
            // + 2 ticks, and bit 25 instead flies until peakFrame. swayBase is never positive
            // here, so the per-tick fall gravity - swayBase is at least gravity.
            if ((flags & 67108864) != 0) {
                tb = mulFixed(self.swayAmp, Timing.gravity);
                if (tb >= 0) {
                    tb = -tb;
                }
                self.swayBase = tb;
                self.segment = self.airFrames + 2;
            }

            if ((flags & 33554432) != 0) {
                self.segment = self.peakFrame - self.frame + 1;
            }

            // rotVel = (landHeight - jointY[0]) / n + a(n + 1)/2, where n = segment and a =
            // gravity - swayBase. integrateMotion subtracts a before each height step, so after n
            // ticks the height has changed by n*v - a*n(n+1)/2, which equals landHeight -
            // jointY[0]. Example: n 10, a 0.5 and equal heights give rotVel 2.75, and 27.5 -
            // 0.5*55 = 0.
            td = self.segment << 16;

            int half = mulFixed(Timing.gravity - self.swayBase, td + 0x10000) >> 1;

            tb = self.landHeight;
            ta = tb - self.jointY[0];
            ta = divFixed(ta, td);
            tb = ta;
            tb += half;
            self.rotVel = tb;

            // A plain jump covers 0.1 per flight tick (6554 * segment). With a tiltStart of ±1.0
            // it moves along the direction yaw points, with that sign, and the distance is capped
            // at the room to the edge on that side minus 0.6 (39322). An opponent with flags bit
            // 26 caps it further. Without tiltStart, velX takes tiltStart, which is 0 there.
            if ((flags & 67108864) == 0) {
                tc = mulFixed(6554, td);

                if (self.tiltStart != 0) {
                    te = self.tiltStart;

                    if (te < 0) {
                        xa = self.leftAngle;
                        rotZ = self.dist;
                        if ((self.moveFlags & 0x40000000) == 0 && rotZ >= 0) {
                            rotZ = -rotZ;
                        }
                    } else {
                        xa = self.rightAngle;
                        rotZ = self.dist;
                        if ((self.moveFlags & 0x40000000) != 0 && rotZ >= 0) {
                            rotZ = -rotZ;
                        }
                    }
                    ta = xa - 39322;
                    if (tc > ta) {
                        tc = ta;
                    }

                    if (((other.flags & 67108864) != 0) && (tc < rotZ + 65536 + 39322)) {
                        ta = rotZ - 65536 + 39322;
                        if (tc > ta) {
                            tc = ta;
                        }
                    }

                    sideSign = te;
                    rotX = self.yaw;
                    travelAngle = -rotX;
                    ta = mulFixed(MathUtil.sin(travelAngle), sideSign);
                    travelAngle = -rotX;
                    tb = mulFixed(MathUtil.cos(travelAngle), sideSign);
                    lim = tb;


                    tc = divFixed(tc, td);
                    va = mulFixed(tc, ta);
                    self.velX = va;
                    va = mulFixed(tc, tb);
                    self.velZ = va;
                } else {
                    self.velX = self.tiltStart;
                }
            } else {
                // Aimed variant: the target is the stored kick point minus this entry's offset
                // rotated by yaw. A distance over aimLimits[kind] is scaled down to that limit
                // minus 0.4 (26214).
                tc = aimLimits[self.kind];

                pivotX = self.offsetX;
                pivotZ = self.offsetZ;

                yawAngle = self.yaw;
                int sinA = MathUtil.sin(yawAngle);
                int cosA = MathUtil.cos(yawAngle);
                rotX = mulFixed(cosA, pivotX);
                rotX -= mulFixed(sinA, pivotZ);
                rotZ = mulFixed(sinA, pivotX);
                rotZ += mulFixed(cosA, pivotZ);

                // ta and tb are the remaining offset from joint 0 to the target. The float math
                // gives its length in 16.16, and one scale factor shrinks both components, so the
                // direction is kept.
                ta = self.kickX - rotX - self.jointX[0];
                tb = self.kickZ - rotZ - self.jointZ[0];

                float fa = ta / 65536f;
                float fb = tb / 65536f;

                va = MathUtil.sqrt((int)((fa * fa + fb * fb) * 65536f));

                if (va > tc) {
                    tc -= 26214;
                    tc = divFixed(tc, va);

                    ta = mulFixed(tc, ta);
                    tb = mulFixed(tc, tb);
                    lim = tb;
                }

                // Velocity is the offset divided by the flight ticks, so joint 0 covers it by the
                // time the arc lands.
                va = divFixed(ta, td);
                self.velX = va;

                va = divFixed(tb, td);
                self.velZ = va;
            }

            // latchTurn freezes pos at joint 0 and sets stateBits bit 29. Bit 22 marks the rising
            // part until clampTimer sees rotVel go negative. flags bit 3 keeps integrateMotion
            // from damping the new horizontal velocity.
            latchTurn();
            self.stateBits |= 4194304;
            self.flags |= 8;
            self.subState++;
        }
        // After land clears bit 29 the body stops and posY returns to 0. Sub-state 3 clears flags
        // bit 17 once updateFlags sets flags bit 2, and the action ends with the segment.
        if (self.subState == 2) {
            if ((self.stateBits & 536870912) != 0) {
                return;
            }
            self.velX = 0;
            self.rotVel = 0;
            self.velZ = 0;
            self.posY = 0;
            self.stateBits &= -536870913;
            self.flags &= -9;
            self.subState++;
        }
        if (self.subState == 3) {
            if ((self.flags & 4) != 0) {
                self.flags &= -131073;
            }
            if (self.scriptId == -1) {
                self.action = 0;
            }
        }
    }
    /**
     * Enters the latched state only once, since later calls do nothing while stateBits bit 29 is
     * set. pos takes joint 0's height, and its X and Z unless spinFlag is 1. While latched,
     * applyTurn and checkLoopTail leave pos alone unless spinFlag is 1, and land clears the bit.
     */
    private final void latchTurn() {
        if ((self.stateBits & 536870912) == 0) {
            self.posY = self.jointY[0];
            if (self.spinFlag != 1) {
                self.posX = self.jointX[0];
                self.posZ = self.jointZ[0];
            }
            self.stateBits |= 536870912;
        }
    }

    /**
     * The stateCodes[2] counterpart of handleWalk. Without flags bit 4, stateCodes[3] plays,
     * mapped from stateCodes[26] by rescaleTimerOffset. With bit 4 and not bit 2, start-flag bit
     * 14 selects segment 164. With bits 4 and 2 set, only segmentOnly paces the current frame.
     */
    private final void handleRun() {
        self.flags &= -16385;
        if (self.lastCode == (code = self.stateCodes[2])) {
            return;
        }
        tb = self.flags;
        if ((tb & 16) == 0) {
            code = self.stateCodes[3];
            if (self.lastCode == self.stateCodes[26]) {
                rescaleTimerOffset();
            } else {
                setNextSegment();
            }
        } else if ((tb & 4) == 0) {
            if ((self.startFlags & 16384) == 0) {
                setNextSegment();
                return;
            }
            code = 164;
            if ((self.flags & 2) == 0) {
                setNextSegment();
            } else {
                rescaleTimerOffset();
            }
            return;
        }
        segmentOnly();
    }
    /**
     * applySegment has just set frame to 1 (or 0 when unloading), so the frame < 4 test holds in
     * the same call. flags bit 0 is therefore set, which makes enterState return early until the
     * bit is cleared.
     */
    private final void handleWarn() {
        if (self.subState == 0) {
            code = self.stateCodes[23];
            setNextSegment();
            self.subState++;
        }
        if (self.subState == 1) {
            if (self.frame < 4) {
                self.flags |= 1;
            }

            self.subState++;
        }
        if (self.scriptId == -1) {
            self.action = 0;
        }
    }
    private final void handleCrouch() {
        if (self.subState == 0) {
            code = self.stateCodes[32];
            setNextSegment();
            self.flags |= 1;
            self.subState++;
        }
        if (self.scriptId == -1) {
            self.action = 0;
        }
    }
    /**
     * Moves toward segment 159, with 166 as the switch taken mid-way. Without flags bit 4,
     * start-flag bit 14 sets flags bit 14 and waits while a repeatCode exists or frames remain;
     * otherwise a segment from stateCodes 26, 85 or 86 that is still running switches to 166,
     * keeping progress. With bit 4, 166 continues, mapped from segments 165, 3, 77 or 82. All
     * other cases load 159.
     */
    private final void handleFire() {
        code = 159;
        if ((self.flags & 16) == 0) {
            if ((self.startFlags & 16384) != 0) {
                self.flags |= 16384;
                if (self.repeatCode != 0) {
                    return;
                }
                if (self.duration >= self.frame) {
                    return;
                }
            } else if (self.duration >= self.frame && (self.lastCode == self.stateCodes[26] || self.lastCode == self.stateCodes[85] || self.lastCode == self.stateCodes[86])) {
                code = 166;
                rescaleTimer();
                return;
            }
        } else {
            code = 166;
            if (self.duration >= self.frame && (self.lastCode == 165 || self.lastCode == self.stateCodes[3] || self.lastCode == self.stateCodes[77] || self.lastCode == self.stateCodes[82])) {
                rescaleTimerOffset();
                return;
            }
        }
        setNextSegment();
    }
    /**
     * Mirror of handleFire with segment 162 and 165 as the mid-way switch. The branches for flags
     * bit 4 set and clear are swapped relative to handleFire.
     */
    private final void handleAlert() {
        code = 162;
        if ((self.flags & 16) != 0) {
            if ((self.startFlags & 16384) != 0) {
                self.flags |= 16384;
                if (self.repeatCode != 0) {
                    return;
                }

                if (self.duration >= self.frame) {
                    return;
                }
            } else if (self.duration >= self.frame && (self.lastCode == self.stateCodes[3] || self.lastCode == self.stateCodes[82])) {
                code = 165;
                rescaleTimer();
                return;

            }
        } else {
            code = 165;
            if (self.duration >= self.frame) {
                tb = self.lastCode;
                if (tb == 166 || tb == self.stateCodes[26] || tb == self.stateCodes[85] || tb == self.stateCodes[86]) {
                    rescaleTimerOffset();
                    return;
                }
            }
        }

        setNextSegment();
    }
    /**
     * animAcc grows every tick and raises integrateMotion's damping by the factor 1 + animAcc;
     * integrateMotion clears it once both motion vectors rest. Entry sets stateBits bit 23, which
     * limits turnTowardTarget to ±546 per tick. It also sets bit 28, which makes resolveOrder drop
     * most queued actions, and launches from anchorX/anchorZ.
     */
    private final void handleCharge() {
        self.animAcc += Timing.chargeAnimStep;

        if (self.subState == 0) {
            self.stateBits |= 8388608;

            setNextSegmentSmooth();
            self.stateBits |= 268435456;
            self.pause = 4;
            self.velX = mulFixed(self.anchorX, Timing.chargeVelScale);
            self.velZ = mulFixed(self.anchorZ, Timing.chargeVelScale);
            self.accX = mulFixed(self.anchorX, Timing.chargeAccScale);
            self.accZ = mulFixed(self.anchorZ, Timing.chargeAccScale);
            // holdCount loses the loop length and is floored at 0 by tb ^= tb. Example: holdCount
            // 10 with loopStart 5 and loopEnd 8 leaves 7.
            tb = self.holdCount - self.loopEnd + self.loopStart;
            if (tb < 0) {
                tb ^= tb;
            }
            self.holdCount = tb;


            self.subState++;
        }
        if (self.subState == 1) {
            if (self.frame < self.loopStart - 1) {
                return;
            }

            self.subState++;
        }
        // While health is 0 or less, or holds remain, the frame is put back to loopStart - 1 so the
        // next tick's increment returns to loopStart. Each held pass uses one holdCount.
        if (self.subState == 2) {
            if (self.health <= 0) {
                self.frame = self.loopStart - 1;
                return;
            } else if (self.holdCount > 0) {
                self.holdCount--;
                self.frame = self.loopStart - 1;
                return;
            }
            // Release clears flags bit 22 and stateBits bits 23 and 28. The action then ends once
            // frame reaches loopEnd - 1.
            self.flags &= -4194305;
            self.stateBits &= -8388609;
            self.stateBits &= -268435457;
            self.subState++;
        }
        if (self.subState == 3 && self.frame >= self.loopEnd - 1) {
            self.action = 0;
        }
    }
    /**
     * Entry picks the route. A peakFrame of 1 skips the flight, then either ends (flags bit 16) or
     * waits in sub-state 4. A flag byte of exactly 1 goes to sub-state 3, which only waits for
     * peakFrame. Otherwise stateBits bit 23 is set and sub-state 1 launches at attackStart, using
     * anchorX, anchorY and anchorZ as velocities.
     */
    private final void handleDodge() {
        if (self.subState == 0) {
            self.stateBits |= 268435456;
            self.pause = 4;
            setNextSegmentSmooth();

            if (self.peakFrame == 1) {
                self.flags &= -9;
                self.stateBits &= -8388609;

                if ((self.flags & 65536) != 0) {
                    self.stateBits &= -268435457;
                    self.action = 0;
                    return;
                } else {
                    self.subState = 4;
                }
            } else if ((self.action & -16777216) == 16777216) {
                self.subState = 3;
            } else {
                self.stateBits |= 8388608;
                self.subState = 1;
            }
        }

        if (self.subState == 1) {
            if (self.frame < self.attackStart) {
                return;
            }

            self.velX = self.anchorX;
            self.rotVel = self.anchorY;
            self.velZ = self.anchorZ;

            latchTurn();
            self.stateBits |= 4194304;
            self.subState = 2;
        }
        // After landing, the frame jumps forward to peakFrame if it has not passed it yet.
        if (self.subState == 2) {
            if ((self.stateBits & 536870912) != 0) {
                return;
            }
            if (self.frame <= self.peakFrame) {
                self.frame = self.peakFrame;
            }
        }
        if (self.subState == 3 && self.frame < self.peakFrame) {
            return;
        }
        // Both routes finish the same way: flags bit 16 ends the action, otherwise sub-state 4
        // holds the last frame and queues type 24 (1572864) for handleSpecial.
        if (self.subState == 2 || self.subState == 3) {
            self.flags &= -9;
            self.stateBits &= -8388609;

            if ((self.flags & 65536) != 0) {
                self.stateBits &= -268435457;
                self.action = 0;
                return;
            } else {
                self.subState = 4;
            }
        }

        if (self.subState == 4 && self.frame > self.duration) {
            self.frame = self.duration;
            self.pendingAction = 1572864;
        }
    }
    /**
     * holdCount is the burst length in ticks, decremented on each call, and the action ends at 0.
     * While holdCount - loopEnd + loopStart - 1 stays positive, frame returns to loopStart - 1 so
     * the loop repeats. Example: holdCount 10, loopStart 5 and loopEnd 8 give 6, so frame goes to
     * 4; rewinding stops once holdCount drops to 4.
     */
    private final void handleBurst() {
        self.animAcc += Timing.burstAnimStep;
        if (self.subState == 0) {
            self.stateBits |= 268435456;
            self.velX = mulFixed(self.anchorX, Timing.burstVelScale);
            self.velZ = mulFixed(self.anchorZ, Timing.burstVelScale);
            self.accX = mulFixed(self.anchorX, Timing.burstAccScale);
            self.accZ = mulFixed(self.anchorZ, Timing.burstAccScale);

            if (code != 0) {
                setNextSegment();
            }

            self.subState++;
        }
        self.holdCount--;
        if (self.holdCount <= 0) {
            self.stateBits &= -268435457;
            self.action = 0;
            return;
        }
        tb = self.loopStart - 1;
        ta = self.holdCount - self.loopEnd + tb;
        if (ta > 0) {
            self.frame = tb;
        }
    }

    /**
     * tb is read once, so each sub-state's work runs on a later call than the one that reached it.
     * Sub-state 1 halves the gap to the opponent's pos each tick (32768 is 0.5) while flags bit 1
     * stays set. Once updateFlags clears that bit at windowEnd, pos and yaw snap to the
     * opponent's.
     */
    private final void handleReturn() {
        tb = self.subState;
        if (tb == 0) {
            setNextSegment();
            self.velX = 0;
            self.rotVel = 0;
            self.velZ = 0;
            self.subState++;
        } else if (tb == 1) {
            if ((self.flags & 2) != 0) {
                self.posX += mulFixed(32768, other.posX - self.posX);
                self.posZ += mulFixed(32768, other.posZ - self.posZ);
                return;
            } else {
                self.posX = other.posX;
                self.posY = other.posY;
                self.posZ = other.posZ;
                self.yaw = other.yaw;
                ta = Timing.modeFlags;
                self.subState++;
            }
        }
        if (tb == 2 && self.frame > self.duration) {
            // Without flags bit 15, yawStep is applied here and flags bit 6 is cleared so
            // setNextSegment does not add it a second time. stateCodes[1] then loads. With bit 15,
            // the last frame is held and type 24 is queued with holdCount 2.
            if ((self.flags & '耀') == 0) {
                self.yaw = self.yaw + self.yawStep & 65535;
                self.flags &= -65;
                code = self.stateCodes[1];
                setNextSegment();
            } else {
                self.frame = self.duration;
                self.holdCount = 2;
                self.pendingAction = 1572864;
            }
            self.action = 0;
        }
    }
    /**
     * Aborts and queues type 1 (65536) whenever the opponent has flags bit 23. On entry, stateBits
     * bit 21 becomes the opponent's flags bit 8 XOR its stateBits bit 21, because << 13 lines bit
     * 8 up with bit 21. All motion stops and bit 28 makes resolveOrder hold off new actions.
     */
    private final void handleHit() {
        if ((other.flags & 8388608) != 0) {
            self.stateBits &= -268435457;
            self.pendingAction = 65536;
            return;
        }

        if (self.subState == 0) {
            self.flags &= -257;
            self.stateBits &= -2097153;
            if (((other.flags << 13 ^ other.stateBits) & 2097152) != 0) {
                self.stateBits |= 2097152;
            }
            setNextSegmentSmooth();

            self.stateBits |= 268435456;
            self.velX = 0;
            self.rotVel = 0;
            self.velZ = 0;
            self.subState++;
        }

        if (self.subState == 1) {
            self.subState++;
        }
        // Waits for peakFrame and then clears stateBits bit 22. Sub-state 3 pins the frame at
        // peakFrame while the body is still latched.
        if (self.subState == 2) {
            tb = self.peakFrame;
            tmpZ = self.frame;
            if (self.frame < tb) {
                return;
            }

            self.stateBits &= -4194305;
            self.subState++;
        }
        if (self.subState == 3) {
            if ((self.stateBits & 536870912) != 0) {
                self.frame = self.peakFrame;
                return;
            }

            self.stateBits &= -8388609;
            self.flags &= -9;

            // Damage applies only while roundTime is positive and neither entity has stateBits bit
            // 27. Dropping to 0 or below sets that bit, which blocks later damage for both
            // entities.
            if (Timing.roundTime > 0 && (self.stateBits & 134217728) == 0 && (other.stateBits & 134217728) == 0) {
                JointPose.record(self.id);
                tb = self.damage;
                tmpZ = self.health;
                tmpZ -= tb;
                self.health = tmpZ;
                if (self.health <= 0) {
                    self.stateBits |= 134217728;
                }
            }
            self.holdCount = tb;
            if ((self.flags & '耀') == 0) {

                // Health at 0 or above ends the hit. Below 0, a follow-up is queued: type 23 slot 1
                // (1507329) when gate slot 1 is armed, otherwise type 13 with stateCodes[54].
                if (self.health >= 0) {
                    self.stateBits &= -268435457;
                    self.action = 0;
                    return;
                }
                tb = self.gateVals[1];
                if (self.gateVals[1] != 0) {
                    self.pendingAction = 1507329;
                } else {
                    self.pendingAction = self.stateCodes[54] + 851968;
                }
            }

            self.subState++;
        }

        // Sub-state 4 holds the last frame and queues type 24 for handleSpecial.
        if (self.subState == 4 && self.frame >= self.duration) {
            self.frame = self.duration;
            self.pendingAction = 1572864;
        }
    }

    /**
     * handleFollowLike with base stateCodes[2] and alternative stateCodes[77].
     */
    private final void handleDeath() {
        base = self.stateCodes[2];
        code = self.stateCodes[77];
        handleFollowLike();
    }
    /**
     * Variant of handleStop in which the alternative code is the default. Without flags bit 4,
     * code plays, mapped with rescaleTimerOffset when coming from stateCodes 26, 85 or 86. With
     * bit 4 and frames left, a playing code is kept, and segments from stateCodes 3, 77, 82 or
     * segment 165 switch while keeping progress. Everything else loads base. flags bit 13 lets
     * segmentOnly pace a kept or rescaled segment.
     */
    private final void handleFollowLike() {
        if ((self.flags & 16) == 0) {
            if (self.lastCode == self.stateCodes[26] || self.lastCode == self.stateCodes[85] || self.lastCode == self.stateCodes[86]) {
                rescaleTimerOffset();

                if ((self.flags & 8192) != 0) {
                    segmentOnly();
                }
                return;
            }
        } else if (self.lastCode != 0 && self.duration >= self.frame) {
            if (code == self.lastCode) {
                if ((self.flags & 8192) != 0) {
                    segmentOnly();
                }
                return;
            }
            if (self.stateCodes[3] == self.lastCode || self.stateCodes[77] == self.lastCode || self.stateCodes[82] == self.lastCode || self.lastCode == 165) {
                rescaleTimer();
                if ((self.flags & 8192) != 0) {
                    segmentOnly();
                }
                return;
            }

            code = base;
        } else {
            code = base;
        }
        setNextSegment();
    }
    /**
     * Paces self against the opponent while the opponent has flags bit 13. After undoing step's
     * increment, the remaining frames are spread over the opponent's frames to windowEnd plus
     * self.id; otherwise frame jumps to duration. Example: duration 30, frame 10, opponent
     * windowEnd 15 and frame 10, id 0: 20 / 5 = 4, so frame becomes 14.
     */
    private final void segmentOnly() {
        if ((other.flags & 8192) != 0) {
            self.frame--;
            tb = self.duration;
            tb -= self.frame;
            if (tb > 0) {
                wa = other.windowEnd;
                va = other.frame;
                wa -= va;
                va = self.id;
                wa += va;
                if (wa > 1) {
                    tb /= wa;
                    if (tb == 0) {
                        tb++;
                    }
                    self.frame += tb;
                    return;
                }
            }
            self.frame = self.duration;
        }
    }
    /**
     * Loads segment 55 and starts it at 6 minus the opponent's frames left to windowEnd, capped at
     * 5 and applied only above 1. With 2 frames left, that gives frame 4. The frame then waits for
     * 5 and is pinned at 5 whenever the opponent has flags bit 13.
     */
    private final void handleScan() {
        if (self.subState == 0) {
            code = 55;
            setNextSegment();
            ta = 6 - other.windowEnd + other.frame;
            if (ta > 5) {
                self.frame = 5;
            } else if (ta > 1) {
                self.frame = ta;
            }
            self.subState++;
        }
        if (self.subState == 1) {
            if (self.frame < 5) {
                return;
            }
            self.subState++;
        }
        if (self.subState > 1 && (other.flags & 8192) != 0) {
            self.frame = 5;
        }
    }
    /**
     * handleFlee, handleWait, handleTaunt and handleEmote follow handleIdle's pattern with
     * stateCodes 79, 112, 113 and 114. updateOrientation maps these same codes to camSlot 1 to 4.
     */
    private final void handleFlee() {
        if (self.subState == 0) {
            code = self.stateCodes[79];
            setNextSegment();
            self.subState++;
        }
        if (self.scriptId == -1) {
            self.action = 0;
        }
    }
    /**
     * Entry clears tapCount, which type 22 and flag-byte-1 type-24 actions raise, and sets flags
     * bit 26. At the segment's end, flags bit 10 or a health of 0 or less freezes the last frame
     * in sub-state 5. Otherwise stateCodes[134] loads when holdCount is above 3, else
     * stateCodes[133].
     */
    private final void handleSpecial() {
        if (self.subState == 0) {
            self.tapCount = 0;
            self.flags |= 67108864;
            self.subState++;
        }
        if (self.subState == 1) {
            if (self.frame < self.duration) {
                return;
            }
            if ((self.flags & 1024) != 0 || self.health <= 0) {
                self.subState = 5;
            } else {
                if (self.holdCount > 3) {
                    code = self.stateCodes[134];
                } else {
                    code = self.stateCodes[133];
                }
                setNextSegment();
                self.subState++;
            }
        }
        // holdCount counts down only while above 3 * tapCount, so each tap removes three ticks:
        // holdCount 10 with tapCount 2 counts down to 6. Losing all health along the way switches
        // to sub-state 5.
        if (self.subState == 2) {
            if (self.holdCount > 0) {
                if (self.health <= 0) {
                    self.subState = 5;
                } else if (self.holdCount > self.tapCount * 3) {
                    self.holdCount--;
                    return;
                }
            }
            if (self.subState == 2) {
                self.holdCount = 0;
                self.stateBits &= -268435457;
                self.stateTimer = 0;
                self.subState++;
            }
        }

        // Release waits for stateTimer to reach 20 unless the action's flag byte is nonzero. Flag
        // values 3 to 8 (3 << 24 to 8 << 24) pick a direction, and other values take the default
        // pair chosen by moveFlags bit 30. Once stateTimer reaches 20, tb holds the timer value
        // rather than the flag byte.
        if (self.subState == 3) {
            tb = self.stateTimer;
            if (tb < 20) {
                tb = self.action & -16777216;
                if (tb == 0) {
                    return;
                }
            }
            self.subState++;
            self.stateBits &= -2097153;
            switch (tb) {
                case 50331648:
                    shotFwd();
                    break;
                case 67108864:
                    aimShot();
                    break;
                case 83886080:
                    shotLeft();
                    break;
                case 100663296:
                    shotRight();
                    break;
                case 117440512:
                    shotSide();
                    break;
                case 134217728:
                    shotOther();
                    break;
                default:
                    if ((self.moveFlags & 1073741824) != 0) {
                        code = self.stateCodes[56];
                    } else {
                        code = self.stateCodes[55];
                    }
                    setNextSegment();
                    break;
            }
        }
        if (self.subState == 4 && (self.flags & 4) != 0) {
            self.action = 0;
        }
        if (self.subState == 5) {
            self.frame = self.duration;
        }
    }
    /**
     * Compares a probe one unit along yaw (cosine on X, sine on Z) with one unit against it. A
     * side counts only when joints 1 and 12, moved that way, stay within ±6.8 on both axes (|v| +
     * 0.2 ≤ 7.0). Its score is the moved joint 0's distance from the origin, and 655360000
     * (10000.0) marks a failed side.
     */
    private final void aimShot() {
        int dirX = MathUtil.sin(self.yaw);
        tmpZ = MathUtil.cos(self.yaw);
        tmpA = dirX;
        tc = 655360000;

        ta = self.jointX[1] + tmpZ;
        tb = self.jointZ[1] + tmpA;
        int abs1;
        if ((abs1 = ta) < 0) {
            abs1 = -abs1;
        }
        if ((abs1 += 13107) <= 458752) {
            if ((abs1 = tb) < 0) {
                abs1 = -abs1;
            }
            abs1 += 13107;
        }
        if (abs1 <= 458752) {
            ta = self.jointX[12] + tmpZ;
            tb = self.jointZ[12] + tmpA;
            int abs2;
            if ((abs2 = ta) < 0) {
                abs2 = -abs2;
            }
            if ((abs2 += 13107) <= 458752) {
                if ((abs2 = tb) < 0) {
                    abs2 = -abs2;
                }
                abs2 += 13107;
            }
            if (abs2 <= 458752) {
                ta = self.jointX[0] + tmpZ;
                tb = self.jointZ[0] + tmpA;
                tc = MathUtil.sqrt(mulFixed(ta, ta) + mulFixed(tb, tb));
            }
        }
        tmpZ = -tmpZ;
        tmpA = -tmpA;
        td = 655360000;

        ta = self.jointX[1] + tmpZ;
        tb = self.jointZ[1] + tmpA;
        int abs3;
        if ((abs3 = ta) < 0) {
            abs3 = -abs3;
        }
        if ((abs3 += 13107) <= 458752) {
            if ((abs3 = tb) < 0) {
                abs3 = -abs3;
            }
            abs3 += 13107;
        }
        if (abs3 <= 458752) {
            ta = self.jointX[12] + tmpZ;
            tb = self.jointZ[12] + tmpA;
            int abs4;
            if ((abs4 = ta) < 0) {
                abs4 = -abs4;
            }
            if ((abs4 += 13107) <= 458752) {
                if ((abs4 = tb) < 0) {
                    abs4 = -abs4;
                }
                abs4 += 13107;
            }
            if (abs4 <= 458752) {
                ta = self.jointX[0] + tmpZ;
                tb = self.jointZ[0] + tmpA;
                td = MathUtil.sqrt(mulFixed(ta, ta) + mulFixed(tb, tb));
            }
        }
        // The smaller score wins and ties go to the forward probe. Forward loads stateCodes 59 or
        // 60 and backward 57 or 58, chosen by moveFlags bit 30. When the winning side failed as
        // well, the default 55 or 56 is used.
        if (td >= tc) {
            if (tc >= 655360000) {
                if ((self.moveFlags & 1073741824) != 0) {
                    code = self.stateCodes[56];
                } else {
                    code = self.stateCodes[55];
                }
            } else if ((self.moveFlags & 1073741824) == 0) {
                code = self.stateCodes[59];
            } else {
                code = self.stateCodes[60];
            }
        } else if (td >= 655360000) {
            if ((self.moveFlags & 1073741824) != 0) {
                code = self.stateCodes[56];
            } else {
                code = self.stateCodes[55];
            }
        } else if ((self.moveFlags & 1073741824) == 0) {
            code = self.stateCodes[57];
        } else {
            code = self.stateCodes[58];
        }
        setNextSegment();
    }
    /**
     * moveFlags bit 30 selects the 71/72 pair over 69/70. A dist of at most 1.5 (98304) takes the
     * higher index of the pair.
     */
    private final void shotLeft() {
        if ((self.moveFlags & 1073741824) != 0) {
            if (self.dist <= 98304) {
                code = self.stateCodes[72];
            } else {
                code = self.stateCodes[71];
            }
        } else if (self.dist <= 98304) {
            code = self.stateCodes[70];
        } else {
            code = self.stateCodes[69];
        }
        setNextSegment();
    }
    /**
     * Same scheme with stateCodes 65–68: 67/68 with moveFlags bit 30 and 65/66 without, taking the
     * higher index within 1.5.
     */
    private final void shotRight() {
        if ((self.moveFlags & 1073741824) != 0) {
            if (self.dist <= 98304) {
                code = self.stateCodes[68];
            } else {
                code = self.stateCodes[67];
            }
        } else if (self.dist <= 98304) {
            code = self.stateCodes[66];
        } else {
            code = self.stateCodes[65];
        }
        setNextSegment();
    }
    private final void shotFwd() {
        if ((self.moveFlags & 1073741824) != 0) {
            code = self.stateCodes[64];
        } else {
            code = self.stateCodes[63];
        }
        setNextSegment();
    }
    /**
     * stateCodes[62] needs moveFlags bit 30 clear and at least 1.6 (104858) of leftAngle.
     * leftAngle is the room to the arena edge opposite the heading.
     */
    private final void shotSide() {
        if ((self.moveFlags & 1073741824) == 0 && self.leftAngle >= 104858) {
            code = self.stateCodes[62];
        } else if ((self.moveFlags & 1073741824) != 0) {
            code = self.stateCodes[56];
        } else {
            code = self.stateCodes[55];
        }
        setNextSegment();
    }
    /**
     * stateCodes[61] needs moveFlags bit 30 set and at least 2.6 (170394) of rightAngle, the room
     * to the edge along the heading.
     */
    private final void shotOther() {
        if ((self.moveFlags & 1073741824) != 0 && self.rightAngle >= 170394) {
            code = self.stateCodes[61];
        } else if ((self.moveFlags & 1073741824) != 0) {
            code = self.stateCodes[56];
        } else {
            code = self.stateCodes[55];
        }
        setNextSegment();
    }

    /**
     * Ends once flags bits 4, 5, 9 and 12 (4656) are all set. Otherwise it runs handleFollowLike
     * toward stateCodes[80] with alternative stateCodes[77].
     */
    private final void handleFall() {
        base = self.stateCodes[80];
        code = self.stateCodes[77];
        if ((self.flags & 4656) == 4656) {
            self.action = 0;
        } else {
            handleFollowLike();
        }
    }
    /**
     * Ends once flags bits 4, 5, 10 and 12 (5168) are all set, otherwise runs handleFollowLike
     * with stateCodes[81] and [82].
     */
    private final void handleRise() {
        base = self.stateCodes[81];
        code = self.stateCodes[82];
        if ((self.flags & 5168) == 5168) {
            self.action = 0;
        } else {
            handleFollowLike();
        }
    }
    private final void handleSlide() {
        base = self.stateCodes[2];
        code = self.stateCodes[82];
        handleFollowLike();
    }
    private final void handleWait() {
        if (self.subState == 0) {
            code = self.stateCodes[112];
            setNextSegment();
            self.subState++;
        }
        if (self.scriptId == -1) {
            self.action = 0;
        }
    }
    /**
     * Both strafe handlers settle into stateCodes[1] through handleStop, with stateCodes[85] or
     * [86] as the alternative.
     */
    private final void handleStrafeL() {
        base = self.stateCodes[1];
        code = self.stateCodes[85];
        handleStop();
    }
    private final void handleStrafeR() {
        base = self.stateCodes[1];
        code = self.stateCodes[86];
        handleStop();
    }
    private final void handleTaunt() {
        if (self.subState == 0) {
            code = self.stateCodes[113];
            setNextSegment();
            self.subState++;
        }
        if (self.scriptId == -1) {
            self.action = 0;
        }
    }
    private final void handleEmote() {
        if (self.subState == 0) {
            code = self.stateCodes[114];
            setNextSegment();
            self.subState++;
        }
        if (self.scriptId == -1) {
            self.action = 0;
        }
    }
    /**
     * When the new segment's flags bit 28 is set, the frame count saved before loading is restored
     * instead of restarting at 1.
     */
    private final void handleOrient() {
        if (self.subState == 0) {
            base = self.frame;
            setNextSegment();
            if ((self.flags & 268435456) != 0) {
                self.frame = base;
            }
            self.subState++;
        }
        if (self.scriptId == -1) {
            self.action = 0;
        }
    }
    /**
     * Leaps at the opponent position recorded on entry. At attackStart that point moves back by
     * the entry offset rotated by yaw, and velX/velZ cover the rest in airFrames ticks. rotVel
     * starts from handleTurn's arc formula with n = airFrames, where mulFixed by 32768 halves the
     * term.
     */
    private final void handleFollow() {
        if (self.subState == 0) {
            setNextSegment();
            self.kickX = other.jointX[0];
            self.kickZ = other.jointZ[0];
            self.subState++;
        }
        if (self.subState == 1) {
            if (self.frame < self.attackStart) {
                return;
            }

            pivotX = self.offsetX;
            pivotZ = self.offsetZ;

            rotX = self.yaw;
            int sinA = MathUtil.sin(rotX);
            int cosA = MathUtil.cos(rotX);

            self.kickX -= (mulFixed(cosA, pivotX) - mulFixed(sinA, pivotZ));
            self.kickZ -= (mulFixed(sinA, pivotX) + mulFixed(cosA, pivotZ));
            tb = self.airFrames;
            td = tb << 16;
            va = mulFixed(self.swayAmp, Timing.gravity);
            if (va < 0) {
                va = -va;
            }
            self.swayBase = -va;
            va = Timing.gravity - va;
            va = mulFixed(va, 65536 + td);
            va = mulFixed(32768, va);
            ta = self.landHeight - self.jointY[0];
            ta = divFixed(ta, td);
            tb = ta;
            tb += va;
            self.rotVel = tb;
            ta = self.jointX[0];
            tb = self.kickX;
            va = tb;
            va -= ta;
            ta = self.jointZ[0];
            tb = self.kickZ;
            wa = tb;
            wa -= ta;

            tb = divFixed(va, td);
            self.velX = tb;
            tb = divFixed(wa, td);
            self.velZ = tb;
            latchTurn();
            self.stateBits |= 4194304;
            self.flags |= 8;
            self.stateTimer = 0;
            self.subState++;
        }

        // While latched, rotVel also loses gravity * swayAmp on every tick, on top of
        // integrateMotion's change. After landing all motion stops and the action ends.
        if (self.subState == 2) {
            if ((self.stateBits & 536870912) != 0) {
                self.rotVel -= mulFixed(Timing.gravity, self.swayAmp);
                return;
            }
            self.flags &= -9;
            self.velX = 0;
            self.rotVel = 0;
            self.velZ = 0;
            self.action = 0;
        }
    }
    /**
     * Plays the segment backward by lowering frame by 2 per call, a net step of one whenever step
     * advanced it. At or below alertRange, flags bit 0 is cleared so enterState can run again. At
     * 0 the segment unloads and the action ends.
     */
    private final void handleCount() {
        self.frame -= 2;
        if (self.frame > 0) {
            if (self.frame <= self.alertRange) {
                self.flags &= -2;
            }
            return;
        }
        code = 0;
        setNextSegment();
        self.action = 0;
    }
    /**
     * Slides toward the opponent position recorded on entry, spread over the frames up to
     * windowEnd. At burstFrame the gap is capped at reach, the rotated offset is taken off, and
     * kickX/kickZ are reused as the per-tick step: a 4.0 gap at frame 9 with windowEnd 12 gives
     * four steps of 1.0. facing 0 is raised to 1 because turnTowardTarget treats a zero
     * yawOverride as unset.
     */
    private final void handleMove() {
        if (self.subState == 0) {
            setNextSegment();
            self.kickX = other.jointX[0];
            self.kickZ = other.jointZ[0];
            self.subState++;
            return;
        }
        if (self.subState == 1) {
            if (self.frame < self.burstFrame) {
                return;
            }

            tc = self.facing;
            if (tc == 0) {
                tc++;
            }
            ta = self.kickX - self.jointX[0];
            tb = self.kickZ - self.jointZ[0];
            tmpZ = MathUtil.sqrt(mulFixed(ta, ta) + mulFixed(tb, tb));
            if (tmpZ > self.reach) {
                td = divFixed(self.reach, tmpZ);
                ta = mulFixed(td, ta);
                tb = mulFixed(td, tb);
            }

            int sinA = MathUtil.sin(tc);
            int cosA = MathUtil.cos(tc);

            ta -= (mulFixed(cosA, self.offsetX) - mulFixed(sinA, self.offsetZ));
            tb -= (mulFixed(sinA, self.offsetX) + mulFixed(cosA, self.offsetZ));

            va = self.windowEnd - self.frame + 1;
            va <<= 16;

            self.kickX = divFixed(ta, va);
            self.kickZ = divFixed(tb, va);
            self.yawOverride = tc;
            self.subState++;
        }

        if (self.subState == 2) {
            if (self.frame > self.windowEnd) {
                self.action = 0;
                return;
            }
            self.posX += self.kickX;
            self.posZ += self.kickZ;
        }
    }
    /**
     * The action ends at once when joint 0 is 9.0 (589824) or more from the origin on either axis.
     * wa becomes 1 when the opponent lacks flags bit 15 and has moveFlags bit 29, or when dist is
     * at least 3.0. After frame 5, wa 0 ends via sub-state 3, and otherwise stateCodes[152] loads
     * at frame 6.
     */
    private final void handleCircle() {
        wa = 0;

        va = self.jointX[0];
        if (va < 0) {
            va = -va;
        }

        if (va >= 589824) {
            self.action = 0;
            return;
        }
        va = self.jointZ[0];
        if (va < 0) {
            va = -va;
        }
        if (va >= 589824) {
            self.action = 0;
            return;
        }
        if ((other.flags & 32768) == 0) {
            tb = self.moveFlags;
            tb |= other.moveFlags;
            if ((other.moveFlags & 0x20000000) != 0) {
                wa++;
            }
        }

        if (self.dist >= 196608 && wa == 0) {
            wa++;
        }
        if (self.subState == 0) {
            code = self.stateCodes[79];
            if (self.lastCode != code) {
                setNextSegment();
            }
            self.subState++;
        }

        if (self.subState == 1) {
            if (self.frame <= 5) {
                return;
            }
            if (wa == 0) {
                self.subState = 3;
            } else {
                code = self.stateCodes[152];
                setNextSegment();
                self.frame = 6;
                self.subState++;
            }
        }

        if (self.subState == 2) {
            if (self.frame <= self.duration) {
                return;
            }
            // Past the segment's end, wa 0 loads stateCodes[155]. Otherwise stateCodes[153] or
            // [154] loads, chosen by flags bit 8 XOR stateBits bit 21, with code bit 14 added so
            // applySegment may skip repositioning.
            if (wa == 0) {
                code = self.stateCodes[155];
            } else {
                tb = self.flags << 13 ^ self.stateBits;
                if ((tb & 2097152) == 0) {
                    code = self.stateCodes[154];
                } else {
                    code = self.stateCodes[153];
                }
                code |= 16384;
            }
            setNextSegment();
        }
        if (self.subState == 3 && self.frame > 10) {
            self.action = 0;
        }
    }
    /**
     * resolveOrder pairs this type-38 action with the opponent's type 39. stateBits bit 28 stays
     * set until the opponent's frame plus id reaches its windowEnd. The action ends, clearing
     * flags bit 0, if the opponent has no segment or dist exceeds reach.
     */
    private final void handleSwoop() {
        self.stateBits |= 268435456;
        if (other.lastCode == 0) {
            self.flags &= -2;
            self.action = 0;
            return;
        }
        if (other.frame + other.id < other.windowEnd) {
            return;
        }

        self.stateBits &= -268435457;
        if (self.dist > self.reach) {
            self.flags &= -2;
            self.action = 0;
            return;
        }

        // The action becomes type 15 with the same code, which dispatchAction routes to
        // handleReturn. subState is left at 1, so handleReturn skips the load and stop that this
        // method has already done.
        self.action = code + 983040;
        self.flags &= -257;
        self.stateBits &= -2097153;
        ta = other.flags << 13;
        ta ^= other.stateBits;
        if ((ta & 2097152) != 0) {
            self.stateBits |= 2097152;
        }
        setNextSegment();

        self.velX = 0;
        self.rotVel = 0;
        self.velZ = 0;
        self.subState++;
    }
    /**
     * Once its own frame reaches windowEnd and dist is within reach, this type-39 action becomes
     * type 16 (1048576), which dispatchAction routes to handleHit. Then handleHit's later steps
     * run in this call, which returns where handleHit would wait. subState is left so that
     * handleHit resumes from the matching sub-state on later ticks.
     */
    private final void handleDive() {
        tb = self.flags &= -8193;
        ta = other.frame + other.id - other.windowEnd;
        if (self.frame < self.windowEnd) {
            return;
        }
        if (self.dist > self.reach) {
            self.action = 0;
            return;
        }
        self.action = code + 1048576;

        setNextSegment();

        self.stateBits |= 268435456;
        self.velX = 0;
        self.rotVel = 0;
        self.velZ = 0;
        self.subState++;

        self.subState++;
        tb = self.peakFrame;
        tmpZ = self.frame;
        if (self.frame < tb) {
            return;
        }

        self.stateBits &= -4194305;
        self.subState++;

        if ((self.stateBits & 536870912) != 0) {
            self.frame = self.peakFrame;
            return;
        }

        self.stateBits &= -8388609;
        self.flags &= -9;
        if (Timing.roundTime > 0 && (self.stateBits & 134217728) == 0 && (other.stateBits & 134217728) == 0) {
            JointPose.record(self.id);
            tb = self.damage;
            self.health -= tb;
            if (self.health <= 0) {
                self.stateBits |= 134217728;
            }
        }
        self.holdCount = tb;
        if ((self.flags & '耀') == 0) {
            if (self.health >= 0) {
                self.stateBits &= -268435457;
                self.action = 0;
                return;
            }
            if (self.gateVals[1] != 0) {
                self.pendingAction = 1507329;
            } else {
                self.pendingAction = self.stateCodes[54] + 851968;
            }

        }
        self.subState++;
        if (self.frame >= self.duration) {
            self.frame = self.duration;
            self.pendingAction = 1572864;
        }
    }
    /**
     * Parses the entry for code & 16383 into self, with te as the read cursor. Word 0 is a header
     * mask, word 1 the duration, word 2 the start flags copied to flags and startFlags, and word 3
     * holds three packed fields. One optional section per header bit follows in fixed order.
     * Fields such as attackStart, peakFrame and landHeight are not reset and keep their old values
     * when their section is absent.
     */
    private final void loadAnim() {
        int offset = AnimTable.lookup(code & 16383);

        self.scriptId = offset;

        // va ^= va zeroes va, so the fields reset below take 0 and wa becomes -1.
        va ^= va;

        wa = ~va;

        self.yawStep = va;
        self.repeatCode = va;

        for (int idx = 0; idx < self.gateVals.length; idx++) {
            self.gateVals[idx] = va;
        }


        self.phase = va;
        self.offsetX = va;
        self.offsetZ = va;
        self.windowEnd = va;
        self.swayAmp = 0;
        self.countRate = 0;
        self.chainCode = 0;
        self.nearDamage = 0;
        self.stateBits &= -32769;
        te = 0;
        xa = AnimTable.readValue(offset, te);
        te++;
        self.headerFlags = xa;
        va = AnimTable.readValue(offset, te);
        te++;
        // Without section 1, loopStart and loopEnd both default to duration + 1, one past the last
        // frame, and phase stays 0.
        self.duration = va;
        va++;
        self.loopStart = va;
        self.loopEnd = va;
        tb = AnimTable.readValue(offset, te);
        te++;
        self.flags = self.startFlags = tb;

        if ((self.flags & 64) != 0) {
            self.yawStep = 32768;
        }
        // Word 3 packs bitsLow in bits 0–2, bitsMid in bits 3–5 and bitsHigh in the rest. For
        // example, 94 yields 6, 3 and 1.
        tmpZ = AnimTable.readValue(offset, te);
        te++;
        self.bitsLow = (byte) (tmpZ & 7);
        tmpZ >>= 3;
        self.bitsMid = (byte) (tmpZ & 7);
        tmpZ >>= 3;
        self.bitsHigh = (byte) tmpZ;

        // Header bit 0 reads windowEnd, loopStart and loopEnd, and starts updateFlags' phase
        // machine at phase 1 with flags bit 1 set until windowEnd.
        if ((xa & 1) != 0) {
            self.windowEnd = AnimTable.readValue(offset, te);
            te++;
            self.loopStart = AnimTable.readValue(offset, te);
            te++;
            self.loopEnd = AnimTable.readValue(offset, te);
            te++;
            self.phase = 1;
            self.flags |= 2;
        }
        // Header bit 1 reads ten words, two of them skipped. Header bit 4's section and the
        // distance section may later replace its damage and reach.
        if ((xa & 2) != 0) {
            self.blockValue = AnimTable.readValue(offset, te);
            te++;
            self.holdFlag = AnimTable.readValue(offset, te);
            te++;
            self.damage = AnimTable.readValue(offset, te);
            te++;
            self.reach = AnimTable.readValue(offset, te);
            te++;
            self.hitStun = AnimTable.readValue(offset, te);
            te++;
            self.hitMode = AnimTable.readValue(offset, te);
            te++;
            self.hitSound = AnimTable.readValue(offset, te);
            te++;
            te++;
            te++;
            self.hitSpark = AnimTable.readValue(offset, te);
            te++;
        }
        // Header bit 2 reads six words, one skipped: the launch frame, the hold limits used by
        // clampTimer, and the landHeight used by the jump formulas and shiftBlend.
        if ((xa & 4) != 0) {
            self.attackStart = AnimTable.readValue(offset, te);
            te++;
            self.recoverFrame = AnimTable.readValue(offset, te);
            te++;
            self.peakFrame = AnimTable.readValue(offset, te);
            te++;
            te++;
            self.landHeight = AnimTable.readValue(offset, te);
            te++;
            self.spinFlag = AnimTable.readValue(offset, te);
            te++;
        }
        if ((xa & 8) != 0) {
            te++;
            self.swayAmp = AnimTable.readValue(offset, te);
            te++;
        }
        // Header bit 4 reads six words with the last skipped, overriding hitSound, damage, reach,
        // yawStep and hitMode.
        if ((xa & 16) != 0) {
            self.hitSound = AnimTable.readValue(offset, te);
            te++;
            self.damage = AnimTable.readValue(offset, te);
            te++;
            self.reach = AnimTable.readValue(offset, te);
            te++;
            tb = AnimTable.readValue(offset, te);
            te++;
            self.yawStep = tb;
            self.hitMode = AnimTable.readValue(offset, te);
            te++;
            te++;
        }
        // Header bit 5 sets peakFrame and recoverFrame to one value and replaces yawStep.
        if ((xa & 32) != 0) {
            self.recoverFrame = self.peakFrame = AnimTable.readValue(offset, te);
            te++;
            tb = AnimTable.readValue(offset, te);
            te++;
            self.yawStep = tb;
        }
        // Header bit 6 supplies the offsets and timing for the aimed jump, handleFollow and
        // handleMove. Segments 461 and 265 have offsetX quartered by an arithmetic shift, and 461
        // also has offsetZ negated.
        if ((xa & 64) != 0) {
            self.offsetX = AnimTable.readValue(offset, te);
            te++;
            self.offsetZ = AnimTable.readValue(offset, te);
            te++;
            self.airFrames = AnimTable.readValue(offset, te);
            te++;
            self.swayAmp = AnimTable.readValue(offset, te);
            te++;
            self.burstFrame = AnimTable.readValue(offset, te);
            te++;
            if ((code & 16383) == 461) {
                self.offsetX = self.offsetX >> 2;
                self.offsetZ = -self.offsetZ;
            }
            if ((code & 16383) == 265) {
                self.offsetX >>= 2;
            }
        }
        // Header bit 7 supplies the alertRange that handleCount compares frame against.
        if ((xa & 128) != 0) {
            self.countRate = AnimTable.readValue(offset, te);
            te++;
            self.alertRange = AnimTable.readValue(offset, te);
            te++;
        }
        if ((xa & 512) != 0) {
            self.chainCode = AnimTable.readValue(offset, te);
            te++;
            self.chainFrame = AnimTable.readValue(offset, te);
            te++;
        }
        // repeatCode is the segment that updateFlags switches to when this one runs past duration;
        // 0 ends the animation instead.
        if ((xa & 1024) != 0) {
            self.repeatCode = AnimTable.readValue(offset, te);
            te++;
        }
        // Header bits 11 to 29 fill trigger slots 0 to 18 with stateArgs (trigger frame), gateVals
        // (code) and gateFlags (near-range code). Slots 2 and up also set stateBits bit 15.
        if ((xa & 2048) != 0) {
            self.stateArgs[0] = AnimTable.readValue(offset, te);
            te++;
            self.gateVals[0] = AnimTable.readValue(offset, te);
            te++;
            self.gateFlags[0] = AnimTable.readValue(offset, te);
            te++;
        }
        if ((xa & 4096) != 0) {
            self.stateArgs[1] = AnimTable.readValue(offset, te);
            te++;
            self.gateVals[1] = AnimTable.readValue(offset, te);
            te++;
            self.gateFlags[1] = AnimTable.readValue(offset, te);
            te++;
        }
        if ((xa & 8192) != 0) {
            self.stateBits |= 32768;

            self.stateArgs[2] = AnimTable.readValue(offset, te);
            te++;
            self.gateVals[2] = AnimTable.readValue(offset, te);
            te++;
            self.gateFlags[2] = AnimTable.readValue(offset, te);
            te++;
        }
        if ((xa & 16384) != 0) {
            self.stateBits |= 32768;

            self.stateArgs[3] = AnimTable.readValue(offset, te);
            te++;
            self.gateVals[3] = AnimTable.readValue(offset, te);
            te++;
            self.gateFlags[3] = AnimTable.readValue(offset, te);
            te++;
        }
        if ((xa & 32768) != 0) {
            self.stateBits |= 32768;

            self.stateArgs[4] = AnimTable.readValue(offset, te);
            te++;
            self.gateVals[4] = AnimTable.readValue(offset, te);
            te++;
            self.gateFlags[4] = AnimTable.readValue(offset, te);
            te++;
        }
        if ((xa & 65536) != 0) {
            self.stateBits |= 32768;

            self.stateArgs[5] = AnimTable.readValue(offset, te);
            te++;
            self.gateVals[5] = AnimTable.readValue(offset, te);
            te++;
            self.gateFlags[5] = AnimTable.readValue(offset, te);
            te++;
        }
        if ((xa & 131072) != 0) {
            self.stateBits |= 32768;

            self.stateArgs[6] = AnimTable.readValue(offset, te);
            te++;
            self.gateVals[6] = AnimTable.readValue(offset, te);
            te++;
            self.gateFlags[6] = AnimTable.readValue(offset, te);
            te++;
        }
        if ((xa & 262144) != 0) {
            self.stateBits |= 32768;

            self.stateArgs[7] = AnimTable.readValue(offset, te);
            te++;
            self.gateVals[7] = AnimTable.readValue(offset, te);
            te++;
            self.gateFlags[7] = AnimTable.readValue(offset, te);
            te++;
        }
        if ((xa & 524288) != 0) {
            self.stateBits |= 32768;

            self.stateArgs[8] = AnimTable.readValue(offset, te);
            te++;
            self.gateVals[8] = AnimTable.readValue(offset, te);
            te++;
            self.gateFlags[8] = AnimTable.readValue(offset, te);
            te++;
        }
        if ((xa & 1048576) != 0) {
            self.stateBits |= 32768;

            self.stateArgs[9] = AnimTable.readValue(offset, te);
            te++;
            self.gateVals[9] = AnimTable.readValue(offset, te);
            te++;
            self.gateFlags[9] = AnimTable.readValue(offset, te);
            te++;
        }
        if ((xa & 2097152) != 0) {
            self.stateBits |= 32768;

            self.stateArgs[10] = AnimTable.readValue(offset, te);
            te++;
            self.gateVals[10] = AnimTable.readValue(offset, te);
            te++;
            self.gateFlags[10] = AnimTable.readValue(offset, te);
            te++;
        }
        if ((xa & 4194304) != 0) {
            self.stateBits |= 32768;

            self.stateArgs[11] = AnimTable.readValue(offset, te);
            te++;
            self.gateVals[11] = AnimTable.readValue(offset, te);
            te++;
            self.gateFlags[11] = AnimTable.readValue(offset, te);
            te++;
        }
        if ((xa & 8388608) != 0) {
            self.stateBits |= 32768;

            self.stateArgs[12] = AnimTable.readValue(offset, te);
            te++;
            self.gateVals[12] = AnimTable.readValue(offset, te);
            te++;
            self.gateFlags[12] = AnimTable.readValue(offset, te);
            te++;
        }
        if ((xa & 16777216) != 0) {
            self.stateBits |= 32768;

            self.stateArgs[13] = AnimTable.readValue(offset, te);
            te++;
            self.gateVals[13] = AnimTable.readValue(offset, te);
            te++;
            self.gateFlags[13] = AnimTable.readValue(offset, te);
            te++;
        }
        if ((xa & 33554432) != 0) {
            self.stateBits |= 32768;

            self.stateArgs[14] = AnimTable.readValue(offset, te);
            te++;
            self.gateVals[14] = AnimTable.readValue(offset, te);
            te++;
            self.gateFlags[14] = AnimTable.readValue(offset, te);
            te++;
        }
        if ((xa & 67108864) != 0) {
            self.stateBits |= 32768;

            self.stateArgs[15] = AnimTable.readValue(offset, te);
            te++;
            self.gateVals[15] = AnimTable.readValue(offset, te);
            te++;
            self.gateFlags[15] = AnimTable.readValue(offset, te);
            te++;
        }
        if ((xa & 134217728) != 0) {
            self.stateBits |= 32768;

            self.stateArgs[16] = AnimTable.readValue(offset, te);
            te++;
            self.gateVals[16] = AnimTable.readValue(offset, te);
            te++;
            self.gateFlags[16] = AnimTable.readValue(offset, te);
            te++;
        }
        if ((xa & 268435456) != 0) {
            self.stateBits |= 32768;

            self.stateArgs[17] = AnimTable.readValue(offset, te);
            te++;
            self.gateVals[17] = AnimTable.readValue(offset, te);
            te++;
            self.gateFlags[17] = AnimTable.readValue(offset, te);
            te++;
        }
        if ((xa & 536870912) != 0) {
            self.stateBits |= 32768;

            self.stateArgs[18] = AnimTable.readValue(offset, te);
            te++;
            self.gateVals[18] = AnimTable.readValue(offset, te);
            te++;
            self.gateFlags[18] = AnimTable.readValue(offset, te);
            te++;
        }
        // Header bit 30 sets yawStep last, after sections 4 and 5 may have set it.
        if ((xa & 1073741824) != 0) {
            tb = AnimTable.readValue(offset, te);
            te++;
            self.yawStep = tb;
        }
        // Header bit 31 adds an extension mask word. Its bits 0 to 11 fill slots 19 to 30, with
        // slots 21 and up also setting stateBits bit 15, and its bit 16 adds the distance-scaled
        // damage.
        if ((xa & Integer.MIN_VALUE) != 0) {
            base = AnimTable.readValue(offset, te);
            te++;
            if ((base & 1) != 0) {
                self.stateArgs[19] = AnimTable.readValue(offset, te);
                te++;
                self.gateVals[19] = AnimTable.readValue(offset, te);
                te++;
                self.gateFlags[19] = AnimTable.readValue(offset, te);
                te++;
            }
            if ((base & 2) != 0) {

                self.stateArgs[20] = AnimTable.readValue(offset, te);
                te++;
                self.gateVals[20] = AnimTable.readValue(offset, te);
                te++;
                self.gateFlags[20] = AnimTable.readValue(offset, te);
                te++;
            }
            if ((base & 4) != 0) {
                self.stateBits |= 32768;

                self.stateArgs[21] = AnimTable.readValue(offset, te);
                te++;
                self.gateVals[21] = AnimTable.readValue(offset, te);
                te++;
                self.gateFlags[21] = AnimTable.readValue(offset, te);
                te++;
            }
            if ((base & 8) != 0) {
                self.stateBits |= 32768;

                self.stateArgs[22] = AnimTable.readValue(offset, te);
                te++;
                self.gateVals[22] = AnimTable.readValue(offset, te);
                te++;
                self.gateFlags[22] = AnimTable.readValue(offset, te);
                te++;
            }
            if ((base & 16) != 0) {
                self.stateBits |= 32768;

                self.stateArgs[23] = AnimTable.readValue(offset, te);
                te++;
                self.gateVals[23] = AnimTable.readValue(offset, te);
                te++;
                self.gateFlags[23] = AnimTable.readValue(offset, te);
                te++;
            }
            if ((base & 32) != 0) {
                self.stateBits |= 32768;

                self.stateArgs[24] = AnimTable.readValue(offset, te);
                te++;
                self.gateVals[24] = AnimTable.readValue(offset, te);
                te++;
                self.gateFlags[24] = AnimTable.readValue(offset, te);
                te++;
            }
            if ((base & 64) != 0) {
                self.stateBits |= 32768;

                self.stateArgs[25] = AnimTable.readValue(offset, te);
                te++;
                self.gateVals[25] = AnimTable.readValue(offset, te);
                te++;
                self.gateFlags[25] = AnimTable.readValue(offset, te);
                te++;
            }
            if ((base & '\u0080') != 0) {
                self.stateBits |= 32768;

                self.stateArgs[26] = AnimTable.readValue(offset, te);
                te++;
                self.gateVals[26] = AnimTable.readValue(offset, te);
                te++;
                self.gateFlags[26] = AnimTable.readValue(offset, te);
                te++;
            }
            if ((base & '\u0100') != 0) {
                self.stateBits |= 32768;

                self.stateArgs[27] = AnimTable.readValue(offset, te);
                te++;
                self.gateVals[27] = AnimTable.readValue(offset, te);
                te++;
                self.gateFlags[27] = AnimTable.readValue(offset, te);
                te++;
            }
            if ((base & '\u0200') != 0) {
                self.stateBits |= 32768;

                self.stateArgs[28] = AnimTable.readValue(offset, te);
                te++;
                self.gateVals[28] = AnimTable.readValue(offset, te);
                te++;
                self.gateFlags[28] = AnimTable.readValue(offset, te);
                te++;
            }
            if ((base & '\u0400') != 0) {
                self.stateBits |= 32768;

                self.stateArgs[29] = AnimTable.readValue(offset, te);
                te++;
                self.gateVals[29] = AnimTable.readValue(offset, te);
                te++;
                self.gateFlags[29] = AnimTable.readValue(offset, te);
                te++;
            }
            if ((base & '\u0800') != 0) {
                self.stateBits |= 32768;

                self.stateArgs[30] = AnimTable.readValue(offset, te);
                te++;
                self.gateVals[30] = AnimTable.readValue(offset, te);
                te++;
                self.gateFlags[30] = AnimTable.readValue(offset, te);
                te++;
            }
            if ((base & 65536) != 0) {
                self.nearDamage = AnimTable.readValue(offset, te);
                te++;
                self.farDist = AnimTable.readValue(offset, te);
                te++;
                self.nearDist = AnimTable.readValue(offset, te);
                te++;
                self.midDist = AnimTable.readValue(offset, te);
                te++;
                self.midDamage = AnimTable.readValue(offset, te);
                te++;
                // Interpolates damage between nearDamage's low byte at nearDist and the loaded
                // damage's low byte. With midDamage set, distances past midDist restart from
                // midDamage, and the span becomes midDist - nearDist. The offset is clamped into
                // [0, span], scaled and rounded to nearest. Example: nearDamage 10, damage 30,
                // nearDist 1.0, farDist 3.0 and dist 2.0 give half of 20, so damage becomes 20.
                tb = self.nearDamage;
                rotX = 255 & tb;
                ta = self.nearDist;
                rotZ = self.farDist - ta;
                rangeOffset = self.dist - ta;
                tb = self.damage;
                damageSpan = 255 & tb;
                tb = self.midDamage;
                if (tb != 0) {
                    midRange = self.midDist - self.nearDist;
                    if (rangeOffset >= midRange) {
                        tb = self.midDamage;
                        rotX = 255 & tb;
                        ta = self.midDist;
                        rotZ = self.farDist - ta;
                        rangeOffset = self.dist - ta;
                    }
                    rotZ = midRange;
                }
                if (rotZ < 0) {
                    if (rangeOffset < rotZ) {
                        rangeOffset = rotZ;
                    } else if (rangeOffset > 0) {
                        rangeOffset = 0;
                    }
                } else if (rangeOffset >= 0) {
                    if (rangeOffset > rotZ) {
                        rangeOffset = rotZ;
                    }
                } else {
                    rangeOffset = 0;
                }
                damageSpan -= rotX;
                damageSpan <<= 16;
                rangeOffset = divFixed(rangeOffset, rotZ);
                rangeOffset = mulFixed(rangeOffset, damageSpan);
                lim = 32768 & rangeOffset;
                if (lim != 0) {
                    rangeOffset += 65536;
                }
                rangeOffset >>= 16;
                rotX += rangeOffset;
                self.damage = rotX;
            }
        }
        // parseEnd marks where checkLoopTail starts reading this segment's timed events. flags bit
        // 24 is mirrored into stateBits bit 8.
        self.parseEnd = te;

        if ((self.flags & 16777216) != 0) {
            self.stateBits |= 256;
        } else {
            self.stateBits &= -257;
        }
    }

    // 16.16 fixed-point multiply
    public static int mulFixed(int a, int b) {
        // The product is formed in 64 bits, so it cannot overflow before the shift. The >> 16
        // rounds toward negative infinity and the cast keeps the low 32 bits. Example: 1.5 (98304)
        // times 2.0 (131072) gives 196608 (3.0).
        long lA = a;
        long lB = b;
        return (int)(lA * lB >> 16);
    }

    // 16.16 fixed-point divide
    public static int divFixed(int a, int b) {
        // The dividend is shifted in 64 bits, the quotient truncates toward zero, and a zero
        // divisor throws ArithmeticException. Example: divFixed(65536, 131072) returns 32768
        // (0.5).
        long lA = ((long)a) << 16;
        long lB = b;
        return (int)(lA / lB);
    }
    /**
     * Runs the second half of a tick for one side; self is saved and restored around it. Frame
     * phases and timed events run before turning and integration, and ground contact uses the new
     * position. Joints are rebuilt from the model before updateOrientation recomputes facing, dist
     * and moveFlags from them.
     */
    public final void advanceBody(int side) {
        Entity saved = self;
        if (side == 0) {
            self = LineOfSight.playerA;
            other = LineOfSight.playerB;
        } else {
            self = LineOfSight.playerB;
            other = LineOfSight.playerA;
        }
        updateFlags();
        turnTowardTarget();
        integrateMotion();
        resolveGround();
        updateTimers();
        self.clearCollision();
        updateJoints(side);
        updateBlock();
        updateOrientation();
        self = saved;
    }
    /**
     * While frame exceeds duration, a segment with a repeatCode restarts that code at frame 1. A
     * segment without one ends through endAnimation, and a repeat that unloads stops the loop. The
     * phase machine then runs, and checkLoopTail fires any due events.
     */
    private final void updateFlags() {
        if (self.scriptId == -1) {
            return;
        }
        if (self.frame < 1) {
            return;
        }
        while (self.frame > self.duration) {
            if (self.lastCode != self.repeatCode) {
                if (self.repeatCode == 0) {
                    endAnimation();
                    return;
                }
                flags = self.frame - self.duration;
                code = self.repeatCode;
                code &= 65535;
                setNextSegment();
                self.frame = 1;
                continue;
            }
            flags = self.frame - self.duration;
            code = self.repeatCode & 65535;
            setNextSegment();
            self.frame = 1;
            if (self.lastCode == 0) {
                return;
            }
        }
        // va is read once, so the tests run in the order 2, 3, 1 against the phase held on entry,
        // and a jump from phase 1 passes 2 and 3 through the nested checks. Reaching loopStart
        // sets flags bit 2 and stateBits bit 7 and clears flags bits 13, 25 and 26 (mask
        // 0xf9ffdfff). Reaching loopEnd clears flags bits 0 and 17 and stateBits bit 7.
        base = self.frame;
        va = self.phase;
        if (va != 0) {
            if (va == 2 && base >= self.loopStart) {
                self.flags = (self.flags & 0xf9ffdfff | 4);
                self.phase++;
                self.stateBits |= 128;
                if (base >= self.loopEnd) {
                    self.flags &= -2;
                    self.flags &= -131073;
                    self.phase = 0;
                    self.stateBits &= -129;
                }
            }
            if (va == 3 && base >= self.loopEnd) {
                self.flags &= -2;
                self.flags &= -131073;
                self.phase = 0;
                self.stateBits &= -129;
            }
            if (va == 1 && base >= self.windowEnd) {
                self.flags &= -3;
                self.yawOverride = 0;
                self.phase++;
                if (base >= self.loopStart) {
                    self.flags = (self.flags & 0xf9ffdfff | 4);
                    self.phase++;
                    self.stateBits |= 128;
                    if (base >= self.loopEnd) {
                        self.flags &= -2;
                        self.flags &= -131073;
                        self.phase = 0;
                        self.stateBits &= -129;
                    }
                }
            }
        }
        checkLoopTail();
    }
    /**
     * Clamps frame to the last one, commits it through syncFrame, then unloads with code 0 so
     * scriptId becomes -1.
     */
    private final void endAnimation() {
        self.frame = self.duration;
        syncFrame();
        code = 0;
        setNextSegment();
    }
    /**
     * Reads the event list after the header, starting at parseEnd. Each entry is a frame word,
     * then an opcode in the low byte of the next word, then its arguments. A zero frame word ends
     * the list, and an entry whose frame is still ahead stops the scan. parseEnd moves past each
     * handled entry, so every event fires once per segment.
     */
    private final void checkLoopTail() {
        ya = self.parseEnd;
        while (AnimTable.readValue(self.scriptId, ya) != 0) {
            xa = AnimTable.readValue(self.scriptId, ya);
            ya++;
            if (self.frame < xa) {
                break;
            }
            te = AnimTable.readValue(self.scriptId, ya) & 255;
            ya++;
            switch (te) {
                case 241:
                    va = AnimTable.readValue(self.scriptId, ya);
                    ya++;
                    // Event 241 sets flags bit 3, which stops integrateMotion's velocity damping,
                    // when its argument is zero, and clears it otherwise.
                    if (va != 0) {
                        self.flags &= -9;
                    } else {
                        self.flags |= 8;
                    }
                    self.parseEnd = ya;
                    continue;
                case 242:
                    if (Timing.roundTime > 0 && (self.stateBits & 134217728) == 0 && (other.stateBits & 134217728) == 0) {
                        // Only the low byte of the argument is subtracted. Health is floored at 0
                        // and bit 27 is set.
                        self.health -= AnimTable.readValue(self.scriptId, ya) & 255;
                        if (self.health <= 0) {
                            self.health = 0;
                            self.stateBits |= 134217728;
                        }
                    }
                    // The argument word of event 242 is skipped whether or not damage applied.
                    ya++;
                    self.parseEnd = ya;
                    continue;
                case 243:
                    // Event 243 adds its argument to damage.
                    self.damage += AnimTable.readValue(self.scriptId, ya);
                    ya++;
                    self.parseEnd = ya;
                    continue;
                case 246: {
                    // Events 244, 248 and 255 skip one argument, 249 skips three, and 246 takes
                    // none.
                    self.parseEnd = ya;
                    continue;
                }
                case 244: {
                    ya++;
                    self.parseEnd = ya;
                    continue;
                }
                case 245: {
                    self.flags &= -134217729;
                    self.flags |= 2097152;
                    self.parseEnd = ya;
                    continue;
                }
                case 247: {
                    va = AnimTable.readValue(self.scriptId, ya);
                    ya++;
                    tc = self.kind;
                    if (va == 3) {
                        va = 5;
                        wa = Timing.roundTime + 30;
                        if (wa <= 540) {
                            va = 3;
                            if (wa <= 180) {
                                va = 6;
                            }
                        }
                    }
                    self.parseEnd = ya;
                    continue;
                }
                case 248: {
                    ya++;
                    self.parseEnd = ya;
                    continue;
                }
                case 249: {
                    ya += 3;
                    self.parseEnd = ya;
                    continue;
                }
                case 250: {
                    // Event 250 launches the body. Its first argument is an angle relative to yaw,
                    // negated when stateBits bit 21 is set; the second is a horizontal speed along
                    // that angle, and the third is the vertical velocity. latchTurn and stateBits
                    // bit 22 then start the same latched flight as a jump.
                    pivotX = AnimTable.readValue(self.scriptId, ya);
                    ya++;
                    if ((self.stateBits & 2097152) != 0) {
                        pivotX = -pivotX;
                    }
                    pivotX += self.yaw;
                    rotX = MathUtil.sin(-pivotX);
                    rotZ = MathUtil.cos(-pivotX);
                    pivotX = AnimTable.readValue(self.scriptId, ya);
                    ya++;
                    self.velX = mulFixed(pivotX, rotX);
                    self.velZ = mulFixed(pivotX, rotZ);
                    self.rotVel = AnimTable.readValue(self.scriptId, ya);
                    ya++;
                    latchTurn();
                    self.stateBits |= 4194304;
                    self.parseEnd = ya;
                    continue;
                }
                case 251: {
                    // Events 245 and 251 swap flags bits 21 and 27: 245 sets 21, which stops
                    // turnTowardTarget, and clears 27, and 251 does the reverse.
                    self.flags |= 134217728;
                    self.flags &= -2097153;
                    self.parseEnd = ya;
                    continue;
                }
                case 252: {
                    self.flags |= 32768;
                    // Event 252 stores its argument as holdCount, sets flags bit 15 and queues
                    // type 24 for handleSpecial.
                    self.holdCount = AnimTable.readValue(self.scriptId, ya);
                    ya++;
                    self.pendingAction = 1572864;
                    self.parseEnd = ya;
                    continue;
                }
                case 253: {
                    self.stateBits |= 134217728;
                    self.parseEnd = ya;
                    continue;
                }
                case 254: {
                    // Event 254 toggles flags bit 8 and sets bitsMid to 7.
                    if ((self.flags & 256) == 0) {
                        self.flags |= 256;
                    } else {
                        self.flags &= -257;
                    }
                    self.bitsMid = 7;
                    self.parseEnd = ya;
                    continue;
                }
                case 255: {
                    ya++;
                    self.parseEnd = ya;
                    continue;
                }
            }
        }
        syncFrame();

        // flags bit 24 turns yaw by half a turn once and is then cleared.
        if ((self.flags & 16777216) != 0) {
            self.yaw = (self.yaw - 32768 & 65535);
        }
        self.flags &= -16777217;

        // flags bit 7, set by applySegment, shifts pos back once by the pivot rotated by yaw. This
        // is skipped while latched unless spinFlag is 1.
        if ((self.flags & 128) != 0) {
            self.flags &= -129;

            if ((self.stateBits & 536870912) == 0 || self.spinFlag == 1) {
                int sinA = MathUtil.sin(self.yaw);
                int cosA = MathUtil.cos(self.yaw);

                self.posX -= (mulFixed(cosA, self.pivotX) - mulFixed(sinA, self.pivotY));
                self.posZ -= (mulFixed(sinA, self.pivotX) + mulFixed(cosA, self.pivotY));
            }
        }
    }

    /**
     * Calls commit when the segment changed since the last snapshot, or when frame moved either
     * forward or backward. An unchanged frame of the same segment is not committed again. snapCode
     * and snapFrame record what was last committed.
     */
    private final void syncFrame() {
        if (self.snapCode == self.lastCode) {
            tb = self.snapFrame;
            tmpZ = self.frame;
            if (tmpZ >= tb) {
                if (tmpZ != tb) {
                    self.commit();
                }
                self.snapFrame = self.frame;
                return;
            }
        }
        self.snapCode = self.lastCode;
        self.commit();
        self.snapFrame = self.frame;
    }
    /**
     * Turns self toward facing, or toward yawOverride when that is nonzero, by a clamped amount
     * per tick. No turn happens with flags bit 21, or with flags bits 3 and 17 both set.
     */
    private final void turnTowardTarget() {
        tc = self.facing;
        if ((tb = self.yawOverride) != 0) {
            tc = tb;
        }
        if ((self.flags & 2097152) != 0 || (self.flags & 0x20008) == 131080) {
            return;
        }
        // With stateBits bit 23, which handleCharge and handleDodge set, and an opponent without
        // flags bit 15, the turn uses the nearer of the two opposite directions along the target
        // line, limited to ±546.
        if ((self.stateBits & 8388608) != 0 && (other.flags & 32768) == 0) {
            tb = 546;
            tc -= (self.heading & 0xFFFF);
            tc &= 65535;
            if ((tc + 16384 & '耀') != 0) {
                tc -= 32768;
                tc &= 65535;
            }
            ta = -tb & 65535;
            if ((tc & '耀') != 0 && tc < ta) {
                tc = ta;
            } else if ((tc & '耀') == 0 && tc > tb) {
                tc = tb;
            }
            applyTurn();
            return;
        }
        // There is no turn while flags bits 15 or 23 are set, or while stateBits bit 24 is clear.
        // There is also none when own flags bit 26 without bit 13 meets an opponent with flags
        // bits 13 and 3.
        if ((self.flags & 32768) != 0) {
            return;
        }
        if ((self.stateBits & 16777216) == 0) {
            return;
        }
        va = self.flags;
        if ((va & 8388608) != 0) {
            return;
        }
        if ((va & 67108864) != 0 && (va & 8192) == 0) {
            wa = other.flags;
            if ((wa & 8192) != 0 && (wa & 8) != 0) {
                return;
            }
        }
        // The first matching flag wins. Bit 14 uses turnDefault, and bit 18 follows the opponent's
        // yaw only while bit 1 is set. Bit 2 aims at the target, and bit 12, or bits 1 and 17
        // without bit 13, use turnDefault. An opponent with bits 3 and 15, or own bit 27, aims at
        // the target. Otherwise bit 1 with an opponent lacking bit 16 uses turnLimited.
        va = self.flags;
        if ((va & 16384) != 0) {
            turnDefault();
        } else if ((va & 262144) != 0) {
            if ((va & 2) != 0) {
                tc = other.yaw;
                tb = self.yaw;
                tc -= tb;
                turnClamped();
            }
        } else if ((va & 4) != 0) {
            tc -= (self.heading & 0xFFFF);
            turnClamped();
        } else if ((va & 4096) != 0) {
            turnDefault();
        } else if (131074 == (self.flags & 0x22002)) {
            turnDefault();
        } else if ((other.flags & 0x8008) == 32776) {
            tc -= (self.heading & 0xFFFF);
            turnClamped();
        } else {
            tb = self.flags;
            if ((tb & 134217728) != 0) {
                tc -= (self.heading & 0xFFFF);
                turnClamped();
            } else if ((tb & 2) != 0 && ((other.flags & 65536) == 0)) {
                tb = 364;
                turnLimited();
            }
        }
    }

    /**
     * Aims at the target with turnClamped's ±1820 limit, or uses turnLimited when the opponent has
     * flags bit 16.
     */
    private final void turnDefault() {
        if ((other.flags & 65536) == 0) {
            tc -= (self.heading & 0xFFFF);
            turnClamped();
        } else {
            tb = 91;
            turnLimited();
        }
    }
    /**
     * Turns only when tc lies outside ±10923 (a sixth of a turn) of heading. tc is then clamped
     * between that excess and 21846 before applyTurn, and nearer targets leave yaw unchanged.
     */
    private final void turnLimited() {
        ta = self.heading;
        ta = tc - ta + 10923 & 65535;
        tb = 21846;
        if (ta >= tb) {
            ta = ta - tb & 65535;
            if (tc < ta) {
                tc = ta;
            } else if (tc > 21846) {
                tc = 21846;
            }
            applyTurn();
            return;
        }
    }
    /**
     * tc is a turn amount. Values from 24575 to 40960, close to a half turn, get a half turn
     * added; tc is then clamped to ±1820 as a signed 16-bit angle, where 63716 is -1820. Example:
     * 30000 becomes 62768, which is below 63716 on the negative side, so the turn is -1820.
     */
    private final void turnClamped() {
        ta = tc + 24575;
        tb = 49150;
        if ((65535 & ta) >= (65535 & tb)) {
            tc += 32768;
        }
        lim = 63716;
        ta = 1820;
        tc &= 65535;
        if ((tc & '耀') != 0 && tc < lim) {
            tc = lim;
        } else if ((tc & '耀') == 0 && tc > ta) {
            tc = ta;
        }
        applyTurn();
    }

    /**
     * Adds tc to yaw. Unless latched with spinFlag other than 1, it also rotates the offset from
     * joint 0 to pos by the same angle.
     */
    private final void applyTurn() {
        int turnAngle = tc;

        if ((self.stateBits & 536870912) == 0 || self.spinFlag == 1) {
            pivotX = self.posX - self.jointX[0];
            pivotZ = self.posZ - self.jointZ[0];

            int sinA = MathUtil.sin(turnAngle);
            int cosA = MathUtil.cos(turnAngle);

            rotX = mulFixed(cosA, pivotX) - mulFixed(sinA, pivotZ);
            rotZ = mulFixed(sinA, pivotX) + mulFixed(cosA, pivotZ);

            self.posX = (rotX + self.jointX[0]);
            self.posZ = (rotZ + self.jointZ[0]);
        }

        self.yaw = (turnAngle + self.yaw & 65535);
    }

    /**
     * tc is the damping amount, frictionScale * gravity * speedScale * 1092/65536 * (1 + animAcc),
     * and td is dragScale times that for the acc vector. Each vector keeps its direction while its
     * length shrinks by its amount, or is zeroed when shorter. Example: a length of 2.0 damped by
     * 0.5 is scaled by 0.75 to 1.5.
     */
    private final void integrateMotion() {
        tc = mulFixed(Timing.frictionScale, Timing.gravity);
        tc = mulFixed(self.speedScale, tc);
        tc = mulFixed(1092, tc);
        tc = mulFixed(self.animAcc + 65536, tc);
        td = mulFixed(Timing.dragScale, tc);
        te ^= te;

        // Damp the horizontal velocity
        if ((self.flags & 8) == 0) {
            ta = 0;
            tb = self.velX;
            va = self.velZ;

            float fa = tb / 65536f;
            float fb = va / 65536f;
            wa = MathUtil.sqrt((int)((fa * fa + fb * fb) * 65536f));

            if (wa > tc) {
                tc = divFixed(tc, wa);
                tc = 65536 - tc;

                self.velX = mulFixed(tc, self.velX);
                self.velZ = mulFixed(tc, self.velZ);
                te++;
            } else {
                self.velX = 0;
                self.velZ = 0;
            }
        }
        ta = 0;
        tb = self.accX;
        va = self.accZ;

        float fa2 = tb / 65536f;
        float fb2 = va / 65536f;
        wa = MathUtil.sqrt((int)((fa2 * fa2 + fb2 * fb2) * 65536f));

        // animAcc resets only when acceleration stops and velocity was zeroed here or not damped
        // at all (flags bit 3).
        if (wa <= td) {
            self.accX = 0;
            self.accZ = 0;
            if (te == 0) {
                self.animAcc = 0;
            }

        } else {
            td = divFixed(td, wa);
            td = 65536 - td;

            self.accX = mulFixed(td, self.accX);
            self.accZ = mulFixed(td, self.accZ);
        }

        // rotVel drops by gravity - swayBase before posY moves. The launch formulas in handleTurn
        // and handleFollow, and the tick count in shiftBlend, rely on this order.
        self.rotVel += self.swayBase - Timing.gravity;

        self.posX += self.velX + self.accX;
        self.posY += self.rotVel;
        self.posZ += self.velZ + self.accZ;
    }
    /**
     * Counts down pause and fxTimer, and fxTimer reaching 0 clears stateBits bit 25. stateBits bit
     * 13 then marks part of the segment: with flags bit 4 it is set past the midpoint of segment
     * 165 or stateCodes 3, 77, 82, and throughout other segments. Without flags bit 4 it is set up
     * to the midpoint of 166 or stateCodes 26, 85, 86, and clear otherwise.
     */
    private final void updateTimers() {
        if (self.pause > 0) {
            self.pause--;
        }
        if (self.fxTimer > 0) {
            self.fxTimer--;
            if (self.fxTimer <= 0) {
                self.stateBits &= -33554433;
            }
        }

        tb = self.lastCode;
        if ((self.flags & 16) != 0) {
            if (tb == self.stateCodes[3] || tb == self.stateCodes[77] || tb == self.stateCodes[82] || tb == 165) {
                ta = self.duration >> 1;
                if (self.frame > ta) {
                    self.stateBits |= 8192;
                } else {
                    self.stateBits &= -8193;
                }
            } else {
                self.stateBits |= 8192;
            }
        } else if (tb == self.stateCodes[26] || tb == self.stateCodes[85] || tb == self.stateCodes[86] || tb == 166) {
            ta = self.duration >> 1;
            if (self.frame <= ta) {
                self.stateBits |= 8192;
            } else {
                self.stateBits &= -8193;
            }
        } else {
            self.stateBits &= -8193;
        }
        self.stateBits &= -67108865;
    }
    /**
     * activeBlock carries blockValue only while flags bit 13 is set and bits 1 and 2 are clear
     * (8198 masks bits 1, 2 and 13).
     */
    private final void updateBlock() {
        if ((self.flags & 8198) != 8192) {
            self.activeBlock = 0;
        } else {
            self.activeBlock = self.blockValue;
        }
    }
    /**
     * Refreshes per-tick direction data after the joints move: targetYaw, heading, camera-side
     * bits, phaseStart, edge room, height, dist, facing, camSlot and moveFlags. moveFlags is
     * rebuilt from zero on each call.
     */
    private void updateOrientation() {
        int found = 0;
        // targetYaw points from joint 2 toward joint 15 or joint 12, whichever is nearer in the
        // X/Z plane, or toward their midpoint when the two distances differ by at most 0.15
        // (9830). It is used only when that point lies within 0.5 of joint 2's height. The search
        // is skipped with flags bit 26 set and bit 6 clear.
        if ((self.flags & 67108864) == 0 || (self.flags & 64) != 0) {
            ta = self.jointX[2];
            tb = self.jointZ[2];
            va = self.jointX[15];
            wa = self.jointZ[15];
            lim = va - ta;
            rotZ = wa - tb;
            lim = MathUtil.sqrt(mulFixed(lim, lim) + mulFixed(rotZ, rotZ));
            wa = lim;
            int wa1 = wa;
            ta = self.jointX[2];
            tb = self.jointZ[2];
            va = self.jointX[12];
            wa = self.jointZ[12];
            lim = va - ta;
            rotZ = wa - tb;
            lim = MathUtil.sqrt(mulFixed(lim, lim) + mulFixed(rotZ, rotZ));
            tc = lim;
            wa = wa1;
            base = tc - wa;
            if (base < 0) {
                base = -base;
            }
            if (base > 9830) {
                if (tc <= wa) {
                    xa = self.jointX[15];
                    ya = self.jointY[15];
                    base = self.jointZ[15];
                } else {
                    xa = self.jointX[12];
                    ya = self.jointY[12];
                    base = self.jointZ[12];
                }
            } else {
                xa = self.jointX[15] + self.jointX[12] >> 1;
                ya = self.jointY[15] + self.jointY[12] >> 1;
                base = self.jointZ[15] + self.jointZ[12] >> 1;
            }
            wa = ya - self.jointY[2];
            if (wa < 0) {
                wa = -wa;
            }
            if (wa < 32768) {
                wa = self.jointX[2];
                tc = self.jointZ[2];
                self.targetYaw = angleBetween(wa, tc, xa, base);
                found = 1;
            }
        }
        // Falls back to model.table[0] for the target yaw; 58982 is 0.9.
        if (found == 0) {
            code = self.model.table[0][2];
            tb = self.model.table[0][6];
            va = self.model.table[0][10];
            wa = self.model.table[0][1];
            tc = self.model.table[0][5];
            td = self.model.table[0][9];
            te = 0;
            // Within ±0.9 the angle comes from indices 2 and 10, plus a half turn when index 5 is
            // negative. Otherwise it comes from indices 1 and 9, plus a half turn when index 6 is
            // above 0.9.
            if (tb <= 58982 && tb >= -58982) {
                xa = 0;
                base = angleBetween(0, 0, code, va);
                if (tc < 0) {
                    te = 32768;
                }
            } else {
                if (tb > 58982) {
                    te = 32768;
                }
                ta = 0;
                base = angleBetween(0, 0, wa, td);
            }
            base += te;
            self.targetYaw = base;
        }

        // heading includes any pending yawStep (flags bit 6). stateBits bit 18 is set when heading
        // plus the camera yaw has bit 15 clear.
        tb = self.yaw;
        if ((self.flags & 64) != 0) {
            tb += self.yawStep;
        }
        self.heading = tb & 65535;
        ta = self.heading;
        tb = CameraController.yaw;
        ta += tb;
        if ((ta & 32768) != 0) {
            self.stateBits &= -262145;
        } else {
            self.stateBits |= 262144;
        }
        // phaseStart is shiftBlend's tick count until landHeight, 0 when not latched. rightAngle
        // and leftAngle are the room to the ±7.0 edge along the heading and opposite it.
        self.phaseStart = shiftBlend(self.landHeight);
        self.rightAngle = computeEdge(self.heading);
        self.leftAngle = computeEdge(self.heading + 32768);

        self.height = other.jointY[0] - self.jointY[0];

        // camSlot is 1 to 4 during the first five frames of stateCodes 79, 113, 112 or 114, and 0
        // otherwise.
        tb = 0;
        if (self.frame <= 5) {
            if (self.lastCode == self.stateCodes[79]) {
                tb = 1;
            } else if (self.lastCode == self.stateCodes[113]) {
                tb = 2;
            } else if (self.lastCode == self.stateCodes[112]) {
                tb = 3;
            } else if (self.lastCode == self.stateCodes[114]) {
                tb = 4;
            }
        }
        self.camSlot = tb;

        // Only an entity whose id is not 1 assigns the pair's stateBits bit 20. It goes to self
        // when the camera yaw plus facing has bit 15 clear, and to the opponent otherwise.
        if (self.id != 1) {
            if ((CameraController.yaw + self.facing & 32768) == 0) {
                self.stateBits |= 1048576;
                other.stateBits &= -1048577;
            } else {
                other.stateBits |= 1048576;
                self.stateBits &= -1048577;
            }
        }

        float fa = (other.jointX[0] - self.jointX[0]) / 65536f;
        float fb = (other.jointZ[0] - self.jointZ[0]) / 65536f;
        self.dist = MathUtil.sqrt((int)((fa * fa + fb * fb) * 65536f));

        // ya is the angle toward the opponent. Within 0.4 (26214) it becomes own velocity
        // direction when flags bit 3 is set and the body is moving. Otherwise it becomes the
        // opponent's velocity direction, turned by half a turn if needed to lie within a quarter
        // turn of ya.
        ya = angleBetween(self.jointX[0], self.jointZ[0], other.jointX[0], other.jointZ[0]);

        if (self.dist <= 26214) {
            if ((self.flags & 8) != 0 && (self.velX != 0 || self.velZ != 0)) {
                xa = angleBetween(0, 0, self.velX, self.velZ);
            } else if (other.velX != 0 || other.velZ != 0) {
                xa = angleBetween(0, 0, other.velX, other.velZ);
                if ((ya - xa + 16384 & 32768) != 0) {
                    xa -= 32768;
                }
                ya = xa;
            }
        }
        self.facing = ya & 65535;

        // moveFlags bit 30 means the opponent lies more than a quarter turn from heading. Bit 29
        // means the opponent's heading is within a quarter turn of ya.
        base = 0;
        if ((ya - self.heading + 16384 & 32768) != 0) {
            base |= 1073741824;
        }
        if ((other.heading - ya + 16384 & 32768) == 0) {
            base |= 536870912;
        }

        // Guard tests run unless hasLeft is counting down. They need self without flags bit 3, and
        // an opponent touching through rows 10 or 12 (36864), without flags bits 3, 15 or 26 and
        // not having bits 0 and 6 together. The opponent must also lie within ±5461 of heading. tc
        // is the reach used below: 1.6 for kinds 2 and 3, otherwise 1.5.
        if (self.hasLeft == 0) {
            if ((self.flags & 8) == 0 && (36864 & other.touchMask) != 0 && (other.flags & 0x4008008) == 0 && (other.flags & 0x41) != 65) {
                if ((ya - self.heading + 5461 & 65535) <= 10922) {
                    if (self.kind == 3 || self.kind == 2) {
                        tc = 104857;
                    } else {
                        tc = 98304;
                    }
                    // When the opponent's heading lies 27300 to 38219 past ya, its state decides.
                    // Last code 112 gives bit 28, and 238 gives bit 28 with guardType 1. Any of
                    // flags bits 2, 11, 12 or 14 gives bit 27 within 1.8 and bit 28 inside tc
                    // (guardType 0), or with its stateBits bit 13, bit 26 within 1.5 (guardType
                    // 2). Otherwise dist within tc gives bit 28 and guardType 1.
                    if ((other.heading - ya + 5461 & 65535) >= 10922 && (other.heading - ya - 27300 & 65535) < 10920) {
                        if (other.lastCode == 112) {
                            base |= 268435456;
                        } else if (other.lastCode == 238) {
                            self.guardType = 1;
                            base |= 268435456;
                        } else if ((other.flags & 22532) != 0) {
                            if ((other.stateBits & 8192) == 0) {
                                if (other.dist <= 117964) {
                                    base |= 134217728;
                                    if (other.dist <= tc) {
                                        self.guardType = 0;
                                        base |= 268435456;
                                    }
                                }
                            } else if (other.dist <= 98304) {
                                self.guardType = 2;
                                base |= 67108864;
                                if (self.stateCodes[107] != 0) {
                                    base |= 268435456;

                                }
                            }
                        }
                    } else if (self.dist <= tc) {
                        self.guardType = 1;
                        base |= 268435456;
                    }
                }
            }
        } else {
            self.hasLeft--;
        }

        // Kind 7 also checks an opponent whose heading is 27300 to 38219 past ya, whose action is
        // not type 35 and who has flags bits 13 and 1. hitMode 2 then sets bit 24, and hitMode 1
        // sets bit 25.
        if (self.kind == 7) {
            ta = other.heading - ya - 27300 & 65535;

            tb = 10920;
            if (ta < tb && (other.action & 16711680) != 2293760 && (other.flags & 8192) != 0 && (other.flags & 2) != 0) {
                if (other.hitMode == 2) {
                    base |= 16777216;
                } else if (other.hitMode == 1) {
                    base |= 33554432;
                }
            }
        }
        self.moveFlags = base;
    }

    /**
     * Returns the 16-bit angle of (x1 - x0, z1 - z0). The axis directions give 0 along +Z, 16384
     * along -X, 32768 along -Z and 49152 along +X, and 0 when both differences are zero. Other
     * directions scale atan|dx / dz| by 2/π to a quarter turn and place it by quadrant: dx = dz =
     * 1.0 gives 8192, returned as 57344.
     */
    public static int angleBetween(int x0, int z0, int x1, int z1) {
        float absRatio;
        int dx = x1 - x0;
        int dz = z1 - z0;
        if (dx == 0) {
            if (dz < 0) {
                return 32768;
            }
            return 0;
        } else if (dz == 0) {
            if (dx > 0) {
                return 49152;
            }
            return 16384;
        } else {
            int zero = 0;
            int quad;
            float ratio;
            absRatio = (ratio = (dx / 65536f) / (dz / 65536f)) > 0 ? ratio : -ratio;
            int angle = (int) (16384.0f * ((float)(MathUtil.atan(absRatio) * 2.0F / 3.141592653589793D)));
            if (dx > 0) {
                if (dz > 0) {
                    quad = -angle & 65535;
                } else {
                    quad = 32768 + angle;
                }
            } else if (dz > 0) {
                quad = angle;
            } else {
                quad = 32768 - angle;
            }
            return quad & 65535;
        }
    }

    /**
     * Distance in 16.16 from joint 0 to the square boundary at ±7.0, along an angle in
     * angleBetween's convention. It picks the X wall and Z wall on the side the angle points to
     * and folds the angle into one quadrant. It returns the nearer of |dx|/sin and |dz|/cos, or
     * the single wall's distance when the direction lies along an axis.
     */
    private int computeEdge(int angle) {
        float edge = 7.0f;
        int a = angle & 65535;
        float ox = self.jointX[0] / 65536f;
        float oz = self.jointZ[0] / 65536f;
        float zeroA = 0.0f;
        float zeroB = 0.0f;

        float absX;
        if (a <= 32768) {
            absX = Math.abs(-edge - ox);
        } else {
            absX = Math.abs(edge - ox);
        }

        float absZ;
        if (a <= 49152 && a > 16384) {
            absZ = Math.abs(-edge - oz);
        } else {
            absZ = Math.abs(edge - oz);
        }

        if (a >= 49152) {
            a = -a & 65535;
        } else if (a < 49152 && a >= 32768) {
            a -= 32768;
        } else if (a > 16384 && a < 32768) {
            a = 32768 - a;
        }

        float sinF = MathUtil.sin(a) / 65536f;
        float cosF = MathUtil.cos(a) / 65536f;
        if (sinF == zeroA) {
            return (int)(absZ * 65536f);
        }
        if (cosF == zeroB) {
            return (int)(absX * 65536f);
        }
        float rx = absX / sinF;
        float rz = absZ / cosF;
        if (rx > rz) {
            return (int)(rz * 65536f);
        }
        return (int)(rx * 65536f);
    }

    /**
     * Counts the ticks until height falls to the argument while latched, by solving
     * integrateMotion's update. With a = gravity - swayBase and u = a/2 - rotVel, n = (sqrt(u² +
     * 2a(jointY[0] - h)) - u) / a. The result is rounded to nearest by adding 1.0 when bit 15 of
     * the fraction is set.
     */
    private int shiftBlend(int angle) {
        base = 0;
        if ((self.stateBits & 536870912) == 0) {
            return 0;
        }
        tb = Timing.gravity - self.swayBase;
        ta = mulFixed(32768, tb);
        va = ta - self.rotVel;
        ta = self.jointY[0];
        ta -= angle;
        ta = mulFixed(tb, ta);
        ta = mulFixed(131072, ta);
        ya = mulFixed(va, va);

        ta += ya;
        ta = MathUtil.sqrt(ta);
        ta -= va;
        ta = divFixed(ta, tb);
        lim = 32768;
        lim &= ta;
        if (lim != 0) {
            lim = 65536;
            ta += lim;
        }
        ta >>= 16;
        return ta;
    }
    private final void resolveGround() {
        ta = self.pivotX;
        tb = self.pivotY;

        int sinA = MathUtil.sin(self.yaw);
        int cosA = MathUtil.cos(self.yaw);
        wa = mulFixed(cosA, ta) - mulFixed(sinA, tb);
        tc = mulFixed(sinA, ta) + mulFixed(cosA, tb);

        // flags bit 23 pins the body at height 0 with no vertical speed, and otherwise
        // checkLanding settles it.
        if ((self.flags & 8388608) != 0) {
            self.rotVel = 0;
            self.posY = 0;
            checkRingOut();
        } else {
            checkLanding();
        }
    }
    /**
     * While latched, nothing lands during the rising part (stateBits bit 22). The floor wa is 0
     * inside ±7.0 on both axes and -0.5 outside.
     */
    private final void checkLanding() {
        if ((self.stateBits & 536870912) != 0) {
            if ((self.stateBits & 4194304) != 0) {
                checkRingOut();
                return;
            } else {
                ta = self.posX;
                tb = self.posZ;
                if (ta < 0) {
                    ta = -ta;
                }
                if (ta <= 458752) {
                    ta = tb;
                    if (ta < 0) {
                        ta = -ta;
                    }
                    if (ta <= 458752) {
                        wa = 0;
                    } else {
                        wa = -32768;
                    }
                } else {
                    wa = -32768;
                }

                // Off the platform with flags bit 15, a body no higher than 0.3 (19661) that
                // touches with rows 9–12 or rows 0–1 lands at once. It queues a type-13 action
                // with flag byte 1 (code 75 for rows 9–12, else 85), sets holdCount to 360 and
                // sets stateBits bit 11.
                if ((self.flags & 32768) != 0 && wa == -32768) {
                    if (self.jointY[0] > 19661) {
                        checkRingOut();
                        return;
                    }
                    if ((self.groundMask & 64512) != 0 || (self.groundMask & 6) != 0) {
                        if ((self.groundMask & 64512) != 0) {
                            self.pendingAction = 17629259;
                        } else {
                            self.pendingAction = 17629269;
                        }
                        self.stateBits |= 2048;
                        self.holdCount = 360;
                        land();
                        self.posY = 0;
                        self.rotVel = 0;
                        checkRingOut();
                        return;
                    }
                }

                // Lands when some joint touches, rotVel is falling and posY has reached landHeight
                // above the floor.
                if (self.touchMask != 0 && self.rotVel < 0) {
                    ta = self.landHeight;
                    ta += wa;
                    if (self.posY <= ta) {
                        land();
                        self.posY = wa;
                        self.landOffset = self.landHeight;
                        self.rotVel = 0;
                    }
                }
                checkRingOut();
                return;
            }
        }

        // Not latched: touching joints stop vertical motion at 0, or at -0.5 when no contact lies
        // inside the platform. With no joint near the floor, posY is kept no lower than the floor
        // below joint 0. Otherwise it is kept no lower than -0.5.
        if (self.touchMask != 0) {
            self.rotVel = 0;
            if (self.groundMask == 0) {
                self.posY = -32768;
            } else {
                self.posY = 0;
            }
        } else if (self.nearMask == 0) {
            if ((self.stateBits & 2048) != 0) {
                checkEdgeX();
                return;
            } else {
                ta = self.jointX[0];
                va = self.jointZ[0];
                if (ta < 0) {
                    ta = -ta;
                }
                if (ta > 458752) {
                    tb = -32768;
                } else {
                    ta = va;
                    if (ta < 0) {
                        ta = -ta;
                    }
                    if (ta > 458752) {
                        tb = -32768;
                    } else {
                        tb = 0;
                    }
                }
                if (self.posY < tb) {
                    self.posY = tb;
                }
            }
        } else {
            if (self.posY < -32768) {
                self.posY = -32768;
            }
        }
        // stateBits bit 9 leads straight to checkRingOut. stateBits bit 11, set by checkFall,
        // startFall and the off-platform landing, uses the edge checks. Otherwise checkFall may
        // start a fall.
        if ((self.stateBits & 512) != 0) {
            checkRingOut();
        } else {
            if ((self.stateBits & 2048) == 0) {
                checkFall();
            } else {
                checkEdgeX();
            }
        }
    }
    /**
     * Every path through the edge checks ends in checkRingOut.
     */
    private final void checkEdgeX() {
        ta = self.posX;
        if (ta < 0) {
            ta = -ta;
        }
        if (ta <= 458752) {
            checkEdgeZ();
        } else {
            wa = self.jointX[0];
            tc = self.posX;
            checkRingOut();
        }
    }
    private final void checkEdgeZ() {
        if (self.posZ < 0) {
            ta = -ta;
        }
        if (ta <= 458752) {
            checkRingOut();
            return;
        }
        wa = self.jointZ[0];
        tc = self.posZ;
        checkRingOut();
    }
    /**
     * Decides whether the body tips over the platform edge, which flags bits 3, 6 or 18 (262216)
     * rule out. With flags bit 15 or 26, joints near the floor but not touching (floatMask &
     * 19971) start a fall. Its direction compares the quarter-turn-rounded angle of joint 0 from
     * the origin with targetYaw.
     */
    private final void checkFall() {
        if ((self.flags & 262216) != 0) {
            checkRingOut();
            return;
        }
        if ((self.flags & 32768) != 0 || (self.flags & 67108864) != 0) {
            if ((self.floatMask & 19971) != 0) {
                self.stateBits |= 2048;
                lim = 0;
                ta = 0;
                tb = self.jointX[0];
                va = self.jointZ[0];
                tc = angleBetween(lim, ta, tb, va);
                // Rounds to the nearest quarter turn: 10000 has bit 13 set, becomes 18192 and
                // masks to 16384. After subtracting targetYaw and adding 16384, bit 15 is clear
                // when the edge direction lies within a quarter turn of targetYaw. That case
                // selects code 84 over 74, both type 13 with flag byte 1.
                if ((tc & 8192) != 0) {
                    tc += 8192;
                }
                tc &= -16384;
                ta = self.targetYaw;
                tc -= ta;
                tc += 16384;

                if ((tc & '耀') == 0) {
                    self.pendingAction = 17629268;
                    self.holdCount = 360;
                } else {
                    self.pendingAction = 17629258;
                    self.holdCount = 360;
                }
            }
            checkRingOut();
            return;

        }
        // This applies when only rows 10 and 12 are near the floor. A grounded row 12 goes to
        // checkFootTip. A grounded row 10 alone starts a fall over joint 15 with side 0, and if
        // neither is grounded only the ring-out check runs.
        if (self.nearMask == 36864) {
            tb = self.groundMask;
            ta = 32768;
            if ((tb & ta) != 0) {
                checkFootTip();
                return;
            }
            ta = 4096;
            if ((tb & ta) == 0) {
                checkRingOut();
                return;
            }
            va = self.jointX[15];
            wa = self.jointZ[15];
            td = 0;
            startFall();

        } else {
            checkRingOut();
        }
    }
    /**
     * Row 12 is grounded, so a fall over joint 12 with side 1 starts unless row 10 is grounded
     * too.
     */
    private final void checkFootTip() {
        tb = self.groundMask;
        ta = 4096;
        if ((tb & ta) != 0) {
            checkRingOut();
            return;
        }
        va = self.jointX[12];
        wa = self.jointZ[12];
        td = 1;
        startFall();
    }
    /**
     * va and wa carry the pivot joint's X and Z, and td the side. The rounded angle is compared
     * with targetYaw as in checkFall. Within a quarter turn it queues code 78 as type 0. Otherwise
     * it queues 17629257 (type 13, flag byte 1, code 73) and inverts td. Code bit 15 is added when
     * "within a quarter turn" and stateBits bit 21 differ.
     */
    private final void startFall() {
        lim = 0;
        ta = 0;
        tb = va;
        va = wa;
        tc = angleBetween(lim, ta, tb, va);
        if ((tc & 8192) != 0) {
            tc += 8192;
        }
        tc &= -16384;
        ta = self.targetYaw;
        tc -= ta;
        tc += 16384;
        tc &= 65535;
        if ((tc & '耀') == 0) {
            self.pendingAction = 78;
            self.holdCount = 360;
            te = 1;
        } else {
            self.pendingAction = 17629257;
            self.holdCount = 360;
            td ^= -1;
            te = 0;
        }

        self.stateBits |= 2048;

        if ((self.stateBits & 2097152) != 0) {
            td ^= -1;
        }
        if (td >= 0) {
            self.pendingAction |= 32768;
        }

        checkRingOut();
    }
    /**
     * Any joint outside the platform and at or below -0.45 sets stateBits bit 27. That bit blocks
     * damage in handleHit and checkLoopTail and makes resolveOrder drop queued actions that have
     * no pending one.
     */
    private final void checkRingOut() {
        if (self.outMask != 0) {
            self.stateBits |= 134217728;
        }
    }
    /**
     * Ends the latched state. Unless spinFlag is 1, pos moves back by the pivot rotated by yaw.
     * posY then drops by landOffset and stateBits bit 29 is cleared, which releases the handlers
     * waiting on it.
     */
    private final void land() {
        if ((self.stateBits & 536870912) == 0) {
            return;
        }
        if (self.spinFlag != 1) {
            pivotX = self.pivotX;
            pivotZ = self.pivotY;

            rotX = self.yaw;
            int sinA = MathUtil.sin(rotX);
            int cosA = MathUtil.cos(rotX);
            rotX = mulFixed(cosA, pivotX);
            rotX -= mulFixed(sinA, pivotZ);
            rotZ = mulFixed(sinA, pivotX);
            rotZ += mulFixed(cosA, pivotZ);

            self.posX -= rotX;
            self.posZ -= rotZ;
        }
        self.posY -= self.landOffset;
        self.stateBits &= -536870913;
    }
    /**
     * Side 0 copies JointPose.baseB into baseA and any other side copies curB into curA, so the
     * first array keeps the previous tick before new rows go into the second. The contact masks
     * are cleared so markJoint can rebuild them. Once partsDone is set, joints stop updating.
     */
    private final void updateJoints(int side) {
        int[][] baseRows;
        int[][] curRows;
        if (side == 0) {
            baseRows = JointPose.baseA;
            curRows = JointPose.baseB;
        } else {
            baseRows = JointPose.curA;
            curRows = JointPose.curB;
        }
        for (int row = 0; row < 13; row++) {
            int[] src = baseRows[row];
            int[] dst = curRows[row];
            src[0] = dst[0];
            src[1] = dst[1];
            src[2] = dst[2];
        }
        if ((self.stateBits | 134217728) != 0) {
            self.nearMask = 0;
            self.groundMask = 0;
            self.outMask = 0;
        }
        if (self.partsDone) {
            return;
        }
        for (int row = 0; row < 13; row++) {
            // Each row transforms its model matrix, chosen through bitShift, with
            // jointOffsets[row]. wa, tc and td must hold x, y and z when markJoint runs, because
            // markJoint reads them as shared registers.
            MathUtil.transformJoint(self.model.table[bitShift[row]], jointBuf, jointOffsets[row]);
            wa = jointBuf[3];
            tc = jointBuf[7];
            td = jointBuf[11];
            int[] dst;
            (dst = curRows[row])[0] = wa;
            dst[1] = tc;
            dst[2] = td;
            markJoint(row);
        }
    }
    /**
     * tc, the height, is first lowered by JointPose.weight[row]. A row is near when within 0.05
     * (3276) above posY. It is grounded when at most 0.05 with x and z within ±7.0, and out when
     * outside that square at or below -0.45 (-29492). Near contacts are ignored while latched, and
     * the first out contact sets partsDone.
     */
    private final void markJoint(int row) {
        tc -= JointPose.weight[row];
        ta = 1 << bitShift[row];
        if (tc <= self.posY + 3276) {
            self.nearMask |= ta;
        }
        if (tc <= 3276) {
            if (wa <= 458752 && td <= 458752 && wa >= -458752 && td >= -458752) {
                self.groundMask |= ta;
            } else if (tc <= -29492) {
                self.outMask |= ta;
            }
        }

        self.touchMask = self.outMask | self.groundMask;

        if ((self.stateBits & 536870912) != 0) {
            self.nearMask = 0;
        }

        self.floatMask = ~self.touchMask & self.nearMask;

        if (self.outMask != 0) {
            self.partsDone = true;
        }
    }

    /**
     * Mode 0, no winner yet, counts idle ticks; 1 makes playerA the winner and anything else
     * playerB. Without stateBits bit 14 the win action is queued; with it, the countdown runs.
     */
    public static void setWinner(int mode) {
        if (mode != 0) {
            if (mode == 1) {
                winner = playerA;
            } else {
                winner = playerB;
            }

            if ((winner.stateBits & 16384) == 0) {
                queueWinAction();
            } else {
                countDown();
            }

        } else {
            idleTicks++;
        }
    }
    private static void queueWinAction() {
        // 0xc2009 is flag bits 0, 3, 13, 18 and 19. The win action is queued when none are set or
        // no segment is loaded.
        if ((winner.flags & 0xc2009) == 0 || winner.lastCode == 0) {
            winner.holdCount = 0;

            // Timing.modeFlags bit 29 adds stateBits bit 9 (16896 is bits 14 and 9), which sends
            // checkLanding straight to checkRingOut. Bit 14 makes later setWinner calls run
            // countDown. The win segment comes from stateCodes[119].
            if ((Timing.modeFlags & 536870912) != 0) {
                winner.stateBits |= 16896;
            } else {
                winner.stateBits |= 16384;
            }
            winner.pendingAction = winner.stateCodes[119];
            CameraController.setTargetIndex(winner.id);
            CameraController.setMode(1);
        }

    }
    private static void countDown() {
        // When the winning segment reaches its last frame, gameOver is set and frame steps back by
        // one.
        if (winner.frame >= winner.duration) {
            gameOver = true;
            winner.frame--;
        }
    }
}
