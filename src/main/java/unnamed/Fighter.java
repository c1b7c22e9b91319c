/*
 * A map-placed unit whose behaviour branches on its kind byte. Each tick, update walks it toward a
 * target or back to the centre of its home tile, sends hits to that target, and, when the skill
 * state 2 animation ends, applies an area skill to the units in Game.units. The effects of that
 * skill are undone once effectDuration seconds have passed since Game.lastActionTime. setTarget
 * and setState drive the state byte, which, with frameStep and facing, also picks the sprite
 * animation. raiseLevel keeps level within 0..2, and level indexes the levelAttack, levelCost and
 * levelRadius arrays. Each skill overwrites Game.selection and Game.lastActionTime, which all
 * fighters share.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏内角色
 */
public final class Fighter implements Drawable {

    /**
     * worldX/worldY are the live position in world pixels; tileX/tileY are the grid cell that
     * homeX/homeY are derived from.
     */
    private int worldX, worldY;
    private int tileX, tileY;

    /**
     * Builds a template that is placed at the centre of tile (0,0) and has no sprite loaded. draw
     * therefore uses the plain image path until a copy is made with the copy constructor.
     */
    public Fighter(int x, int y, String spriteName, String imageName, byte type, short[] levelAttack, short[] levelCost, short[] levelRadius, String skillA, String skillB, short damage, short effectDuration, short attackRange, String effectName) {
        // Tile centre: with a tileWidth of 32 this gives 0 * 32 + 16 = 16, and home and world
        // start equal.
        this.homeX = this.worldX = 0 * TileMap.tileWidth + (TileMap.tileWidth >> 1);
        this.homeY = this.worldY = 0 * TileMap.tileHeight + (TileMap.tileHeight >> 1);
        this.tileX = 0;
        this.tileY = 0;

        this.spriteName = spriteName;
        this.imageName = imageName;
        this.tick = 0;
        this.attackBonus = 0;
        this.extraSpeed = 0;
        this.level = 0;
        this.kind = type;
        this.levelAttack = levelAttack;
        this.levelCost = levelCost;

        this.levelRadius = levelRadius;

        this.moveSpeed = defaultSpeed;
        this.effectName = effectName;
        this.dead = false;
        this.active = true;
        this.paused = false;

        this.skillA = skillA;
        this.skillB = skillB;

        this.damage = damage;
        this.effectDuration = effectDuration;
        this.attackRange = attackRange;

    }

    /**
     * Copies the template's tile, then rebuilds world and home position as the centre of that
     * tile. Both positions start equal, so a new copy counts as already home and is idle.
     */
    public Fighter(Fighter original) {

        this.tileX = original.tileX;
        this.tileY = original.tileY;

        this.homeX = this.worldX = this.tileX * TileMap.tileWidth + (TileMap.tileWidth >> 1);
        this.homeY = this.worldY = this.tileY * TileMap.tileHeight + (TileMap.tileHeight >> 1);

        this.spriteName = original.spriteName;
        this.imageName = original.imageName;
        if (spriteName != null) {
            // A sprite exists only when spriteName is set. Without one, draw falls back to the
            // static imageName image, and setState must not be called for kinds 1 and 3.
            this.sprite = new AnimSprite(Game.loadSpriteData(spriteName, Game.imageCache), imageName);
        }
        this.tick = 0;
        this.attackBonus = 0;
        this.extraSpeed = 0;
        this.level = 0;
        this.kind = original.kind;
        // frameStep is static, so every copy overwrites the value that all fighters share: 2 for
        // kind 1 and 4 otherwise. setState multiplies the state by it.
        switch (this.kind) {
            case 1: {
                frameStep = 2;
            }
            break;
            case 3: {
                frameStep = 4;
            }
            break;
            default: {
                frameStep = 4;
            }
        }
        // Only the array references are copied, so every copy shares the template's level tables.
        this.levelAttack = original.levelAttack;
        this.levelCost = original.levelCost;
        this.levelRadius = original.levelRadius;

        this.effectName = original.effectName;

        this.moveSpeed = defaultSpeed;
        this.dead = false;
        this.active = true;
        this.paused = false;

        this.skillA = original.skillA;
        this.skillB = original.skillB;

        this.damage = original.damage;
        this.effectDuration = original.effectDuration;
        this.attackRange = original.attackRange;
        this.label = original.label;
    }

