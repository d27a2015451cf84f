/*
 * Models one object on a multi-lane road, drawn as an M3G Mesh built from a MeshTemplate and moved
 * once per frame by update. update pushes it along z at its own speed or the road speed, and near
 * the camera it handles angle-following, a magnet pull toward the player car and a slide-off when
 * deathCode is 99. It also awards score once and runs a two-state lane-change machine. During a
 * lane change, flipFrame blinks an indicator by overwriting a small area of the mesh's texture, at
 * coordinates from getIndicatorX and getIndicatorY. Delays are timed in wall-clock milliseconds,
 * while distances are scaled by RaceGame.timeScale.
 */
package unnamed;

import com.renderedideas.game.Utility;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Transform;

public class LaneObject
{
    public MeshTemplate type;
    public Transform transform;
    /**
     * A byte copy of the appearance index; the constructor picks the mesh's appearance from the
     * int argument, not from this field.
     */
    public byte meshIndex;
    public float speed;

    public boolean active;
    public int typeId;

    public Mesh mesh;

    // 502 = driving in its lane, 501 = changing lane
    private int state;
    /**
     * Blink phase, 0 or 1, toggled by flipFrame; 1 shows the ALT_SHEET pixels.
     */
    public int frame;
    public long lastFrameTime;
    /**
     * Wall-clock time of the last lane change or the last declined switch attempt; switchInterval
     * is measured from it.
     */
    private long lastMoveTime;
    /**
     * Start of a lane change. update waits 1000 ms from this before steering, so setting it to 0
     * makes the change start at once.
     */
    public long moveStartTime;

    /**
     * Lanes are numbered 1 to 4 in the blocked-lane search and the random lane choice.
     */
    public int lane;
    public int targetLane;
    /**
     * Percent chance of being allowed to switch lanes, halved on each reroll; -1 turns off
     * switching and the score award.
     */
    public int period;

    /**
     * The value 99 makes the angle-following types slide off to the left instead of being pulled
     * by the magnet.
     */
    public int deathCode;
    /**
     * Sideways distance covered so far in the current lane change; the change ends once its
     * magnitude passes 1.
     */
    public float moveOffset;

    private boolean canSwitch;
    /**
     * Minimum milliseconds between switch attempts: 25000 / period at first, lowered by 50 per
     * declined attempt down to 50.
     */
    private int switchInterval;
    /**
     * z distance from the camera inside which a random lane switch may start.
     */
    private int switchDelay;

    private boolean scoreShown;

    boolean turning;
    float swayX;
    float swayZ;
    /**
     * Frames of sway left; swayX and swayZ are the per-frame offsets, each cut by a tenth per
     * frame.
     */
    int swayTicks;

    /**
     * Angle last applied from RaceGame.angle, kept so the next frame can rotate it back before
     * applying the new one.
     */
    float yaw;


    LaneObject(MeshTemplate type, int meshIndex, float speed, int typeId, int lane, int period)
    {
        this.type = type;
        this.transform = new Transform();
        this.meshIndex = (byte)meshIndex;
        this.speed = speed;
        // Speeds below RaceGame.minSpeedTarget are replaced by half of it, not clamped to it. With
        // a target of 0.4, a speed of 0.1 becomes 0.2.
        if (this.speed < RaceGame.minSpeedTarget)
        {
            this.speed = RaceGame.minSpeedTarget / 2.0F;
        }
        this.active = true;
        this.typeId = typeId;
        this.scoreShown = false;
        this.turning = false;
        this.mesh = new Mesh(this.type.vertices, this.type.triangles, this.type.appearances[meshIndex]);
        this.mesh.setPickingEnable(false);
        this.state = 502;
        this.frame = 0;
        this.lane = lane;
        this.period = period;
        this.deathCode = 0;
        // Switching is enabled when period beats a random draw. For example, period 50 gives
        // switchInterval 25000 / 50 = 500 ms.
        if (this.period != -1 && this.period > Utility.randomInt(100))
        {
            this.canSwitch = true;
            this.switchInterval = 25000 / this.period;
            this.switchDelay = 12 + Utility.randomInt(9);
        }
        else
        {
            this.canSwitch = false;
        }
        this.swayZ = 0.0F;
        this.swayX = 0.0F;
        this.swayTicks = 0;
        this.yaw = 0.0F;
    }