    public final void draw(Graphics g, int x, int y) {

        if (dead) {
            return;
        }

        // hit becomes true when the drawn bounds touch the visible box, which is Game.hitTop down
        // to hitTop + hitHeight across hitWidth, widened by 5 pixels on each side. An overlap or a
        // containment test both count.
        boolean hit = false;
        if (active) {

            if (sprite != null) {
                int frame = sprite.currentFrame();
                int[] bounds = sprite.getFrameBounds(frame, x, y);

                hit = Collision.intersects(-5, Game.hitTop - 5, Game.hitWidth + 10, Game.hitHeight + 10, bounds[0], bounds[1], bounds[2], bounds[3])
                        || Collision.contains(-5, Game.hitTop - 5, Game.hitWidth + 10, Game.hitHeight + 10, bounds[0], bounds[1], bounds[2], bounds[3]);
            } else {

                // Without a sprite, the image's own size at x, y is tested against the same
                // widened box.
                Image image = Game.loadImage(imageName, Game.imageCache);

                int iw = image.getWidth();
                int ih = image.getHeight();

                hit = Collision.intersects(x, y, iw, ih, -5, Game.hitTop - 5, Game.hitWidth + 10, Game.hitHeight + 10)
                        || Collision.contains(x, y, iw, ih, -5, Game.hitTop - 5, Game.hitWidth + 10, Game.hitHeight + 10);

            }
            if (sprite != null) {
                if (hit) {
                    // A kind 1 fighter that is visible and not in state 0 also draws stand.png at
                    // its home tile centre on screen.
                    if (state != 0) {
                        switch (kind) {
                            case 1: {
                                g.drawImage(Game.loadImage("stand.png", Game.imageCache), Game.toScreenX(homeX), Game.toScreenY(homeY), Graphics.HCENTER | Graphics.VCENTER);
                            }
                            break;
                            default: {
                            }
                        }
                    }
                }
                // The hit result and the combined speed Game.moveScale + moveSpeed + extraSpeed
                // are passed straight to the sprite's draw.
                sprite.draw(g, x, y, Game.loadImage(sprite.imageName, Game.imageCache), hit, true, Game.moveScale + moveSpeed + extraSpeed);

                if (effect != null) {
                    effect.draw(g, Game.toScreenX(effectX), Game.toScreenY(effectY), Game.loadImage(effect.imageName, Game.imageCache), true, true, Game.moveScale);
                    // Only kind 3 drops the effect sprite here once its animation has finished.
                    // For other kinds it stays until the timeout in update clears it.
                    if (kind == 3) {
                        if (effect.isFinished()) {
                            effect = null;
                        }
                    }
                }
                if (highlighted) {
                    g.setColor(0xff0000);
                    // Red circle of the current level's radius. The yellow circle below uses the
                    // next entry, so levelRadius needs at least level + 2 entries while the
                    // level is not the last.
                    g.drawArc(Game.toScreenX(homeX) - levelRadius[level], Game.toScreenY(homeY) - levelRadius[level], levelRadius[level] << 1, levelRadius[level] << 1, 0, 360);
                    // The yellow next-level circle is drawn only while markers are shown,
                    // upgradeMode is 1 and the fighter can still level up.
                    if (Game.showMarkers && Game.upgradeMode == 1 && !isMaxLevel()) {
                        // blinkCounter rises once per draw call and flips blinkOn on every sixth
                        // call, so the yellow circle is shown for 6 calls and hidden for 6.
                        blinkCounter++;
                        if (blinkCounter % 6 == 0) {
                            blinkOn = !blinkOn;
                            blinkCounter = 0;
                        }
                        if (blinkOn) {
                            g.setColor(0xffff00);
                            g.drawArc(Game.toScreenX(homeX) - levelRadius[level + 1], Game.toScreenY(homeY) - levelRadius[level + 1], levelRadius[level + 1] << 1, levelRadius[level + 1] << 1, 0, 360);
                        }

                    }

                    g.setColor(0);
                    // Three black dots mark the levels. The red loop then fills one dot per level
                    // reached, from 0 up to level.
                    for (int i = 0; i < 3; i++) {
                        // The dots sit at x - 5, x and x + 5, 40 pixels above y.
                        g.fillRect(x - 5 + i * 5, y - 40, 2, 2);
                    }

                    g.setColor(0xff0000);
                    for (int i = 0; i <= level; i++) {
                        g.fillRect(x - 5 + i * 5, y - 40, 2, 2);

                    }

                }
            } else {
                // Without a sprite, the static image is drawn at its top-left corner only when it
                // lies in the visible box.
                if (hit) {
                    g.drawImage(Game.loadImage(imageName, Game.imageCache), x, y, Graphics.TOP | Graphics.LEFT);
                }
            }

        }

    }