    boolean update()
    {
        if (this.swayTicks > 0)
        {
            // Decaying sway: a swayX of 1.0 moves the object 1.0, then 0.9, then 0.81 on later
            // ticks.
            TransformUtil.translate(this.transform, this.swayX, 0.0F, this.swayZ);
            --this.swayTicks;
            this.swayX -= this.swayX / 10.0F;
            this.swayZ -= this.swayZ / 10.0F;
        }
        float z = TransformUtil.getZ(this.transform);
        float cameraZ = RaceGame.world.getCameraZ();
        // Once the object is past the camera, true is returned and no other movement runs. A
        // blinking indicator is first set back to its base pixels.
        if (z + 1.0F > cameraZ)
        {
            if (this.state == 501)
            {
                this.mesh.getAppearance(0).getTexture(0).getImage().set(this.getIndicatorX(), this.getIndicatorY(), 3, 4, ImageSets.BASE_SHEET);
            }

            return true;
        }
        else
        {
            // Speed 0 moves with the road speed, and typeId 212 at 60% of it. Any other speed moves
            // by its own speed.
            if(this.speed == 0)
            {
                if (this.typeId == 212)
                {
                    TransformUtil.translate(this.transform, 0.0F, 0.0F, -RaceGame.speed * 0.6F * RaceGame.timeScale);
                }
                else
                {
                    TransformUtil.translate(this.transform, 0.0F, 0.0F, -RaceGame.speed * RaceGame.timeScale);
                }
            }
            else {
                TransformUtil.translate(this.transform, 0.0F, 0.0F, -this.speed * RaceGame.timeScale);
            }

            // Within 31 units of the end, these types follow RaceGame.angle. The last applied
            // angle is undone before the new one is applied, and it is kept in yaw so the next
            // frame can undo it.
            if ((this.typeId == 222 || this.typeId == 224 || this.typeId == 227) && z + 31.0F > cameraZ)
            {
                TransformUtil.rotate(this.transform, 0.0F, -this.yaw, 0.0F);
                TransformUtil.rotate(this.transform, 0.0F, RaceGame.angle, 0.0F);
                this.yaw = RaceGame.angle;
                if (this.deathCode == 99)
                {
                    // Slides left, up and forward each frame, and reports true once x drops below
                    // -2.5.
                    TransformUtil.translate(this.transform, -0.3F * RaceGame.timeScale, 0.2F * RaceGame.timeScale, -0.5F * RaceGame.timeScale);
                    if (TransformUtil.getX(this.transform) < -2.5F)
                    {
                        return true;
                    }
                }
                else if (this.typeId == 222 && RaceGame.magnetTimer > 0 && cameraZ - z < 10.0F)
                {
                    // The magnet closes 20% of the x gap to the player car per frame at timeScale
                    // 1. A gap of 1.0 becomes 0.8.
                    float dx = TransformUtil.getX(this.transform) - TransformUtil.getX(RaceGame.playerCar.transform);
                    if (dx > 0.0F)
                    {
                        TransformUtil.translate(this.transform, -0.2F * dx * RaceGame.timeScale, 0.0F, 0.0F);
                    }
                    else
                    {
                        TransformUtil.translate(this.transform, 0.2F * -dx * RaceGame.timeScale, 0.0F, 0.0F);
                    }
                }

                return false;
            }
            else
            {
                TransformUtil.rotate(this.transform, 0.0F, this.yaw, 0.0F);
                // Awarded only once per object, and only to objects with a period, as they come
                // within 2 units of the camera.
                if (!this.scoreShown && TransformUtil.getZ(this.transform) + 2.0F > RaceGame.world.getCameraZ() && this.period != -1)
                {
                    // With minSpeedTarget -1.4, 28 points are rounded down to a multiple of 5,
                    // giving 25. The text is placed at x = 25 + lane * 60.
                    int points = (int)(-RaceGame.minSpeedTarget * 20.0F);
                    points -= points % 5;
                    RoadScene.level.floatingTexts.addElement(new FloatingText(String.valueOf(points), 25 + this.lane * 60, GameController.screenHeight - GameController.screenHeight / 5, GameController.screenHeight - GameController.screenHeight * 2 / 6, 2));
                    RaceGame.score += points;
                    this.scoreShown = true;
                }

                float aheadSpeed = RaceGame.roadManager.checkAhead(this, 0.3F);
                // checkAhead returns -1 when nothing within the 0.3 range is ahead.
                if (aheadSpeed != -1.0F)
                {
                    boolean moved = false;
                    if (this.lane == this.targetLane)
                    {
                        // Only lanes next to this one are taken, the lower one first. From lane 2,
                        // lane 1 is tried before lane 3.
                        for (int i = 1; i <= 4; ++i)
                        {
                            if (i != this.lane && !RaceGame.roadManager.isLaneBlocked(i, this) && Math.abs(i - this.lane) == 1)
                            {
                                this.state = 501;
                                // A start time of 0 makes the 1000 ms wait in state 501 already
                                // expired, so the dodge begins at once.
                                this.moveStartTime = 0L;
                                this.moveOffset = 0.0F;
                                this.targetLane = i;
                                // Each lane change rerolls the right to switch again, with half
                                // the chance that period gives.
                                if (this.period / 2 > Utility.randomInt(100))
                                {
                                    this.canSwitch = true;
                                }
                                else
                                {
                                    this.canSwitch = false;
                                }

                                moved = true;
                                break;
                            }
                        }
                    }

                    if (!moved)
                    {
                        // If no lane is free, this frame's forward move is cancelled and the
                        // speed from checkAhead is applied instead.
                        TransformUtil.translate(this.transform, 0.0F, 0.0F, this.speed * RaceGame.timeScale);
                        TransformUtil.translate(this.transform, 0.0F, 0.0F, -aheadSpeed * RaceGame.timeScale);
                    }
                }

                if (this.state == 502)
                {
                    // canSwitch is checked on entry, so an object that loses it on a reroll stays
                    // in its lane unless a blocked-lane dodge moves it.
                    if (this.canSwitch && System.currentTimeMillis() - this.lastMoveTime > this.switchInterval)
                    {
                        int destLane;
                        // Either a random switch is tried within switchDelay of the camera, or the
                        // attempt is declined and the next one comes sooner.
                        if (50 > Utility.randomInt(100) && TransformUtil.getZ(this.transform) + this.switchDelay > RaceGame.world.getCameraZ())
                        {
                            destLane = 1 + Utility.randomInt(4);
                            if (this.lane == destLane)
                            {
                                // Returning here leaves lastMoveTime as it was, so another attempt
                                // follows on the next frame.
                                return false;
                            }

                            // step one lane towards the chosen lane
                            int nextLane = this.lane - (this.lane - destLane) / Math.abs(this.lane - destLane);
                            if (RaceGame.roadManager.isLaneBlocked(nextLane, this))
                            {
                                return false;
                            }

                            this.state = 501;
                            this.moveStartTime = System.currentTimeMillis();
                            this.moveOffset = 0.0F;
                            this.targetLane = nextLane;
                            if (this.period / 2 > Utility.randomInt(100))
                            {
                                this.canSwitch = true;
                            }
                            else
                            {
                                this.canSwitch = false;
                            }
                        }
                        else
                        {
                            this.lastMoveTime = System.currentTimeMillis();
                            this.switchInterval -= 50;
                            if (this.switchInterval < 50)
                            {
                                this.switchInterval = 50;
                            }
                        }
                    }
                }
                else if (this.state == 501)
                {
                    this.flipFrame();
                    // The indicator blinks for 1000 ms before the object starts to steer.
                    if (!this.turning && System.currentTimeMillis() - this.moveStartTime <= 1000L)
                    {
                        return false;
                    }

                    if (!this.turning)
                    {
                        if (this.targetLane > this.lane)
                        {
                            // Tilts the object toward the target lane once per change; the same
                            // angle is turned back when the change completes.
                            TransformUtil.rotate(this.transform, 0.0F, -5.0F, 0.0F);
                        }
                        else
                        {
                            TransformUtil.rotate(this.transform, 0.0F, 5.0F, 0.0F);
                        }

                        this.turning = true;
                    }

                    // Lanes differ by one here, so the step is ±0.06 times timeScale. At timeScale
                    // 1, the change takes 17 frames, since 17 × 0.06 = 1.02 > 1.
                    float delta = 0.06F * (this.targetLane - this.lane);
                    TransformUtil.translate(this.transform, delta * RaceGame.timeScale, 0.0F, 0.0F);
                    this.moveOffset += delta * RaceGame.timeScale;
                    if (Math.abs(this.moveOffset) > 1.0F)
                    {
                        if (this.targetLane > this.lane)
                        {
                            TransformUtil.rotate(this.transform, 0.0F, 5.0F, 0.0F);
                        }
                        else
                        {
                            TransformUtil.rotate(this.transform, 0.0F, -5.0F, 0.0F);
                        }

                        this.turning = false;
                        // Sets the indicator back to its base pixels before lane is updated, while
                        // the coordinates still reflect the direction of travel.
                        this.mesh.getAppearance(0).getTexture(0).getImage().set(this.getIndicatorX(), this.getIndicatorY(), 3, 4, ImageSets.BASE_SHEET);
                        this.lane = this.targetLane;
                        this.state = 502;
                        this.lastMoveTime = System.currentTimeMillis();
                        // The next switch attempt may come 50 ms after a completed change.
                        this.switchInterval = 50;
                    }
                }

                return false;
            }
        }
    }