    public final byte getState() {
        return state;
    }

    public final int getWorldX() {
        return worldX;
    }

    public final int getWorldY() {
        return worldY;
    }

    public final byte getKind() {
        return kind;
    }

    public final boolean isDead() {
        return dead;
    }

    /**
     * Kind 1 uses animation state * frameStep + facing, e.g. state 3, frameStep 2, facing 1 gives
     * 7. Kind 3 keeps animation 0 for idle and otherwise uses 1 + (state - 1) * frameStep +
     * facing, e.g. state 2, frameStep 4, facing 3 gives 8. Other kinds only store the state.
     */
    public final void setState(byte state) {
        this.state = state;

        if (this.kind == 1) {
            sprite.setAnimation(state * frameStep + facing);
        }

        if (this.kind == 3) {
            if (state == 0) {
                sprite.setAnimation(0);
            } else {
                sprite.setAnimation(1 + (state - 1) * frameStep + facing);
            }
        }

    }

    /**
     * Nothing moves or fires while the fighter is dead or paused. The effect timeout at the end
     * still runs for every state, after the state handling.
     */
    public final void update() {
        if (dead) {
            return;
        }
        if (paused) {
            return;
        }

        // Every state except 2 goes through the kind-specific movement and attack logic. State 2
        // only waits for the skill animation to end.
        switch (state) {
            default:

                switch (kind) {
                    case 0: {
                        if (target != null) {
                            // Kind 0 sends a hit worth levelAttack[level] + attackBonus to its
                            // target on each update where sprite.frameAdvanced is true.
                            if (sprite.frameAdvanced) {
                                setState((byte) 1);
                                target.onEvent(kind, (byte) 1, new int[]{levelAttack[level] + attackBonus});
                            }
                        }
                    }
                    break;
                    case 1:
                    case 2: {
                        if (target == null) {
                            // With no target, kinds 1 and 2 move only while returning, which
                            // setTarget(null) sets after an earlier target.
                            if (returning) {

                                // homeX/homeY hold the home tile centre, set from the tile.
                                // Returning walks worldX/worldY back toward it.
                                int dirTargetX = homeX;
                                int dirTargetY = homeY;
                                // Each axis step is capped at 50 pixels, then divided by
                                // Game.moveScale and then by moveSpeed + extraSpeed, with integer
                                // truncation. For example, 120 pixels away with moveScale 2 and
                                // speed 2 gives 50, then 25, then 12.
                                int lengthX = dirTargetX - worldX;
                                int lengthY = dirTargetY - worldY;
                                int minX = Math.abs(lengthX);
                                int minY = Math.abs(lengthY);
                                int stepX;
                                int stepY;

                                if (lengthX < 0) {
                                    stepX = -Math.min(50, minX);
                                    dirX = -1;
                                } else {
                                    stepX = Math.min(50, minX);
                                    dirX = 1;
                                }

                                if (lengthY < 0) {
                                    stepY = -Math.min(50, minY);
                                    dirY = -1;
                                } else {
                                    stepY = Math.min(50, minY);
                                    dirY = 1;
                                }
                                stepX /= Game.moveScale;
                                stepY /= Game.moveScale;

                                // moveSpeed + extraSpeed must not be zero here, or the integer
                                // division throws ArithmeticException.
                                stepX /= moveSpeed + extraSpeed;
                                stepY /= moveSpeed + extraSpeed;

                                // When the divisions round a step down to 0, the fighter still
                                // creeps one pixel in dirX or dirY, but only on updates where
                                // sprite.frameAdvanced is true.
                                if (stepX == 0) {
                                    if (sprite.frameAdvanced) {
                                        stepX = dirX;
                                    } else {
                                        stepX = 0;
                                    }
                                }
                                if (stepY == 0) {
                                    if (sprite.frameAdvanced) {
                                        stepY = dirY;
                                    } else {
                                        stepY = 0;
                                    }
                                }
                                worldX += stepX;
                                worldY += stepY;

                                // Only left or right facing is used while walking: 0 when home is
                                // to the left or straight above or below, otherwise 1.
                                if (lengthX <= 0) {
                                    facing = 0;
                                } else {
                                    facing = 1;
                                }

                                // The arrival tolerance is max(snapRange / speed, 8), e.g. max(30
                                // / 2, 8) = 15 pixels on both axes. Inside it the fighter snaps
                                // exactly onto home and goes idle. Otherwise it stays in state 3.
                                if (Math.abs(homeX - worldX) <= Math.max(snapRange / (moveSpeed + extraSpeed), 8) && Math.abs(homeY - worldY) <= Math.max(snapRange / (moveSpeed + extraSpeed), 8)) {
                                    setState((byte) 0);
                                    returning = false;
                                    waiting = false;
                                    worldX = homeX;
                                    worldY = homeY;
                                } else {
                                    setState((byte) 3);
                                }
                            }
                        } else {
                            // With a target, the distance is measured from the current world
                            // position to the target's world position.
                            int toLX = target.getWorldX();
                            int toLY = target.getWorldY();

                            int lengthX = toLX - worldX;
                            int lengthY = toLY - worldY;
                            int minX = Math.abs(lengthX);
                            int minY = Math.abs(lengthY);

                            switch (state) {
                                case 1: {
                                    if (lengthX <= 0) {
                                        facing = 0;
                                    } else {
                                        facing = 1;
                                    }

                                    // A finished attack animation moves the fighter back to state
                                    // 3 and delivers one hit of levelAttack[level] + attackBonus.
                                    if (sprite.isFinished()) {
                                        setState((byte) 3);
                                        target.onEvent(kind, (byte) 1, new int[]{levelAttack[level] + attackBonus});

                                    }
                                }
                                break;
                                // States 0 and 3 step toward the target with the same capping and
                                // division as the walk home.
                                case 0:
                                case 3: {
                                    int stepX;
                                    int stepY;
                                    if (lengthX < 0) {
                                        stepX = -Math.min(50, minX);
                                        dirX = -1;
                                    } else {
                                        stepX = Math.min(50, minX);
                                        dirX = 1;
                                    }

                                    if (lengthY < 0) {
                                        stepY = -Math.min(50, minY);
                                        dirY = -1;
                                    } else {
                                        stepY = Math.min(50, minY);
                                        dirY = 1;
                                    }
                                    stepX /= Game.moveScale;
                                    stepY /= Game.moveScale;

                                    stepX /= moveSpeed + extraSpeed;
                                    stepY /= moveSpeed + extraSpeed;

                                    if (stepX == 0) {
                                        if (sprite.frameAdvanced) {
                                            stepX = dirX;
                                        } else {
                                            stepX = 0;
                                        }
                                    }
                                    if (stepY == 0) {
                                        if (sprite.frameAdvanced) {
                                            stepY = dirY;
                                        } else {
                                            stepY = 0;
                                        }
                                    }
                                    worldX += stepX;
                                    worldY += stepY;

                                    if (lengthX <= 0) {
                                        facing = 0;
                                    } else {
                                        facing = 1;
                                    }

                                    // The attack state 1 starts only when the fighter is within
                                    // the snap tolerance on both axes and the target reports state
                                    // 0.
                                    if (Math.abs(target.getWorldX() - worldX) <= Math.max(snapRange / (moveSpeed + extraSpeed), 8) && Math.abs(target.getWorldY() - worldY) <= Math.max(snapRange / (moveSpeed + extraSpeed), 8)) {
                                        if (target.getState() == 0) {
                                            setState((byte) 1);
                                        }

                                    } else {
                                        if (state == 0 || state == 3) {
                                            setState((byte) 3);
                                        }
                                    }
                                    // The target is dropped after every movement step, so chasing
                                    // goes on only while setTarget supplies it again before the
                                    // next update.
                                    target = null;
                                }
                                break;
                            }
                        }
                    }
                    break;
                    case 3: {
                        if (target != null) {
                            switch (state) {
                                case 1: {
                                    // Kind 3 hits its target on every update in state 1 where the
                                    // animation is finished and a frame has advanced.
                                    if (sprite.isFinished()) {
                                        if (sprite.frameAdvanced) {
                                            target.onEvent(kind, (byte) 1, new int[]{levelAttack[level] + attackBonus});
                                        }
                                    }
                                }
                                break;
                                default: {
                                }

                            }
                        }
                    }
                    break;
                }
                break;
            case 2: {
                if (sprite.isFinished()) {
                    // The fighter goes back to state 0 before its skill is applied. Each skill
                    // branch below replaces Game.selection and stamps Game.lastActionTime, and
                    // that time starts the effectDuration timer.
                    setState((byte) 0);
                    switch (kind) {
                        case 0: {

                            Game.selection = new Vector();

                            for (int i = 0; i < Game.unitCount; i++) {
                                Drawable obj = (Drawable) Game.units.elementAt(i);
                                if (obj.isDead()) {
                                    continue;
                                }

                                byte tmpKind = obj.getKind();
                                // Units of the listed kinds, including this fighter's own kind,
                                // are not affected.
                                if (tmpKind == 9 || tmpKind == 17 || tmpKind == 8 || tmpKind == kind || tmpKind == 11 || tmpKind == 12 || tmpKind == 10) {
                                    continue;
                                }

                                int xx = obj.getHomeX();
                                int yy = obj.getHomeY();

                                // Range is measured between home positions, not live positions,
                                // using attackRange. Each unit hit gets damage added to its speed,
                                // and the timeout subtracts the same amount.
                                if (Collision.withinRadius(xx, yy, homeX, homeY, attackRange)) {
                                    obj.addSpeed(damage);
                                    Game.selection.addElement(obj);
                                }
                            }
                            Game.lastActionTime = System.currentTimeMillis();
                            //效果
                            floatEffect = new FloatEffect(Game.loadAnim(skillB, Game.imageCache), homeX, homeY);

                        }
                        break;
                        case 1: {

                            Game.selection = new Vector();

                            for (int i = 0; i < Game.unitCount; i++) {
                                Drawable obj = (Drawable) Game.units.elementAt(i);
                                if (obj.isDead()) {
                                    continue;
                                }

                                int xx = obj.getWorldX();
                                int yy = obj.getWorldY();

                                // Kind 1 deals damage at once to every live unit within
                                // levelRadius[level] of its live position. Nothing is recorded in
                                // Game.selection, so the timeout has nothing to undo for it.
                                if (Collision.withinRadius(xx, yy, worldX, worldY, levelRadius[level])) {
                                    obj.onEvent(this.kind, (byte) 2, new int[]{damage});
                                }
                            }
                            Game.lastActionTime = System.currentTimeMillis();

                        }
                        break;
                        case 2: {

                            Game.selection = new Vector();

                            for (int i = 0; i < Game.unitCount; i++) {
                                Drawable obj = (Drawable) Game.units.elementAt(i);
                                if (obj.isDead()) {
                                    continue;
                                }

                                int xx = obj.getWorldX();
                                int yy = obj.getWorldY();

                                // Kind 2 stuns every live unit within attackRange and records it.
                                // effectActive keeps the timeout check running until it unstuns
                                // them.
                                if (Collision.withinRadius(xx, yy, worldX, worldY, attackRange)) {
                                    obj.setStunned(true);
                                    Game.selection.addElement(obj);
                                }
                            }
                            Game.lastActionTime = System.currentTimeMillis();
                            this.effectActive = true;
                        }
                        break;
                        case 3: {

                            Game.selection = new Vector();
                            // -1, -1 marks that no unit was in range. Otherwise these hold the
                            // position of the last unit found.
                            int tmpWorldX = -1;
                            int tmpWorldY = -1;

                            for (int i = 0; i < Game.unitCount; i++) {
                                Drawable obj = (Drawable) Game.units.elementAt(i);
                                if (obj.isDead()) {
                                    continue;
                                }

                                int xx = obj.getWorldX();
                                int yy = obj.getWorldY();

                                if (Collision.withinRadius(xx, yy, worldX, worldY, levelRadius[level])) {
                                    obj.showEffect(skillB);
                                    System.out.println(" =================+++++++++++++++++  ");
                                    tmpWorldX = obj.getWorldX();
                                    tmpWorldY = obj.getWorldY();

                                    Game.selection.addElement(obj);
                                }
                            }
                            // showEffect places the effect 30 pixels above this fighter, but the
                            // lines below then overwrite effectX and effectY.
                            showEffect(effectName);

                            if (tmpWorldX == -1 && tmpWorldY == -1) {
                                // 无目标时效果放在朝向前方
                                int linkW = 0;
                                int linkH = 0;
                                // The effect is offset 32 pixels from home by facing: 0 is left, 1
                                // right, 2 up and 3 down.
                                if (this.facing == 2) {
                                    linkW = 0;
                                    linkH = -32;
                                }
                                if (this.facing == 3) {
                                    linkW = 0;
                                    linkH = 32;
                                }
                                if (this.facing == 0) {
                                    linkW = -32;
                                    linkH = 0;
                                }
                                if (this.facing == 1) {
                                    linkW = 32;
                                    linkH = 0;
                                }
                                effectX = homeX + linkW;
                                effectY = homeY + linkH;

                            } else {
                                effectX = tmpWorldX;
                                effectY = tmpWorldY;
                            }
                            Game.lastActionTime = System.currentTimeMillis();
                            this.effectActive = true;
                        }
                        break;
                        default: {
                        }

                    }
                }
            }
        }

        // The check runs while any of the three effect markers is set. Each marker is cleared at
        // the timeout, so the undo happens only once.
        if (effect != null || floatEffect != null || effectActive) {
            // Game.lastActionTime is shared, so a skill used by another fighter restarts this
            // fighter's clock too.
            long timer = System.currentTimeMillis() - Game.lastActionTime;

            // effectDuration is in seconds, e.g. 3 gives 3000 ms.
            if (timer >= effectDuration * 1000) {

                if (effect != null) {
                    effect = null;
                }
                this.effectActive = false;

                if (floatEffect != null) {
                    Game.effects.removeElement(floatEffect);
                    floatEffect = null;
                }
                if (Game.selection != null) {
                    int currentSize = Game.selection.size();
                    for (int i = 0; i < currentSize; i++) {
                        Drawable obj = (Drawable) Game.selection.elementAt(i);
                        if (obj.isDead()) {
                            continue;
                        }
                        // The undo acts on the shared Game.selection as it stands at the timeout,
                        // chosen by this fighter's kind: speed is lowered again for 0, the stun is
                        // lifted for 2, and the effect is cleared for 3.
                        switch (kind) {
                            case 0: {
                                obj.addSpeed(-damage);
                            }
                            break;
                            case 2: {
                                obj.setStunned(false);
                            }
                            break;
                            case 3: {
                                obj.showEffect(null);
                            }
                            break;
                            default: {
                            }

                        }
                    }
                }
            } else {
                //在一定时间内扣血
                switch (kind) {
                    // Before the timeout, kind 3 damages every live selected unit on each update
                    // call, so the total damage grows with the number of ticks.
                    case 3: {
                        if (Game.selection != null) {
                            int currentSize = Game.selection.size();
                            for (int i = 0; i < currentSize; i++) {
                                Drawable obj = (Drawable) Game.selection.elementAt(i);

                                System.out.println(" =============================================");
                                if (obj.isDead()) {
                                    continue;
                                }
                                obj.onEvent(kind, (byte) 2, new int[]{damage});
                            }
                        }
                    }
                    break;
                    default: {
                    }

                }
            }

        }

        // Stores the final y of this tick for getPrevY.
        prevY = worldY;

    }