    public void flipFrame()
    {
        // Toggles the phase at most once per 200 ms. Each toggle writes a 3×4 area of the mesh's
        // texture image at the indicator coordinates, taken from ALT_SHEET or BASE_SHEET.
        if (System.currentTimeMillis() - this.lastFrameTime > 200L)
        {
            ++this.frame;
            if (this.frame > 1)
            {
                this.frame = 0;
            }

            this.lastFrameTime = System.currentTimeMillis();
            if (this.frame == 1)
            {
                this.mesh.getAppearance(0).getTexture(0).getImage().set(this.getIndicatorX(), this.getIndicatorY(), 3, 4, ImageSets.ALT_SHEET);
            }
            else
            {
                this.mesh.getAppearance(0).getTexture(0).getImage().set(this.getIndicatorX(), this.getIndicatorY(), 3, 4, ImageSets.BASE_SHEET);
            }
        }

    }

    /**
     * The indicator's x depends on whether targetLane is above lane. Equal lanes use the second
     * set. Types not listed get 0.
     */
    public int getIndicatorX()
    {
        if (this.targetLane > this.lane)
        {
            if (this.type == ImageSets.TRUCK)
            {
                return 49;
            }

            if (this.type == ImageSets.VAN)
            {
                return 58;
            }

            if (this.type == ImageSets.BUS)
            {
                return 59;
            }

            if (this.type == ImageSets.TAXI)
            {
                return 59;
            }

            if (this.type == ImageSets.SUV)
            {
                return 61;
            }

            if (this.type == ImageSets.BIKE)
            {
                return 22;
            }

            if (this.type == ImageSets.BARRIER)
            {
                return 18;
            }

            if (this.type == ImageSets.COIN_BOX)
            {
                return 45;
            }
        }
        else
        {
            if (this.type == ImageSets.TRUCK)
            {
                return 29;
            }

            if (this.type == ImageSets.VAN)
            {
                return 39;
            }

            if (this.type == ImageSets.BUS)
            {
                return 36;
            }

            if (this.type == ImageSets.TAXI)
            {
                return 35;
            }

            if (this.type == ImageSets.SUV)
            {
                return 39;
            }

            if (this.type == ImageSets.BIKE)
            {
                return 1;
            }

            if (this.type == ImageSets.BARRIER)
            {
                return 36;
            }

            if (this.type == ImageSets.COIN_BOX)
            {
                return 27;
            }
        }

        return 0;
    }

    /**
     * Only BARRIER changes its indicator's y with direction. Types not listed get 0.
     */
    public final int getIndicatorY()
    {
        if (this.type == ImageSets.TRUCK)
        {
            return 51;
        }
        else if (this.type == ImageSets.VAN)
        {
            return 54;
        }
        else if (this.type == ImageSets.BUS)
        {
            return 44;
        }
        else if (this.type == ImageSets.TAXI)
        {
            return 47;
        }
        else if (this.type == ImageSets.SUV)
        {
            return 52;
        }
        else if (this.type == ImageSets.BIKE)
        {
            return 53;
        }
        else if (this.type == ImageSets.BARRIER)
        {
            return this.targetLane > this.lane ? 19 : 10;
        }
        else
        {
            return this.type == ImageSets.COIN_BOX ? 2 : 0;
        }
    }

    /**
     * Leaves all fields at their defaults, so type, transform and mesh stay null until they are
     * assigned.
     */
    public LaneObject() {}

}