    public final AnimSprite getSprite() {
        return sprite;
    }

    public final void onEvent(byte type, byte hitKind, int[] values) {
        if (dead) {
            return;
        }
        if (paused) {
            return;
        }

    }

    public final int getPrevY() {
        return prevY;
    }

    /**
     * The sprite is paused too, so the animation freezes along with update.
     */
    public final void setPaused(boolean paused) {
        this.paused = paused;
        if (sprite != null) {
            sprite.setPaused(paused);
        }
    }

    public final void drawMarker(Graphics g, int x, int y) {
        g.drawImage(Game.loadImage("x_yz.png", Game.imageCache), x, y, Graphics.HCENTER | Graphics.VCENTER);
    }

    public final void setTarget(Drawable target) {
        switch (kind) {
            // Kinds 0, 3 and 6 react at once. A null target resets facing and returns to idle, and
            // a real target turns the fighter and starts attack state 1. A running skill (state 2)
            // is never interrupted.
            case 0:
            case 3:
            case 6: {
                if (target == null) {
                    this.target = target;
                    if (state != 2) {
                        facing = 0;
                        setState((byte) 0);
                    }
                    break;
                }

                this.target = target;
                if (state != 2) {
                    int toLX = target.getWorldX();
                    int toLY = target.getWorldY();

                    int lengthX = toLX - worldX;
                    int lengthY = toLY - worldY;

                    // Facing follows the longer axis, and ties go vertical. For example, dx 10 and
                    // dy -20 give facing 2 (up), and dx -30 and dy 5 give 0 (left).
                    if (Math.abs(lengthX) <= Math.abs(lengthY)) {
                        if (lengthY <= 0) {
                            facing = 2;
                        } else {
                            facing = 3;
                        }
                    } else {
                        if (lengthX <= 0) {
                            facing = 0;
                        } else {
                            facing = 1;
                        }
                    }
                    setState((byte) 1);
                }
            }
            break;
            case 1:
            case 2:
            case 4:
            case 5: {
                if (target != null) {
                    // A target of kind 14 is ignored, and the previous target stays. A dead target
                    // clears the current one.
                    if (target.getKind() != 14) {
                        if (target.isDead()) {
                            this.target = null;
                            return;
                        }
                        this.target = target;
                        waiting = true;
                        break;
                    }

                } else {
                    // Dropping the target after one was set starts the walk home in update.
                    this.target = target;
                    if (waiting) {
                        returning = true;
                    }
                }

            }
            break;
            default: {
            }

        }

    }

    /**
     * The narrowing cast keeps only the low 8 bits, so a radius above 127 comes out negative, e.g.
     * 200 becomes -56.
     */
    public final byte getRadius() {
        return (byte) levelRadius[level];
    }

    public final int getTileX() {
        return tileX;
    }

    public final int getTileY() {
        return tileY;
    }

    public final void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * Changing the tile also moves the live position and home to the new tile centre, so any walk
     * in progress restarts from there.
     */
    public final void setTileX(int x) {
        this.tileX = x;
        this.homeX = this.worldX = this.tileX * TileMap.tileWidth + (TileMap.tileWidth >> 1);
    }

    public final void setTileY(int y) {
        this.tileY = y;
        this.homeY = this.worldY = this.tileY * TileMap.tileHeight + (TileMap.tileHeight >> 1);
    }

    public final void setMarked(boolean marked) {
        this.marked = marked;
    }

    public final boolean isMarked() {
        return marked;
    }

    public final int getHomeX() {
        return homeX;
    }

    public final int getHomeY() {
        return homeY;
    }

    /**
     * extraSpeed adds to moveSpeed in the step divisor and in the speed passed to sprite.draw. A
     * negative amount lowers both.
     */
    public final void addSpeed(int amount) {
        extraSpeed += amount;
    }

    public final void setStunned(boolean stunned) {
    }

    /**
     * The effect files are found by adding .sprite and .png to eff, and the effect is placed 30
     * pixels above the current position. null removes it.
     */
    public final void showEffect(String eff) {

        if (eff != null) {
            effect = new AnimSprite(Game.loadSpriteData(eff + ".sprite", Game.imageCache), eff + ".png");
            effectX = worldX;
            effectY = worldY - 30;
        } else {
            effect = null;
        }

    }

    private void addAttackBonus(int amount) {
        attackBonus += amount;
    }

    public final void onTimer(byte type, long start, int amount, int durationSeconds) {
    }

    /**
     * Each call raises level by one and clamps the result to 0..2.
     */
    public final void raiseLevel(int v) {
        level++;
        if (level >= 2) {
            level = 2;
        }
        if (level <= 0) {
            level = 0;
        }
    }

    public final int getLevel() {
        return level;
    }

    public final int getCost() {
        return levelCost[level];
    }

    public final boolean isMaxLevel() {
        if (level >= 2) {
            return true;
        }
        return false;
    }

    /**
     * Only the flag is set. draw and update return early afterwards.
     */
    public final void kill(boolean immediate) {
        this.dead = true;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final String getLabel() {
        return label;
    }

    /**
     * No clamping is done here, and level must stay a valid index into all three level arrays.
     */
    public final void setLevel(byte level) {
        this.level = level;
    }

    public final int getAttack() {
        return levelAttack[level] + attackBonus;
    }

    public final int getAttackGain() {
        // Reads the next entry, so levelAttack needs one more entry than the highest level.
        return levelAttack[level + 1] - levelAttack[level];
    }

    public final int getCostAt(byte level) {
        return levelCost[level];
    }

    /**
     * buffDepth counts nested positive and negative calls. attackBonus shifts only on the first
     * positive call from depth 0 or below, and on the negative call from depth 1. Unbalanced calls
     * leave the shift applied.
     */
    public final void buffAttack(int amount) {
        if (amount >= 0) {
            if (buffDepth <= 0) {
                addAttackBonus(amount);
            }
            buffDepth += 1;
        } else {
            if (buffDepth == 1) {
                addAttackBonus(amount);
            }
            buffDepth -= 1;
        }
    }

    /**
     * Field initialisers run before the constructor bodies, so moveSpeed is set from this value of
     * 2.
     */
    private int defaultSpeed = 2;
    private int prevY;
    private String imageName;
    private String spriteName;

    private String effectName;
    private int homeX;
    private int homeY;
    private int moveSpeed;

    private boolean active;
    private boolean blinkOn;
    /**
     * 0 is set on arrival or reset, 1 when a hit is due, 2 is the skill state handled in update,
     * and 3 while moving.
     */
    private byte state;
    /**
     * Static, so it is shared by every fighter and set by the latest copy constructor call.
     */
    private static byte frameStep = 4;

    private boolean dead;
    private int blinkCounter;

    private int dirX;
    private int dirY;
    /**
     * Divided by the current speed to get the arrival tolerance, which is never below 8 pixels.
     */
    private int snapRange = 30;

    private boolean returning;
    private boolean waiting;

    private int effectX;
    private int effectY;

    private boolean paused;
    private byte facing;

    private boolean highlighted;
    private boolean marked;

    private boolean effectActive;
    private AnimSprite effect;

    private FloatEffect floatEffect;

    /**
     * Both constructors overwrite these defaults.
     */
    private int attackRange = 80;
    private int damage = -8;
    private int effectDuration = 3;

    /**
     * Both constructors overwrite these defaults. skillB names the animation used by kind 0 and
     * the effect kind 3 shows on the units it hits.
     */
    public String skillA = "dada";
    public String skillB = "liu_bei_dazhao";

    private int extraSpeed;
    private int attackBonus;

    private int tick;
    private String label;

    private byte kind;

    private short[] levelAttack;
    private short[] levelCost;
    private byte level;

    private short[] levelRadius;
    private Drawable target;
    private AnimSprite sprite;

    /**
     * Nesting depth for buffAttack.
     */
    private byte buffDepth;

}
